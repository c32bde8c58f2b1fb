import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: the result of a run; after a lost street run fire returns to the title. */
public class EndOfRunTest {

    @Test
    public void steerTouchShowsTheSteerTextAndFireReturnsToTheTitle() {
        Phone.toTitle();
        Phone.newGame();
        Phone.runIntoSteer();
        assertEquals(true, GameCanvas.alertB);
        assertEquals(GameCanvas.statusTexts[6], TextPager.text);

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("right soft opens the pause menu", 2, GameCanvas.subState);
        assertEquals(0, GameCanvas.state);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);

        Phone.newGame();
        Phone.runIntoSteer();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
        assertEquals(1, GameCanvas.levelIdx);
    }
}
