/*
 * A boss that hides in holes and throws blasts, run as a byte state machine. The work is split
 * between updateLogic, which counts time and makes choices, and drawSprite, which moves to the
 * next state when an animation ends, so both must run every frame. Holes register through addHole
 * and onHit(1); the boss then pops up a random set of them, rises from one, fires a volley of
 * BossBlast objects (with some also fired from the other open holes), stays briefly open to hits,
 * sinks and repeats. onHit(2) starts a separate loop that only rises and sinks at random holes,
 * and hp at or below zero switches to the defeat pose.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 射击型，扔炸弹
 */
public final class BossEnemy2 extends AttackBase {
    private Vector holes;// 洞
    private Vector reserve;// 本轮同时出现的其余洞
    private BossHole activeHole;// 目标
    private byte bossState = 0;
    /**
     * Countdown in frames, decremented at the start of every updateLogic; states wait for it to
     * reach zero.
     */
    private int timer;
    /**
     * Exposure left in the open state 3; each hit there removes 64, the same as gaugeMax, so one
     * hit empties it and the boss sinks early.
     */
    private int gauge;
    /**
     * Each three-entry table here is indexed by GameObject.getLevelTier(), so the tier must be 0
     * to 2.
     */
    private static int[] shotDelays = new int[]{20,16,12};
    private static int gaugeMax = 16 * 4;
    private static final byte[] fireDelays = new byte[]{32,24,16};
    private static final byte[] holeCounts = new byte[]{1,3,5};// 同时出现的洞的基础数量
    private static final byte[] spawnBase = new byte[]{0,0,1};//小爆炸发射数量
    private static final byte[] spawnRange = new byte[]{1,2,2};//小爆炸随机范围
    private byte volleyCount;//一波炸弹展开数
    private static Image bustImage = null;

    /**
     * 构造方法
     */
    public BossEnemy2(GameObject owner, int x, int y) {
        super(owner,x,y,(byte)29);
        holes = new Vector();
        reserve = new Vector();
        if(GameObject.boss3Data == null) {
            GameObject.boss3Data = new Sprite("/a/boss_03");
        }
        if(this.animator == null) {
            this.animator = GameObject.boss3Data.createAnimator();
        }
        hp = 768; 
    }
    
    /**
     * param 0 resets to following the player and drops all holes; 1 starts the hole cycle by
     * waiting 10 frames in state 5, unless the random-hole loop (state 11) is running; 2 starts
     * that loop.
     */
    public final void onHit( int param ) {
        switch(param) {
            case 0:// 重置
                bossState = 0;
                for(int i=0;i<holes.size();i++) {
                    ((BossHole)holes.elementAt(i)).hide();
                }
                holes.removeAllElements();
                reserve.removeAllElements();
                return;
            case 1:
                if(bossState == 11) return;
                bossState = 5;
                timer = 10;
                System.out.println("走");
                return;
            case 2:
                bossState = 11;
                break;
            default:
        }
    }

    public final void paintAttack( Graphics g) {
    }

    /**
     * Only state 3 takes damage, and always a fixed 64 whatever the damage argument is, so 768 hp
     * needs 12 such hits; the defeat check still runs in every state.
     */
    public final void applyHit( int damage ) {
        switch(bossState) {
            case 3:
                hp -= 16 * 4;// boss血量
                this.gauge -= 16 * 4;
                if(gauge <= 0) gauge = 0;
                EffectSlot.spawn(GameObject.fireEffectData,5,x >> 6,(y >> 6) - 10,0);
                break;
            default:
        }
        if(hp <= 0) {// 被击败
            bossState = 7;
            hasCollision = false;
            GameObject.player.addScoreWeighted(1500,false);
            GameObject.audio.queueSe(26,false);
        }
    }


