/*
 * Builds tiny maps straight into GameCanvas's static fields and checks three things. First,
 * isWalkable for each tile kind in street and arena mode; then toPixel's conversion of spawn
 * cells; then how resolveCollision clips a move against blocked ground. Blocks are 2 x 2 tiles of
 * 16 pixels, so each block covers 32 pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** isWalkable's tile kinds, toPixel, and resolveCollision against the map. */
public class MapRulesTest {

    /** One row of blocks of 2 x 2 tiles. */
    private static void map(boolean plaza, byte[] blockIds, byte[][][] blocks) {
        // Overwrites statics shared with the other tests, so each test calls this before reading
        // the map.
        GameCanvas.plaza = plaza;
        GameCanvas.mapTileW = 2;
        GameCanvas.mapTileH = 2;
        GameCanvas.tileIdx = new byte[][] {blockIds};
        GameCanvas.tileData = blocks;
    }

    @Test
    public void streetTileKindsEmptyBlocksAndTheMapEdge() {
        // Block 0 covers x 0 to 31. (5,5) is its top-left tile, (25,2) top-right, (2,25)
        // bottom-left and (20,20) bottom-right. x 40 falls in block 1, whose id is -1, and y 40 is
        // below the single block row.
        map(false, new byte[] {0, -1}, new byte[][][] {{{8, 22}, {25, 0}}});
        assertTrue("kind 1 is open", GameCanvas.isWalkable(5, 5));
        // Inside a 16-pixel tile, (9,2) lies above the diagonal and (2,9) below it.
        assertTrue("kind 3 is open above the diagonal", GameCanvas.isWalkable(16 + 9, 2));
        assertFalse(GameCanvas.isWalkable(16 + 2, 9));
        assertTrue("kind 2 is open below the diagonal", GameCanvas.isWalkable(2, 16 + 9));
        assertFalse(GameCanvas.isWalkable(9, 16 + 2));
        assertFalse("kind 0 is blocked", GameCanvas.isWalkable(20, 20));
        assertFalse("an empty block is blocked", GameCanvas.isWalkable(40, 5));
        assertFalse("off the map", GameCanvas.isWalkable(5, 40));
    }

    @Test
    public void arenaDiagonalsAndHalfTiles() {
        // Block ids 0 and 1 hold tile data; from x 64 on lies the block with id -1.
        map(true, new byte[] {0, 1, -1}, new byte[][][] {{{8, 39}, {34, 18}}, {{22, 5}, {5, 5}}});
        assertTrue("kind 4", GameCanvas.isWalkable(9, 2));
        assertFalse(GameCanvas.isWalkable(2, 9));
        assertTrue("kind 5", GameCanvas.isWalkable(16 + 2, 9));
        assertFalse(GameCanvas.isWalkable(16 + 9, 2));
        // Each half-tile kind splits its tile at offset 8; each pair shows which side stays open.
        assertTrue("kind 6: the top half", GameCanvas.isWalkable(3, 16 + 7));
        assertFalse(GameCanvas.isWalkable(3, 16 + 8));
        assertTrue("kind 8: the right half", GameCanvas.isWalkable(16 + 9, 16 + 3));
        assertFalse(GameCanvas.isWalkable(16 + 8, 16 + 3));
        assertTrue("kind 9: the left half", GameCanvas.isWalkable(32 + 7, 3));
        assertFalse(GameCanvas.isWalkable(32 + 8, 3));
        assertTrue(GameCanvas.isWalkable(48 + 3, 3));
        assertFalse("an empty arena block", GameCanvas.isWalkable(64 + 3, 3));
    }

    @Test
    public void spawnCellsBecomePixels() {
        // Both expected values equal (a*b + c)*d: (3*6+16)*16 = 544, the runner's start x in
        // NewGameTest, and (11*10+12)*16 = 1952.
        assertEquals(544, GameCanvas.toPixel(3, 6, 16, 16));
        assertEquals(1952, GameCanvas.toPixel(11, 10, 12, 16));
    }

    @Test
    public void collisionShrinksTheMoveAndTurnsAwayFromTheWall() {
        // Two blocks made only of tile value 8, open in the street test, then an empty block, so
        // open ground spans x 0 to 63.
        map(false, new byte[] {0, 0, -1}, new byte[][][] {{{8, 8}, {8, 8}}});
        Walker runner = new Walker(null, (byte) 0);
        runner.setPosition(0, -19);
        runner.facing = 2;
        runner.moveX = 60;
        // A 60-pixel move right from x 0 is expected to stop at 45 (63 - 18) and to turn facing 2
        // round to 0, with wantedDir 0.
        runner.resolveCollision();
        assertEquals("the right edge stops at the last open pixel", 63 - 18, runner.posX);
        assertEquals(0, runner.facing);
        assertEquals(0, runner.wantedDir);

        // The next move of -3, 2 fits and is applied in full: x 45 to 42 and y -19 to -17.
        runner.moveX = -3;
        runner.moveY = 2;
        runner.resolveCollision();
        assertEquals(63 - 21, runner.posX);
        assertEquals(-17, runner.posY);
    }
}
