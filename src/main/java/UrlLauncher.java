/**
 * UrlLauncher - Mở URL qua trình duyệt của điện thoại.
 */
public final class UrlLauncher extends Thread {

    private String url = "";
    private GameContext context = null;
    /** true: không dừng GameScreen sau khi mở URL */
    private boolean fromStart = false;

    public UrlLauncher(GameContext context) {
        this.context = context;
        this.url = "http://gameportal.example";
        // Only this constructor sets fromStart, so this launcher leaves the running flag of
        // GameScreen untouched.
        this.fromStart = true;
    }

    public UrlLauncher(int unusedParam, GameContext context) {
        this.context = context;
        this.url = "http://shop.example";
    }

    /**
     * Mở URL, dừng GameScreen nếu cần rồi gọi handleExit
     */
    public final void run() {
        // Any exception from platformRequest is printed and ignored. The thread still goes on to
        // the exit steps below.
        try {
            GameMIDlet.instance.platformRequest(this.url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!this.fromStart) {
            GameScreen.running = false;
        }

        // handleExit is called whether or not the URL request succeeded.
        context.handleExit(true, true);
    }
}
