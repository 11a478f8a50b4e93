/*
 * Drives the main menu with keys after toMenu and checks the gameData menu fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu's list and its continue sub-menu.
 */
public class MenuScreenTest extends GameTestCase {

    @Test
    public void upAndDownScrollTheSevenRowsAndWrapAtBothEnds() throws Exception {
        toMenu();
        // From row 0, -1 wraps to row 6, and -2 wraps from 6 back to 0.
        tap(-1);
        frames(12);
        assertEquals(6, game.gameData.menuIndex);
        tap(-2);
        frames(12);
        assertEquals(0, game.gameData.menuIndex);
        tap(-2);
        frames(12);
        assertEquals(1, game.gameData.menuIndex);
    }

    @Test
    public void keysWaitForTheFadeIn() throws Exception {
        toMenu();
        // While fadeTimer is set, key -2 is ignored and the index stays 0.
        game.gameData.fadeTimer = 20;
        tap(-2);
        frames(12);
        assertEquals(0, game.gameData.menuIndex);
    }

    @Test
    public void continueRefusesAnEmptySlotAndTheRightSoftKeyCloses() throws Exception {
        toMenu();
        tap(-2);
        frames(12);
        // Row 1 opens the sub-menu; startGame emptied the stores, so both slots are refused and
        // the menu stays.
        tap(-5);
        frames(2);
        assertTrue(game.gameData.inSubMenu);
        tap(-5);
        tap(-2);
        tap(-5);
        frames(20);
        assertSame(game.menuScreen, scene());
        assertTrue(game.gameData.inSubMenu);
        assertEquals(1, game.gameData.subIndex);
        // Key -7 closes the sub-menu within one frame.
        tap(-7);
        frames(1);
        assertFalse(game.gameData.inSubMenu);
        frames(20);
        assertSame(game.menuScreen, scene());
    }
}
