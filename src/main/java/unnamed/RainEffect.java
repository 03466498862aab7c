/*
 * A rain particle that loads the shared rain sheet on first use and starts a fresh animator on
 * sequence 1 at construction and on each chooseFrame call.
 */
package unnamed;

/**
 * 雨的特效实现
 */
public final class RainEffect extends Rain {

    public RainEffect(int x, int y) {
        super(x, y);

        if (rainData == null) {
            rainData = new Sprite("/a/rain");
        }
        animator = rainData.createAnimator(1, false, 0);
    }

    public final void chooseFrame() { //重新生成雨的动画
        animator = rainData.createAnimator(1, false, 0);
    }
}
