/*
 * Runs a whole game through the emulated phone. It ends the first street run on a steer and takes
 * left soft into the arena. It then checks the arena setup and free movement, and uses left soft
 * again to reach the next level. Every wait polls the static GameCanvas fields, so the steps
 * follow the order in which the loop reaches them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the arena (odd levelData rows), free roaming, fire stops; left soft goes on to the next level. */
public class ArenaRunTest {

    @Test
    public void arenaRoamsFreelyAndLeftSoftGoesOnToTheNextLevel() {
        Phone.toTitle();
        Phone.newGame();
        Phone.runIntoSteer();
        Phone.press(Phone.LEFT_SOFT);
        // Level index 1 with plaza set and no steers is the arena layout.
        Phone.waitFor("the arena intro", () -> GameCanvas.state == 14);
        assertEquals(1, GameCanvas.levelIdx);
        assertTrue(GameCanvas.plaza);
        assertEquals(null, GameCanvas.steers);
        assertEquals(0, GameCanvas.steerCount);
        assertEquals(GameCanvas.aboutTexts[1], TextPager.text);

        Phone.play();
        Phone.waitFor("the runner to head right", () -> GameCanvas.player.moveX > 0);
        // Heading right means facing 2, and four left turns go 2, 1, 0, 7, 6.
        Phone.press(Phone.LEFT, 4);
        assertEquals(6, GameCanvas.player.facing);
        Phone.waitFor("the runner to head left", () -> GameCanvas.player.moveX < 0);
        // Fire is held rather than pressed so the stop shows before the key is released.
        GameMIDlet.canvas.keyPressed(Phone.FIRE);
        Phone.waitFor("fire to stop the runner",
                () -> GameCanvas.player.moveX == 0 && GameCanvas.player.moveY == 0);
        GameMIDlet.canvas.keyReleased(Phone.FIRE);
        assertEquals(0, GameCanvas.state);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the next street intro", () -> GameCanvas.state == 14);
        assertEquals(2, GameCanvas.levelIdx);
        assertEquals(false, GameCanvas.plaza);
    }
}
