/*
 * Plays the hero in map 1-1 through play() and checks feet positions, action states, sprite
 * animations and soldier fields after set numbers of frames. Keys are held with press and release
 * around frames or tapped between them; some tests set fields such as stamina, health or a
 * soldier's state directly to reach a case quickly. Feet positions are world plus local offset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The hero in the first map (1-1): start at column 1 on the floor (feet y 192), a wall at column
 * 5, soldiers from column 9, a pit at column 24, the door at column 38.
 */
public class HeroTest extends GameTestCase {
    GameScreen play;
    Hero hero;

    void begin() throws Exception {
        play = play();
        hero = game.gameData.player;
    }

    int feetX() {
        return hero.worldX + hero.localX;
    }

    int feetY() {
        return hero.worldY + hero.localY;
    }

    Soldier soldier(int i) throws Exception {
        return ((Soldier[]) get(play, "soldiers"))[i];
    }

    @Test
    public void walksScrollsTheMapAndIsStoppedByAWall() throws Exception {
        begin();
        assertEquals(32, feetX());
        press(-4);
        frames(10);
        // Holding -4 moves him 30 pixels in 10 frames.
        assertEquals(62, feetX());
        assertEquals(2, hero.actionState);
        frames(40);
        release(-4);
        assertEquals(5, hero.actionState);
        // After 50 frames in all he halts at 152, short of the wall tile at x 160; the camera
        // carries 88, leaving him 64 into the view.
        assertEquals(152, feetX());
        assertEquals(64, hero.localX);
        assertEquals(88, hero.worldX);
        press(-3);
        frames(50);
        release(-3);
        assertEquals(2, hero.facing);
        // Holding -3 turns him to facing 2 and brings him back to x 7.
        assertEquals(7, feetX());
    }

    @Test
    public void jumpsOntoASolidTileAndLands() throws Exception {
        begin();
        placeHero(128);
        press(-4);
        press(-1);
        int top = feetY();
        // Tracks the highest point, the smallest feet y, until he stands again or 30 frames pass.
        for (int i = 0; i < 30 && hero.actionState != 5; i++) {
            frames(1);
            top = Math.min(top, feetY());
        }
        release(-1);
        release(-4);
        assertTrue(top < 192 - 32);
        assertEquals(5, hero.actionState);
        assertFalse(hero.airborne);
        // Lands at y 160 on top of the wall tile: 160 / 32 rounds down to 5.
        assertEquals(160, feetY());
        assertEquals(5, feetX() / 32);
    }

    @Test
    public void goesThroughADoorIntoTheNextMap() throws Exception {
        begin();
        // 1232 is the middle of column 38; one frame passes before doorState reads 1.
        placeHero(38 * 32 + 16);
        frames(1);
        assertEquals(1, get(play, "doorState"));
        tap(53);
        assertEquals(5, hero.actionState);
        framesUntil(100, new Condition() {
            public boolean holds() {
                return game.gameData.mapIndex == 1 && !play.transitioning;
            }
        });
        assertEquals(30 * 32, GameScreen2.mapWidth);
        assertEquals(32, feetX());
        press(-3);
        frames(2);
        release(-3);
        // The next map also has a door at its start, which -5 takes back.
        assertEquals(1, get(play, "doorState"));
        tap(-5);
        framesUntil(100, new Condition() {
            public boolean holds() {
                return game.gameData.mapIndex == 0 && !play.transitioning;
            }
        });
        // He returns at column 35, x 1120, not on the door at column 38.
        assertEquals(35 * 32, feetX());
    }

    @Test
    public void punchesAndAHitOpensTheCombo() throws Exception {
        begin();
        placeHero(268);
        Soldier soldier = soldier(0);
        tap(53);
        assertEquals(8, hero.actionState);
        assertEquals(10, hero.sprite.getAnim());
        assertEquals(0, hero.attackLevel());
        frames(5);
        // Five frames after key 53 the punch has landed: hp below 900, soldier state 3, hitEnemy
        // set.
        assertTrue(soldier.hp < 900);
        assertEquals(3, soldier.state);
        assertTrue(hero.hitEnemy);
        // A second 53 during the punch opens the combo, animation 30.
        tap(53);
        frames(3);
        assertEquals(30, hero.sprite.getAnim());
        frames(8);
        assertEquals(5, hero.actionState);
        assertEquals(0, hero.sprite.getAnim());
    }

