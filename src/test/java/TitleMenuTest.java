/*
 * Moves the title menu selection with left and right, checks that it wraps between entries 0 and
 * 6, and picks entry 3, which opens the help screen in state 11.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: left and right move through the seven title entries, fire picks one. */
public class TitleMenuTest {

    @Test
    public void leftAndRightWrapAroundTheSevenEntries() {
        Phone.toTitle();
        assertEquals(0, Menu.selected);
        Phone.press(Phone.LEFT);
        assertEquals(6, Menu.selected);
        Phone.press(Phone.RIGHT);
        assertEquals(0, Menu.selected);
        Phone.press(Phone.RIGHT, 3);
        assertEquals(3, Menu.selected);
        assertEquals(GameCanvas.optionTexts[0], GameCanvas.menu.strings[Menu.menuId]);

        Phone.press(Phone.FIRE);
        Phone.waitFor("the help screen", () -> GameCanvas.state == 11);
    }
}
