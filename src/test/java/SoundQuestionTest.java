/*
 * Walks from the logos to the sound question and checks that fire there is ignored. It then
 * answers with the left soft key and checks that loading finished with sound on, the images in
 * place and four music entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: left soft turns the sound on (right soft, off: see Phone.toTitle), then loading. */
public class SoundQuestionTest {

    @Test
    public void leftSoftKeyTurnsSoundOnAndLoadsTheTitleMenu() {
        Phone.start();
        Phone.waitFor("the logos", () -> GameCanvas.state == 1 && !GameMIDlet.enPausa);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound question", () -> GameCanvas.state == 4);
        Phone.press(Phone.FIRE);
        // The 300 ms pause gives the game thread time to react before the state is checked.
        Phone.sleep(300);
        assertEquals("only the soft keys answer", 4, GameCanvas.state);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
        assertEquals(1, GameCanvas.soundOn);
        assertEquals("eleven loading steps of 10", 110, GameCanvas.loadingBar.percent);
        assertTrue(GameCanvas.coverImg != null && GameCanvas.dialogImg != null && GameCanvas.menuBtn != null);
        assertEquals(4, GameCanvas.music.length);
    }
}
