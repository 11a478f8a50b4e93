package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: create() makes one; play(i) loops track i ("/music/i.mid") and keeps i in
 * next; pause() stops it. startMode 0, the sound question's "off", keeps it silent.
 */
public final class SceneFactory {
    public static int startMode = 1;
    public int track;
    private Player player;

    public static SceneFactory create() {
        return new SceneFactory();
    }

    public final void play(int i) {
        pause();
        track = i;
        if(startMode == 0) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + i + ".mid"), "audio/midi");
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
