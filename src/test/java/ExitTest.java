/*
 * Selects the last title entry by wrapping left from 0 to 6 and fires. It expects the game thread
 * to stop and the emulator's current MIDlet to no longer be this one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: the last title entry destroys the MIDlet. */
public class ExitTest {

    @Test
    public void exitEntryDestroysTheMidlet() throws Exception {
        Phone.toTitle();
        Phone.press(Phone.LEFT);
        assertEquals(6, Menu.selected);
        Phone.press(Phone.FIRE);
        GameCanvas.gameThread.join(5000);
        assertEquals(false, GameCanvas.gameThread.isAlive());
        assertNotSame(GameMIDlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
