/*
 * Drives the enemies through a running play screen frame by frame and checks what they do to the
 * hero and what the hero does to them. begin starts play and sets the hero's critical chance to 0,
 * so each blow deals exactly its heroDamage entry. It can also load another map through the
 * private loadMap by reflection. rolls fixes the shared Random. Each test places the hero, taps
 * keys (53 is Canvas.KEY_NUM5, a punch) and steps a set number of frames, or steps until a
 * Condition holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;

/**
 * The enemies: soldiers of map 1-1 (column 9 on), the boss of map 1-2 (column 22) and the final
 * boss of map 2-2 (column 20).
 */
public class EnemyTest extends GameTestCase {
    GameScreen play;
    Hero hero;

    void begin(String map) throws Exception {
        play = play();
        hero = game.gameData.player;
        hero.chance = 0;
        // With null the play screen keeps the map that play() loaded.
        if (map != null) {
            Method loadMap = GameScreen.class.getDeclaredMethod("loadMap", String.class);
            loadMap.setAccessible(true);
            loadMap.invoke(play, map);
        }
    }

    /** Makes every roll of GameScreen2.randomBelow(n) give r % n. */
    void rolls(final int r) throws Exception {
        set(game.gameData, "random", new Random() {
            public int nextInt() {
                return r << 1;
            }
        });
    }

    Soldier soldier() throws Exception {
        // Reads the play screen's private soldiers array and takes its first entry.
        return ((Soldier[]) get(play, "soldiers"))[0];
    }

    @Test
    public void aSoldierWalksToTheHeroAndHurtsIt() throws Exception {
        begin(null);
        placeHero(200);
        final Soldier soldier = soldier();
        frames(20);
        // Speed 1 moves the soldier one pixel a frame, so 20 frames take it from x 288 to 268.
        // Facing 2 (left) is toward the hero at 200.
        assertEquals(288 - 20, soldier.worldX);
        assertEquals(2, soldier.facing);
        framesUntil(200, new Condition() {
            public boolean holds() {
                return hero.health < hero.maxHealth;
            }
        });
        // One finished strike takes the soldier's power, 10, off the hero's health.
        assertEquals(hero.maxHealth - 10, hero.health);
        assertTrue(Math.abs(soldier.worldX - 200) < 30);
    }

    @Test
    public void aHitPlaysTheEffectAndTheBarDrains() throws Exception {
        begin(null);
        placeHero(268);
        Soldier soldier = soldier();
        tap(53);
        frames(5);
        // The first combo punch (animation 10) deals 100, taking hp from 900 to 800. shownHp keeps
        // the 900 from before the blow, and the bar drains from it.
        assertEquals(800, soldier.hp);
        assertEquals(900, soldier.shownHp);
        assertTrue(soldier.showIcon || game.gameData.spriteActive);
        frames(31);
        assertEquals(800, soldier.shownHp);
    }

    @Test
    public void aKnockDownThenUpStunnedOnceWeak() throws Exception {
        begin(null);
        placeHero(268);
        final Soldier soldier = soldier();
        soldier.hp = 400;
        frames(2);
        // Forces the combo's knock-down blow directly: animation 27, attack level 1, damage 300,
        // taking hp from 400 to 100.
        hero.actionState = 8;
        hero.setAction(27);
        hero.sprite.setFrame(4);
        frames(1);
        assertEquals(4, soldier.state);
        assertEquals(100, soldier.hp);
        frames(20);
        // While knocked down, the animation advances only up to actionFrame and then holds there.
        assertEquals(6, soldier.sprite.getFrame());
        // At 100 hp, 100 * 3 is at most maxHp, so recover stuns the soldier (state 6) for 90 ticks
        // instead of letting it walk.
        framesUntil(60, new Condition() {
            public boolean holds() {
                return soldier.state == 6;
            }
        });
        frames(1);
        assertEquals(0, soldier.effectFrame);
        framesUntil(100, new Condition() {
            public boolean holds() {
                return soldier.state == 0;
            }
        });
    }

