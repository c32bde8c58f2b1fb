/*
 * Times the logo sequence: the first logo must last about three seconds, and a key press must
 * bring the sound question within two seconds, after which logoA has been released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the host starts GameMIDlet; three logos, then the sound question. */
public class StartTest {

    @Test
    public void logosLastThreeSecondsEachUntilAKeyShortensThem() {
        Phone.start();
        Phone.waitFor("the first logo", () -> GameCanvas.state == 1 && !GameMIDlet.enPausa);
        long shown = System.currentTimeMillis();
        Phone.waitFor("the second logo", () -> GameCanvas.state == 2);
        long firstLogo = System.currentTimeMillis() - shown;
        // The window of 2900 to 4000 ms leaves room for polling and thread scheduling around three
        // seconds.
        assertTrue("first logo lasted " + firstLogo + " ms", firstLogo >= 2900 && firstLogo < 4000);

        Phone.press(Phone.FIRE);
        long pressed = System.currentTimeMillis();
        Phone.waitFor("the sound question", () -> GameCanvas.state == 4);
        long rest = System.currentTimeMillis() - pressed;
        assertTrue("two logos after a key lasted " + rest + " ms", rest < 2000);
        assertEquals(null, GameCanvas.logoA);
    }
}
