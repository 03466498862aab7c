/*
 * Loads and plays a stage's story script. loadChapter reads the actor list and motion list from a
 * resource and triggers the first motion; updateStory then updates the actors each frame and moves
 * to the next motion when the current one finishes or requestJump asked for it. Actors are frozen
 * with onExit on load and given back with onLeave in endStory. playing gates all of it, and
 * GameActor checks isPlaying to hold off its out-of-view removal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 剧情脚本的读取与播放
 */
public final class StoryManager {

    private static boolean playing = false;

    public static Vector actors = new Vector();
    private static Vector motions = new Vector();
    private static StoryEvent currentMotion;
    /**
     * Index of currentMotion within motions.
     */
    private static int motionIndex = 0;
    /**
     * Set by requestJump; on the next updateStory the current motion is skipped without waiting
     * for isFinished.
     */
    private static boolean jumped = false;

    public static String[] scriptLines;

    public static boolean isPlaying() {
        return playing;
    }

    public static void loadStoryText() {
        //读取text
        loadText("" + StageManager.getStageFilePath() + ".txt");
    }

    /**
     * The file is the stage path plus "_", the chapter and ".sty2", e.g. chapter 2 gives
     * path_2.sty2. An empty motion list ends the story at once; a failed load leaves all state
     * unchanged.
     */
    public static void loadChapter(int chapter) { //根据编号读取剧情文件并开始播放
        if (loadMotions("" + StageManager.getStageFilePath() + "_" + chapter + ".sty2")) {
            System.out.println("story load success");
            motionIndex = 0;
            playing = true;

            if (motionIndex < motions.size()) {
                currentMotion = (StoryEvent) motions.elementAt(motionIndex);
                currentMotion.trigger();
            }
            else {
                endStory();
                playing = false;
                System.out.println("story over");
            }
        }
        else {
            System.out.println("story load failed");
        }
    }

    /**
     * Layout: a byte actor count and a short id per actor, then a byte motion count and, per
     * motion, a type byte followed by data read by that type's constructor. A missing resource
     * makes the first read throw, so the load returns false.
     */
    private static boolean loadMotions(String file) { //读文件
        InputStream is = "".getClass().getResourceAsStream(file);
        DataInputStream dis = new DataInputStream(is);

        try {
            int actorNum = dis.readByte();

            GameObject actor;
            actors.removeAllElements();
            for (int i = 0; i < actorNum; i++) {
                actor = GameObject.getObjectById(dis.readShort()).wakeActor();
                actors.addElement(actor);
                // Each actor is frozen until endStory calls onLeave.
                actor.onExit();
            }

            byte motionNum = dis.readByte();
            System.out.println("motionNum:" + motionNum);
            motions.removeAllElements();

            int motionType;
            StoryEvent effect;
            for (int i = 0; i < motionNum; i++) {
                motionType = dis.readByte();
                effect = null;

                switch (motionType) { //根据类型生成对应的剧情动作加进vec
                    case 0:
                        effect = new MoveMotion(dis);
                        break;
                    case 1:
                        effect = new TalkEvent((byte) 0, dis);
                        break;
                    case 11:
                        effect = new ResourceScreen(dis);
                        break;
                    case 12:
                        effect = new RenderedSprite(dis);
                        break;
                    case 13:
                        effect = new FlagEvent(dis);
                        break;
                    case 8:
                        effect = new TalkEvent((byte) 2, dis);
                        break;
                    case 7:
                        effect = new TalkEvent((byte) 1, dis);
                        break;
                    case 2:
                        effect = new ConditionalAction(dis);
                        break;
                    case 4:
                        effect = new AttackEvent(dis);
                        break;
                    case 3:
                        effect = new ScreenAction(dis);
                        break;
                    case 5:
                        effect = new ExitTrigger(dis);
                        break;
                    case 9:
                        effect = new TimerAction(dis);
                        break;
                    case 10:
                        effect = new SkillAction(dis);
                        break;
                    case 6:
                        effect = new CutsceneEvent(dis);
                        break;
                }
                if (effect != null) {
                    motions.addElement(effect);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (is != null) {
                    dis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private static void loadText(String file) { //读text
        scriptLines = null;
        // Old lines are dropped before loading so both sets are not held at once.
        System.gc();
        scriptLines = Draw.loadText(file);
    }

    /**
     * Returns whether a story is playing. Ending here also re-enables MenuScreen and unpauses
     * Animator, which the empty-list path in loadChapter does not do.
     */
    public static boolean updateStory() {
        if (!playing) {
            return false;
        }
        GameObject.updateVector(actors);

        if (currentMotion.isFinished() || jumped) {
            if (jumped) {
                System.out.println("jumped");
            }
            jumped = false;
            motionIndex++;

            if (motionIndex < motions.size()) {
                currentMotion = (StoryEvent) motions.elementAt(motionIndex);
                currentMotion.trigger();
            }
            else {
                System.out.println("motionVec.size()" + motions.size());
                endStory();
                playing = false;
                MenuScreen.setActive(true);
                Animator.setPaused(false);
                System.out.println("story over");
            }
        }
        return true;
    }

    public static void requestJump() {
        if (playing) {
            jumped = true;
            System.out.println("jump motion");
        }
    }

    /**
     * Gives every actor back its pre-story state and unpauses the stage if it was paused.
     */
    public static void endStory() {
        for (int i = 0; i < actors.size(); i++) {
            ((GameObject) actors.elementAt(i)).onLeave();
        }
        actors.removeAllElements();

        if (StageManager.isPaused()) {
            StageManager.togglePaused();
        }
        playing = false;
    }

    /**
     * Actors added here get no onExit, yet endStory still calls onLeave on them.
     */
    public static void registerActor(GameObject actor) {
        actors.addElement(actor);
    }
}
