/*
 * Plays every level until levelIdx reaches NUM_SLOTS. In each street a steer ends the run and left
 * soft opens the arena. Left soft there leads either to the next intro or to the final text, and
 * fire on that text returns to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: after the last arena the final text shows; fire returns to the title. */
public class FinalTextTest {

    @Test
    public void afterTheLastLevelTheFinalTextShows() {
        Phone.toTitle();
        Phone.newGame();
        // Each pass covers one street and its arena. Once levelIdx reaches NUM_SLOTS, state 16 is
        // expected.
        while (GameCanvas.levelIdx < GameCanvas.NUM_SLOTS) {
            Phone.runIntoSteer();
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("the arena intro", () -> GameCanvas.state == 14);
            Phone.play();
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("the next level", () -> GameCanvas.state == 14 || GameCanvas.state == 16);
            if (GameCanvas.state == 14) {
                Phone.play();
            }
        }
        assertEquals(16, GameCanvas.state);
        assertEquals(GameCanvas.finalText, TextPager.text);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
    }
}
