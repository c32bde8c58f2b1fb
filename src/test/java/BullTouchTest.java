/*
 * Makes five bull touches by putting the first bull beside the runner on every poll until a life
 * is lost. Before each touch it waits for the runner to be free again. After the fifth touch the
 * run should end in state 15 with the caught text and nothing saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: each bull touch costs one of five lives; with none left the runner is caught. */
public class BullTouchTest {

    @Test
    public void fiveBullTouchesEndTheRunWithTheCaughtText() {
        Phone.toTitle();
        Phone.newGame();
        assertEquals(5, GameCanvas.player.lives);
        for (int touch = 1; touch <= 5; touch++) {
            int livesLeft = 5 - touch;
            Phone.waitFor("the runner to be free again", () -> GameCanvas.player.state == 0);
            Phone.waitFor("a life lost", () -> {
                // Placed 8 pixels left and 15 below the runner, and set again on each poll until
                // the life count drops.
                GameCanvas.bulls[0].setPosition(GameCanvas.player.posX - 8, GameCanvas.player.posY + 15);
                return GameCanvas.player.lives <= livesLeft;
            });
        }
        Phone.waitFor("the end of the run", () -> GameCanvas.state == 15);
        assertEquals(0, GameCanvas.player.lives);
        assertEquals(true, GameCanvas.caughtByBulls);
        assertEquals(GameCanvas.statusTexts[5], TextPager.text);
        assertEquals("a lost run saves nothing", 0, GameCanvas.maxReached);
    }
}
