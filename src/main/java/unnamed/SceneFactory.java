package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: create() makes one; play(number) loops track number ("/music/number.mid")
 * and keeps it in track; pause() stops it. startMode 0, the sound question's "off", keeps it
 * silent.
 */
public final class SceneFactory {
    public static int startMode = 1;
    public int track;
    private Player player;

    public static SceneFactory create() {
        return new SceneFactory();
    }

    public final void play(int number) {
        pause();
        track = number;
        if(startMode == 0) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + number + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void pause() {
        if(player != null) {
            try {
                player.stop();
            } catch (Exception exception) {
            }
            player.close();
            player = null;
        }
    }
}
