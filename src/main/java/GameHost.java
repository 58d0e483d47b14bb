/**
 * GameHost - Vòng lặp chính của game: xử lý phím và vẽ lại GameContext mỗi 85ms.
 */
public final class GameHost implements Runnable {
    /** Vòng lặp duy nhất của game */
    public static final GameHost Instance = new GameHost();
    /** Battlefield mà game đưa cho các màn hình tiếp theo */
    Battlefield battlefield = null;
    /** Canvas được vẽ lại */
    private GameContext context = null;
    /** Cờ vòng lặp đang chạy */
    private boolean running = false;

    /**
     * Private, so Instance stays the only loop.
     */
    private GameHost() {
    }

    /** Bắt đầu vòng lặp trên thread riêng */
    public final void start(GameContext context) {
        this.context = context;
        running = true;
        new Thread(this).start();
    }

    /**
     * Main loop: như GameScreen.run, nhưng chờ khi GameContext.paused
     */
    public final void run() {
        while (running) {
            if (GameContext.paused) {
                waitForResume();
            } else {
                // update runs before repaint, so each frame draws the key just handled.
                context.update();
                context.repaint();
                context.serviceRepaints();
                try {
                    // The tick is 85 ms of sleep plus whatever update and paint take.
                    Thread.sleep(85L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Chờ cho đến khi resume() hoặc stop() được gọi */
    private synchronized void waitForResume() {
        // paused is read under the lock that resume() takes, so a resume between the read and the
        // wait is not lost.
        while (GameContext.paused && running) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /** Chạy tiếp vòng lặp khi màn hình phía trên đóng */
    public final synchronized void resume() {
        // This only wakes the loop. GameContext.paused must be cleared first, or the loop goes
        // back to waiting.
        notify();
    }

    /** Dừng vòng lặp */
    public final synchronized void stop() {
        running = false;
        // Notify as well, so a loop waiting in waitForResume wakes and leaves.
        notify();
    }

    /** Gắn Battlefield cho các màn hình tiếp theo */
    public final void attachBattlefield(Battlefield battlefield) {
        this.battlefield = battlefield;
    }
}
