/*
 * Plays music and sound effects through a lazily created singleton with four players: index 0
 * holds background music, and indices 1 to 3 are reused for effects in least-recently-used order.
 * Effect requests are queued and played on the next update, one at a time, because canPlay stays
 * false from loading an effect until a player reports end of media. Menu options set the volume
 * and the enable flags, and effects are forced off whenever music is off. Starting only marks a
 * player; update drives the current effect player and the music player.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager {
    private static SoundManager instance;
    /**
     * Background music names, indexed by the playBgm argument.
     */
    private final String[] bgmNames = new String[]{"01", "02", "03", "04", "op", "game_clear", "game_failed"};
    /**
     * Effect files by track number; null entries are skipped by playSe.
     */
    private final String[] seFiles = new String[]{"00.wav", "01.wav", "02.wav", "03.wav", "04.wav", "05.wav", "06.wav", "07.wav", "08.wav", "09.wav", "10.wav", "11.wav", "12.wav", "13.wav", "14.wav", "15.wav", "16.wav", "17.wav", "18.wav", "19.wav", "20.wav", "21.wav", "22.wav", "23.wav", "24.wav", null, "26.wav", "27.wav", "28.wav", "29.wav", "30.wav", null, null, "33.wav", null, null, null, null, "38.wav", "39.wav"};
    private String midDir = "/mid/";
    private String bgmPrefix = "bgm_";
    private String midExt = ".mid";
    private String sePrefix = "se";
    private String midiMime = "audio/midi";
    private String wavMime = "audio/x-wav";
    /**
     * Shared level, taken from volumeLevels by the music option.
     */
    public static int volume = 50;
    /**
     * Four players: 0 for music, 1 to 3 for effects.
     */
    private MusicPlayer[] players;
    /**
     * Track loaded in each player, -1 when none.
     */
    private int[] playerTrack;
    /**
     * Effect player indices from least to most recently used.
     */
    private int[] playerOrder;
    public boolean bgmEnabled;
    public boolean seEnabled;
    /**
     * Cleared when an effect is loaded and set again on end of media, so queueSe ignores requests
     * while an effect plays.
     */
    public static boolean canPlay = true;
    private PlayerListener listener = new PlayerListener() {
        public final void playerUpdate(Player player, String event, Object obj) {
            if (event.equals(PlayerListener.END_OF_MEDIA)) {
                SoundManager.canPlay = true;
            }
        }
    };
    /**
     * Single queued effect, -1 when none; a newer request replaces one not yet played.
     */
    private int pendingTrack = -1;
    private boolean pendingLoop;
    // 0 stands for "off"
    public int musicOption = 2;
    public int seOption = 1;
    /**
     * Volume for each music option.
     */
    private final int[] volumeLevels = new int[]{0, 25, 60, 95};

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
            instance.allocate();
        }
        return instance;
    }

    private void allocate() {
        this.players = new MusicPlayer[4];
        this.playerTrack = new int[4];
        this.playerOrder = new int[3];
        // Marks every player empty and orders the effect players 1, 2, 3.
        for (int i = 0; i < this.playerTrack.length; i++) {
            this.playerTrack[i] = -1;
        }
        for (int i = 0; i < this.playerOrder.length; i++) {
            this.playerOrder[i] = i + 1;
        }
    }

    public final void update() {
        if (this.pendingTrack >= 0) {
            playSe(this.pendingTrack, this.pendingLoop);
            this.pendingTrack = -1;
        }
        // Only the most recently used effect player is updated each tick.
        if (this.seEnabled && this.players[this.playerOrder[this.playerOrder.length - 1]] != null) {
            this.players[this.playerOrder[this.playerOrder.length - 1]].update();
        }
        if (this.bgmEnabled && this.players[0] != null) {
            this.players[0].keepAlive();
            this.players[0].update();
        }
    }

    public final void playBgm(int bgm, boolean loop) {
        System.out.println("play bgm");
        if (bgm < 0) {
            return;
        }
        if (this.bgmEnabled) {
            // Music is released and reloaded from a path built from midDir, bgmPrefix, the name
            // and midExt on every call, even for the same track.
            releasePlayer(0);
            loadPlayer(Runtime.getRuntime().getClass().getResourceAsStream(new StringBuffer().append(this.midDir).append(this.bgmPrefix).append(this.bgmNames[bgm]).append(this.midExt).toString()), this.midiMime, 0);
            this.playerTrack[0] = bgm;
            startPlayer(0, loop);
        }
    }

    public final void stopBgm(boolean b) {
        // Acts only while the music player is in the STARTED state.
        if (!isBgmReady()) {
            return;
        }
        if (this.players[0] != null) {
            this.playerTrack[0] = -1;
            try {
                this.players[0].release();
                this.players[0] = null;
            } catch (Exception e) {
            }
        }
    }

    public final void queueSe(int track, boolean loop) {
        if (canPlay) {
            this.pendingTrack = track;
            this.pendingLoop = loop;
        }
    }

    private void playSe(int track, boolean loop) {
        if (this.seFiles[track] != null && canPlay) {
            int slot = 0;
            // Looks for a player that already holds this track.
            for (int i = 0; i < this.playerOrder.length; i++) {
                if (track == this.playerTrack[this.playerOrder[i]]) {
                    slot = i;
                    break;
                }
            }
            // slot stays 0 both when no player holds the track and when the least recently used
            // one does. Either way that player is released and reloaded, and the end-of-media
            // listener is attached to it.
            if (slot == 0) {
                if (!(this.players[this.playerOrder[slot]] == null || this.players[this.playerOrder[slot]].player == null)) {
                    this.players[this.playerOrder[slot]].player.removePlayerListener(this.listener);
                }
                releasePlayer(this.playerOrder[slot]);
                loadPlayer(Runtime.getRuntime().getClass().getResourceAsStream(new StringBuffer().append(this.midDir).append(this.sePrefix).append(this.seFiles[track]).toString()), this.seFiles[track].indexOf(".wav") != -1 ? this.wavMime : this.midiMime, this.playerOrder[slot]);
                if (this.players[this.playerOrder[slot]].player != null) {
                    this.players[this.playerOrder[slot]].player.addPlayerListener(this.listener);
                    canPlay = false;
                }
            }
            // Example: with order 1, 2, 3, a new track reloads player 1 and gives 2, 3, 1;
            // replaying a track held by player 3 then gives 2, 1, 3.
            int playerIndex = this.playerOrder[slot];
            this.playerTrack[playerIndex] = track;
            // Move the used player to the end of the order list
            for (int j = slot + 1; j < this.playerOrder.length; j++) {
                this.playerOrder[j - 1] = this.playerOrder[j];
            }
            this.playerOrder[this.playerOrder.length - 1] = playerIndex;
            // With effects disabled, the player is loaded and moved in the order but not marked to
            // play.
            if (this.seEnabled) {
                startPlayer(playerIndex, loop);
            }
        }
    }

    private void releasePlayer(int index) {
        if (this.players[index] != null) {
            try {
                this.players[index].release();
                this.players[index] = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadPlayer(InputStream inputStream, String mime, int index) {
        this.players[index] = new MusicPlayer();
        try {
            this.players[index].setPlayer(Manager.createPlayer(inputStream, mime), this.listener);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startPlayer(int index, boolean looping) {
        if (this.players[index] != null) {
            // Only sets flags; the player itself is not started here.
            this.players[index].isPlaying = true;
            if (looping) {
                this.players[index].looping = true;
            } else {
                this.players[index].looping = false;
            }
        }
    }

    private static void setVolume(int level) {
        volume = level;
    }

    public final boolean isPlayingBgm() {
        // Counts as playing if the player is flagged or the underlying player reports STARTED.
        return this.bgmEnabled && this.players[0] != null && (this.players[0].isPlaying || (this.players[0].player != null && this.players[0].player.getState() == Player.STARTED));
    }

    public final boolean isBgmReady() {
        return this.players[0] != null && this.players[0].player != null && this.players[0].player.getState() == Player.STARTED;
    }

    public final void cycleMusicOption() {
            // Left and right step the option through 0 to 3 with wrap-around: left from 0 gives (0
            // - 1 + 4) % 4 = 3.
            if (KeyState.isJustPressed(KeyState.dpadLeftMask)) {
                musicOption--;
                musicOption += volumeLevels.length;
                musicOption %= volumeLevels.length;
                Screen.setArrowAnim((byte) 2);
            } else if (KeyState.isJustPressed(KeyState.dpadRightMask)) {
                musicOption++;
                musicOption += volumeLevels.length;
                musicOption %= volumeLevels.length;
                Screen.setArrowAnim((byte) 3);
            }
            // Applied on every call, even when no key was pressed.
            applyMusicOption(musicOption);
    }
    public final void cycleSeOption() {
        final int SELECTABLE = 2;
    // Effects toggle between options 0 and 1.
    if (KeyState.isJustPressed(KeyState.dpadLeftMask)) {
        seOption--;
        seOption += SELECTABLE;
        seOption %= SELECTABLE;
        Screen.setArrowAnim((byte) 2);
    } else if (KeyState.isJustPressed(KeyState.dpadRightMask)) {
        seOption++;
        seOption += SELECTABLE;
        seOption %= SELECTABLE;
        Screen.setArrowAnim((byte) 3);
    }
    applySeOption(seOption);
    }
    public final void applyMusicOption(int option)
    {
        // Option 0 turns off both music and effects; a nonzero option enables music but leaves
        // effects as they were.
        if (option == 0) {
            this.bgmEnabled = false;
            this.seEnabled = false;
        }else{
            this.bgmEnabled = true;
        }
        // Options above 3 are clamped to the last volume level.
        if (option >= volumeLevels.length) {
            option = volumeLevels.length - 1;
        }
        setVolume(volumeLevels[option]);
        musicOption = option;
        if(option == 0) seOption = 0;
    }
    public final void applySeOption(int option)
    {
        // Turning effects on also reopens canPlay.
        if (option == 0) {
            this.seEnabled = false;
        }else{
            this.seEnabled = true;
            canPlay = true;
        }
        seOption = option;
        // Sound effects stay off while music is off
        if(!bgmEnabled)
        {
            seEnabled = false;
            seOption = 0;
        }
    }
    public final void stopIfMusicOff()
    {
        if(musicOption == 0) stopBgm(true);
    }
    public final void setEnabled(boolean on) {
        // Disabling stops the music; enabling only reopens effect playback and does not restart
        // music.
        if (!on) {
            stopBgm(true);
        } else {
            canPlay = true;
        }
    }
    public static void enableSound() {
        canPlay = true;
    }
}
