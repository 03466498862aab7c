/*
 * Enemy with three kinds that share one state machine. Kinds 0 and 1 load shared sheets lazily,
 * and kind 2 is used up on its first touch of its prey. updateLogic moves the actor toward its
 * prey or around a home point and applies contact damage. drawSprite both draws and advances
 * states 1 and 2 when their animations end, so those states only progress while the actor is
 * drawn. Damage arrives through applyHit and onHitBy, scripted control through onSpecial, onEnter,
 * onExit and onLeave, and level data through onEvent or readFrom.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class EnemyActor2 extends GameActor
{
    /**
     * aiState starts by kind. Kind 0 chases when given prey and otherwise wanders around its spawn
     * point via onReset. Kind 1 starts in state 3, where it patrols until the prey comes near.
     * Kind 2 chases at once with 64 hp and a 10 by 10 size.
     */
    public EnemyActor2(byte kind, GameObject prey, int x, int y)
    {
        super(prey, x, y, (byte)-1);
        this.kind = kind;
        hasCollision = true;
        switch (kind)
        {
            case 0:
                if (zakoSheet == null)
                {
                    zakoSheet = new Sprite("/a/zako_sam");
                }
                animator = zakoSheet.createAnimator();
                if (prey == null)
                    onReset();
                else
                    aiState = 0;
                break;
            case 1:
                aiState = 3;
                if (samsonSheet == null)
                {
                    samsonSheet = new Sprite("/a/zako_samson");
                }
                animator = samsonSheet.createAnimator();
                break;
            case 2:
                setSize(10, 10);
                aiState = 0;
                hp = 64;
                if (boss3OtherData == null)
                {
                    boss3OtherData = new Sprite("/a/boss_03_other");
                }
                animator = boss3OtherData.createAnimator(0, true, 0);
                break;
        }
    }

    /**
     * In state 3 the first 64 points of damage are absorbed, so 100 becomes 36 and 50 becomes 0.
     * Kinds 0 and 1 then spawn a hit effect: sequence 3 or 4 at random when damage remains, or
     * sequence 6 drawn 20 pixels higher when the hit was fully absorbed. x and y are shifted right
     * by 6 to give effect coordinates.
     */
    public final void applyHit(int damage)
    {
        if (aiState == 3)
        {
            if (damage > 64)
                damage -= 64;
            else
                damage = 0;
        }

        hp -= damage;

        if (kind != 2)
        {
            EffectSlot.spawn
            (
                fireEffectData,
                damage > 0 ? FRAME_EFFECT_HIT + RandomHolder.random.nextInt(2) : FRAME_EFFECT_DEFEAT,
                x >> 6,
                (y >> 6) + (damage != 0 ? 0 : -20),
                0
            );
        }

        // At zero or less hp, kinds 0 and 1 switch to dying state 2, scoring 15 or 30 with sound
        // 15 or 17. Kind 2 plays its hit sequence once and scores 20 without touching
        // hasCollision.
        if (hp <= 0)
        {
            switch (kind)
            {
                case 0:
                    removed = true;
                    hasCollision = false;
                    aiState = 2;
                    audio.queueSe(15, false);
                    player.addScore(15);
                    break;
                case 1:
                    removed = true;
                    hasCollision = false;
                    aiState = 2;
                    player.addScore(30);
                    audio.queueSe(17, false);
                    break;
                case 2:
                    removed = true;
                    animator.setSequence(FRAME_HIT);
                    animator.loop = false;
                    player.addScore(20);
                    break;
            }
        }
    }

    public final void drawSprite(Graphics graphics)
    {
        // Only kinds 0 and 1 get a shadow, and only while they are not removed, so dying enemies
        // lose it.
        if ((kind == 0 || kind == 1) && !removed)
        {
            drawSprite(graphics, shadowFrame);
        }

        // The third drawAt argument varies with state and kind. For kind 0 in states 0 and 8, and
        // in state 6, it is 15 rather than 10 once speed exceeds 100.
        switch (aiState)
        {
            case 0: // '\0'
            case 8: // '\b'
                switch(kind)
                {
                    case 0:
                        drawAt(graphics, animator, speed > 100 ? 15 : 10, true);
                        break;
                    case 1:
                        drawAt(graphics, animator, 5, true);
                        break;
                    case 2:
                        drawSprite(graphics, animator);
                        break;
                }
                break;
            case 1: // '\001'
                switch(kind)
                {
                    case 0:
                        drawAt(graphics, animator, 5, false);
                        break;
                    case 1:
                        drawAt(graphics, animator, 10, false);
                        break;
                }

                // The end of the state 1 contact animation is detected here, not in updateLogic.
                // It starts a 15-update cooldown in state 5, after which updateLogic returns to
                // state 0.
                if (animator.ended)
                {
                    cooldown = 15;
                    aiState = 5;
                    return;
                }
                break;
            case 2: // '\002'
                switch(kind)
                {
                    case 0:
                        drawWithTilt(graphics, animator, 20, false);
                        break;
                    case 1:
                        drawWithTilt(graphics, animator, 15, false);
                        break;
                }
                // When the dying animation has ended, canActivate is set and the actor stays in
                // state 2.
                if (animator.ended)
                {
                    canActivate = true;
                    return;
                }
                break;
            case 3: // '\003'
                drawAt(graphics, animator, 0, true);
                break;
            case 4: // '\004'
                drawAt(graphics, animator, 0, true);
                break;
            // States 5 and 7 use the plain drawSprite overload with no extra argument.
            case 5: // '\005'
            case 7: // '\007'
                drawSprite(graphics, animator);
                break;
            case 6: // '\006'
                drawAt(graphics, animator, speed > 100 ? 15 : 10, true);
                break;
        }
    }

    public final void updateLogic()
    {
        // cooldown counts down once per update before the state switch. A value of 15 therefore
        // lets case 5 resume chasing on the fifteenth update after it was set.
        if (cooldown > 0)
        {
            cooldown--;
        }
        switch (aiState)
        {
            case 0:
                switch (kind)
                {
                    // Kind 0 picks from rushSpeeds when isFacingPlayer is true and from walkSpeeds
                    // otherwise, both indexed by target.tier, so each table needs an entry for
                    // every tier. Kind 2 keeps the speed set by onEvent.
                    case 0:
                        if (isFacingPlayer())
                            speed = rushSpeeds[target.tier];
                        else
                            speed = walkSpeeds[target.tier];
                        break;
                    case 1:
                        speed = chaseSpeed;
                        break;
                }

                // Actors with a pathId follow that path; the rest sync their position. Both then
                // steer, resolve tiles and move.
                if (pathId >= 0)
                    advanceOnPath();
                else
                    syncPosition();

                steer();
                resolveTiles();
                moveStep();

                if (overlaps(prey))
                {
                    // Kind 2 deals 64, is marked removed and is reported through player.onKilled.
                    // Kinds 0 and 1 deal 64 or 128 from CONTACT_DAMAGE and move to state 1, which
                    // has no update logic, so no further contact is checked until state 5 hands
                    // back to state 0.
                    if (kind == 2)
                    {
                        prey.takeDamage(64, this);
                        removed = true;
                        player.onKilled(this, false);
                        animator.setSequence(FRAME_HIT);
                        animator.loop = false;
                    } else
                    {
                        prey.takeDamage(CONTACT_DAMAGE[kind], this);
                        aiState = 1;
                    }
                }
                break;
            // States 1, 2 and 4 do nothing here; states 1 and 2 are advanced by drawSprite
            // instead.
            case 1:
                break;
            case 2:
                break;
            case 3:
                speed = patrolSpeed;
                if (pathId >= 0)
                    advanceOnPath();
                else
                    syncPosition();
                steer();
                resolveTiles();
                moveStep();

                // Once the squared distance to the prey is at most 14400, a distance of 120 or
                // less, the patrol turns into a chase and sound 22 is queued.
                if (distanceSq(prey) <= 14400)
                {
                    aiState = 0;
                    audio.queueSe(22, false);
                }
                break;
            case 4:
                break;
            case 5:
                if (cooldown == 0)
                {
                    aiState = 0;
                }
                break;
            // Wandering pauses while cooldown is positive, then moves at speed 96 toward targetX
            // and targetY.
            case 6:
                if (cooldown > 0)
                    return;

                speed = 96;
                steer();
                resolveTiles();
                moveStep();

                // Pick a new wander point once blocked or arrived
                if (blockedX || blockedY || (x == targetX && y == targetY))
                {
                    // The new target lies on a ring around the home point, with offsets 960 *
                    // Draw.cos / 100 and 960 * Draw.sin / 100 for a random whole-degree angle,
                    // followed by a 15-update pause.
                    int angle = RandomHolder.random.nextInt(360);
                    targetX = homeX + 960 * Draw.cos(angle) / 100;
                    targetY = homeY + 960 * Draw.sin(angle) / 100;
                    cooldown = 15;
                }
                break;
        }
    }

    /**
     * Kind 0 dies outright from any non-null attacker, whatever the damage. It jumps away from the
     * attacker, drops to 0 hp and enters state 2, with the same score and sound as applyHit. A
     * null attacker leaves it untouched, and other kinds use the inherited handling.
     */
    public final void onHitBy(GameObject attacker, int damage)
    {
        if (kind == 0)
        {
            if (attacker == null)
                return;

            startJumpAwayFrom(attacker.x, attacker.y);

            hp = 0;
            aiState = 2;
            hasCollision = false;
            audio.queueSe(15, false);
            player.addScore(15);
        }
        else
        {
            super.onHitBy(attacker, damage);
        }
    }

    /**
     * For kind 0, spawnFlag and spawnGroup index the tables and so must be 0 to 2. Kind 1 gets a
     * flat 320 hp, and kind 2 gets bossSpeed (256) with 64 hp.
     */
    public final void onEvent(Spawner spawner)
    {
        switch (kind)
        {
            case 0:
                speed = walkSpeeds[spawner.spawnFlag];
                hp = hpTableA[spawner.spawnGroup];
                break;
            case 1:
                hp = 320;
                break;
            case 2:
                speed = bossSpeed;
                hp = 64;
                break;
        }
    }

    /**
     * Kind 0 records its current position as home and starts wandering in state 6 toward a random
     * point on the ring around it. Kind 1 goes to state 4, which neither moves nor checks contact.
     * Kind 2 is unchanged.
     */
    public final void onReset()
    {
        switch (kind)
        {
            case 0:
                homeX = x;
                homeY = y;
                int angle = RandomHolder.random.nextInt(360);
                targetX = homeX + 960 * Draw.cos(angle) / 100;
                targetY = homeY + 960 * Draw.sin(angle) / 100;
                aiState = 6;
                break;
            case 1:
                aiState = 4;
                break;
        }
    }

    /**
     * Drops the kind 0 and kind 1 sheets so that the next constructor reloads them; the kind 2
     * sheet stays loaded.
     */
    public static void releaseSheets()
    {
        zakoSheet = null;
        samsonSheet = null;
    }

    /**
     * Kind 2 stays until it is removed and its hit sequence has ended, ignoring the inherited rule
     * and distance. The other kinds go when the inherited check says so or once isVeryFar is true.
     */
    public final boolean shouldRemove()
    {
        if (kind == 2)
        {
            if (!animator.ended || !removed)
            {
                return false;
            }
            return true;
        }
        if (super.shouldRemove() || isVeryFar())
        {
            return true;
        }
        return false;
    }

    /**
     * Kinds 0 and 1 report a y that is 1280 units less than their position, 20 after the >> 6
     * shift; kind 2 uses the inherited value.
     */
    public final int getY()
    {
        if (kind == 2)
        {
            return super.getY();
        }
        return y - 1280;
    }

    /**
     * The record is seven bytes: path id, path type, an hp index into hpTableA and a speed index
     * into walkSpeeds (each must be 0 to 2 or the lookup throws), then three bytes read and
     * discarded to keep the stream aligned.
     */
    public final void readFrom(DataInputStream inputStream) throws IOException
    {
        pathId = inputStream.readByte();
        pathType = inputStream.readByte();

        hp = hpTableA[inputStream.readByte()];
        speed = walkSpeeds[inputStream.readByte()];

        inputStream.readByte();
        inputStream.readByte();
        inputStream.readByte();
    }

    public final boolean isSolid()
    {
        return kind != 2;
    }
    /**
     * Events 0, 1 and 4 set states 7, 1 and 8 and reset mode. Every event still stores its
     * direction in angle and itself in tag, which canBeTargeted reads.
     */
    public final void onSpecial(byte event, byte direction)
    {
        switch (event)
        {
            case 0: // '\0'
                aiState = 7;
                mode = 0;
                break;
            case 1: // '\001'
                aiState = 1;
                mode = 0;
                break;
            case 4: // '\004'
                aiState = 8;
                mode = 0;
                break;
        }
        angle = direction;
        tag = event;
    }

    /**
     * Besides answering, this can switch to state 7. Tag 0 always does so and returns false; tag 1
     * does so once its animation has ended. Any other tag, or tag 1 while still playing, returns
     * true.
     */
    public final boolean canBeTargeted()
    {
        switch (tag)
        {
            case 0:
                aiState = 7;
                return false;
            case 1:
                if (animator.ended)
                {
                    aiState = 7;
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * onExit parks the actor in state 7 and remembers the old state, and onLeave restores it, so
     * the two must pair up. A second onExit before onLeave overwrites the saved state with 7.
     */
    public final void onExit()
    {
        savedAiState = aiState;
        aiState = 7;
    }

    public final void onLeave()
    {
        aiState = savedAiState;
    }

    /**
     * A collision makes the other object the new prey and restarts chasing.
     */
    public final void onCollide(GameObject other)
    {
        prey = other;
        aiState = 0;
    }

    /**
     * State 7 has no update logic, so entering holds the actor still.
     */
    public final void onEnter()
    {
        aiState = 7;
    }

    private static final int FRAME_HIT = 1;
    private static final int FRAME_EFFECT_HIT = 3;
    private static final int FRAME_EFFECT_DEFEAT = 6;
    private static Sprite zakoSheet;

    /**
     * Tables indexed 0 to 2 by spawner data, readFrom bytes and target tier. They are public
     * static and shared by every instance.
     */
    public static int[] hpTableA = {64, 128, 192};
    public static int[] walkSpeeds = {35, 70, 135};
    public static int[] rushSpeeds = {70, 176, 256};

    private static int bossSpeed = 256;
    /**
     * Contact damage for kinds 0 and 1; kind 2 uses a fixed 64 instead.
     */
    private static final int[] CONTACT_DAMAGE = {64, 128};
    private static int patrolSpeed = 120;
    private static int chaseSpeed = 200;

    private byte kind;
    /**
     * State values: 0 chase, 1 post-contact animation, 2 dying, 3 patrol until near, 4 idle, 5
     * cooldown, 6 wander, 7 scripted hold, 8 drawn like 0 but with no logic.
     */
    private byte aiState;
    private static Sprite samsonSheet = null;

    /**
     * Byte counter decremented in updateLogic and only ever set to 15 in this class.
     */
    private byte cooldown;
    private int homeX;
    private int homeY;

    private byte savedAiState;
}
