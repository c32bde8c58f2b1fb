/*
 * Starts a new game from the title and compares the loaded level with row 0 of levelData. It also
 * compares it with the /data resource, read here independently. Actor counts, ranges, thresholds
 * scaled by 100, the alert distance and the start x are tied to levelData. The parsed grid and the
 * last tile row are tied to the file's bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.Test;

/** Job 5: title entry 1 loads levelData row 0, the streets map in readMap's format. */
public class NewGameTest {

    @Test
    public void loadsRowZeroFromTheStreetsMap() throws Exception {
        Phone.toTitle();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the level intro", () -> GameCanvas.state == 14);
        assertEquals(0, GameCanvas.levelIdx);
        assertFalse(GameCanvas.plaza);
        assertEquals(GameCanvas.levelData[0][0], GameCanvas.runners.length);
        assertEquals(6, GameCanvas.steers.length);
        assertEquals(GameCanvas.levelData[0][1], GameCanvas.player.rangeY);
        assertEquals(GameCanvas.levelData[0][2] * 100, GameCanvas.player.threshold);
        assertEquals(GameCanvas.levelData[0][5], StepSprite.getAlertDistance());
        assertEquals(GameCanvas.levelData[0][6] * 100, MovingActor.brakeThreshold);
        assertEquals(544, GameCanvas.player.posX);

        // The resource starts with two count bytes whose product is the number of cells, then one
        // byte per cell. Cells are stored row by row, as the r * mapCols + c index shows.
        DataInputStream map = new DataInputStream(getClass().getResourceAsStream("/data"));
        byte[] grid = new byte[map.readByte() * map.readByte()];
        map.readFully(grid);
        assertEquals(grid.length, GameCanvas.mapCols * GameCanvas.mapRows);
        for (int r = 0; r < GameCanvas.mapRows; r++) {
            for (int c = 0; c < GameCanvas.mapCols; c++) {
                assertEquals(grid[r * GameCanvas.mapCols + c], GameCanvas.tileIdx[r][c]);
            }
        }
        // Tile width and height follow the grid, then a block count.
        assertEquals(map.readByte(), GameCanvas.mapTileW);
        assertEquals(map.readByte(), GameCanvas.mapTileH);
        byte[] lastBlockRow = new byte[GameCanvas.mapTileW];
        // Skips (blockCount * tileH - 1) rows of tileW bytes to reach the last tile row of the
        // last block. With 3 blocks of 2 x 2 tiles, that skips 10 bytes and reads 2.
        map.skipBytes((map.readByte() * GameCanvas.mapTileH - 1) * GameCanvas.mapTileW);
        map.readFully(lastBlockRow);
        assertArrayEquals(lastBlockRow, GameCanvas.tileData[GameCanvas.blockCount - 1][GameCanvas.mapTileH - 1]);
    }
}
