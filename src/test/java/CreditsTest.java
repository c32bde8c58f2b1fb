/*
 * Reaches the credits with two lefts from the first title entry. It checks that left and right
 * cycle the three images and that each change restarts the scrolling line. Firing from the credits
 * should request the stop and end the game thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: credits; left/right change image and line, right soft returns, fire opens the web. */
public class CreditsTest {

    @Test
    public void creditsCycleImagesAndFireAsksForTheWebPage() throws Exception {
        Phone.toTitle();
        Phone.press(Phone.LEFT, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the credits", () -> GameCanvas.state == 17);
        assertEquals(0, GameCanvas.gmgIdx);
        // scrollX starts above 170 and falls as the line scrolls; changing image is expected to
        // put it back above 170.
        Phone.waitFor("the line to scroll", () -> GameCanvas.scrollX < 170);

        Phone.press(Phone.LEFT);
        assertEquals("left from the first wraps to the last", 2, GameCanvas.gmgIdx);
        assertTrue(GameCanvas.scrollX > 170);
        // Right twice from 2 wraps through 0 to 1.
        Phone.press(Phone.RIGHT, 2);
        assertEquals(1, GameCanvas.gmgIdx);
        assertTrue(GameCanvas.gmgImg != null);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);

        Phone.press(Phone.FIRE);
        Phone.waitFor("the credits", () -> GameCanvas.state == 17);
        Phone.press(Phone.FIRE);
        // The join is bounded to five seconds so a loop that keeps running fails the isAlive check
        // instead of hanging.
        GameCanvas.gameThread.join(5000);
        assertTrue("the game ends once the phone takes the request", GameCanvas.stopRequested);
        assertEquals(false, GameCanvas.gameThread.isAlive());
    }
}