    @Test
    public void theBossDodgesAPlainPunchAndTakesNoDamage() throws Exception {
        begin("/map/1-2.map");
        Boss boss = (Boss) get(play, "boss");
        placeHero(22 * 32 - 20);
        // A roll of 0 makes the boss dodge (state 11). A dodge moves it one step a tick away from
        // the hero and leaves hp at 3000.
        rolls(0);
        int x = boss.worldX;
        tap(53);
        frames(5);
        assertEquals(11, boss.state);
        assertEquals(3000, boss.hp);
        frames(6);
        assertTrue(boss.worldX > x);
        assertEquals(0, boss.state);
    }

    @Test
    public void aKilledSoldierDropsADotThatRaisesExperience() throws Exception {
        begin(null);
        placeHero(268);
        final Soldier soldier = soldier();
        soldier.hp = 10;
        tap(53);
        frames(5);
        // 10 hp minus the punch's 100 is clamped to 0, which sets state 5 (dying). die then drops
        // the dot and sets animating.
        assertEquals(5, soldier.state);
        framesUntil(10, new Condition() {
            public boolean holds() {
                return soldier.dead != 0;
            }
        });
        assertTrue(game.gameData.animating);
        framesUntil(200, new Condition() {
            public boolean holds() {
                return !game.gameData.animating;
            }
        });
        // The collected dot adds 10 experience.
        assertEquals(10, hero.experience);
    }

    void killWithAPunch(final Soldier enemy) throws Exception {
        enemy.hp = 10;
        tap(53);
        framesUntil(20, new Condition() {
            public boolean holds() {
                return enemy.dead != 0;
            }
        });
    }

    @Test
    public void killingTheScenesBossLeadsToTheNextScenesStory() throws Exception {
        begin("/map/1-2.map");
        // Unlike rolls(0), a roll of 49 lets the punch land.
        rolls(49);
        placeHero(22 * 32 - 20);
        killWithAPunch((Boss) get(play, "boss"));
        // Boss.endsScene holds for sceneType 0, which is below 3. The kill therefore raises
        // sceneType to 1, resets mapIndex to 0 and puts the play screen in state 11 while the next
        // map loads.
        assertEquals(1, game.gameData.sceneType);
        assertEquals(0, game.gameData.mapIndex);
        assertEquals(11, play.state);
        framesUntil(60, new Condition() {
            public boolean holds() {
                return game.gameData.loadProgress >= 100;
            }
        });
        assertEquals(40 * 32, GameScreen2.mapWidth);
        assertEquals(6, ((Object[]) get(play, "tileImages")).length);
        tap(-5);
        assertEquals(4, play.state);
        // Fire leaves the loaded map for the story (state 4), which opens with the text of the new
        // scene, storyTexts[1].
        assertEquals(play.storyTexts[1].substring(0, 4), ((String) play.storyLines.elementAt(0)).substring(0, 4));
    }

    @Test
    public void theBossOfAnotherSceneEndsNothingInTheLastOne() throws Exception {
        begin("/map/1-2.map");
        // At sceneType 3 a plain Boss's endsScene is false, so its death changes neither the scene
        // nor the play state.
        game.gameData.sceneType = 3;
        rolls(49);
        placeHero(22 * 32 - 20);
        killWithAPunch((Boss) get(play, "boss"));
        assertEquals(3, game.gameData.sceneType);
        assertEquals(1, play.state);
    }

    @Test
    public void theFinalBossLeadsToTheEndingAndTheMenu() throws Exception {
        begin(null);
        game.gameData.sceneType = 3;
        Method loadMap = GameScreen.class.getDeclaredMethod("loadMap", String.class);
        loadMap.setAccessible(true);
        loadMap.invoke(play, "/map/2-2.map");
        FinalBoss boss = (FinalBoss) get(play, "finalBoss");
        assertNotNull(boss);
        frames(60);
        rolls(39);
        placeHero(20 * 32 - 20);
        killWithAPunch(boss);
        // FinalBoss.endsScene holds only at sceneType 3, so the kill raises it to 4 and leads to
        // the ending story, after which the game returns to the menu.
        assertEquals(4, game.gameData.sceneType);
        framesUntil(60, new Condition() {
            public boolean holds() {
                return game.gameData.loadProgress >= 100;
            }
        });
        tap(-5);
        tap(-7);
        assertEquals(4, play.state);
        framesUntil(1500, new Condition() {
            public boolean holds() throws Exception {
                return scene() == game.menuScreen;
            }
        });
        assertSame(game.menuScreen, scene());
    }
}
