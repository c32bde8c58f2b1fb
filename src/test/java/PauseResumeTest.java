/*
 * Checks that hiding the canvas behind another displayable, or pausing the MIDlet through the
 * emulator's host access, idles the game loop. It also checks that showing or starting it again
 * lets the loop run. Loop activity is judged by whether blink changes. A second test uses the idle
 * loop to read the key mask straight after keyPressed and keyReleased.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 19: hiding the game or pausing the MIDlet stops the loop; showing or starting goes on. */
public class PauseResumeTest {

    /**
     * Samples blink, waits 300 ms and compares; an unchanged value counts as an idle loop.
     */
    private static void assertLoopIdles(boolean idle) {
        byte blink = GameCanvas.blink;
        Phone.sleep(300);
        assertEquals(idle, blink == GameCanvas.blink);
    }

    @Test
    public void hiddenOrPausedGameStopsAndGoesOn() throws Exception {
        Phone.toTitle();
        // Showing a Form in place of the canvas brings hideNotify, which should set enPausa.
        GameMIDlet.display.setCurrent(new Form("call"));
        Phone.waitFor("hideNotify", () -> GameMIDlet.enPausa);
        assertLoopIdles(true);
        GameMIDlet.display.setCurrent(GameMIDlet.canvas);
        Phone.waitFor("showNotify", () -> !GameMIDlet.enPausa);
        assertLoopIdles(false);

        MIDletAccess host = MIDletBridge.getMIDletAccess(GameMIDlet.midlet);
        // pauseApp through the host access sets enPausa without any display change.
        host.pauseApp();
        assertEquals(true, GameMIDlet.enPausa);
        assertLoopIdles(true);
        host.startApp();
        Phone.sleep(500);
        assertEquals("startApp on the shown canvas leaves it unpaused", false, GameMIDlet.enPausa);
        assertLoopIdles(false);
        // A right press moving the title cursor from 0 to 1 shows keys are handled again.
        Phone.press(Phone.RIGHT);
        assertEquals(1, Menu.selected);
    }

    /** While the loop idles nothing consumes the mask, so it shows what keyPressed built. */
    @Test
    public void keyMaskKeepsDirectionsAndDropsThemForOtherKeys() {
        Phone.toTitle();
        GameMIDlet.display.setCurrent(new Form("call"));
        Phone.waitFor("hideNotify", () -> GameMIDlet.enPausa);
        GameCanvas canvas = GameMIDlet.canvas;
        // '2' sets bit 4 and '6' sets bit 32, giving 36.
        canvas.keyPressed('2');
        canvas.keyPressed('6');
        assertEquals("up and right held together", 4 | 32, GameCanvas.keyMask);
        // DOWN adds 128 and clears the up bit 4, leaving 128 | 32 = 160.
        canvas.keyPressed(Phone.DOWN);
        assertEquals("down clears the opposite up", 128 | 32, GameCanvas.keyMask);
        canvas.keyPressed('5');
        assertEquals(128 | 32 | 512, GameCanvas.keyMask);
        // Releasing RIGHT clears only bit 32.
        canvas.keyReleased(Phone.RIGHT);
        assertEquals(128 | 512, GameCanvas.keyMask);
        canvas.keyPressed(Phone.LEFT_SOFT);
        assertEquals("a soft key stands alone", 32768, GameCanvas.keyMask);
        // '*' replaces the whole mask with 1024, and its release leaves 0.
        canvas.keyPressed('*');
        assertEquals(1024, GameCanvas.keyMask);
        canvas.keyReleased('*');
        assertEquals(0, GameCanvas.keyMask);
        // keyPending is expected to be true after these presses.
        assertNotEquals(false, GameCanvas.keyPending);
    }
}
