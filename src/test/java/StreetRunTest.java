import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: the street run; runners and bulls run up, and the win past the finish line. */
public class StreetRunTest {

    @Test
    public void runnersRunUpAndTheRunIsWonPastTheFinishLine() throws Exception {
        Phone.toTitle();
        Phone.newGame();
        int runnerStart = GameCanvas.runners[0].posY;
        int bullStart = GameCanvas.bulls[0].posY;
        Phone.sleep(500);
        assertTrue("runners run up", GameCanvas.runners[0].posY < runnerStart);
        assertTrue("bulls run up", GameCanvas.bulls[0].posY < bullStart);

        // The rest of the street is skipped.
        Phone.finishStreet();
        assertEquals("past the finish line", 3, GameCanvas.player.state);
        assertTrue(GameCanvas.player.posY < 560);
        assertTrue(TextPager.text.startsWith(GameCanvas.statusTexts[0]));
        assertEquals(1, GameCanvas.maxReached);
        assertEquals("maxReached in the saved record", 1, Phone.record()[28]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the arena intro", () -> GameCanvas.state == 14);
        assertTrue("fire goes on to the arena after a won run", GameCanvas.plaza);
    }
}
