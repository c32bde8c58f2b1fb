/*
 * Checks small helpers on their own: TextPager wrapping, centring and scroll limits, FontRenderer
 * widths, Menu wrap-around, Rect intersection, GameCanvas key bits and parseTime.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Text layout and measuring, the menu's wrap-around, hit boxes, key bits and saved times. */
public class TextRulesTest {

    @Test
    public void wrapsAtBlanksAndPunctuationAndCentresShortText() {
        TextPager.wrapLines("one two three four.", (short) 0, (short) 40, (short) 10, (short) 40, (short) 100);
        assertArrayEquals(new String[] {"one two", "three", "four."}, TextPager.lines);
        assertFalse(TextPager.scrolls);
        // Three lines of height 10 make 30; centred in a box 100 high that starts at 40, the text
        // starts at 40 + 35 = 75.
        assertEquals("short text is centred in the box", 40 + (100 - 30) / 2, TextPager.y);
        assertEquals(30, TextPager.height);

        TextPager.wrapLines("abcdefghij klm.", (short) 0, (short) 0, (short) 10, (short) 30, (short) 100);
        assertArrayEquals("a word wider than the line keeps a line of its own",
                new String[] {"abcdefghij", "klm."}, TextPager.lines);
        // At width 46 both words fit on one line because the escapes add no width.
        TextPager.wrapLines("d/iia d/iia.", (short) 0, (short) 0, (short) 10, (short) 46, (short) 100);
        assertArrayEquals("escapes take no width", new String[] {"d/iia d/iia."}, TextPager.lines);
    }

    @Test
    public void scrollsOnlyWithinTheLines() {
        // Six lines of height 10 in a box 30 high show three at a time, so lineOffset runs from 0
        // to 6 - 3 = 3.
        TextPager.wrapLines("one two three four five six.", (short) 0, (short) 0, (short) 10, (short) 30,
                (short) 30);
        assertEquals(6, TextPager.lines.length);
        assertTrue(TextPager.scrolls);
        TextPager.scrollUp();
        assertEquals(0, TextPager.lineOffset);
        TextPager.scrollDown();
        TextPager.scrollDown();
        TextPager.scrollDown();
        TextPager.scrollDown();
        assertEquals("the last page stays full", 3, TextPager.lineOffset);
        TextPager.scrollUp();
        assertEquals(2, TextPager.lineOffset);
    }

    @Test
    public void stringWidthCountsGlyphsBlanksAndEscapes() {
        // The expected widths fit each glyph adding 6, a blank adding 4 and one taken off the
        // total: ab is 6 + 6 - 1 = 11, a b is 6 + 4 + 6 - 1 = 15, and the empty string is -1.
        assertEquals(11, FontRenderer.stringWidth("ab"));
        assertEquals(15, FontRenderer.stringWidth("a b"));
        assertEquals("an accent mark takes no width", 11, FontRenderer.stringWidth("d/ii"));
        assertEquals(11, FontRenderer.stringWidth("n/nu"));
        assertEquals("an escaped sign is one glyph", 5, FontRenderer.stringWidth("/8"));
        assertEquals(-1, FontRenderer.stringWidth(""));
    }

    @Test
    public void menuSelectionWrapsAroundFromTheFirstRow() {
        Menu menu = new Menu(null, null, new String[][] {{"a", "b", "c"}});
        Menu.initializeValues(0, 0, 0, 4, 0, (byte) 0, 0, (byte) 0);
        assertEquals(15, Menu.spaceBetweenItems);
        // In the single row a, b, c, moveSelection(1, 0) from entry 0 wraps to the last entry 2,
        // and moveSelection(0, 0) from 2 wraps back to 0; from entry 1, moveSelection(1, 1) moves
        // to 2.
        menu.moveSelection(1, 0);
        assertEquals(2, Menu.selected);
        menu.moveSelection(0, 0);
        assertEquals(0, Menu.selected);
        Menu.selected = 1;
        menu.moveSelection(1, 1);
        assertEquals(2, Menu.selected);
    }

    @Test
    public void hitBoxesIntersectUpToTheirEdges() {
        Rect a = new Rect(0, 0, 10, 10);
        Rect overlap = a.intersect(new Rect(5, 5, 20, 20));
        assertEquals("[5,5; 10,10]", overlap.toString());
        assertFalse(overlap.isEmpty());
        // Edges count as inside: boxes meeting at 10 still overlap, while a one-unit gap at 11 on
        // either axis gives an empty result.
        assertFalse("touching edges overlap", a.intersect(new Rect(10, 10, 20, 20)).isEmpty());
        assertTrue(a.intersect(new Rect(11, 0, 20, 10)).isEmpty());
        assertTrue(a.intersect(new Rect(0, 11, 10, 20)).isEmpty());
    }

    @Test
    public void keyBitsAndTheirMirrors() {
        assertEquals(2, GameCanvas.keyBits('1', true));
        assertEquals(256, GameCanvas.keyBits('1', false));
        // -1 gives the bits of key 2 with true, and -4 gives those of key 6 with false.
        assertEquals(GameCanvas.keyBits('2', true), GameCanvas.keyBits(-1, true));
        assertEquals(GameCanvas.keyBits('6', false), GameCanvas.keyBits(-4, false));
        assertEquals(512, GameCanvas.keyBits(-5, true));
        assertEquals(0, GameCanvas.keyBits('5', false));
        assertEquals(32768, GameCanvas.keyBits(-6, true));
        assertEquals(16384, GameCanvas.keyBits(-7, true));
        assertEquals(0, GameCanvas.keyBits('0', true));
    }

    @Test
    public void savedTimesParseAsHoursMinutesSeconds() {
        // One hour, two minutes and three seconds is 3600000 + 120000 + 3000 = 3723000 ms; a field
        // that is not a number makes the result 0.
        assertEquals(3723000, GameCanvas.parseTime("01:02:03"));
        assertEquals(0, GameCanvas.parseTime("xx:02:03"));
    }
}
