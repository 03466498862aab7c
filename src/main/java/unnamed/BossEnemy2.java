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
    private Vector minions;// 洞
    private Vector reserve;// 本轮同时出现的其余洞
    private BossHole target2;// 目标
    private byte state8 = 0;
    private int timer;
    private int gauge;
    private static int[] shotDelays = new int[]{20,16,12};
    private static int gaugeMax = 16 * 4;
    private static final byte[] fireDelays = new byte[]{32,24,16};
    private static final byte[] minionCounts = new byte[]{1,3,5};// 同时出现的洞的基础数量
    private static final byte[] spawnBase = new byte[]{0,0,1};//小爆炸发射数量
    private static final byte[] spawnRange = new byte[]{1,2,2};//小爆炸随机范围
    private byte volleyCount;//一波炸弹展开数
    private static Image bustImage = null;

    /**
     * 构造方法
     */
    public BossEnemy2(GameObject owner, int x, int y) {
        super(owner,x,y,(byte)29);
        minions = new Vector();
        reserve = new Vector();
        if(GameObject.boss3Data == null) {
            GameObject.boss3Data = new Sprite("/a/boss_03");
        }
        if(this.animator == null) {
            this.animator = GameObject.boss3Data.createAnimator();
        }
        hp = 768; 
    }
    
    public final void onHit( int param ) {
        switch(param) {
            case 0:// 重置
                state8 = 0;
                for(int i=0;i<minions.size();i++) {
                    ((BossHole)minions.elementAt(i)).hide();
                }
                minions.removeAllElements();
                reserve.removeAllElements();
                return;
            case 1:
                if(state8 == 11) return;
                state8 = 5;
                timer = 10;
                System.out.println("走");
                return;
            case 2:
                state8 = 11;
                break;
            default:
        }
    }

    public final void paintAttack( Graphics g) {
    }

    public final void applyHit( int damage ) {
        switch(state8) {
            case 3:
                hp -= 16 * 4;// boss血量
                this.gauge -= 16 * 4;
                if(gauge <= 0) gauge = 0;
                EffectSlot.spawn(GameObject.fireEffectData,5,x >> 6,(y >> 6) - 10,0);
                break;
            default:
        }
        if(hp <= 0) {// 被击败
            state8 = 7;
            hasCollision = false;
            GameObject.player.addScoreWeighted(1500,false);
            GameObject.audio.queueSe(26,false);
        }
    }


    public final void updateLogic() {
        if(timer > 0) timer--;
        switch(state8) {
            case 0:
                x = GameObject.player.x;//跟随player
                y = GameObject.player.y;
                hasCollision = false;
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if(timer != 0 && gauge != 0) {
                    break;
                }
                state8 = 2;
                hasCollision = false;
                return;
            case 4:
                if(timer == 0) {
                    GameObject.queueDeferred( new BossBlast(prey,x,y));
                    timer = 100;
                    return;
                }
                break; 
            case 5:
                if(minions.size() > 0 && timer == 0) {
                    Vector candidates = new Vector();
                    for(int i=0;i<minions.size();i++) {
                        candidates.addElement(minions.elementAt(i));
                    }
                    int minionCount = minionCounts[GameObject.getLevelTier()] + RandomHolder.random.nextInt(4);
                    reserve.removeAllElements();
                    if(minionCount <= candidates.size() && minionCount > 0) {
                        for(int i=0;i<minionCount;i++) {
                            int index = RandomHolder.random.nextInt(candidates.size());
                            BossHole hole = (BossHole)candidates.elementAt(index);
                            hole.popUp();
                            if( i==0 ) {
                                target2 = hole;
                            } else {
                                reserve.addElement(hole);
                            }
                            candidates.removeElementAt(index);
                        }
                        state8 = 6;
                    }
                    return;
                }
                break;
            case 6:
                if(target2.isUp()){
                    x = target2.x;
                    y = target2.y;
                    state8 = 1;
                    faceWorld();
                    hasCollision = true;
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
                for(int i=0;i<minions.size();i++) {
                    ((BossHole)minions.elementAt(i)).popUp();
                }
                if(minions.size()>0 && timer == 0) {
                    state8 = 12;
                    target2 = ((BossHole)minions.elementAt(RandomHolder.random.nextInt(minions.size())));
                    x = target2.x;
                    y = target2.y;
                    faceWorld();
                }
                break;
            default:
        }
    }

    public final void drawSprite( Graphics g) {
        int actionNum;
        boolean flip = false;
        switch(state8) {
            case 1:
            case 12:// 出洞
                actionNum = 5;
                actionNum += PathMover.FRAME_CYCLE[angle];
                flip = angle > 0 && angle < 4? true: false;
                animator.drawAction(g,actionNum,(x >> 6) -  GameObject.camera.x,(y >> 6) - GameObject.camera.y,false,flip?2:0);
                if(animator.ended) {
                    if(state8 == 1) {
                        state8 = 4;
                        timer = 2;
                        return;
                    }
                    if(state8 == 12) {
                        state8 = 13;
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
                    if(state8 == 2) {
                        state8 = 5;
                        timer = fireDelays[GameObject.getLevelTier()];
                        target2.hide();
                        for(int i=0;i<reserve.size();i++) {
                            ((BossHole)reserve.elementAt(i)).hide();
                        }
                        return;
                    }
                    if(state8 == 13) {
                        state8 = 11;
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
                    volleyCount--;
                    if(volleyCount > 0) {
                        timer = 0;
                        animator.resetFrame();
                        return;
                    }
                    state8 = 3;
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
    
    public final void onEvent(int eventId,GameObject param) {
        switch(eventId) {
            case 0:
                state8 = 8;
                return;
            case 1:
                state8 = 9;
                break;
            default:
        }
    }

    public final boolean isFinished() {
        switch(state8) {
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

    public final void onExit() {
        state8 = 10;
    }

    public final void onLeave() {
        state8 = 0;
    }

    public final void onRemoved() {
        minions.removeAllElements();
        target2 = null;
    }

    public final void readFrom(DataInputStream in) throws IOException {
        pathId = -1;
        pathType = -1;
        hasCollision = false;
    }    
    
    public final void addMinion(BossHole minion) {
        minions.addElement(minion);
    }
}
