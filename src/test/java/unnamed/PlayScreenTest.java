/*
 * Drives the play screen through the states its assertions show: 11 while loading, 4 on the story
 * text, 1 in play, 2 for the dialog and 3 on the way back from a panel. Tests reach play with the
 * GameTestCase helpers and set gameData fields to reach a case quickly; one paints the dialog text
 * itself to check its bounds, another calls the text wrapper alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The play screen: loading, the story text, the quick menu's rows, the skills panel and the
 * dialog.
 */
public class PlayScreenTest extends GameTestCase {

    @Test
    public void storyModeGoesFromLoadingThroughTheStoryTextToPlay() throws Exception {
        toMenu();
        tap(-5);
        frames(20);
        final GameScreen play = game.gameScreen;
        assertSame(play, scene());
        assertEquals(11, play.state);
        assertTrue(game.gameData.showHint);
        frames(1);
        int progress = game.gameData.loadProgress;
        // One frame of loading leaves progress strictly between 0 and 100; -5 is ignored until it
        // reaches 100.
        assertTrue(progress > 0 && progress < 100);
        tap(-5);
        assertEquals(11, play.state);
        framesUntil(60, new Condition() {
            public boolean holds() {
                return game.gameData.loadProgress >= 100;
            }
        });
        assertNotNull(get(play, "mapLayers"));
        assertEquals(10, ((Object[]) get(play, "tileImages")).length);
        tap(-5);
        assertEquals(4, play.state);
        assertNotNull(play.storyLines);
        // Left alone, the story text reaches play within 1000 frames, and the level title follows.
        framesUntil(1000, new Condition() {
            public boolean holds() {
                return play.state == 1;
            }
        });
        framesUntil(60, new Condition() {
            public boolean holds() throws Exception {
                return (Boolean) get(play, "showLevelTitle");
            }
        });
    }

    @Test
    public void theRightSoftKeySkipsTheStoryText() throws Exception {
        toMenu();
        tap(-5);
        GameScreen play = toPlay();
        assertEquals(1, play.state);
        assertTrue((Boolean) get(play, "showLevelTitle"));
    }

    @Test
    public void everyQuickMenuRowOpensItsPanelAndReturns() throws Exception {
        GameScreen play = play();
        quickMenu(0);
        assertEquals(1, play.state);
        // Rows 1 to 3 open panels in states 5, 9 and 17; -4 then -7 leaves state 3, and another -7
        // returns to 1.
        int[] states = { 5, 9, 17 };
        for (int row = 1; row <= 3; row++) {
            quickMenu(row);
            assertEquals(states[row - 1], play.state);
            frames(6);
            tap(-4);
            tap(-7);
            frames(6);
            assertEquals(3, play.state);
            frames(8);
            tap(-7);
            frames(8);
            assertEquals(1, play.state);
        }
        // The -4 taps inside the panels leave menuTab at 1.
        assertEquals(1, game.gameData.menuTab);
        quickMenu(6);
        // Row 6 asks to quit; -7 declines, and after -5 and -6 the main menu shows.
        assertTrue((Boolean) get(play, "showQuitConfirm"));
        tap(-7);
        assertFalse((Boolean) get(play, "showQuitConfirm"));
        frames(8);
        tap(-5);
        frames(8);
        tap(-6);
        assertSame(game.menuScreen, scene());
    }

    @Test
    public void theSkillsPanelSpendsExperienceOnALevel() throws Exception {
        GameScreen play = play();
        Hero hero = game.gameData.player;
        hero.experience = 30;
        quickMenu(2);
        frames(6);
        tap(-2);
        assertEquals(1, hero.currentSkill);
        press(53);
        // Holding 53 for 10 frames spends 15 of the 30 experience to take skill 1 to level 1, sets
        // heroDamage[17] from skillEffects[1][0] and shows tip 2.
        frames(10);
        assertEquals(1, hero.skillLevels[1]);
        assertEquals(0, hero.skillProgress[1]);
        assertEquals(15, hero.experience);
        assertEquals(hero.skillEffects[1][0], hero.heroDamage[17]);
        assertTrue(game.gameData.showTip);
        assertEquals(2, game.gameData.tipIndex);
        release(53);
        frames(2);
        tap(53);
        assertFalse(game.gameData.showTip);
        press(53);
        // Once a tap has dismissed the tip, holding 53 for 30 frames moves the other 15 into
        // skillProgress[1] without a second level.
        frames(30);
        release(53);
        assertEquals(1, hero.skillLevels[1]);
        assertEquals(0, hero.experience);
        assertEquals(15, hero.skillProgress[1]);
    }

    @Test
    public void aHitThatFillsTheEnergyBarExactlyOpensTheDialog() throws Exception {
        GameScreen play = play();
        Hero hero = game.gameData.player;
        // With running off and stamina five short of the cap, the punch that fills it opens the
        // dialog (state 2) and sets running.
        game.gameData.running = false;
        hero.stamina = hero.staminaCap - 5;
        placeHero(268);
        tap(53);
        frames(5);
        assertEquals(2, play.state);
        assertTrue(game.gameData.running);
    }

    @Test(timeout = 10000)
    public void aWidthNarrowerThanACharacterStillTakesOneALine() throws Exception {
        // A width of 1 is narrower than any character, so each of the three characters takes a
        // line; the timeout fails a wrap that never ends.
        assertEquals(3, TextWrapper.wrapText("街道1", UiMetrics.font, 1, "~").size());
    }

    @Test
    public void theDialogShowsItsLinesAndCloses() throws Exception {
        GameScreen play = play();
        GameScreen2 data = game.gameData;
        data.running = false;
        data.player.stamina = data.player.staminaCap - 3;
        // Three short of the cap, addProgress(5) opens the dialog at once, without a frame.
        data.addProgress(5);
        assertEquals(2, play.state);
        frames(10);
        Image text = Image.createImage(320, 240);
        int[] right = new int[192];
        for (int line = 0; line < data.dialogScript[0].length; line++) {
            assertEquals(line, data.dialogLine);
            frames(2);
            tap(53);
            // The whole line, every row of it, drawn without the panel's clip: nothing right of
            // the 128-pixel panel.
            Graphics g = text.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            TextScroller.paint(g);
            for (int y = 0; y < 240; y++) {
                // Reads 192 pixels from x 128 to 319 of row y; any lit one is text painted past
                // the panel.
                text.getRGB(right, 0, 192, 128, y, 192, 1);
                for (int x = 0; x < right.length; x++) {
                    assertEquals(0, right[x] & 0xffffff);
                }
            }
            // Up to five double taps page through the line until the next line starts or the
            // dialog begins closing.
            for (int page = 0; page < 5 && data.dialogLine == line && !data.dialogClosing; page++) {
                tap(53);
                tap(53);
                frames(1);
            }
        }
        assertTrue(data.dialogClosing);
        frames(10);
        assertFalse(data.dialogOpen);
        frames(1);
        assertEquals(1, play.state);
        // Once the dialog has closed, a further addProgress(10) leaves the screen in play.
        data.addProgress(10);
        assertEquals(1, play.state);
    }
}
