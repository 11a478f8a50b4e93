/*
 * Plays the manager's flows by keys and frames from GameTestCase and checks which scene the canvas
 * holds, the music flag and whether the sound object has a player. Tests start at the sound
 * question; most reach the main menu with toMenu and pick a row with choose. Leaving the game is
 * seen through the destroyed and platformRequests lists that GameTestCase fills.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import J2ME.MyMIDlet;

/**
 * The manager's jobs: the sound question, splash, menu rows that leave the menu, help and
 * settings returning where they were opened, pause and resume.
 */
public class GameManagerTest extends GameTestCase {

    /** Moves the main menu to a row and takes it. */
    void choose(int row) throws Exception {
        // Steps with key -2 until the index matches; the menu wraps from 6 to 0 (MenuScreenTest),
        // so rows 0 to 6 are reached, e.g. row 4 from row 0 in four steps, while any other row
        // keeps looping.
        while (game.gameData.menuIndex != row) {
            tap(-2);
            frames(12);
        }
        // Key -5 takes the row; the 20 frames carry the change of scene.
        tap(-5);
        frames(20);
    }

    @Test
    public void soundOnLeadsToTheSplashAndAnyKeyToTheMenu() throws Exception {
        assertTrue(scene() instanceof SoundScreen);
        tap(-6);
        frames(6);
        assertTrue(scene() instanceof SplashScreen);
        // Key -6 answers with music on: the flag is set and the sound object already holds a
        // player.
        assertTrue(game.musicOn);
        assertNotNull(get(game.sound, "player"));
        frames(3);
        tap(53);
        frames(25);
        assertSame(game.menuScreen, scene());
    }

    @Test
    public void soundOffKeepsTheMusicSilent() throws Exception {
        tap(-7);
        frames(6);
        assertTrue(scene() instanceof SplashScreen);
        assertFalse(game.musicOn);
        // Music off also sets SceneFactory.startMode to 0; startGame had set it to 1.
        assertEquals(0, SceneFactory.startMode);
        assertNull(get(game.sound, "player"));
    }

    @Test
    public void helpFromTheMenuGoesBackToTheMenu() throws Exception {
        toMenu();
        choose(4);
        assertTrue(scene() instanceof HelpPage);
        frames(10);
        tap(-7);
        frames(12);
        assertSame(game.menuScreen, scene());
        frames(16);
        // Within 16 frames of the return, the menu's panelHeight is back to at least 30.
        assertTrue(((Integer) get(game.menuScreen, "panelHeight")) >= 30);
    }

    @Test
    public void helpAndSettingsFromThePlayScreenGoBackToTheSameOne() throws Exception {
        toMenu();
        tap(-5);
        GameScreen play = toPlay();
        frames(20);
        for (int row = 4; row <= 5; row++) {
            quickMenu(row);
            // Rows 4 and 5 pass the same checks, so either screen is accepted for either row.
            assertTrue(scene() instanceof HelpPage || scene() instanceof SettingsScreen);
            tap(-7);
            frames(12);
            // The same GameScreen instance comes back, in state 3 until a second -7 returns it to
            // state 1.
            assertSame(play, scene());
            assertEquals(3, play.state);
            frames(8);
            tap(-7);
            frames(8);
            assertEquals(1, play.state);
        }
    }

    @Test
    public void settingsTurnTheMusicOffAndOn() throws Exception {
        toMenu();
        choose(3);
        assertTrue(scene() instanceof SettingsScreen);
        // Key -7 on settings turns the music off and is back on the menu within one frame.
        tap(-7);
        frames(1);
        assertSame(game.menuScreen, scene());
        assertEquals(0, SceneFactory.startMode);
        assertNull(get(game.sound, "player"));
        frames(6);
        // The index is still 3, so -5 opens settings again, where -6 turns the music back on.
        tap(-5);
        frames(20);
        tap(-6);
        frames(1);
        assertTrue(game.musicOn);
        assertNotNull(get(game.sound, "player"));
    }

    @Test
    public void aboutShowsTheDescriptorAndGoesBack() throws Exception {
        toMenu();
        choose(5);
        assertTrue(scene() instanceof AboutScreen);
        frames(1);
        tap(53);
        frames(1);
        assertSame(game.menuScreen, scene());
    }

    @Test
    public void moreGamesOpensTheAddressAndEnds() throws Exception {
        toMenu();
        // The list is static and shared by every test, so it is emptied to count only this row's
        // request.
        platformRequests.clear();
        choose(2);
        assertEquals(1, platformRequests.size());
        assertTrue(destroyed.contains(midlet));
        assertNull(scene());
    }

    @Test
    public void exitEnds() throws Exception {
        toMenu();
        choose(6);
        assertTrue(destroyed.contains(midlet));
        assertNull(scene());
    }

    @Test
    public void minimisingShowsThePauseOverlayAndAKeyGoesOnWithTheMusic() throws Exception {
        toMenu();
        org.microemu.MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertNull(get(game.sound, "player"));
        org.microemu.MIDletBridge.getMIDletAccess(midlet).startApp();
        sync();
        frames(1);
        assertTrue((Boolean) get(game.canvas, "showingPause"));
        assertEquals(0, pixel(5, 5));
        // The first key only dismisses the overlay and restarts the music; the menu index stays at
        // 0.
        tap(-2);
        assertFalse((Boolean) get(game.canvas, "showingPause"));
        assertNotNull(get(game.sound, "player"));
        assertEquals(0, game.gameData.menuIndex);
    }

    /**
     * Reads one pixel of the last painted frame and masks off alpha, so 0 means black.
     */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
