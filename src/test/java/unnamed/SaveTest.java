/*
 * Saves from the play screen's save panel into slot 2, restarts the MIDlet on the same in-memory
 * record store, continues that slot from the menu and checks the scene, map, hero stats and skill
 * effect come back. A second test checks the five records a first start writes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Save into slot 2 from the play screen's save panel, and continue it from the menu, also after
 * the MIDlet starts again.
 */
public class SaveTest extends GameTestCase {

    /** On the menu's continue row: opens the sub-menu and takes a slot. */
    void continueSlot(int slot) throws Exception {
        // Key -5 opens the sub-menu, each -2 moves one slot down from slot 0 and -5 takes it; a
        // refused slot leaves the menu showing.
        tap(-5);
        frames(2);
        for (int i = 0; i < slot; i++) {
            tap(-2);
        }
        tap(-5);
        frames(25);
    }

    @Test
    public void aSavedGameContinuesAtTheSameSceneMapAndStats() throws Exception {
        final GameScreen play = play();
        Hero hero = game.gameData.player;
        placeHero(38 * 32 + 16);
        frames(1);
        tap(53);
        framesUntil(100, new Condition() {
            public boolean holds() {
                return game.gameData.mapIndex == 1 && !play.transitioning;
            }
        });
        hero.health = 700;
        hero.experience = 25;
        quickMenu(2);
        press(53);
        frames(15);
        release(53);
        tap(53);
        assertEquals(1, hero.skillLevels[0]);
        tap(-7);
        frames(8);
        tap(-7);
        frames(8);
        quickMenu(3);
        assertTrue(game.gameData.savePanelOpen);
        // In the save panel, -2 picks slot 2 and -5 saves it.
        tap(-2);
        tap(-5);
        frames(50);
        tap(-5);
        assertTrue(GameScreen2.secondSlotSaved);
        assertFalse(GameScreen2.firstSlotSaved);
        tap(-7);
        frames(8);
        // Three -2 taps move from row 3 to row 6, quit, which -6 then confirms.
        for (int i = 3; i < 6; i++) {
            tap(-2);
        }
        tap(-5);
        frames(8);
        tap(-6);
        assertEquals(0, hero.experience);

        // Cleared so only the read of the record store during restart can set it again.
        GameScreen2.secondSlotSaved = false;
        stopGame();
        restart();
        assertTrue(GameScreen2.secondSlotSaved);
        assertEquals(game.gameData.levelTitles[0][1], game.gameData.secondSaveTitle);
        toMenu();
        tap(-2);
        frames(12);
        continueSlot(0);
        assertSame(game.menuScreen, scene());
        tap(-7);
        frames(1);
        continueSlot(1);
        // Read again because the old reference belongs to the manager from before restart.
        hero = game.gameData.player;
        toPlay();
        assertEquals(0, game.gameData.sceneType);
        assertEquals(1, game.gameData.mapIndex);
        assertEquals(30 * 32, GameScreen2.mapWidth);
        assertEquals(700, hero.health);
        assertEquals(15, hero.experience);
        assertEquals(1, hero.skillLevels[0]);
        assertEquals(hero.skillEffects[0][0], hero.heroDamage[28]);
    }

    @Test
    public void theFirstStartMakesTheFiveRecordsEmpty() throws Exception {
        assertEquals(5, game.saveStore.getNumRecords());
        for (int i = 1; i <= 5; i++) {
            assertEquals("0", new String(game.saveStore.getRecord(i)));
        }
        game.gameData.player.experience = 40;
        // Loading slot 0 while its record is empty leaves the experience at 40.
        game.gameData.loadSaveData(0);
        assertEquals(40, game.gameData.player.experience);
    }
}
