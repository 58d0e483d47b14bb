import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * GameScreen - Màn hình điểm / online của game: vẽ danh sách, xử lý phím, cuộn list và gửi điểm.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    /** Font mặc định dùng chung toàn game (lấy từ GameContext) */
    public static final Font gameFont = GameContext.gameFont;
    /** Mode screen hiện tại, dùng để render và handle input tương ứng */
    public static int currentMode = 0;
    /** Cờ vòng lặp chính đang chạy */
    public static boolean running = false;
    /** Điểm nhận được, hiển thị ở màn hình kết quả */
    public static int receivedPoints = 0;
    /** Reference display system dùng để get/set current screen */
    private static Display display = null;
    /** Độ dài tối đa của input text entry */
    private static int inputMaxLength = 13;
    /** Tổng điểm tích lũy tất cả level */
    private static int accumulatedPoints = 0;
    /** Điểm kết quả = accumulatedPoints >> 3 */
    private static int resultScore = 0;
    /** Mảng điểm ranking (8 phần tử đầu đọc từ save) */
    private static int[] rankScores = new int[10];
    /** Tiêu đề hiển thị trên topbar */
    private static String currentTitle = "";
    /** Chiều rộng canvas game */
    public int screenWidth;
    /** Chiều cao canvas game */
    public int screenHeight;
    /** Toạ độ tâm theo trục X */
    public int centerX;
    /** Phím đang được xử lý hiện tại (từ keyPressed) */
    private int activeKey = 0;
    /** Tham chiếu GameContext lớp game chính */
    public GameContext gameContext;
    /** Request gửi điểm lên server */
    private ServerRequest request = null;
    /** Kết nối gửi request điểm */
    private Battle connection = null;
    /** Tham chiếu Battlefield (thanh trên/dưới, level hiện tại) */
    Battlefield battlefield = null;
    /** Text nhập từ người dùng (mode input) */
    private String inputText = "";
    /** Cờ hiển thị thanh dưới khi list dài hơn vùng hiển thị */
    private boolean showScrollBar = false;
    /** Cờ hiển thị thanh trên */
    private boolean showTopBar = false;
    /** Y của thanh trên */
    private int topBarY = 12;
    /** Y của tiêu đề */
    private int textOffset = 4;
    /** Padding trái scroll list */
    private int sidePadding = 20;
    /** Offset điểm bên phải */
    private int scoreOffset = 20;
    /** Chiều cao mỗi dòng text */
    private int itemHeight = GameContext.rowHeight;
    /** Y bắt đầu scroll list */
    private int listStartY = 30;
    /** Padding đáy dưới */
    private int bottomPadding = 15;
    /** Chiều cao vùng hiển thị scroll list */
    private int visibleListHeight = 0;
    /** Offset scroll hiện tại (âm khi cuộn xuống) */
    private static int scrollOffset = 0;
    /** Mảng dòng text scroll list */
    String[] scrollTextLines = null;
    /** Cờ chờ cho đến khi screen đóng */
    private static volatile boolean waitLoop = false;

    /**
     * Constructor private, khởi tạo GameScreen.
     * Khởi tạo canvas size, SaveMenu, visibleListHeight.
     *
     * @param gameContext context game
     * @param battlefield Battlefield tham chiếu
     */
    private GameScreen(GameContext gameContext, Battlefield battlefield) {
        // Fields are set before the size reads below, because visibleListHeight depends on
        // screenHeight, listStartY and bottomPadding.
        this.gameContext = gameContext;
        this.battlefield = battlefield;
        this.screenWidth = this.gameContext.getWidth();
        this.screenHeight = this.gameContext.getHeight();
        this.centerX = this.screenWidth >> 1;
        new SaveMenu(this.gameContext);
        // The visible list area is the screen minus the top offset and the bottom padding. For
        // example, a height of 208 gives 208 - 30 - 15 = 163 pixels.
        this.visibleListHeight = this.screenHeight - this.listStartY - this.bottomPadding;
    }

    /** Bật cờ chạy và set screen ban đầu */
    private static void launchScreen(int screen) {
        // running is set before the canvas exists, so the loop in run() starts in the running
        // state as soon as its thread starts.
        running = true;
        setScreen(screen);
    }

    /**
     * Vẽ nền, soft key, thanh trên/dưới nếu cần, rồi gọi painter của mode hiện tại.
     */
    protected final void paint(Graphics graphics) {
        graphics.setFont(gameFont);
        paintBackground(graphics);
        drawMenuButtons(graphics);
        if (showTopBar) {
            drawTopBar(graphics);
        }
        if (showScrollBar) {
            drawBottomBar(graphics);
        }

        switch (currentMode) {
            case 1:
                paintScoreList(graphics);
                return;
            case 2:
                paintTextList(graphics);
                return;
            case 3:
                paintScrollList(graphics);
                return;
            case 4:
                paintNumberEntry(graphics);
                return;
            case 5:
                paintUploadResult(graphics);
                return;
            case 6:
                paintFullText(graphics);
                return;
            case 7:
                paintUploadStatus(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Update logic mỗi frame theo mode hiện tại
     */
    private void update() {
        int key = this.activeKey;
        // Only a nonzero key is passed to mapKey. Zero means no key this frame, and every handler
        // receives it as "no input".
        if (key != 0) {
            key = gameContext.mapKey(key);
        }

        // The key is consumed once per frame. A key pressed between frames replaces the earlier
        // one rather than queueing, so at most one key is handled per 85 ms tick.
        this.activeKey = 0;
        switch (currentMode) {
            case 1:
                handleScoreBoard(key);
                return;
            case 2:
                handleOnline(key);
                return;
            case 3:
                handleServices(key);
                return;
            case 4:
                handleNumberEntry(key);
                return;
            case 5:
                handleUploadResult(key);
                return;
            case 6:
                handleResultSummary(key);
                return;
            case 7:
                handleLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Main loop: update, repaint mỗi 85ms
     */
    public final void run() {
        // One tick means handling input, then painting synchronously through serviceRepaints, then
        // sleeping. The loop ends once any handler clears running.
        while (running) {
            update();
            this.repaint();
            this.serviceRepaints();
            sleepMs(85L);
        }
    }

    /**
     * Xử lý input
     */
    protected final void keyPressed(int keyCode) {
        try {
            // translateKey turns directional and fire game actions into the digit key codes 2, 4,
            // 6, 8 and 5. Any exception from getGameAction is swallowed, so an unmapped key code
            // falls back to the raw code below.
            this.activeKey = translateKey(keyCode);
        } catch (Exception e) {
        }

        // When there is no game action, the raw key code is kept so that digit, star and soft keys
        // still reach mapKey.
        if (this.activeKey == 0) {
            this.activeKey = keyCode;
        }

    }

    /** Chuyển game action sang mã phím số tương ứng */
    private int translateKey(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP:
                return Canvas.KEY_NUM2;
            case Canvas.LEFT:
                return Canvas.KEY_NUM4;
            case Canvas.RIGHT:
                return Canvas.KEY_NUM6;
            case Canvas.DOWN:
                return Canvas.KEY_NUM8;
            case Canvas.FIRE:
                return Canvas.KEY_NUM5;
            default:
                return 0;
        }
    }

    /** Set mode mới, reset scroll và tiêu đề */
    private static void setScreen(int mode) {
        currentMode = mode;
        // Every mode change resets the scroll, so a new screen always starts at the top of its
        // list.
        scrollOffset = 0;
        switch (currentMode) {
            case 1:
                currentTitle = "Điểm";
                // Modes 1, 3 and 6 reload the ranking record and recompute the totals, so they
                // always show the current saved scores.
                computeScores();
                return;
            case 2:
                currentTitle = "Online";
                return;
            case 3:
                currentTitle = "Dịch vụ";
                computeScores();
                return;
            case 4:
                currentTitle = "Không có kết nối!";
                return;
            case 6:
                computeScores();
                currentTitle = "Kết quả";
                return;
            case 7:
                currentTitle = "Không có kết nối!";
                break;
            default:
                break;
        }

    }

    /** Dừng main loop và thoát khỏi waitForClose */
    private void stopGame() {
        // Clearing running ends the loop in run(). stopWaiting releases openGame, which is blocked
        // in waitForClose.
        running = false;
        GameContext.paused = false;
        stopWaiting();
    }

    private static void sleepMs(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /** Vẽ các soft key tùy theo currentMode */
    private void drawMenuButtons(Graphics graphics) {
        switch (currentMode) {
            case 1:
                drawText(graphics, 16777215, "Trở lại", this.screenWidth, this.screenHeight, 40);
                return;
            case 2:
                drawText(graphics, 16777215, "Online", 0, this.screenHeight, 36);
                drawText(graphics, 16777215, "Trở lại", this.screenWidth, this.screenHeight, 40);
                return;
            case 3:
                drawText(graphics, 16777215, "K\u1ebft n\u1ed1i", 0, this.screenHeight, 36);
                drawText(graphics, 16777215, "Trở lại", this.screenWidth, this.screenHeight, 40);
                return;
            case 4:
                drawText(graphics, 16777215, "No connect", 0, this.screenHeight, 36);
                drawText(graphics, 16777215, "Ti\u00ea\u0301p tu\u0323c", this.screenWidth, this.screenHeight, 40);
                return;
            case 5:
                drawText(graphics, 16777215, "Online", 0, this.screenHeight, 36);
                drawText(graphics, 16777215, "Ti\u00ea\u0301p tu\u0323c", this.screenWidth, this.screenHeight, 40);
                return;
            case 6:
                drawText(graphics, 16777215, "No connect", 0, this.screenHeight, 36);
                drawText(graphics, 16777215, "Ti\u00ea\u0301p tu\u0323c", this.screenWidth, this.screenHeight, 40);
                break;
            default:
                break;
        }

    }

    /** Vẽ text với viền đen để hiện rõ */
    private static void drawText(Graphics graphics, int color, String text, int x, int y, int anchor) {
        // The black outline comes from drawing the string four times, offset by one pixel left,
        // right, down and up. The real colour is then drawn on top.
        graphics.setColor(0);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /** Ngắt dòng text theo chiều rộng tối đa, trả về mảng dòng */
    private static String[] wrapText(String text, Font font, int maxWidth) {
        // With a null text or font, a single line carrying the "BUG split:" prefix is returned, so
        // callers never get null.
        if (text != null && font != null) {
            StringBuffer buffer = new StringBuffer(text);
            char[] chars = text.toCharArray();
            int lineWidth = 0;
            int lineCount = 0;
            int inserted = 0;
            for (int index = 0; index < chars.length; index++) {
                if (chars[index] == '\n') {
                    lineCount++;
                    lineWidth = 0;
                } else if ((lineWidth += font.charWidth(chars[index]) + 1) > maxWidth) {
                    // inserted records how many breaks have been added so far, which keeps the
                    // buffer index lined up with the original char index.
                    buffer.insert(index + inserted, '\n');
                    lineCount++;
                    inserted++;
                    lineWidth = font.charWidth(chars[index]) + 1;
                }
            }
            // The last line is counted here. The trailing '\n' makes sure even the final line ends
            // in a separator.
            lineCount++;
            buffer.append('\n');
            return textSplit(buffer.toString(), '\n', lineCount);
        }
        return new String[]{"BUG split: " + text};
    }

    /** Cắt chuỗi theo ký tự phân cách thành mảng dòng */
    private static String[] textSplit(String text, char separator, int count) {
        // When count <= 0 the lines are counted from the separators, giving one more than the
        // separator count. The check count < 0 can only be reached through int overflow.
        if (count <= 0) {
            count = 1;

            int position = -1;
            while ((position = text.indexOf(separator, position + 1)) >= 0) {
                ++count;
            }

            if (count < 0) {
                return new String[]{text};
            }
        }

        String[] lines = new String[count];

        for (int index = 0; index < count; ++index) {
            int separatorIndex = text.indexOf(separator);
            // When separators run out before count, the remaining entries all receive the leftover
            // text.
            if (separatorIndex == -1) {
                lines[index] = text;
            } else {
                lines[index] = text.substring(0, separatorIndex);
                text = text.substring(separatorIndex + 1);
            }
        }

        return lines;
    }

    /**
     * Hiển thị screen, chạy main loop trong thread riêng và chờ tới khi đóng
     */
    public static void openGame(MIDlet midlet, GameContext gameContext, Battlefield battlefield, int screen) {
        // running and the mode are set before the canvas and thread are created, so the first
        // update already sees a valid mode.
        launchScreen(screen);
        display = Display.getDisplay(midlet);
        // The current screen is saved so it can be restored once this screen closes.
        Displayable previous = display.getCurrent();
        GameScreen gameScreen = new GameScreen(gameContext, battlefield);
        display.setCurrent(gameScreen);
        // The flag is raised before the thread starts, so a screen that closes at once still
        // releases the wait below.
        waitLoop = true;
        new Thread(gameScreen).start();
        // The calling thread blocks here, polling every 200 ms, until stopGame calls stopWaiting.
        // This is what makes openGame synchronous for its caller.
        waitForClose();
        display.setCurrent(previous);
        GameHost.Instance.attachBattlefield(battlefield);
    }

    /** Chờ cho đến khi stopWaiting() được gọi */
    private static void waitForClose() {
        // waitLoop is volatile, so the loop sees the cleared flag that the game thread writes.
        while (waitLoop) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private static void stopWaiting() {
        waitLoop = false;
    }

    /** Vẽ thanh trên */
    private void drawTopBar(Graphics graphics) {
        battlefield.topBar.draw(graphics, 0, 0, topBarY, 6);
        battlefield.topBar.draw(graphics, 1, screenWidth, topBarY, 10);
    }

    /** Vẽ thanh dưới */
    private void drawBottomBar(Graphics graphics) {
        battlefield.bottomBar.draw(graphics, 0, screenWidth, this.listStartY + 5, 24);
        battlefield.bottomBar.draw(graphics, 1, screenWidth, this.screenHeight - (this.itemHeight + this.bottomPadding), 10);
    }

    /** Vẽ nền và tiêu đề */
    private void paintBackground(Graphics graphics) {
        // The clip is reset to the full screen first, because the list painters narrow it to the
        // list area in the previous frame.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(4602749);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(240, 199, 101);
        graphics.fillRect(0, 0, this.screenWidth, 1);
        graphics.fillRect(0, this.screenHeight - 1, this.screenWidth, 1);
        graphics.fillRect(0, 22, this.screenWidth, 2);
        graphics.setColor(169, 127, 26);
        graphics.fillRect(0, 1, this.screenWidth, 1);
        graphics.fillRect(0, this.screenHeight - 2, this.screenWidth, 1);
        graphics.fillRect(0, 21, this.screenWidth, 1);
        graphics.fillRect(0, 24, this.screenWidth, 1);
        graphics.setColor(255, 255, 255);
        graphics.drawString(currentTitle, this.centerX, this.textOffset, 17);
    }

    private void paintScoreList(Graphics graphics) {
        graphics.setColor(16777215);
        // Drawing is clipped to the list area, so scrolled rows do not draw over the title bar or
        // the bottom padding.
        graphics.setClip(0, this.listStartY, this.screenWidth, this.visibleListHeight);
        int offsetY = 0;

        for (int index = 0; index < 8; ++index) {
            graphics.drawString(formatRankText(index), this.sidePadding, this.listStartY + offsetY + scrollOffset, 20);
            // Anchor 24 is RIGHT|TOP, which right-aligns scores at scoreOffset from the right
            // edge. Anchor 20 is LEFT|TOP, used for the labels.
            graphics.drawString("" + rankScores[index] + " Điểm", this.screenWidth - this.scoreOffset, this.listStartY + offsetY + scrollOffset, 24);
            offsetY += this.itemHeight;
        }

        // Two blank rows are left after the 8 rank rows before the total. With the result row, the
        // content is 12 rows in all, which matches itemHeight * 12 in handleScoreBoard.
        int totalY = offsetY + this.itemHeight * 2;
        graphics.drawString("Ti\u0301ch L\u0169y", this.sidePadding, this.listStartY + totalY + scrollOffset, 20);
        graphics.drawString("" + accumulatedPoints + " Điểm", this.screenWidth - this.scoreOffset, this.listStartY + totalY + scrollOffset, 24);
        int resultY = totalY + this.itemHeight;
        graphics.drawString("Kết quả", this.sidePadding, this.listStartY + resultY + scrollOffset, 20);
        graphics.drawString("" + resultScore + " Điểm", this.screenWidth - this.scoreOffset, this.listStartY + resultY + scrollOffset, 24);
    }

    private void paintScrollList(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, this.listStartY, this.screenWidth, this.visibleListHeight);
        int offsetY = 0;
        if (scrollTextLines != null) {
            for (int index = 0; index < scrollTextLines.length; ++index) {
                graphics.drawString(scrollTextLines[index], this.sidePadding, this.listStartY + offsetY + scrollOffset, 20);
                offsetY += this.itemHeight;
            }

        }
    }

    private void paintTextList(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, this.listStartY, this.screenWidth, this.visibleListHeight);
        int offsetY = 0;
        if (scrollTextLines != null) {
            for (int index = 0; index < scrollTextLines.length; ++index) {
                graphics.drawString(scrollTextLines[index], this.sidePadding, this.listStartY + offsetY + scrollOffset, 20);
                offsetY += this.itemHeight;
            }

        }
    }

    /** Vẽ ô nhập số và text hướng dẫn */
    private void paintNumberEntry(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, this.listStartY, this.screenWidth, this.visibleListHeight);
        int offsetY = 0;
        int boxY = this.listStartY + 5;
        graphics.fillRect(20, boxY, this.screenWidth - 40, 20);
        graphics.setColor(0);
        graphics.drawString(inputText, 20, boxY, 20);
        graphics.setColor(16777215);
        if (scrollTextLines != null) {
            for (int index = 0; index < scrollTextLines.length; ++index) {
                graphics.drawString(scrollTextLines[index], this.sidePadding, this.listStartY + offsetY + scrollOffset + 25, 20);
                offsetY += this.itemHeight;
            }

        }
    }

    private void paintUploadResult(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, this.listStartY, this.screenWidth, this.visibleListHeight);
        int offsetY = 0;
        if (scrollTextLines != null) {
            for (int index = 0; index < scrollTextLines.length; ++index) {
                graphics.drawString(scrollTextLines[index], this.screenWidth >> 1, this.listStartY + offsetY + scrollOffset + 50, 17);
                offsetY += this.itemHeight;
            }

        }
    }

    private void paintFullText(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, this.listStartY, this.screenWidth, this.visibleListHeight);
        // The text block starts two rows above the vertical middle of the list area, so about four
        // lines sit centred.
        int lineY = (this.visibleListHeight >> 1) - this.itemHeight * 2 + this.listStartY;
        if (scrollTextLines != null) {
            for (int index = 0; index < scrollTextLines.length; ++index) {
                graphics.drawString(scrollTextLines[index], this.screenWidth >> 1, lineY + scrollOffset, 17);
                lineY += this.itemHeight;
            }

        }
    }

    /** Vẽ trạng thái tải lên (mode 7) */
    private void paintUploadStatus(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setClip(0, this.listStartY, this.screenWidth, this.visibleListHeight);
        int offsetY = 0;
        if (scrollTextLines != null) {
            for (int index = 0; index < scrollTextLines.length; ++index) {
                graphics.drawString(scrollTextLines[index], this.screenWidth >> 1, this.listStartY + offsetY + scrollOffset + 50, 17);
                offsetY += this.itemHeight;
            }

        }
    }

    /** Tạo text tên dòng rank */
    private static String formatRankText(int index) {
        return "Do\u0300ng" + (index + 1) + "-\u044f";
    }

    /** Xử lý input màn hình bảng điểm */
    private void handleScoreBoard(int key) {
        showTopBar = true;
        // Content height is fixed at 12 rows: 8 ranks, 2 blank rows, the total and the result.
        // maxScroll is how far it exceeds the visible area, and it can be negative.
        int contentHeight = itemHeight * 12;
        int maxScroll = contentHeight - visibleListHeight;
        if (key == 2048) {
            stopGame();
        }

        adjustScroll(key, contentHeight, maxScroll);
        changeScreen(key);
    }

    /** Xử lý input màn hình dịch vụ */
    private void handleServices(int key) {
        showTopBar = true;
        // The text is wrapped again on every frame, using the width between the left padding and
        // the score offset.
        scrollTextLines = wrapText("Kết quả:" + resultScore + " điểm. Trò chơi được bản địa hoá, vì vậy bạn không thể gửi kết quả của bạn vào bảng điểm tổng thể! Để trở về, bấm phím mềm bên phải!", gameFont, this.screenWidth - this.sidePadding - this.scoreOffset);
        int contentHeight = this.itemHeight * this.scrollTextLines.length;
        int maxScroll = contentHeight - this.visibleListHeight;
        // KEY_NUM5 is the fire or 5 key, so it acts the same as key 1024.
        if (key == 1024 || key == Canvas.KEY_NUM5) {
            setScreen(4);
        } else if (key == 2048) {
            running = false;
            stopGame();
        }

        adjustScroll(key, contentHeight, maxScroll);
        changeScreen(key);
    }

    /** Xử lý màn hình online: mở trang web khi chọn */
    private void handleOnline(int key) {
        showTopBar = true;
        scrollTextLines = wrapText("K\u1ebft n\u1ed1i t\u01a1\u0301i www.gameportal.example", gameFont, this.screenWidth - this.sidePadding - this.scoreOffset);
        int contentHeight = this.itemHeight * this.scrollTextLines.length;
        int maxScroll = contentHeight - this.visibleListHeight;
        if (key == 1024 || key == Canvas.KEY_NUM5) {
            // The shop URL opens on its own thread. After a one-second pause this screen is
            // stopped.
            new UrlLauncher(0, gameContext).start();
            sleepMs(1000L);
            stopGame();
        } else if (key == 2048) {
            running = false;
            stopGame();
        }

        adjustScroll(key, contentHeight, maxScroll);
        changeScreen(key);
    }

    /** Xử lý màn hình nhập số và gửi điểm */
    private void handleNumberEntry(int key) {
        this.scrollTextLines = wrapText("\u0110\u1eebng c\u1ed1 g\u1eafng! Tr\u00f2 ch\u01a1i \u0111\u01b0\u1ee3c b\u1ea3n \u0111\u1ecba ho\u00e1. \u0110\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i, b\u1ea5m ph\u00edm m\u1ec1m b\u00ean ph\u1ea3i!", gameFont, this.screenWidth - 50);
        this.showTopBar = false;
        if (key == 1024) {
            // Input shorter than 5 digits is sent as "0".
            if (this.inputText.length() < 5) {
                this.inputText = "0";
            }

            // The request goes out before switching to mode 7, which then polls connection.finished.
            this.request = new ServerRequest("011", this.inputText, "" + resultScore);
            sendRequest();
            setScreen(7);
        } else if (key == 2048) {
            System.out.println("Trở lại");
            this.request = new ServerRequest("011", "0", "" + resultScore);
            sendRequest();
            running = false;
            stopGame();
        }

        appendDigit(key);
    }

    /** Tạo kết nối (nếu chưa có) và gửi request */
    private void sendRequest() {
        // The connection is created only once. Later sends call start() again on that same object.
        if (connection == null) {
            connection = new Battle(this.request, 0);
        }
        connection.start();
        sleepMs(300L);
    }

    /** Xử lý màn hình kết quả gửi điểm */
    private void handleUploadResult(int key) {
        this.showTopBar = false;
        // connection is assumed to be non-null here, since this mode is only reached through mode
        // 7 after sendRequest.
        if (this.connection.failed) {
            this.scrollTextLines = wrapText("NO CONNECT", gameFont, this.screenWidth - 40);
        } else {
            this.scrollTextLines = wrapText("\u0110i\u1ec3m kh\u00f4ng \u0111c t\u1ea3i l\u00ean, tr\u1edf v\u1ec1 \u0111\u00ea\u0309 t\u1ea3i l\u00ean,", gameFont, this.screenWidth - 40);
        }

        if (key == 1024) {
            new UrlLauncher(0, this.gameContext).start();
            sleepMs(1000L);
            this.stopGame();
        } else if (key == 2048) {
            running = false;
            this.stopGame();
        }

        this.showScrollBar = false;
    }

    /** Xử lý màn hình tổng kết điểm */
    private void handleResultSummary(int key) {
        this.showTopBar = false;
        String receivedLine = "Nhận được" + receivedPoints + " Điểm";
        // levelIndex indexes rankScores, which holds 10 entries, so it must lie in 0..9.
        String allowedLine = "Cho ph\u00e9p" + rankScores[this.battlefield.levelIndex] + " Điểm";
        String totalLine = "Ti\u0301ch L\u0169y" + accumulatedPoints + " Điểm";
        String resultLine = "Kết quả" + resultScore + " Điểm";

        this.scrollTextLines = wrapText(receivedLine + "\n" + allowedLine + "\n" + totalLine + "\n" + resultLine, gameFont, this.screenWidth - 40);
        if (key == 1024) {
            setScreen(4);
            return;
        }
        if (key == 2048) {
            stopGame();
        }

    }

    /** Chờ gửi điểm xong thì chuyển sang mode 5 */
    private void handleLoading() {
        this.showTopBar = false;
        this.scrollTextLines = wrapText("\n\nTải lên...", gameFont, this.screenWidth - 40);
        // Mode 5 is entered only after the connection reports done. Until then the loading text is
        // redrawn each frame.
        if (this.connection.finished) {
            setScreen(5);
        }

    }

    /**
     * Thêm số vào input, phím KEY_STAR hoặc 262144 để xoá
     */
    private void appendDigit(int key) {
        // Digits are added only below inputMaxLength (13). Deleting is checked separately, so it
        // still works on a full input.
        if (inputText.length() < inputMaxLength) {
            // Each digit has two accepted codes: a bitmask value and its key code. For example,
            // 1 and KEY_NUM2 both add "2".
            switch (key) {
                case 1:
                case Canvas.KEY_NUM2:
                    inputText = inputText + "2";
                    break;
                case 2:
                case Canvas.KEY_NUM8:
                    inputText = inputText + "8";
                    break;
                case 4:
                case Canvas.KEY_NUM4:
                    inputText = inputText + "4";
                    break;
                case 8:
                case Canvas.KEY_NUM6:
                    inputText = inputText + "6";
                    break;
                case 16:
                case Canvas.KEY_NUM5:
                    inputText = inputText + "5";
                    break;
                case 32:
                case Canvas.KEY_NUM0:
                    inputText = inputText + "0";
                    break;
                case Canvas.KEY_NUM1:
                case 64:
                    inputText = inputText + "1";
                    break;
                case Canvas.KEY_NUM3:
                case 128:
                    inputText = inputText + "3";
                    break;
                case Canvas.KEY_NUM7:
                case 256:
                    inputText = inputText + "7";
                    break;
                case Canvas.KEY_NUM9:
                case 512:
                    inputText = inputText + "9";
                    break;
                default:
                    break;
            }
        }

        // KEY_STAR is '*'. Either it or 262144 removes the last character, and it does nothing
        // when the input is empty.
        if ((key == Canvas.KEY_STAR || key == 262144) && inputText.length() > 0) {
            inputText = inputText.substring(0, inputText.length() - 1);
        }

    }

    /** Đọc điểm ranking của 8 level từ save */
    private static void loadRankScores() {
        // Only the first 8 bytes are used, one per level. They are read as signed bytes, so stored
        // values above 127 come out negative. The record must hold at least 8 bytes.
        byte[] record = SaveMenu.loadRecord("QQ_RANK");
        for (int index = 0; index < 8; ++index) {
            rankScores[index] = record[index];
        }
    }

    /** Chuyển vòng giữa các mode 1..3 bằng phím trái/phải */
    private void changeScreen(int key) {
        int mode = currentMode;
        // Keys 4 and 8 step the mode left and right, wrapping around within 1..3. For example,
        // mode 1 going left becomes 3.
        if (key == 4) {
            --mode;
            if (mode < 1) {
                setScreen(3);
                return;
            }

            setScreen(mode);
        } else if (key == 8) {
            ++mode;
            if (mode > 3) {
                setScreen(1);
                return;
            }

            setScreen(mode);
        }

    }

    /** Cuộn list theo phím lên/xuống và bật thanh dưới khi list dài hơn vùng hiển thị */
    private void adjustScroll(int key, int contentHeight, int maxScroll) {
        // The scroll bar is drawn only when the content is taller than the visible area.
        if (contentHeight > this.visibleListHeight) {
            this.showScrollBar = true;
        } else {
            this.showScrollBar = false;
        }

        if (key == 1) {
            // Scrolling up moves the offset toward 0, and it is clamped so the list never moves
            // below its starting position.
            scrollOffset += this.itemHeight;
            if (scrollOffset > 0) {
                scrollOffset = 0;
                return;
            }
        } else if (key == 2) {
            scrollOffset -= this.itemHeight;
            // Scrolling down stops once the offset goes beyond maxScroll plus one row. That lets
            // the last row scroll a single row past the bottom edge.
            if (Math.abs(scrollOffset) > maxScroll + this.itemHeight) {
                scrollOffset += this.itemHeight;
            }
        }
    }

    /** Tính tổng điểm, điểm kết quả; tối thiểu 25 nếu giá trị lưu >= 400 */
    private static void computeScores() {
        loadRankScores();
        accumulatedPoints = 0;

        // All 10 entries are summed, but only the first 8 are loaded. For example, eight scores of
        // 40 give a total of 320 and a resultScore of 320 >> 3 = 40.
        for (int index = 0; index < rankScores.length; ++index) {
            accumulatedPoints += rankScores[index];
        }

        resultScore = accumulatedPoints >> 3;
        byte[] record = SaveMenu.loadRecord("dream2_qq");
        ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
        DataInputStream dataStream = new DataInputStream(byteStream);

        try {
            short storedValue;
            // When the first short of "dream2_qq" is at least 400, resultScore is raised to at
            // least 25. If the record is shorter than 2 bytes, readShort throws and the score is
            // left unchanged.
            if ((storedValue = dataStream.readShort()) >= 400 && resultScore < 25) {
                resultScore = 25;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
