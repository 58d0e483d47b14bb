/*
 * Checks the rules the game's jobs rest on, through what screens show and what record stores hold:
 * how the result is derived, how text wraps, how number entry limits its digits, and what each
 * offer costs and changes. Every test starts the game and a GameServer on port 18080, which does
 * not charge unless setCharging(true) is called, and stops both afterwards. The helpers
 * closeScreen and buy return to the list and wait for its last entry before the test goes on.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on, through what the screens show and the record stores hold */
public class RulesTest {
    private GameServer server = null;

    @Before
    public void start() throws Exception {
        Phone.start();
        // A server runs in every test, so payment requests reach it and lastQuery can be checked.
        server = new GameServer(18080);
    }

    @After
    public void stop() {
        Phone.stop();
        server.stop();
    }

    /**
     * The right soft key closes the open screen; waiting for the list keeps the next choose from
     * reading a stale screen.
     */
    private static void closeScreen() {
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("Tăng phần thưởng");
    }

    @Test
    public void resultIsAtLeast25OnceTheSavedLevelIs400() {
        SaveMenu.saveRecord("QQ_RANK", new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 9});
        // The first two bytes form the saved level as a big-endian short: 1 * 256 + 143 = 399, and
        // the next record gives 400.
        SaveMenu.saveRecord("dream2_qq", new byte[] {1, (byte) 143, 0, 0, 0, 0, 0, 0});
        Phone.choose("Kết quả");
        // The first eight ranks sum to 1 + ... + 8 = 36, and 36 >> 3 = 4, the result below level
        // 400.
        Phone.waitFor("Ti\u0301ch L\u0169y36 Điểm\nKết quả4 Điểm\n");
        closeScreen();
        SaveMenu.saveRecord("dream2_qq", new byte[] {1, (byte) 144, 0, 0, 0, 0, 0, 0});
        Phone.choose("Kết quả");
        // At level 400 the result reads 25 even though the rank total is still 36.
        Phone.waitFor("Ti\u0301ch L\u0169y36 Điểm\nKết quả25 Điểm\n");
        closeScreen();
    }

    @Test
    public void textWrapsAtTheWidthAndTheListScrollsNoFurtherThanItsContent() {
        Phone.choose("Điểm");
        Phone.key(Phone.LEFT);
        Phone.waitFor("Dịch vụ");
        Phone.Screen screen = Phone.paint();
        // The title and the two soft keys come first, then the wrapped lines.
        StringBuffer text = new StringBuffer();
        // Lines from index 3 on are the wrapped body text.
        for (int index = 3; index < screen.lines.size(); ++index) {
            String line = (String) screen.lines.elementAt(index);
            text.append(line);
            assertTrue(line, width(line) <= 176 - 20 - 20);
            if (index + 1 < screen.lines.size()) {
                // Adding the next line's first character must push past 136, so each line holds as
                // much as fits.
                assertTrue(line, width(line + ((String) screen.lines.elementAt(index + 1)).charAt(0)) > 136);
            }
        }
        assertTrue(screen.lines.size() > 4);
        assertEquals("Kết quả:0 điểm. Trò chơi được bản địa hoá, vì vậy bạn không thể gửi kết quả của bạn vào bảng điểm tổng thể! Để trở về, bấm phím mềm bên phải!", text.toString());

        // The score board fits the screen: neither up nor down moves it, and no scroll arrows show.
        Phone.key(Phone.RIGHT);
        Phone.waitFor("Do\u0300ng1-\u044f");
        Phone.key(Phone.UP);
        // With too few ranks to fill the screen, UP and DOWN leave the first row at y 30.
        assertEquals(new Integer(30), firstRankY());
        Phone.key(Phone.DOWN);
        assertEquals(new Integer(30), firstRankY());
        // regions counts drawRegion calls, so exactly two frames are drawn on this page.
        assertEquals(2, Phone.paint().regions);
        closeScreen();
    }

    private static int width(String line) {
        int width = 0;
        for (int index = 0; index < line.length(); ++index) {
            // One pixel is added per character, so "ab" counts as the two glyph widths plus 2.
            width += GameContext.gameFont.charWidth(line.charAt(index)) + 1;
        }
        return width;
    }

    private static Integer firstRankY() {
        Phone.Screen screen = Phone.paint();
        return (Integer) screen.ys.elementAt(screen.lines.indexOf("Do\u0300ng1-\u044f"));
    }

    @Test
    public void numberEntryKeepsThirteenDigitsAndSendsZeroBelowFive() {
        Phone.choose("Điểm");
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT_SOFT);
        // Fourteen digits are typed, but the entry keeps only the first thirteen.
        Phone.keys("12345678901234");
        Phone.waitFor("1234567890123\n");
        // The star removes the last digit, leaving twelve.
        Phone.keys("*");
        Phone.waitFor("123456789012\n");
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("Tăng phần thưởng");

        Phone.choose("Điểm");
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT_SOFT);
        // A star on an empty entry does nothing, and four digits are then sent as number 0.
        Phone.keys("*1234");
        Phone.waitFor("1234\n");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("\u0110i\u1ec3m kh\u00f4ng \u0111c t\u1ea3i l\u00ean");
        // Phone.start left every rank at zero, so the score sent is 0.
        assertEquals("code=011&cost=0&number=0&score=0", server.lastQuery);
        closeScreen();
    }

    /** Chooses the offer, pays it, and goes back to the list once it shows the done text */
    private void buy(String offer, int cost, String done) {
        Phone.choose(offer);
        Phone.command("OK");
        Phone.waitFor(done);
        // A payment request has no number, so Battle sends only the code and the cost.
        assertEquals("code=011&cost=" + cost, server.lastQuery);
        Phone.command("OK");
        Phone.waitFor("Tăng phần thưởng");
    }

    @Test
    public void offersChargeTheirCostAndSaveTheirFlags() {
        server.setCharging(true);
        SaveMenu save = new SaveMenu(Phone.context);
        buy("Kích hoạt", 400, "Xong!");
        assertEquals(400, Phone.savedLevel());
        assertTrue(save.isActivated());
        // An activation alone does not count as a game in progress.
        assertFalse(SaveMenu.isGameInProgress());

        // Level 150 makes the game in progress and clears the activated state.
        SaveMenu.saveRecord("dream2_qq", new byte[] {0, (byte) 150, 0, 0, 0, 0, 0, 0});
        assertTrue(SaveMenu.isGameInProgress());
        assertFalse(save.isActivated());
        // Activating the rest brings the saved level back to 400 for a cost of 250.
        buy("Kích hoạt tất cả", 250, "Xong!");
        assertEquals(400, Phone.savedLevel());

        buy("Lưu trò chơi", 200, "Tr\u00f2 ch\u01a1i \u0111\u01b0\u1ee3c b\u1ea3n \u0111\u1ecba ho\u00e1!");
        assertTrue(SaveMenu.isUnlockedC());
        assertFalse(SaveMenu.isUnlockedD());
        buy("X2 kinh nghi\u00ea\u0323m!", 200, "Xong!");
        assertTrue(SaveMenu.isUnlockedD());
        assertFalse(SaveMenu.isUnlockedE());
        buy("Tăng phần thưởng", 200, "Xong!");
        assertTrue(SaveMenu.isUnlockedE());
        // Bytes 1 and -112 read back as 1 * 256 + 144 = 400, and the last three bytes hold the
        // three bought flags.
        assertEquals("[1, -112, 0, 0, 0, 1, 1, 1]", java.util.Arrays.toString(SaveMenu.loadRecord("dream2_qq")));
    }

    @Test
    public void offersChangeTheParty() {
        server.setCharging(true);
        Battlefield battlefield = GameHost.Instance.battlefield;
        Hero hero = battlefield.units[0][0];
        Hero dead = new Hero(80, 40);
        dead.hp = 0;
        dead.mp = 3;
        // A dead member with hp 0 sits in the third slot, and the second slot stays empty.
        battlefield.units[0][2] = dead;
        hero.hp = 1;
        hero.mp = 2;
        Hero.gold = 97000;

        buy("5000 vàng", 200, "\u0110\u00e3 nh\u1eadn n\u00f3!");
        // 97000 + 5000 would be 102000, but gold stops at 99999.
        assertEquals(99999, Hero.gold);
        buy("Nâng cấp kỹ năng", 100, "Th\u00e0nh c\u00f4ng!");
        assertEquals(2, hero.skillLevel);
        buy("Hồi phục hp", 100, "Xong!");
        // The restore offer fills the living hero to its maxima, 100 hp and 50 mp, and leaves the
        // dead member and the empty slot alone.
        assertEquals(100, hero.hp);
        assertEquals(50, hero.mp);
        assertNull(battlefield.units[0][1]);
        assertEquals(0, dead.hp);
        assertEquals(3, dead.mp);
    }

    @Test
    public void levelUnlockRemindsThePlayerUntilBoughtThenAll() {
        SaveMenu save = new SaveMenu(Phone.context);
        Phone.choose("Cấp độ 10: nhân vật");
        Phone.command("OK");
        // Without charging, the player's unlock fails but still marks player 0 in byte 3.
        Phone.waitFor("Danh hi\u1ec7u g\u01b0\u0309i m\u1edf th\u1ea5t b\u1ea1i!");
        Phone.command("H\u1ee7y b\u1ecf");
        Phone.waitFor("Tăng phần thưởng");
        // Player 0's bit of byte 3, and isUnlockedB, until the unlock is bought.
        assertEquals(1, SaveMenu.loadRecord("dream2_qq")[3]);
        assertTrue(SaveMenu.isUnlockedB());
        assertFalse(SaveMenu.isUnlockedA());
        assertTrue(save.isSlotAvailable());

        server.setCharging(true);
        buy("Cấp độ 10", 200, "Thay \u0111\u1ed5i \u0111a\u0303 c\u00f3 s\u1eb5n!");
        // After the paid unlock, byte 3 reads -1, every bit set.
        assertEquals(-1, SaveMenu.loadRecord("dream2_qq")[3]);
        assertFalse(SaveMenu.isUnlockedB());
        assertTrue(SaveMenu.isUnlockedA());
        assertFalse(save.isSlotAvailable());
    }
}
