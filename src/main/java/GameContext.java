import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * GameContext - Canvas chính của game: danh sách mở các màn hình điểm, online và mua hàng.
 */
public final class GameContext extends FullCanvas {
    /** Font mặc định dùng chung toàn game */
    public static final Font gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** Chiều cao một dòng text của gameFont */
    public static final int rowHeight = gameFont.getHeight();
    /** Cờ dừng game khi một màn hình khác đang hiển thị */
    public static volatile boolean paused = false;
    /** Vòng lặp chính của game */
    public GameHost engine = GameHost.Instance;
    /** Tên các mục trong danh sách */
    private static final String[] entries = {
        "Điểm",
        "Kết quả",
        "K\u1ebft n\u1ed1i",
        "Kích hoạt",
        "Kích hoạt tất cả",
        "Cấp độ 10",
        "Cấp độ 10: nhân vật",
        "5000 vàng",
        "Lưu trò chơi",
        "X2 kinh nghi\u00ea\u0323m!",
        "Nâng cấp kỹ năng",
        "Hồi phục hp",
        "Tăng phần thưởng"
    };
    /** Mục đang chọn */
    private int selected = 0;
    /** Phím đang được xử lý hiện tại (từ keyPressed) */
    private int activeKey = 0;

    public GameContext() {
        engine.attachBattlefield(new Battlefield());
        engine.start(this);
    }

    /**
     * Chuyển mã phím sang bit phím của game
     */
    public final int mapKey(int keyCode) {
        // Each key gets its own bit, and 0 means the key is unused. Digit codes are checked first,
        // so KEY_NUM2 and UP both give 1.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return 1;
            case Canvas.KEY_NUM8:
                return 2;
            case Canvas.KEY_NUM4:
                return 4;
            case Canvas.KEY_NUM6:
                return 8;
            case Canvas.KEY_NUM5:
                return 16;
            case Canvas.KEY_NUM0:
                return 32;
            case Canvas.KEY_NUM1:
                return 64;
            case Canvas.KEY_NUM3:
                return 128;
            case Canvas.KEY_NUM7:
                return 256;
            case Canvas.KEY_NUM9:
                return 512;
            case -6:
                // The left soft key.
                return 1024;
            case -7:
                // The right soft key.
                return 2048;
            case Canvas.KEY_STAR:
                return 262144;
            default:
                break;
        }

        // Arrow and fire keys have no digit code, so they are read through their game action.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 8;
            case Canvas.FIRE:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Kết thúc game: dừng vòng lặp và/hoặc báo MIDlet đã kết thúc
     */
    public final void handleExit(boolean stopLoop, boolean destroy) {
        // The two steps are independent: stopping the loop does not end the MIDlet, and ending it
        // does not stop the loop.
        if (stopLoop) {
            engine.stop();
        }
        if (destroy) {
            GameMIDlet.instance.notifyDestroyed();
        }
    }

    protected final void keyPressed(int keyCode) {
        // Only the last key pressed before a tick is kept. Earlier presses in the same 85 ms are
        // dropped.
        activeKey = keyCode;
    }

    /**
     * Update logic mỗi frame, gọi từ thread của GameHost
     */
    final void update() {
        int key = 0;
        if (activeKey != 0) {
            key = mapKey(activeKey);
        }
        // Cleared every tick, so one press acts once and not on every later frame.
        activeKey = 0;

        // Up and down stop at the first and last entry and do not wrap round.
        if (key == 1 && selected > 0) {
            selected--;
        } else if (key == 2 && selected < entries.length - 1) {
            selected++;
        } else if (key == 16 || key == 1024) {
            choose(selected);
        }
    }

    /** Mở màn hình của mục được chọn */
    private void choose(int entry) {
        Battlefield battlefield = engine.battlefield;
        if (entry == 0 || entry == 1) {
            // openGame returns once its screen closes; stopGame clears paused again.
            paused = true;
            GameScreen.openGame(GameMIDlet.instance, this, battlefield, entry == 0 ? 1 : 6);
            return;
        }
        if (entry == 2) {
            new UrlLauncher(this).start();
            return;
        }

        // Entries 3 to 12 share one new SaveMenu. Any entry past 11 falls to the double reward
        // offer.
        SaveMenu menu = new SaveMenu(this);
        // The hero offers act on the first hero of the player's team only.
        Hero hero = battlefield.units[0][0];
        switch (entry) {
            case 3:
                menu.showActivateGame();
                break;
            case 4:
                menu.showActivateRemaining();
                break;
            case 5:
                menu.showLevelUnlock();
                break;
            case 6:
                menu.showLevelUnlockForPlayer(0);
                break;
            case 7:
                menu.showBuyGold();
                break;
            case 8:
                menu.showUnlockSave();
                break;
            case 9:
                menu.showDoubleExp();
                break;
            case 10:
                menu.showUpgradeHero(hero, battlefield);
                break;
            case 11:
                menu.showRestoreHp(hero, battlefield);
                break;
            default:
                menu.showDoubleReward();
                break;
        }
        // The menu's returnToScreen clears paused and resumes the loop.
        paused = true;
        // paused is set before the menu shows and its thread starts, so the loop stops updating
        // this canvas while the menu is up.
        Display.getDisplay(GameMIDlet.instance).setCurrent(menu);
        new Thread(menu).start();
    }

    /** Vẽ danh sách, mục đang chọn màu vàng */
    protected final void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        graphics.setFont(gameFont);
        graphics.setColor(4602749);
        graphics.fillRect(0, 0, width, height);
        // The list moves up once the selected entry would fall below the bottom edge.
        int top = Math.max(0, (selected + 1) * rowHeight - height);
        for (int index = 0; index < entries.length; ++index) {
            if (index == selected) {
                // 240, 199, 101 is 0xF0C765, the colour Phone.Screen uses to find the selected
                // entry.
                graphics.setColor(240, 199, 101);
            } else {
                graphics.setColor(16777215);
            }
            // Anchor 17 is HCENTER | TOP. With rowHeight 15 and height 100, selecting entry 7
            // gives top = 8 * 15 - 100 = 20, and entry 7 is drawn at y = 7 * 15 - 20 = 85.
            graphics.drawString(entries[index], width >> 1, index * rowHeight - top, 17);
        }
    }
}
