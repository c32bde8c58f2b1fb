/*
 * Wraps text into lines for a box and draws a window of them, with markers when more lines lie
 * above or below. wrapLines measures the text, builds a buffer in which each line ends with '&',
 * splits that buffer into lines, and then sizes the window; it must run before drawLines,
 * scrollDown or scrollUp. All state except the font is static, so every pager shares one text,
 * window and scroll position.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPager {
  /**
   * Resets the shared static state, so creating a pager clears text that another pager had
   * wrapped.
   */
  public  TextPager          (FontRenderer font) {
    this.font = font;
    
    text          = "";
    lines         = null;
    lineOffset    = 0;
    height        = 0;
    x             = 0;
    y             = 0;
    width         = 0;
    centerH       = false;
  }
  
  public  static void  wrapLines (String txt, short dX, short dY, short rLineHeight, short rW, short rH) {
    int         length, i, beginLine, beginWord, endLine;
    int         extraBlanks, nLines, charWidth, spaceWidth;
    int         lineWidth; // Width of one line
    int         total, pos, lineStart, line;
    char        nextC;
    
    boolean     finished, blank, lineBroken, parsingFinished;
    
    StringBuffer words, finishedText;
  
    lineOffset    = 0;
    text          = txt;
    height        = rH;
    x             = dX;
    y             = dY;
    lineHeight    = rLineHeight;
    width         = rW;
    centerH       = false;
  
    finished      = false;
    words         = new StringBuffer(text);
    finishedText  = new StringBuffer("");
    nLines        = extraBlanks = 0;
    i             = beginWord = endLine = beginLine = lineWidth = 0;
    length        = text.length();
    charWidth     = FontRenderer.charWidth();
    spaceWidth    = FontRenderer.spaceWidth();
  
    while (!finished) {
      while (i < length) {
        lineBroken = blank = false;
        // Each character costs charWidth plus the 1 pixel added after the switch, 6 in all. A
        // blank that fits costs spaceWidth plus 1 instead, and a '/' costs nothing.
        lineWidth += charWidth;
   
        switch (words.charAt(i)) {
        case ' ':  blank      = true;
                   lineWidth -= charWidth;
                   // a blank may end a line, like the punctuation below
        case '!':
        case '.':
        // Breaks are tested only at blanks and at '!', '.' and '?'. On overflow the line ends at
        // endLine, the last break that fitted, and scanning restarts at beginWord. With width 20,
        // "ab cd ef" reaches 28 at the second blank, so "ab&" is written, the first blank is
        // dropped and scanning resumes at 'c'.
        case '?':  if (lineWidth >  width) {
                     // a word wider than the line is broken right here
                     if (beginLine == beginWord) { beginWord = i + 1; endLine = blank ? i : i + 1; }
                     // A line that ends on a blank leaves that blank out of finishedText, so
                     // extraBlanks counts it for the second pass.
                     if (beginWord != endLine)  extraBlanks += 1;
                     
                     finishedText.append
                      (text.substring
                       (beginLine, endLine)).append("&");
                     
                     nLines++;
                     // i++ below brings i back to beginWord, the first character of the next line
                     i          = beginWord - 1;
                     lineBroken = true;
                     beginLine  = beginWord;
                   }
                   else          { beginWord = i + 1;
                                   if (blank) { lineWidth += spaceWidth; endLine = i; }
                                   else         endLine = i + 1;
                   } break;
        case '/':  // an escape and its accent mark take no width of their own
                   lineWidth    -= charWidth;
                   lineWidth    -= 1;
                   // Only an accent on a, e, i or o is skipped here, and any other follower is
                   // measured as an ordinary character. A '/' as the last character makes charAt
                   // throw.
                   nextC = words.charAt(i + 1);
                   if (nextC == 'a' || nextC == 'e' || nextC == 'i' || nextC == 'o')  i++;
                   break;
        default:   break;
        }
        
        lineWidth++;
        i++;
        if (lineBroken) { lineWidth = 0; break; }
      }
      
      // Text after the last tested break is appended as it is, even when wider than the line.
      if (i >= length) {
        finished    = true;
        finishedText.append
          (text.substring(beginLine, i)).append("&");
      }
    }
    
    parsingFinished   = false;
    lines             = new String[nLines + 1];
    // total is the buffer length: every character, plus one '&' per line, less the dropped blanks.
    total             = length + (nLines + 1);
    total            -= extraBlanks;
    pos               = lineStart = line = 0;
    
    // The for loop runs pos up to total in one go, so the outer loop ends after one pass.
    while (!parsingFinished) {
      for (; pos < total; pos++) {
        if   (finishedText.charAt(pos) == '&') {
          lines[line] = finishedText.toString()
                        .substring(lineStart, pos);      
          lineStart   = pos + 1;
          line++;
        }
      }
      if (pos >= total)
        parsingFinished = true;
    }
    
    // A zero lineHeight makes this division throw.
    linesPerCanvas = (byte) (height / lineHeight);
    scrolls        = linesPerCanvas < lines.length;
    if (!scrolls) {
      // When every line fits, the block is centred vertically and height shrinks to fit it; height
      // 60, line height 10 and 3 lines move y down 15 and set height to 30.
      y      += (height - (lineHeight * lines.length)) / 2;
      height  = (short) (lineHeight * lines.length); 
    }
  }
  
  public  byte  drawLines (Graphics g, byte alignType) {
    int   line, row, yOffset;
    
    line = lineOffset;
    for (row = 0; row < linesPerCanvas && line < lines.length; line++, row++) {
      yOffset         = y + row * lineHeight;
      
      switch (alignType) {
      case 0: 
           // Alignment 0 centres on the middle of the box, 1 right-aligns at its right edge and 2
           // left-aligns at x. Alignments 1 and 2, and 0 with centerH set, move the text up by
           // half the box height; any other alignment draws no lines.
           if (centerH)   font.drawString(g, x + (width >> 1), yOffset - (height >> 1), lines[line], alignType);
           else           font.drawString(g, x + (width >> 1),       yOffset,             lines[line], alignType);
           break;
      case 1:  
           font.drawString(g, x + width,        yOffset - (height >> 1), lines[line], alignType);             
           break;
      case 2:  
           font.drawString(g, x,                yOffset - (height >> 1), lines[line], alignType);             
           break;
      default:
           break;
      }
    }
    
    // After the loop, line is the first undrawn line, so line + 1 <= lines.length means more lines
    // follow. With 5 lines, 3 per window and offset 0 the lower marker shows, and at offset 2 it
    // does not.
    line++;
    if (centerH) {
      // The escapes /5 and /4 mark text below and above, drawn left-aligned from the middle of the
      // box.
      if (line <= lines.length)
        font.drawString(g, x + (width >> 1), y + (linesPerCanvas * lineHeight) - (height >> 1), "/5", (byte) 2);
      if (lineOffset > 0)
        font.drawString(g, x + (width >> 1), y - lineHeight - (height >> 1), "/4", (byte) 2);
    } else {
      if (line <= lines.length)
        font.drawString(g, x + (width >> 1), y + (linesPerCanvas * lineHeight), "/5", (byte) 2);
      if (lineOffset > 0)
        font.drawString(g, x + (width >> 1), y - lineHeight, "/4", (byte) 2);
    }
    
    // Always returns 0.
    return 0;
  }
  
  public  static void  scrollDown () {
    // Undoes a step that would run past the last line, so 5 lines with 3 per window allow offsets
    // 0 to 2.
    if (scrolls) {
      lineOffset++;
      if ((lineOffset + linesPerCanvas) > lines.length)
        lineOffset--;
    }
  }
  
  public  static void  scrollUp   () {
    // Does nothing unless the text scrolls, and the offset never goes below 0.
    if (scrolls) {
      lineOffset--;
      if (lineOffset < 0)
        lineOffset = 0;
    }
  }
  
  public  FontRenderer font;
  
  public  static String         text, lines[];
  
  public  static boolean        scrolls, centerH;
  
  public  static short          lineHeight,
                                width, height, x, y;
  
  public  static byte           linesPerCanvas,
                                lineOffset;
}
