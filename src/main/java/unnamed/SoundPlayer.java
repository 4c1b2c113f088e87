package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI file from the resources at a time through MMAPI. Without a sound device the calls
 * do nothing, and the game goes on.
 */
public final class SoundPlayer {
    private static SoundPlayer instance;
    /**
     * The file now playing, or null.
     */
    public String current;
    private Player player;
    private int volume = 99;

    public static SoundPlayer getInstance() {
        if (instance == null) instance = new SoundPlayer();
        return instance;
    }

    /**
     * loops -1 repeats the file until stop.
     */
    public final void play(String name, int loops) {
        stop();
        this.current = name;
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream("/" + name), "audio/midi");
            this.player.realize();
            this.player.setLoopCount(loops);
            setVolume(this.volume);
            this.player.start();
        } catch (Throwable e) {
            System.out.println("no sound: " + e);
        }
    }

    public final void stop() {
        this.current = null;
        if (this.player != null) {
            try {
                this.player.close();
            } catch (Throwable ignored) {}
            this.player = null;
        }
    }

    public final void setVolume(int level) {
        this.volume = level;
        try {
            ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(level);
        } catch (Throwable ignored) {}
    }
}
