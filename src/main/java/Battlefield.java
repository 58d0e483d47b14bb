/**
 * Battlefield - Trận đấu: level hiện tại, các đơn vị và hình thanh trên/dưới.
 */
public final class Battlefield {
    /** Level đang chơi, trong khoảng 0..9 */
    public int levelIndex = 0;
    /** Mũi tên trái (frame 0) và phải (frame 1) trên thanh tiêu đề */
    public FrameStrip topBar = new FrameStrip("/topbar.png", 2);
    /** Mũi tên lên (frame 0) và xuống (frame 1) cạnh danh sách */
    public FrameStrip bottomBar = new FrameStrip("/bottombar.png", 2);
    /** Các đơn vị; units[0] là đội của người chơi, null là ô trống */
    public Hero[][] units = new Hero[1][3];

    public Battlefield() {
        // Only the first slot of the player's team holds a hero. The other two start empty.
        units[0][0] = new Hero(100, 50);
    }

    /** Tăng cấp kỹ năng của nhân vật thêm một, dù nâng cấp miễn phí hay trả tiền */
    public final void upgradeSkill(Hero hero, boolean free) {
        // The free flag does not change the outcome. Each call adds exactly one level.
        hero.skillLevel++;
    }
}
