import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** Job 18: a resource that fails to load shows state 21; any key ends the game. */
public class MissingResourceTest {

    @Test
    public void missingLogoShowsStateTwentyOneAndAnyKeyEndsTheGame() throws Exception {
        File logo = new File(GameCanvas.class.getResource("/logoA.png").toURI());
        File hidden = new File(logo.getPath() + ".hidden");
        logo.renameTo(hidden);
        try {
            Phone.start();
            Phone.waitFor("the canvas to show", () -> !GameMIDlet.enPausa);
        } finally {
            hidden.renameTo(logo);
        }
        assertEquals(21, GameCanvas.state);
        // The loop repaints every step; a paint that threw would leave painting set.
        Phone.sleep(300);
        Phone.waitFor("a paint that completes", () -> !GameMIDlet.canvas.painting);

        Phone.press('7');
        GameCanvas.gameThread.join(5000);
        assertEquals(false, GameCanvas.gameThread.isAlive());
    }
}
