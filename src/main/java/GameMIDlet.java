import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMIDlet - MIDlet của game: tạo GameContext và hiển thị nó.
 */
public final class GameMIDlet extends MIDlet {
    /** MIDlet đang chạy */
    public static GameMIDlet instance = null;
    /** Canvas chính của game, chỉ tạo một lần */
    private GameContext context = null;

    protected void startApp() {
        // startApp is called again after pauseApp, so the one GameContext is made on the first
        // call only.
        if (context == null) {
            // Set before GameContext is built, because the game's screens reach the MIDlet through
            // instance.
            instance = this;
            context = new GameContext();
        }
        // Runs on every call, so the canvas shows again after a pause.
        Display.getDisplay(this).setCurrent(context);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