    @Test
    public void aPunchThatMissesOpensNoCombo() throws Exception {
        begin();
        tap(53);
        frames(5);
        // From the start no soldier is in reach, so the second 53 starts nothing.
        assertFalse(hero.hitEnemy);
        tap(53);
        frames(3);
        assertEquals(5, hero.actionState);
    }

    @Test
    public void grabsAStunnedEnemyAndThrowsIt() throws Exception {
        begin();
        placeHero(278);
        Soldier soldier = soldier(0);
        // Soldier 0 is put straight into state 6; at x 278 one frame shows the hit marker.
        soldier.hp = 600;
        soldier.state = 6;
        soldier.actionTimer = 90;
        frames(1);
        assertTrue((Boolean) get(play, "hitMarker"));
        press(56);
        frames(1);
        assertEquals(9, soldier.state);
        assertEquals(16, hero.actionState);
        frames(60);
        assertEquals(4, soldier.state);
        // The throw takes 400 of the soldier's 600 hp within 60 frames.
        assertEquals(200, soldier.hp);
        assertEquals(16, hero.sprite.getAnim());
        release(56);
        assertEquals(-1, game.gameData.hitMarkerIndex);
    }

    @Test
    public void aFullEnergyBarReleasesRageUntilItIsSpent() throws Exception {
        begin();
        hero.stamina = hero.staminaCap;
        frames(1);
        assertTrue(hero.enraged);
        assertTrue(game.gameData.rageMode);
        tap(53);
        assertEquals(20, hero.sprite.getAnim());
        // With 2 stamina left, rage ends within 6 frames and stamina returns to maxStamina.
        hero.stamina = 2;
        frames(6);
        assertFalse(hero.enraged);
        assertFalse(game.gameData.rageMode);
        assertEquals(hero.maxStamina, hero.stamina);
    }

    @Test
    public void diesIntoTipOneAndThenTheMenu() throws Exception {
        begin();
        hero.health = 0;
        frames(3);
        assertTrue(game.gameData.showTip);
        assertEquals(1, game.gameData.tipIndex);
        tap(53);
        assertSame(game.menuScreen, scene());
        assertEquals(hero.maxHealth, hero.health);
    }

    @Test
    public void fallsIntoAPitAndStartsAgain() throws Exception {
        begin();
        // Scene 1, as a boss's death starts it: map 2-1, its pit at column 20, its own tile set.
        game.gameData.sceneType = 1;
        play.state = 11;
        toPlay();
        framesUntil(60, new Condition() {
            public boolean holds() {
                return !play.transitioning && play.state == 1 && hero.actionState == 5;
            }
        });
        assertEquals(6, ((Image[]) get(play, "tileImages")).length);
        // 632 lies in column 19, one short of this map's pit.
        placeHero(632);
        hero.experience = 50;
        press(-4);
        frames(6);
        release(-4);
        assertEquals(1, hero.actionState);
        framesUntil(60, new Condition() {
            public boolean holds() {
                return hero.actionState == 13;
            }
        });
        frames(1);
        assertTrue(play.transitioning);
        framesUntil(60, new Condition() {
            public boolean holds() {
                return hero.actionState != 13;
            }
        });
        // The fall ends in scene 0's first map at x 32: experience lost, health full, running
        // cleared, its ten tile images back.
        frames(40);
        assertEquals(1, play.state);
        assertEquals(32, feetX());
        assertEquals(40 * 32, GameScreen2.mapWidth);
        assertEquals(0, hero.experience);
        assertEquals(hero.maxHealth, hero.health);
        assertFalse(game.gameData.running);
        assertEquals(0, game.gameData.sceneType);
        assertEquals(10, ((Image[]) get(play, "tileImages")).length);
    }
}
