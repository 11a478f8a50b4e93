/*
 * Tests sprite loading and drawing, and map loading, against the game's data files. The sprite
 * test checks the frame count of each animation and that a copied sprite keeps its own animation,
 * frame and position. It also reads back pixels near the anchor after drawing. The map test calls
 * the private loadMap through reflection and reads GameScreen fields through the inherited get
 * helper. For each map it checks the three layers and the hero's start column.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Sprite files and the maps' layout.
 */
public class SpriteAndMapTest extends GameTestCase {

    @Test
    public void aSpriteReadsItsAnimationsAndDrawsTheFrameAtItsAnchor() throws Exception {
        Sprite sprite = new Sprite("/spx/diren1.sprite", "/spx/diren1.png");
        // Expected frame counts, indexed by animation, so six animations in total.
        int[] counts = { 4, 6, 4, 12, 6, 6 };
        assertEquals(counts.length, sprite.getAnimCount());
        for (int i = 0; i < counts.length; i++) {
            sprite.setAnim(i);
            assertEquals(counts[i], sprite.getFrameCount());
        }
        Sprite copy = new Sprite(sprite);
        copy.setAnim(1);
        copy.setFrame(5);
        // Frame 5 is the last of animation 1's six frames, so update is expected to wrap to frame
        // 0.
        copy.update();
        assertEquals(0, copy.getFrame());
        // The original still reports animation 5, the last one set in the loop, so the copy's
        // setAnim must not reach it.
        assertEquals(5, sprite.getAnim());
        copy.setX(50);
        copy.setY(80);
        Image image = Image.createImage(100, 100);
        copy.draw(image.getGraphics());
        int[] rgb = new int[3];
        // Reads three pixels of one row at 13 left of and 59 above the anchor (50, 80), that is
        // from (37, 21).
        image.getRGB(rgb, 0, 3, 50 - 13, 80 - 59, 3, 1);
        assertEquals(0xffffff, rgb[0] & 0xffffff);
        assertEquals(0xc83c3c, rgb[1] & 0xffffff);
        assertEquals(0, sprite.getX());
    }

    @Test
    public void theMapsJoinByDoorsWithStartsOnFloorsAndTheirEnemies() throws Exception {
        GameScreen play = play();
        Method loadMap = GameScreen.class.getDeclaredMethod("loadMap", String.class);
        loadMap.setAccessible(true);
        String[] maps = { "1-1", "1-2", "2-1", "2-2" };
        int[] tileSets = { 10, 10, 6, 6 };
        // Space-separated marker values that each map's second layer must contain at least once.
        String[] markers = { "1 3 9 25 31", "1 13 25 28", "1 3 9 25 28 31", "1 13 31 33" };
        for (int m = 0; m < maps.length; m++) {
            loadMap.invoke(play, "/map/" + maps[m] + ".map");
            byte[][][] layers = (byte[][][]) get(play, "mapLayers");
            assertNotNull(layers);
            assertEquals(3, layers.length);
            // Starts and ends with a space, so a lookup of " 3 " cannot match inside " 31 ".
            String found = " ";
            for (int r = 0; r < layers[0].length; r++) {
                for (int c = 0; c < layers[0][0].length; c++) {
                    assertTrue(layers[0][r][c] < tileSets[m]);
                    int marker = layers[1][r][c];
                    if (marker != 0) {
                        // Every cell that has a marker must hold 1 in the third layer.
                        assertEquals(1, layers[2][r][c]);
                        if (found.indexOf(" " + marker + " ") < 0) {
                            found += marker + " ";
                        }
                    }
                }
            }
            for (int i = 0; i < markers[m].split(" ").length; i++) {
                assertTrue(maps[m] + " " + found, found.indexOf(" " + markers[m].split(" ")[i] + " ") >= 0);
            }
            // After each load the hero's world column plus local offset is expected to be 32, one
            // tile in.
            assertEquals(32, game.gameData.player.worldX + game.gameData.player.localX);
        }
        assertNotNull(get(play, "finalBoss"));
        assertTrue((Integer) get(play, "hunhunCount") > 0);
        // A start at column 8, past the first screen: the camera moves, the hero stays on screen.
        loadMap.invoke(play, "/map/far-start.map");
        // Column 8 gives 8 * 32 = 256, and with localX at 32 the remaining 224 must sit in worldX.
        assertEquals(8 * 32, game.gameData.player.worldX + game.gameData.player.localX);
        assertEquals(32, game.gameData.player.localX);
    }
}
