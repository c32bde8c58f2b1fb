import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 18: without a record store state 20 shows errorTexts[0..2] and no loop is started. */
public class NoRecordStoreTest {

    @Test
    public void noRecordStoreShowsTheHintsAndStartsNoLoop() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        new File(home, ".microemulator").createNewFile();
        System.setProperty("user.home", home.getPath());
        Phone.start("--rms", "file");
        Phone.waitFor("the canvas to show", () -> !GameMIDlet.enPausa);
        assertNull(GameCanvas.store);
        assertEquals(20, GameCanvas.state);
        assertNull(GameCanvas.gameThread);

        // A paint that threw would leave painting set.
        Phone.sleep(300);
        Phone.waitFor("a paint that completes", () -> !GameMIDlet.canvas.painting);
        assertNotNull(GameCanvas.errorTexts[2]);
    }
}