    public final void updateLogic() {
        if(timer > 0) timer--;
        switch(bossState) {
            case 0:
                // While idle the boss rides on the player's position with collision off, so it
                // cannot be hit before a hole opens.
                x = GameObject.player.x;//跟随player
                y = GameObject.player.y;
                hasCollision = false;
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                // Stays exposed until either the shot delay runs out or a hit empties the gauge,
                // whichever comes first.
                if(timer != 0 && gauge != 0) {
                    break;
                }
                bossState = 2;
                hasCollision = false;
                return;
            case 4:
                // timer was set to 2 when the rise animation ended; the 100 written after firing
                // blocks a second blast until drawSprite resets timer to 0 for the next shot of
                // the volley.
                if(timer == 0) {
                    GameObject.queueDeferred( new BossBlast(prey,x,y));
                    timer = 100;
                    return;
                }
                break; 
            case 5:
                if(holes.size() > 0 && timer == 0) {
                    // Picks come from a copy, so removing them does not touch the registered list.
                    Vector candidates = new Vector();
                    for(int i=0;i<holes.size();i++) {
                        candidates.addElement(holes.elementAt(i));
                    }
                    // Tier 0 picks 1 to 4 holes, tier 1 picks 3 to 6 and tier 2 picks 5 to 8. If
                    // fewer holes are registered than that, state 5 is kept and the count is drawn
                    // again on the next frame, because timer is already zero.
                    int holeCount = holeCounts[GameObject.getLevelTier()] + RandomHolder.random.nextInt(4);
                    reserve.removeAllElements();
                    if(holeCount <= candidates.size() && holeCount > 0) {
                        // Each pick removes its entry from the candidates, so entries are not
                        // reused; the first becomes the boss's hole and the rest go to reserve.
                        for(int i=0;i<holeCount;i++) {
                            int index = RandomHolder.random.nextInt(candidates.size());
                            BossHole hole = (BossHole)candidates.elementAt(index);
                            hole.popUp();
                            if( i==0 ) {
                                activeHole = hole;
                            } else {
                                reserve.addElement(hole);
                            }
                            candidates.removeElementAt(index);
                        }
                        bossState = 6;
                    }
                    return;
                }
                break;
            case 6:
                // Waits until the boss's own hole has finished popping up before moving onto it.
                if(activeHole.isUp()){
                    x = activeHole.x;
                    y = activeHole.y;
                    bossState = 1;
                    faceWorld();
                    hasCollision = true;
                    // The volley is 1 shot, with a 1-in-4 chance of 2 at tier 1 and a 1-in-2
                    // chance of 2 at tier 2.
                    this.volleyCount = 1;
                    switch(GameObject.getLevelTier()) {// 难度增加炸弹数量
                        case 1:
                        if(RandomHolder.random.nextInt(4) == 0) {
                            volleyCount++;
                        }
                        break;
                        case 2:
                        if(RandomHolder.random.nextInt(2) == 0) {
                            volleyCount++;
                        }
                        break;
                        default:
                    }
                    // Blasts from the other open holes: tier 0 gives 0, tier 1 gives 0 or 1, tier
                    // 2 gives 1 or 2. If reserve holds fewer holes than that, none are fired.
                    int barrageHoleCount = spawnBase[GameObject.getLevelTier()] + RandomHolder.random.nextInt(spawnRange[GameObject.getLevelTier()]);
                    Vector candidates = new Vector();// boss hole
                    for(int i=0;i<reserve.size();i++) {
                        candidates.addElement(reserve.elementAt(i));
                    }
                    if(barrageHoleCount <= candidates.size()) {
                        for(int i=0;i<barrageHoleCount;i++) {
                            int index = RandomHolder.random.nextInt(candidates.size());
                            BossHole hole = (BossHole)candidates.elementAt(index);
                            GameObject.queueDeferred(new BossBlast(prey,hole.x,hole.y));
                            candidates.removeElementAt(index);
                        }
                    }
                    return;
                }
                break;
            case 11:
                // In the random-hole loop every hole is kept popped up each frame; once the timer
                // ends, the boss jumps to a random hole and plays a rise and then a sink there.
                for(int i=0;i<holes.size();i++) {
                    ((BossHole)holes.elementAt(i)).popUp();
                }
                if(holes.size()>0 && timer == 0) {
                    bossState = 12;
                    activeHole = ((BossHole)holes.elementAt(RandomHolder.random.nextInt(holes.size())));
                    x = activeHole.x;
                    y = activeHole.y;
                    faceWorld();
                }
                break;
            default:
        }
    }

