/*
 * Holds one blast's centre, damage and source, and passes the damage to any object other than the
 * source within reach.
 */
package unnamed;

/**
 * 爆炸范围，只存在一帧 (由 GameObject.registerTrigger 登记)
 */
public final class Trigger {
    private int x;
    private int y;
    private int damage;
    private GameObject source;

    public Trigger(int x, int y, int damage, GameObject source) {
        this.x = x;
        this.y = y;
        this.damage = damage;
        this.source = source;
    }

    /**
     * 对象在爆炸半径 48 像素以内时受到伤害
     * @param obj 检测的对象
     */
    public final void onEnter(GameObject obj) {
        if (obj != source) {
            // Subtraction binds before >>, so the gap is shifted down by 6 first; a gap of 3072
            // becomes 48, and 48 * 48 = 2304 sits exactly on the limit, still a hit.
            int dx = obj.x - x >> 6;
            int dy = obj.y - y >> 6;
            if (dx * dx + dy * dy <= 2304) {
                obj.onNotify(damage, source);
            }
        }
    }
}
