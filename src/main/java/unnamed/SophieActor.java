/*
 * Story character that moves along paths but has no update logic of its own; events drive its
 * look. animState picks the action drawn through the identity table FRAME_MAP. States 5 and 7 mark
 * an alternate form that onSpecial, gridMove and onEvent keep or switch into. The bust and patch
 * portrait images are static and shared, like the sprite sheet; onEvent reloads or patches them
 * and releaseImages drops them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SophieActor extends PathMover
{

    /**
     * Each new instance reloads bust image 0 into the shared static field. If loading throws,
     * patchFlag keeps its default 0 and the earlier image stays.
     */
    public SophieActor(int x, int y)
    {
        super(x, y);
        animState = 0;
        try
        {
            bustImage = Image.createImage("/face/bust_sophie_0.png");
            patchFlag = 0;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (sophieSheet == null)
        {
            sophieSheet = new Sprite("/a/sophie");
        }
        animator = sophieSheet.createAnimator();
        speed = 200;
    }

    public final void draw(Graphics graphics)
    {
        boolean xFlip = true;
        // The sprite is drawn flipped by default. State 1 is unflipped, state 2 is unflipped only
        // while a story plays, and state 3 draws nothing.
        switch (animState)
        {
            case 1: // '\001'
                xFlip = false;
                break;

            case 2: // '\002'
                if (StoryManager.isPlaying())
                {
                    xFlip = false;
                }
                break;

            case 3: // '\003'
                return;

            case 0: // '\0'
            default:
                break;
        }
        animator.drawAction(graphics, FRAME_MAP[animState], (x >> 6) - GameObject.camera.x, (y >> 6) - GameObject.camera.y, xFlip, 0);
        // The shadow is left out once the state 1 action has finished playing.
        if (animState != 1 || !animator.ended)
        {
            drawSprite(graphics, GameObject.shadowFrame);
        }
    }

    public final void update()
    {
    }

    /**
     * Events 0 and 4 keep the alternate form when it is active (7 or 5 instead of 6 or 4), and
     * event 4 also slows to 128. Events 2 and 3 switch to states 1 and 2, leaving the alternate
     * form. Every event is stored in tag, with value as angle.
     */
    public final void onSpecial(byte event, byte value)
    {
        switch (event)
        {
            case 0: // '\0'
                if (isAlternate())
                {
                    animState = 7;
                } else
                {
                    animState = 6;
                }
                break;

            case 2: // '\002'
                animState = 1;
                break;

            case 3: // '\003'
                animState = 2;
                break;

            case 4: // '\004'
                if (isAlternate())
                {
                    animState = 5;
                } else
                {
                    animState = 4;
                }
                speed = 128;
                break;

            case 1: // '\001'
            default:
                break;
        }
        angle = value;
        tag = event;
    }

    /**
     * The alternate form survives grid moves at speed 128; otherwise the actor returns to state 0
     * at speed 200.
     */
    public final void gridMove(byte pathId, byte gridIndex)
    {
        onGridMove(pathId, gridIndex);
        if (isAlternate())
        {
            animState = 5;
            speed = 128;
        } else
        {
            animState = 0;
            speed = 200;
        }
    }

    /**
     * Tag 0 is never targetable; tags 1 to 3 stop being targetable once the current action has
     * ended.
     */
    public final boolean canBeTargeted()
    {
        switch (tag)
        {
            case 0: // '\0'
                return false;

            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                if (animator.ended)
                {
                    return false;
                }
                break;

            default:
                break;
        }
        return true;
    }

    public final Image getImage()
    {
        return bustImage;
    }

    /**
     * Returns 1 when a portrait was drawn and 0 when no bust is loaded. The alternate bust is
     * drawn 3 pixels further left. The patch is laid over at x 74, 67 above baseY, only in the
     * normal form with patchFlag 1.
     */
    public final int drawPortrait(Graphics graphics, int baseY)
    {
        if (bustImage != null)
        {
            Draw.drawImage(graphics, bustImage, isAlternate() ? 30 : 33, baseY, 36);
            if (!isAlternate() && patchFlag == 1 && patchImage != null)
            {
                Draw.drawImage(graphics, patchImage, 74, baseY - 67, 20);
            }
            return 1;
        } else
        {
            return 0;
        }
    }

    /**
     * Selects the empty state 3 and rewinds the animator, so draw shows nothing until another
     * state is set.
     */
    public final void hide()
    {
        animState = 3;
        animator.resetFrame();
    }

    /**
     * Always draws action 3 at screen coordinates given by the caller, ignoring animState and the
     * camera.
     */
    public final void drawAt(Graphics graphics, int drawX, int drawY)
    {
        animator.drawAction(graphics, FRAME_MAP[3], drawX, drawY, true, 0);
    }

    /**
     * Event 0 leaves the alternate form for state 6, restoring bust 0, and always clears the patch
     * flag. Event 1 loads the patch image once and sets the flag. Event 2 enters the alternate
     * form (state 7 from 6, otherwise 5) with bust 1.
     */
    public final void onEvent(int event, GameObject source)
    {
        switch (event)
        {
            case 0: // '\0'
                if (isAlternate())
                {
                    animState = 6;
                    // The old image is released before loading, so a failed load leaves bustImage
                    // null and drawPortrait returns 0.
                    bustImage = null;
                    try
                    {
                        bustImage = Image.createImage("/face/bust_sophie_0.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                patchFlag = 0;
                break;

            case 1: // '\001'
                if (!isAlternate() && patchFlag != 1 && patchImage == null)
                {
                    try
                    {
                        patchImage = Image.createImage("/face/bust_sophie_patch.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                patchFlag = 1;
                break;

            case 2: // '\002'
                if (!isAlternate())
                {
                    if (animState == 6)
                    {
                        animState = 7;
                    } else
                    {
                        animState = 5;
                    }
                    bustImage = null;
                    try
                    {
                        bustImage = Image.createImage("/face/bust_sophie_1.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private boolean isAlternate()
    {
        if (animState != 5 && animState != 7)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public final boolean isFinished()
    {
        return false;
    }

    /**
     * Frees the shared images and sheet. The next constructor reloads the sheet and bust 0, while
     * event 1 reloads the patch only when patchFlag is not 1 and the form is normal.
     */
    public static void releaseImages()
    {
        bustImage = null;
        patchImage = null;
        sophieSheet = null;
    }

    private static Sprite sophieSheet = null;
    /**
     * Identity map from animState to action index; every state used, 0 to 7, must have an entry.
     */
    private static final int[] FRAME_MAP = {
        0, 1, 2, 3, 4, 5, 6, 7
    };
    private byte animState;
    private byte patchFlag;
    private static Image bustImage = null;
    private static Image patchImage = null;

}
