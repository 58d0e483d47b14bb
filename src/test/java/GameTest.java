/*
 * Drives the game end to end through Phone, which starts GameMIDlet in a headless emulator before
 * each test and ends it after. Each test seeds the record stores through SaveMenu.saveRecord,
 * picks a list entry, presses keys or runs commands, and waits for text on the current screen.
 * Tests that need replies start a GameServer on port 18080. Waiting for the list's last entry,
 * "Tăng phần thưởng", is how a test knows a screen closed and the list is back.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One short test a job, through the game as GameMIDlet starts it */
public class GameTest {
    /**
     * Stays null unless a test starts a server, so stop() only stops one that exists.
     */
    private GameServer server = null;

    @Before
    public void start() {
        Phone.start();
    }

    @After
    public void stop() {
        Phone.stop();
        // Phone.stop runs first so the game ends before the server it may still be calling goes
        // away.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The first string a screen draws is its title, which is how the score pages are told apart.
     */
    private static String title() {
        return (String) Phone.paint().lines.elementAt(0);
    }

    @Test
    public void startShowsTheList() {
        assertTrue(Phone.display().getCurrent() instanceof GameContext);
        Phone.Screen screen = Phone.paint();
        assertEquals("Điểm", screen.selected);
        assertTrue(screen.lines.contains("X2 kinh nghi\u00ea\u0323m!"));
    }

    @Test
    public void scoreBoardShowsTheRanksAndGoesRound() {
        // Ten rank bytes are written, but only the first eight count towards the totals checked
        // below.
        SaveMenu.saveRecord("QQ_RANK", new byte[] {10, 20, 30, 40, 50, 60, 70, 80, 90, 100});
        Phone.choose("Điểm");
        // The eighth rank row with its value, 80, shows once the score board has read the record.
        Phone.waitFor("Do\u0300ng8-\u044f\n80 Điểm\n");
        // Eight ranks are read: 10 + 20 + ... + 80 = 360, and the result is 360 >> 3.
        assertTrue(Phone.text().endsWith("Ti\u0301ch L\u0169y\n360 Điểm\nKết quả\n45 Điểm\n"));
        assertTrue(Phone.paint().regions >= 2);
        // The dark border lies inside the light one, on the last row but one.
        assertTrue(Phone.paint().darkRows.contains(new Integer(Phone.context.getHeight() - 2)));
        // LEFT goes from the score page to services and then to online; RIGHT walks back the same
        // way.
        Phone.key(Phone.LEFT);
        assertEquals("Dịch vụ", title());
        Phone.key(Phone.LEFT);
        assertEquals("Online", title());
        Phone.key(Phone.RIGHT);
        assertEquals("Dịch vụ", title());
        Phone.key(Phone.RIGHT);
        assertEquals("Điểm", title());
        // The right soft key closes the score screen. DOWN then lands on the second entry, so the
        // list kept its selection and its loop runs again.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("Tăng phần thưởng");
        Phone.key(Phone.DOWN);
        assertEquals("Kết quả", Phone.paint().selected);
    }

    @Test
    public void onlineOpensTheShopAndEndsTheGame() {
        Phone.choose("Điểm");
        // RIGHT from the score page wraps round to the online page.
        Phone.key(Phone.RIGHT);
        Phone.waitFor("K\u1ebft n\u1ed1i t\u01a1\u0301i");
        Phone.key(Phone.LEFT_SOFT);
        // Gives the shop request time to reach the emulator's message listener, which records its
        // URL.
        Phone.sleep(500);
        assertTrue(Phone.urls.contains("http://shop.example"));
        assertFalse(Phone.running());
    }

    @Test
    public void uploadSendsTheNumberAndTheScore() throws Exception {
        // Eight ranks of 8 sum to 64, and 64 >> 3 = 8, the score the server should receive.
        SaveMenu.saveRecord("QQ_RANK", new byte[] {8, 8, 8, 8, 8, 8, 8, 8, 0, 0});
        // No server listens yet, so the upload's connection fails and the screen reports it.
        upload("12345*6");
        Phone.waitFor("NO CONNECT");
        Phone.key(Phone.RIGHT_SOFT);

        server = new GameServer(18080);
        upload("123456");
        Phone.waitFor("\u0110i\u1ec3m kh\u00f4ng \u0111c t\u1ea3i l\u00ean");
        // An upload carries cost 0 with the typed number and the score.
        assertEquals("code=011&cost=0&number=123456&score=8", server.lastQuery);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("Tăng phần thưởng");
    }

    /** Services, OK, the digits, and the left soft key sends them */
    private static void upload(String digits) {
        // LEFT moves to the services page, whose left soft key opens number entry.
        Phone.choose("Điểm");
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT_SOFT);
        Phone.keys(digits);
        Phone.key(Phone.LEFT_SOFT);
    }

    @Test
    public void levelResultShowsTheLevelsRank() {
        SaveMenu.saveRecord("QQ_RANK", new byte[] {7, 9, 0, 0, 0, 0, 0, 0, 0, 0});
        Phone.choose("Kết quả");
        // The labels show 7, then the sum 7 + 9 = 16, and 16 >> 3 = 2 as the result.
        Phone.waitFor("Nhận được0 Điểm\nCho ph\u00e9p7 Điểm\nTi\u0301ch L\u0169y16 Điểm\nKết quả2 Điểm\n");
        assertEquals("Kết quả", title());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("Tăng phần thưởng");
    }

    @Test
    public void portalOpensThePortalAndEndsTheGame() {
        // Choosing this entry starts UrlLauncher, which opens the portal and ends the game.
        Phone.choose("K\u1ebft n\u1ed1i");
        Phone.sleep(500);
        assertTrue(Phone.urls.contains("http://gameportal.example"));
        assertFalse(Phone.running());
    }

    @Test
    public void unpaidOfferSaysSoAndCancelGoesBackToTheGame() throws Exception {
        server = new GameServer(18080);
        int gold = Hero.gold;
        Phone.choose("5000 vàng");
        // The server is not charging, so the offer fails and gold stays as it was.
        Phone.waitFor("Nh\u00e2\u0323n 5000 ti\u00ea\u0300n va\u0300ng na\u0300o!");
        Phone.command("OK");
        Phone.waitFor("Nhom Demo...");
        Phone.waitFor("Vi\u1ec7c t\u0103ng v\u00e0ng th\u1ea5t b\u1ea1i!");
        assertEquals(gold, Hero.gold);
        Phone.command("H\u1ee7y b\u1ecf");
        Phone.waitFor("Tăng phần thưởng");
        // Entry 7 was chosen, so one DOWN reaching entry 8 shows the list kept its place.
        Phone.key(Phone.DOWN);
        assertEquals("Lưu trò chơi", Phone.paint().selected);
    }

    @Test
    public void paidOfferSavesTheLevel() throws Exception {
        server = new GameServer(18080);
        server.setCharging(true);
        Phone.choose("Kích hoạt");
        Phone.command("OK");
        Phone.waitFor("Xong!");
        // A paid activation writes 400 into the first short of dream2_qq.
        assertEquals(400, Phone.savedLevel());
        Phone.command("OK");
        Phone.waitFor("Tăng phần thưởng");
    }
}
