/*
 * Steps one media Player through its states, one step per update call: unrealized to realized,
 * realized to prefetched, and prefetched to started when isPlaying is set. Progress is tracked in
 * state as 1, 2 and 3. Volume follows SoundManager.volume, and keepAlive restarts a looping player
 * that has left STARTED while state still says 3.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	public Player player;

	public boolean isPlaying;
	public int state = 0;
	public boolean looping;
	private VolumeControl volumeControl;
	private byte stuckCounter = 0;

	public final void setPlayer(Player p, PlayerListener l) {
		this.isPlaying = false;
		this.looping = false;
		this.player = p;

	}

	/**
	 * Each step has its own try, so close still runs if stop or deallocate fails; player is
	 * cleared only when close succeeds.
	 */
	public final void release() throws MediaException {
		if (player != null) {
			try {
				this.player.stop();
			} catch (Exception e) {
			}
			try {
				this.player.deallocate();
			} catch (Exception e) {
			}
			try {
				this.player.close();
				this.player = null;
			} catch (Exception e) {
			}
		}
	}

	public final void update() {
		if (player == null) {
			return;
		}

		switch (player.getState()) {
		case Player.UNREALIZED:
			try {
				this.player.realize();
				// A loop count of -1 repeats forever; 1 plays once.
				this.player.setLoopCount(looping ? -1 : 1);
				this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
				this.state = 1;
			} catch (MediaException e) {
			}
			break;

		case Player.REALIZED:
			if (state == 1) {
				try {
					player.prefetch();
					player.setLoopCount(looping ? -1 : 1);
					state = 2;
				} catch (MediaException e) {
				}
			}
			break;
		case Player.PREFETCHED:
			if (isPlaying) {
				// A prefetched player with state 3 has stopped after starting, so state drops to 2
				// and the next call starts it again.
				if (this.state == 3) {
					this.state = 2;
				} else {
					if (this.state == 2) {
						this.volumeControl.setLevel(SoundManager.volume);
						try {
							this.player.start();
							this.state = 3;
						} catch (Exception e) {
						}
					} else {
						if (this.volumeControl == null) {
							this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
						}
						this.volumeControl.setLevel(SoundManager.volume);
						try {
							this.player.start();
							this.state = 3;
						} catch (Exception e) {
						}
					}
				}
			}
			break;

		case Player.STARTED:
			if (looping) {
				if (this.volumeControl.getLevel() != SoundManager.volume) {
					this.volumeControl.setLevel(SoundManager.volume);
				}
			} else {
				// Clearing isPlaying once a one-shot sound has started keeps the prefetched branch
				// from restarting it after it ends.
				this.isPlaying = false;
			}
			break;
		}
	}

	public final void keepAlive() {
		if (player == null || looping == false) {
			stuckCounter = 0;
			return;
		}

		// 循环播放中意外停止时重新开始
		if (state != 3 || player.getState() == Player.STARTED) {
			stuckCounter = 0;
			return;
		}

		stuckCounter++;

		try {
			// Restarts only after 31 consecutive stuck checks; any check that finds the player
			// started resets the count.
			if (stuckCounter > 30) {
				player.start();
				stuckCounter = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
