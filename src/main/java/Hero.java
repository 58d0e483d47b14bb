/**
 * Hero - Nhân vật trong đội của người chơi.
 */
public final class Hero {
    /** Vàng của cả đội */
    public static int gold = 0;
    /** Máu hiện tại */
    public int hp;
    /** Máu tối đa */
    public int maxHp;
    /** Mana hiện tại */
    public int mp;
    /** Mana tối đa */
    public int maxMp;
    /** Cấp độ kỹ năng */
    public int skillLevel = 1;

    /**
     * gold is static, so all heroes share it and making a hero never resets it.
     */
    public Hero(int maxHp, int maxMp) {
        this.maxHp = maxHp;
        this.maxMp = maxMp;
        // A new hero starts at full hp and mana.
        this.hp = maxHp;
        this.mp = maxMp;
    }
}
