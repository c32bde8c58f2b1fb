/*
 * Opens Options from the title and toggles sound. It then cycles the language with fire three
 * times, back to the start. After each change it checks the saved record byte and that the
 * reloaded text arrays match fields of the matching /txtN resource. Leaving Options should put the
 * title cursor back on entry 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

/** Job 12: Options toggle the sound and cycle the three languages, reloading and saving. */
public class OptionsTest {

    /**
     * The \A delimiter makes the whole ISO-8859-1 resource one token, which is split on '&' so
     * index n is field n.
     */
    private static String[] fields(int language) {
        InputStream in = OptionsTest.class.getResourceAsStream("/txt" + language);
        return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().split("&");
    }

    @Test
    public void soundTogglesAndLanguageCyclesThroughAllThree() throws Exception {
        Phone.toTitle();
        assertEquals("es-ES starts in Castellano", 0, GameCanvas.language);
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("options", () -> GameCanvas.state == 7);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.soundOn);

        Phone.press(Phone.RIGHT);
        // Starting from language 0, each fire steps to the next: 1, 2, then back to 0.
        for (int language : new int[] {1, 2, 0}) {
            Phone.press(Phone.FIRE);
            assertEquals(language, GameCanvas.language);
            // Byte 29 of the saved record holds the language.
            assertEquals("the choice is saved", language, Phone.record()[29]);
            String[] fields = fields(language);
            // 77 fields, 0 to 76; the assertions sample fields across the whole range.
            assertEquals(77, fields.length);
            assertEquals(fields[1], GameCanvas.labels[1]);
            assertEquals(fields[5], GameCanvas.optionTexts[0][0]);
            assertEquals(fields[18], GameCanvas.optionTexts[2][2]);
            assertEquals(fields[19], GameCanvas.hudTexts[0]);
            assertEquals(fields[35], GameCanvas.keysTexts[0]);
            assertEquals(fields[43], GameCanvas.errorTexts[0]);
            assertEquals(fields[47], GameCanvas.aboutTexts[0]);
            assertEquals(fields[63], GameCanvas.statusTexts[0]);
            assertEquals(fields[70], GameCanvas.plazaEndText);
            assertEquals(fields[71], GameCanvas.infoText);
            assertEquals(fields[72], GameCanvas.finalText);
            assertEquals(fields[73], GameCanvas.gmgTitle);
            assertEquals(fields[76], GameCanvas.gmgTexts[2]);
            // assertSame checks identity: the menu draws from the reloaded optionTexts array
            // itself.
            assertSame(GameCanvas.optionTexts, GameCanvas.menu.strings);
        }

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
        assertEquals("back on the entry that opened the options", 2, Menu.selected);
    }
}
