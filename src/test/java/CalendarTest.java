/*
 * Opens the calendar from the title and checks cursor moves, including wrapping. It checks that a
 * day past maxReached + 1 leaves the calendar showing. Then it returns to the title and starts day
 * 0, which should load level 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: the calendar moves by two days, starts an open day and refuses a closed one. */
public class CalendarTest {

    @Test
    public void refusesADayPastMaxReachedPlusOneAndStartsAnOpenOne() {
        Phone.toTitle();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the calendar", () -> GameCanvas.state == 8);
        assertEquals(0, GameCanvas.cursorPos);

        // Right moves the cursor by two days, 0 to 2.
        Phone.press(Phone.RIGHT);
        assertEquals(2, GameCanvas.cursorPos);
        Phone.press(Phone.FIRE);
        assertEquals("day 2 is closed with maxReached 0", 8, GameCanvas.state);
        // Two lefts from 2 go to 0 and then wrap to 14.
        Phone.press(Phone.LEFT, 2);
        assertEquals("left from day 0 wraps to 14", 14, GameCanvas.cursorPos);
        // Down from 14 is expected to land back on 0.
        Phone.press(Phone.DOWN);
        assertEquals(0, GameCanvas.cursorPos);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the calendar", () -> GameCanvas.state == 8);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the level intro", () -> GameCanvas.state == 14);
        assertEquals(0, GameCanvas.levelIdx);
    }
}
