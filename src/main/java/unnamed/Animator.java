/*
 * Plays one sequence of a Sprite's frame table, drawing the current frame and then advancing its
 * timing in the same call. Each frame is a record of seven entries in sprite.frames[sequence]:
 * entry 6 is its duration in draw calls and entry 2 its pixel width. Because draw both paints and
 * ticks, a frame stays on screen for as many draws as its duration. A static pause flag stops
 * every animator from advancing while painting still goes on. setSequence and resetFrame restart
 * the timing from frame 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 一个动画播放器：在一张动画表上播放一个动作
 */
public final class Animator {
    /**
     * Shared by all Animators; when true, draw still paints but no animator advances.
     */
    private static boolean paused = false;

    private Sprite sprite;
    public int sequence;
    public boolean loop;
    public boolean ended;
    public boolean justLooped;
    public byte transform; // 翻转方式 (0 或 2)

    private int frame;
    private int tick;

    public Animator(Sprite s) {
        this(s, 0, true, 0);
    }

    public Animator(Sprite s, int seq, boolean loop, int transform) {
        sprite = s;
        sequence = seq;
        this.loop = loop;
        this.transform = (byte) transform;
    }

    public final void draw(Graphics g, int x, int y) {
        sprite.paint(g, sequence, frame, x, y, transform);
        // Cleared on every draw, so it reads true only during the one draw that passed the last
        // frame.
        justLooped = false;
        if (!paused && !ended) {
            // The frame changes on the draw that brings tick up to the duration; a duration of 3
            // shows the frame for three draws.
            if (++tick >= sprite.frames[sequence][frame * 7 + 6]) {
                tick = 0;
                // Checks whether the next record starts inside the array; with 21 entries there
                // are three frames, and at frame 2 the value is 21, which is not less, so the
                // sequence wraps or ends.
                if ((frame + 1) * 7 < sprite.frames[sequence].length) {
                    frame++;
                } else {
                    justLooped = true;
                    if (loop) {
                        frame = 0;
                    } else {
                        // Once ended, ticking stops and the last frame keeps being drawn until
                        // resetFrame.
                        ended = true;
                    }
                }
            }
        }
    }

    public final void drawAction(Graphics g, int seq, int x, int y, boolean loop, int transform) {
        // Only a change of sequence resets the frame, so calling this every tick with the same seq
        // keeps the animation running.
        if (seq != sequence) {
            setSequence(seq);
        }
        this.loop = loop;
        this.transform = (byte) transform;
        draw(g, x, y);
    }

    public final void setSequence(int seq) {
        // An out-of-range sequence is ignored, leaving both the sequence and the frame unchanged.
        if (seq < 0 || seq >= sprite.frames.length) {
            return;
        }
        sequence = seq;
        resetFrame();
    }

    public final void resetFrame() {
        frame = 0;
        tick = 0;
        ended = false;
    }

    public final void setTransform(int t) {
        transform = (byte) t;
    }

    // 当前帧的像素宽度
    public final int frameWidth() {
        return sprite.frames[sequence][frame * 7 + 2];
    }

    public static void setPaused(boolean p) {
        paused = p;
    }
}