    /**
     * Drawing also moves the machine on: when a rise, sink or attack animation ends, the state
     * changes here, so the boss stalls if it is not drawn.
     */
    public final void drawSprite( Graphics g) {
        int actionNum;
        boolean flip = false;
        switch(bossState) {
            case 1:
            case 12:// 出洞
                actionNum = 5;
                // The base action plus a per-angle offset picks the facing; angles 1 to 3 are
                // drawn mirrored with flag 2.
                actionNum += PathMover.FRAME_CYCLE[angle];
                flip = angle > 0 && angle < 4? true: false;
                animator.drawAction(g,actionNum,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y,false,flip?2:0);
                if(animator.ended) {
                    if(bossState == 1) {
                        bossState = 4;
                        // The first blast fires after two logic ticks.
                        timer = 2;
                        return;
                    }
                    if(bossState == 12) {
                        bossState = 13;
                        return;
                    }
                }
                break;
            case 2:
            case 13:// 入洞
                actionNum = 10;
                actionNum += PathMover.FRAME_CYCLE[angle];
                flip = angle > 0 && angle < 4? true: false;
                animator.drawAction(g,actionNum,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y,false,flip?2:0);
                if(animator.ended) {
                    if(bossState == 2) {
                        // After sinking, the boss hides this round's holes and waits the tier's
                        // delay of 32, 24 or 16 frames before picking new ones; the registered
                        // list is kept.
                        bossState = 5;
                        timer = fireDelays[GameObject.getLevelTier()];
                        activeHole.hide();
                        for(int i=0;i<reserve.size();i++) {
                            ((BossHole)reserve.elementAt(i)).hide();
                        }
                        return;
                    }
                    if(bossState == 13) {
                        bossState = 11;
                        // The random loop pauses 16 to 31 frames between hops.
                        timer = 16 + RandomHolder.random.nextInt(16);
                        return;
                    }
                }
                break;
            case 3:
                actionNum = 0;
                actionNum += PathMover.FRAME_CYCLE[angle];
                flip = angle > 0 && angle < 4? true: false;
                animator.drawAction(g,actionNum,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y,true,flip?2:0);
                GameObject.attackMarkFrame.draw(g,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y - 8);// spark
                return;
            case 4://攻击
                actionNum = 15;
                actionNum += PathMover.FRAME_CYCLE[angle];
                flip = angle > 0 && angle < 4? true: false;
                animator.drawAction(g,actionNum,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y,false,flip?2:0);
                if(animator.ended) {
                    // Replays the attack animation and zeroes the timer, so the next logic tick
                    // fires another blast until volleyCount shots have been fired.
                    volleyCount--;
                    if(volleyCount > 0) {
                        timer = 0;
                        animator.resetFrame();
                        return;
                    }
                    bossState = 3;
                    // The open window lasts 20, 16 or 12 frames by tier, and the gauge refills to
                    // 64.
                    timer = shotDelays[GameObject.getLevelTier()];
                    this.gauge = gaugeMax;
                    return;
                }
                break;
            case 7:// defeat
                actionNum = 22;
                actionNum += PathMover.FRAME_CYCLE[angle];
                flip = angle > 0 && angle < 4? true: false;
                animator.drawAction(g,actionNum,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y,false,flip?2:0);
                return;
            case 8:
                animator.drawAction(g,28,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y, false, 0);
                return;
            case 9:
                animator.drawAction(g,29,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y, false, 0);
                break;
            default:
         } 
    } 

    /**
     * Loaded once; if loading throws, the trace is printed and null is returned, and the next call
     * tries again.
     */
    public final Image getImage() {
        if(bustImage == null) {
            try {
                bustImage = Image.createImage("/face/bust_boss3.png");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return bustImage;
    }
    
    /**
     * Events 0 and 1 switch to two fixed poses, actions 28 and 29, drawn without facing.
     */
    public final void onEvent(int eventId,GameObject param) {
        switch(eventId) {
            case 0:
                bossState = 8;
                return;
            case 1:
                bossState = 9;
                break;
            default:
        }
    }

    /**
     * In states 8 and 9 this reports false once their animation has ended and true before that; in
     * every other state it reports true.
     */
    public final boolean isFinished() {
        switch(bossState) {
            case 8:
            case 9:
                if(animator.ended) {
                    return false;
                }
                break;
            default:
        }
        return true;
    }

    /**
     * State 10 has no case in either switch, so only the timer countdown runs and nothing is
     * drawn.
     */
    public final void onExit() {
        bossState = 10;
    }

    public final void onLeave() {
        bossState = 0;
    }

    /**
     * holes is emptied, but reserve keeps its entries until the next reset or pick.
     */
    public final void onRemoved() {
        holes.removeAllElements();
        activeHole = null;
    }

    /**
     * Nothing is read from the stream; the boss gets no path and starts without collision.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        pathId = -1;
        pathType = -1;
        hasCollision = false;
    }    
    
    /**
     * There is no duplicate check, so a hole added twice appears twice in the pick lists.
     */
    public final void addHole(BossHole minion) {
        holes.addElement(minion);
    }
}
