/*
 * Opens the pause menu during a run and checks four things. The runner holds still, sound toggles,
 * and help returns to the pause menu. Continue shifts the run timer and restarts movement.
 * Reopening the menu, wrapping to its last entry and firing leads back to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: right soft in play opens the pause menu: continue, sound, help, main menu. */
public class PauseMenuTest {

    @Test
    public void pauseMenuHoldsTheRunAndEachEntryWorks() {
        Phone.toTitle();
        Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, GameCanvas.subState);
        assertEquals(1, Menu.menuId);
        // posY is compared across 300 ms; any change would mean the run went on while paused.
        int y = GameCanvas.player.posY;
        Phone.sleep(300);
        assertEquals("the run holds while paused", y, GameCanvas.player.posY);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.soundOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", () -> GameCanvas.state == 11);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the pause menu again", () -> GameCanvas.state == 0);
        assertEquals(2, GameCanvas.subState);

        // Help leaves the cursor on entry 2, and two ups reach continue at 0.
        Phone.press(Phone.UP, 2);
        // Saved so the next assertions can show that continue moves runStart later.
        long started = GameCanvas.runStart;
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.subState);
        assertTrue("the timer resumes", GameCanvas.runStart > started);
        assertTrue("past the paused span only", GameCanvas.runStart < System.currentTimeMillis());
        Phone.waitFor("the run to go on", () -> GameCanvas.player.posY < y);

        Phone.press(Phone.RIGHT_SOFT);
        // Up from entry 0 wraps to the last entry, the main menu.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
    }
}
