/*
 * Opens the keys screen at entry 4 (three lefts from 0: 6, 5, 4). It checks that the digit key 1
 * returns to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: the keys screen; any key returns. */
public class KeysScreenTest {

    @Test
    public void anyKeyLeavesTheKeysScreen() {
        Phone.toTitle();
        Phone.press(Phone.LEFT, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the keys screen", () -> GameCanvas.state == 12);
        assertEquals(8, GameCanvas.keysTexts.length);
        Phone.press('1');
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
    }
}
