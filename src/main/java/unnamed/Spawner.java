/*
 * An invisible spawner that creates actors of its constructor type at its own position. readFrom
 * sets the path, group, count, interval and start delay, and update waits out the delay and then
 * spawns every spawnInterval ticks until spawnsLeft runs out. Collisions reset the counters, and a
 * Boffin collision also redirects spawns to it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 出现点对象，按间隔生成敌人
 */
public class Spawner extends GameObject {
	// 实例标识
	private byte spawnType;
	public byte spawnGroup;
	public byte spawnFlag;
	// 单次间隔时间
	public byte spawnInterval = 50;
	// 剩余出现次数
	private byte spawnsLeft;
	// 初始出现数量
	private byte spawnCount;
	// 随计时变化值
	private int tick = 0;
	// 初次等待时
	private int initialDelay;
	private int delayCounter;
	private byte spawnPathId, spawnPathType;
	// 归属
	private GameObject spawnTarget;
	// 出现实例
	public GameActor spawned;

	public Spawner(int type,int x, int y) {
		super(x, y);
		spawnType = (byte) type;
		spawnTarget = GameObject.player;
		invisible = true;
	}

	public final void draw(Graphics g) {

	}

	public final void update() {
		// Counts the start delay down each update; spawning begins once it reaches zero.
		delayCounter--;
		if (delayCounter > 0) {
			return;
		}

		// With the default interval of 50, spawns fall on ticks 0, 50, 100 and so on.
		if (tick % spawnInterval == 0 && spawnsLeft > 0) {
			spawn();
		}

		tick++;
		if (tick == Integer.MAX_VALUE) {
			tick = 0;
		}
	}

	public final void readFrom(DataInputStream in) throws IOException {
		this.spawnPathId = in.readByte();
		this.spawnPathType = in.readByte();
		this.spawnGroup = in.readByte();
		this.spawnFlag = in.readByte();

		this.spawnCount = in.readByte();
		// A count below 1 is raised to 1, so at least one spawn happens.
		if (this.spawnCount < 1) {
			this.spawnCount = 1;
		}

		this.spawnsLeft = this.spawnCount;

		this.hasCollision = false;
		this.spawnInterval = in.readByte();
		if (this.spawnInterval == 0) {
			this.spawnInterval = 50;
		}

		// The delay byte is scaled by 16, so a value of 3 makes the first spawn happen on the 48th
		// update.
		this.initialDelay = in.readByte();
		this.initialDelay *= 16;
		this.delayCounter = this.initialDelay;
	}

	// 未完成立即出现
	public final GameObject wakeActor() {
		if (spawned == null) {
			spawn();
		}
		return spawned;
	}

	public final void clearSpawned() {
		spawned = null;
	}

	public final void onCollide(GameObject other) {
		if (other instanceof Boffin) {

			spawnTarget = other;

			// If no live actor was spawned, the spawner rearms with its full count and delay.
			// Otherwise the existing actor is retargeted to the Boffin and queued with it.
			if (spawned == null || spawned.removed) {
				spawnsLeft = spawnCount;
				delayCounter = initialDelay;
				tick = 0;
			} else {
				spawned.prey = spawnTarget;
				((Boffin) spawnTarget).enqueue(spawned);
			}
		} else {
			spawnsLeft = spawnCount;
			delayCounter = initialDelay;
			tick = 0;
		}
	}

	/**
	 * Unlisted types create nothing but still use up a spawn. A new actor takes this spawner's
	 * owner, links, path and index, records the spawner as its target and is queued for deferred
	 * addition.
	 */
	private void spawn() {
		GameActor newActor = null;
		switch (spawnType) {
		default:
			break;
		case 1:
			newActor = new EnemyActor2((byte) 0, spawnTarget, x, y);
			break;
		case 2:
			newActor = new BulletSprite(spawnTarget, x, y);
			break;
		case 13:
			newActor = new BossBat(spawnTarget, x, y);
			break;
		case 15:
			newActor = new EnemyActor2((byte) 2, spawnTarget, x, y);
			break;
		case 18:
			newActor = new ZakoSprite(spawnTarget, x, y);
			break;
		case 33:
			newActor = new EnemyActor2((byte) 1, spawnTarget, x, y);
			break;
		case 41:
			newActor = new EnemyActor2((byte) 0, null, x, y);
			break;
		}

		if (newActor != null) {
			newActor.linkedChildren = this.linkedChildren;
			newActor.owner = this.owner;
			this.spawned = newActor;
			GameObject.queueDeferred(newActor);
			newActor.pathId = this.spawnPathId;
			newActor.pathType = this.spawnPathType;
			newActor.awake = true;
			newActor.target = this;
			newActor.onEvent(this);
			if (this.spawnTarget instanceof Boffin) {
				((Boffin) this.spawnTarget).enqueue(newActor);
			}
			newActor.index = this.index;
		}

		spawnsLeft--;
	}

}
