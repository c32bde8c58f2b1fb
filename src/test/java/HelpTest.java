/*
 * Opens help from the title and checks that the pager holds infoText and can scroll. One down then
 * one up press should move lineOffset forward and back, and fire returns to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: the help text scrolls with up and down; fire returns. */
public class HelpTest {

    @Test
    public void helpTextScrollsAndFireReturnsToTheTitle() {
        Phone.toTitle();
        // Three rights from entry 0 select entry 3.
        Phone.press(Phone.RIGHT, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", () -> GameCanvas.state == 11);
        assertEquals(GameCanvas.infoText, TextPager.text);
        assertTrue(TextPager.scrolls);

        Phone.press(Phone.DOWN);
        int down = TextPager.lineOffset;
        assertTrue("down scrolls while held", down > 0);
        Phone.press(Phone.UP);
        assertTrue(TextPager.lineOffset < down);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
    }
}
