import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * FrameStrip - Dải frame cắt từ một hình, các frame cùng chiều rộng và xếp ngang.
 */
public final class FrameStrip {
    /** Hình chứa tất cả frame */
    private Image image;
    /** Chiều rộng một frame */
    private int frameWidth;

    public FrameStrip(String resource, int frames) {
        try {
            image = Image.createImage(resource);
        } catch (IOException e) {
            throw new RuntimeException(resource + ": " + e.getMessage());
        }
        // Integer division: a 50-pixel image cut into 3 frames gives 16-pixel frames, and the last
        // 2 columns are never drawn.
        frameWidth = image.getWidth() / frames;
    }

    /** Vẽ một frame tại (x, y) theo anchor */
    public final void draw(Graphics graphics, int frame, int x, int y, int anchor) {
        // frame must lie in 0..frames-1. Frame n starts at n * frameWidth.
        graphics.drawRegion(image, frame * frameWidth, 0, frameWidth, image.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
    }
}
