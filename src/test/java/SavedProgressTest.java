/*
 * Plays one street with the file-backed store under a temporary home folder, changes settings
 * through the title menu and ends the game thread. It then resets the static fields a fresh
 * process would hold, returns to the title and checks that the slot time, maxReached and language
 * come back from the record.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 17: maxReached and the language survive a restart; the calendar opens on the next day. */
public class SavedProgressTest {

    @Test
    public void progressAndLanguageSurviveARestart() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // Pointing user.home at the new empty folder keeps the record written here apart from any
        // earlier run.
        System.setProperty("user.home", home.getPath());
        Phone.toTitle("--rms", "file");
        Phone.newGame();
        // 3723000 ms is 01:02:03, the same value parseTime gives for that text, so the reloaded
        // time can be compared exactly.
        GameCanvas.slotTimes[3] = 3723000;
        Phone.finishStreet();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
        Phone.press(Phone.LEFT, 3);
        Phone.press(Phone.FIRE);
        // Waiting on the game thread lets it finish before the fields are reset; if it is still
        // running after five seconds, the test goes on anyway.
        GameCanvas.gameThread.join(5000);

        // A new start begins with the values a fresh process holds.
        GameCanvas.maxReached = 0;
        GameCanvas.language = 0;
        // With slotTimes null, the check on slot 3 can only pass if toTitle reads the times back.
        GameCanvas.slotTimes = null;
        Phone.toTitle("--rms", "file");
        assertEquals(3723000, GameCanvas.slotTimes[3]);
        GameMIDlet.canvas.loadData();
        assertEquals("the whole record reads", 6, GameCanvas.state);
        assertEquals(1, GameCanvas.maxReached);
        assertEquals(1, GameCanvas.language);
        assertEquals(GameCanvas.labels[1], "Turn the sound on?");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the calendar", () -> GameCanvas.state == 8);
        // Cursor 2 is one past maxReached 1, the next day.
        assertEquals(2, GameCanvas.cursorPos);
    }
}
