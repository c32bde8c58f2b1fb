/*
 * Starts level 0 from the title and samples the loading bar until the intro shows. It checks the
 * set of percents seen, the bar's reset and the intro text, then that up and down stay in the
 * intro while left soft starts play.
 */
import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.Test;

/** Job 6: the loading bar fills in four steps, the intro shows, a key other than up/down plays. */
public class LevelIntroTest {

    @Test
    public void loadsInFourStepsShowsTheIntroAndStartsPlay() {
        Phone.toTitle();
        Phone.press(Phone.RIGHT);
        TreeSet<Integer> bar = new TreeSet<>();
        // Fire is held so the loop below can sample the bar while the level loads. The TreeSet
        // keeps each distinct percent once, in order.
        GameMIDlet.canvas.keyPressed(Phone.FIRE);
        while (GameCanvas.state != 14) {
            bar.add((int) GameCanvas.levelLoadingBar.percent);
            Thread.yield();
        }
        GameMIDlet.canvas.keyReleased(Phone.FIRE);
        assertEquals("[0, 25, 50, 75, 100]", bar.toString());
        assertEquals("the bar is reset once loaded", 0, GameCanvas.levelLoadingBar.percent);
        assertEquals(GameCanvas.aboutTexts[0], TextPager.text);

        // Up and down are expected to leave the game in state 14.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        assertEquals(14, GameCanvas.state);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("play", () -> GameCanvas.state == 0);
        assertEquals("levelIdx is one above the loaded row in play", 1, GameCanvas.levelIdx);
    }
}
