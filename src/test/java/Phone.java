import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.ui.CommandUI;

/**
 * Starts GameMIDlet in MicroEmulator's Headless host, in this process, and works it as a person
 * would: key presses, commands, and what the current screen shows.
 */
final class Phone {
    /**
     * -6 and -7 are the soft key codes that GameContext.mapKey checks for.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The URLs the game asked the phone to open */
    static final Vector urls = new Vector();
    /** The game's main canvas */
    static GameContext context = null;

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                // A request to open a URL comes as a message starting "MIDlet requests". The text
                // from "http" on is kept.
                if (text.startsWith("MIDlet requests")) {
                    urls.addElement(text.substring(text.indexOf("http")));
                }
            }
        });
    }

    /** Starts the game with empty save and rank records, as on a phone that never ran it */
    static void start() {
        // The MIDlet runs in this JVM on the system class loader, so tests share static state such
        // as GameHost.Instance and Hero.gold.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/game.jad", "GameMIDlet"});
        // Both records are overwritten with zero bytes, so no test sees an earlier test's save or
        // ranks.
        SaveMenu.saveRecord("dream2_qq", new byte[8]);
        SaveMenu.saveRecord("QQ_RANK", new byte[10]);
        waitFor("Điểm");
        // Taken only after the list has painted, so this is the GameContext that startApp built.
        context = (GameContext) display().getCurrent();
    }

    /** Ends the game as the portal link does, if it still runs */
    static void stop() {
        if (running()) {
            // Stops the loop and calls notifyDestroyed, as the portal entry does.
            context.handleExit(true, true);
        }
        // A screen that ended the game closes a second later, and its loop with it.
        sleep(1500);
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance;
    }

    static Display display() {
        return Display.getDisplay(GameMIDlet.instance);
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    /** Presses a key and gives the game's loop a few ticks to take it */
    static void key(int keyCode) {
        access().keyPressed(keyCode);
        // 250 ms covers about three 85 ms ticks, and the loop reads only the last key before each
        // tick.
        sleep(250);
    }

    static void keys(String digits) {
        for (int index = 0; index < digits.length(); ++index) {
            // A char widens to its code. KEY_NUM0..KEY_NUM9 and KEY_STAR are the codes of '0'..'9'
            // and '*', so each char presses its own key.
            key(digits.charAt(index));
        }
    }

    /** Runs the command with this label on the current screen */
    static void command(String label) {
        Vector commands = access().getCurrentUI().getCommandsUI();
        for (int index = 0; index < commands.size(); ++index) {
            Command command = ((CommandUI) commands.elementAt(index)).getCommand();
            if (command.getLabel().equals(label)) {
                access().commandAction(command, display().getCurrent());
                return;
            }
        }
        Assert.fail("no command " + label + " on " + text());
    }

    /** Moves the game's list to the entry with this label and chooses it */
    static void choose(String label) {
        Screen screen = paint();
        int target = screen.lines.indexOf(label);
        Assert.assertTrue(label, target >= 0);
        // Only one of the two loops runs, depending on whether the target is below or above the
        // selection.
        for (int index = screen.lines.indexOf(screen.selected); index < target; ++index) {
            key(DOWN);
        }
        for (int index = screen.lines.indexOf(screen.selected); index > target; --index) {
            key(UP);
        }
        key(FIRE);
    }

    /** The text that the current screen shows, a line each */
    static String text() {
        Displayable current = display().getCurrent();
        if (current instanceof Form) {
            // A Form is read from its first item, which must be a StringItem. Any other screen is
            // painted and its strings joined a line each.
            return ((StringItem) ((Form) current).get(0)).getText();
        }
        Vector lines = paint().lines;
        StringBuffer text = new StringBuffer();
        for (int index = 0; index < lines.size(); ++index) {
            text.append(lines.elementAt(index)).append('\n');
        }
        return text.toString();
    }

    /** Waits up to five seconds for the current screen to show this text */
    static void waitFor(String part) {
        // 50 tries of 100 ms make up the five seconds. The text is read again for the failure
        // message.
        for (int tries = 0; tries < 50 && text().indexOf(part) < 0; ++tries) {
            sleep(100);
        }
        Assert.assertTrue("'" + part + "' not in:\n" + text(), text().indexOf(part) >= 0);
    }

    /** Paints the current canvas into a Graphics that keeps what is drawn */
    static Screen paint() {
        Screen screen = new Screen();
        access().paint(screen);
        return screen;
    }

    /** The level saved in the first short of dream2_qq */
    static int savedLevel() {
        byte[] save = SaveMenu.loadRecord("dream2_qq");
        // Big-endian: {1, (byte) 144} gives 1 << 8 | 144 = 400. Only the low byte is masked, since
        // bytes are signed.
        return (save[0] << 8) | (save[1] & 0xff);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** What one paint drew: the strings with their y, the one drawn in the highlight, the images */
    static final class Screen extends Graphics {
        final Vector lines = new Vector();
        final Vector ys = new Vector();
        String selected = null;
        int regions = 0;
        int color = 0;
        /** The rows filled in the dark border colour */
        final Vector darkRows = new Vector();

        public void setColor(int rgb) {
            color = rgb;
        }

        public void setColor(int red, int green, int blue) {
            // Packs the parts as 0xRRGGBB so both setColor forms compare alike: 240, 199, 101
            // gives 0xf0c765.
            color = (red << 16) | (green << 8) | blue;
        }

        public void drawString(String text, int x, int y, int anchor) {
            // drawText outlines a string by drawing it five times in a row: it is kept once.
            if (lines.isEmpty() || !lines.lastElement().equals(text)) {
                lines.addElement(text);
                ys.addElement(new Integer(y));
            }
            // Any string drawn in the highlight colour counts as selected, and the last one drawn
            // wins.
            if (color == 0xf0c765) {
                selected = text;
            }
        }

        /**
         * Font and clip are ignored. Only strings, colour, fills in the border colour, and regions
         * are recorded.
         */
        public void setFont(Font font) {
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void fillRect(int x, int y, int width, int height) {
            // Only fills in 0xa97f1a are kept, by their y, for the border check.
            if (color == 0xa97f1a) {
                darkRows.addElement(new Integer(y));
            }
        }

        public void drawRegion(Image source, int x, int y, int width, int height, int transform, int xDest, int yDest, int anchor) {
            // Counts each FrameStrip frame drawn. The image itself is not kept.
            regions++;
        }
    }
}
