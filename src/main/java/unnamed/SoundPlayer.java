package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: one looping track per state (3 the title, 8 the game), played through MMAPI.
 */
final class SoundPlayer {

    /** The loaded track, ready from the start so that stopping it is always possible. */
    static Player player;
    static VolumeControl volumeControl;
    /** Whether the player chose sound; nothing plays while it is false. */
    static boolean enabled;
    /** Volume from 0 to 100. */
    static int volume;
    /** The state whose track is loaded. */
    private static int loadedTrack;

    static {
        load(3);
    }

    /**
     * Plays the track of the given state from the start, when sound is on and the state has one
     */
    static void play(int state) {
        if (!enabled || state != 3 && state != 8) {
            return;
        }
        try {
            if (state != loadedTrack) {
                player.close();
                load(state);
            }
            player.stop();
            player.setMediaTime(0);
            volumeControl.setLevel(volume);
            player.start();
        } catch (MediaException e) {
            System.out.println("play ex = " + e + " state = " + state);
        }
    }

    /**
     * Stops the music
     */
    static void stop() {
        try {
            player.stop();
        } catch (MediaException e) {
            System.out.println("stop ex = " + e);
        }
    }

    /**
     * Moves the volume by step, kept within 0..100
     */
    static void changeVolume(int step) {
        volume = Math.max(0, Math.min(100, volume + step));
        volumeControl.setLevel(volume);
    }

    /**
     * Loads the state's track from /res/sound/ and makes it loop
     */
    private static void load(int state) {
        try {
            player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/res/sound/" + state + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            loadedTrack = state;
        } catch (Exception e) {
            System.out.println("load track ex = " + e + " state = " + state);
        }
    }
}
