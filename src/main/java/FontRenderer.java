/*
 * Draws text from a bitmap font sheet by mapping each character to a glyph index and blitting that
 * cell. loadAssets picks one of two sheet images by type and must succeed before drawString, which
 * draws straight from sprFonts. The plain drawString walks the string, turns letters, digits,
 * punctuation and '/' escapes into glyph indices, and moves x after each glyph. The aligned
 * drawString measures the text with the static stringWidth, shifts x, then calls the plain one.
 * stringWidth follows the same per-character widths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {

  /**
   * Only records the sheet choice; sprFonts stays null until loadAssets runs.
   */
  public  FontRenderer           (int t)                   { type = t;             sprFonts = null; }

  /**
   * Returns 0 only when image creation throws; otherwise it returns 1, including for a type other
   * than 0 or 1. A sheet already loaded is kept even if type has changed since.
   */
  public  int       loadAssets   ()                        { 
    int   r = 0;
    
    try {
      if (sprFonts == null) {
        switch (type) {
        case 0:  sprFonts = Image.createImage("/alfabeto_0.png");                                           
                 break;
        case 1:  sprFonts = Image.createImage("/alfabeto_1.png");                                   
                 break;
        default: return 1;
        }
      }
      
      r = 1;
    } catch (Exception eLoading)  { }
    
    return r;  
  }
  
  public  void      drawString   (Graphics g, int x, int y, String text) {
    int length, i, frameX, frameY, c, drawY;
    boolean skipChar, raised, lowered;
    
    // An empty string draws nothing.
    length    = text.length();
    for (i = 0; i < length; i++) {
      c        = text.charAt(i);
      skipChar = raised = lowered = false;
      
      // Letters of either case map to glyphs 0 to 25 and digits to 28 to 37, since '0' is 48. A
      // character matching no branch keeps its own code as its glyph index.
      if (c == ' ')                                                            skipChar = true;
      else if (  c >= 'a' && c <= 'z')                                         c -= 'a';
      else if (  c >= 'A' && c <= 'Z')                                         c -= 'A';
      else if (  c >= '0' && c <= '9')                                         c -= 20;
      // '/' starts an escape for accents and extra symbols
      else if (  c == '/')   { switch (c = text.charAt(++i)) {
        // The escape reads the next character through ++i, so a '/' at the very end makes charAt
        // throw. A follower not listed here keeps its own code as the glyph index.
        case '0':  c = 27;            break;
        case '1':  c = 38;            break;
        case '2':  c = 40;            break;
        case '3':  c = 26;            break;
        case '4':  c = 50;            break;
        case '5':  c = 51;            break;
        case '6':  c = 52;            break;
        case '7':  c = 53;            break;
        case '8':  c = 56;            break;
        case '9':  c = 57;            break;
        case 'c':  c = 58;            break;
        case '/':  c = 59;            break;
        case '\'': c = 60;            break;
        case 'A':  c = 68;            break;
        case 'O':  c = 67;            break;
        case 'Y':  c = 66;            break;
        // Flagged marks are drawn 3 pixels higher, or for 'z' 2 pixels lower, and they do not move
        // x.
        case 'a':  c = 61; raised = true; break;
        case 'e':  c = 62; raised = true; break;
        case 'i':  c = 63; raised = true; break;
        case 'o':  c = 64; raised = true; break;
        case 'X':  c = 69;            break;
        case 'n':  c = 70; raised = true; break;
        case 'v':  c = 71; raised = true; break;
        case 'b':  c = 72; raised = true; break;
        case 'g':  c = 73; raised = true; break;
        case 'z':  c = 74; lowered = true; break;
        case 'l':  c = 75;            break;
        default: break;
        } } 
      else if (  c == '!')  c = 39;
      else if (  c == '?')  c = 41;
      else if (  c == '.')  c = 42;
      else if (  c == ',')  c = 43;
      else if (  c == '\'') c = 44;
      else if (  c == ':')  c = 45;
      else if (  c == '-')  c = 46;
      else if (  c == '+')  c = 47;
      else if (  c == '(' || 
                 c == '[' || 
                 c == '{')  c = 48;
      else if (  c == ')' || 
                 c == ']' || 
                 c == '}')  c = 49;
      else if (  c == '*')  c = 54;
      else if (  c == '#')  c = 55;
      
      // A blank moves x by 4 pixels and any other unmarked glyph by 6, the same widths stringWidth
      // counts.
      if (! skipChar) {
        // the sprite sheet holds 14 glyphs per row
        frameX = c % 14 * CHAR_SPRITE_WIDTH;
        // For '7', glyph 35, this gives frameX 35 and frameY 14, the cell in column 7 of row 2.
        frameY = c / 14 * CHAR_SPRITE_HEIGHT;
        
        drawY = y;
        if (raised)  drawY = y - 3;
        if (lowered)  drawY = y + 2;
      
        // The clip exposes one 5 by 7 cell, and the whole sheet is shifted so the chosen frame
        // lands at (x, drawY). The clip stays set to the last cell when the method returns.
        g.setClip(x, drawY, CHAR_SPRITE_WIDTH, CHAR_SPRITE_HEIGHT);
        g.drawImage(sprFonts, x - frameX, drawY - frameY, 0);
        
        // marks are drawn over the previous glyph and take no width
        if (! raised && ! lowered)  x += CHAR_SPRITE_GAP + CHAR_SPRITE_WIDTH;
      } else               x += SPACE_WIDTH + CHAR_SPRITE_GAP;
    }
  }

  public  void      drawString   (Graphics g, int x, int y, String text, byte align) {
    // Align 0 centres on x, 1 right-aligns and 2 leaves x, while any other value draws nothing.
    // "AB" measures 11, so centred at 50 it starts at 45.
    if (align == 0)              x -= stringWidth(text) >> 1;
    else if (align == 1)         x -= stringWidth(text);
    else if (align != 2)         return;
    drawString(g, x, y, text);
  }
  
  /**
   * Counts the drawn glyphs at 6 pixels each and blanks at 4, then drops the trailing 1-pixel gap.
   * "a b" gives 2 * 6 + 4 - 1 = 15, and an empty string gives -1.
   */
  public static int stringWidth  (String text) {
    int length, i, extra, blanks, c, nextC;
    
    length  = text.length();
    extra   = 0;
    blanks  = 0;

    for (i = 0; i < length; i++) {
      if      ((c = text.charAt(i)) == ' ')            blanks++;
      else if    (c == '/')   {
        // An escape pair is one glyph, so the '/' does not count; raised and lowered marks take no
        // width either, so their letter does not count.
        extra++;
        // As in drawString, a '/' as the last character makes charAt throw.
        if (((nextC = text.charAt(++i)) == 'a')  ||
            (nextC == 'e')               ||
            (nextC == 'i')               ||
            (nextC == 'o')               || 
            (nextC == 'n')               || 
            (nextC == 'v')               || 
            (nextC == 'b')               || 
            (nextC == 'g')               || 
            (nextC == 'z'))       extra++;               
      }
    }
    length -= extra;
    length -= blanks;
    length *= CHAR_SPRITE_WIDTH + CHAR_SPRITE_GAP;
    length += blanks  * (SPACE_WIDTH + CHAR_SPRITE_GAP);
    
    length -= 1;
    
    return length;
  }
  
  public static int charWidth    () {
    return CHAR_SPRITE_WIDTH;
  }
  
  public static int spaceWidth   () {
    return SPACE_WIDTH;
  }
  
  /**
   * Picks the sheet in loadAssets; changing it has no effect once sprFonts is set.
   */
  public  int             type;
  
  /**
   * SPACE_WIDTH works out to 3 pixels.
   */
  private static final byte CHAR_SPRITE_WIDTH  = 5,
                            CHAR_SPRITE_HEIGHT = 7,
                            CHAR_SPRITE_GAP    = 1,
                            SPACE_WIDTH        = CHAR_SPRITE_WIDTH - 2;
  
  /**
   * Stays null until loadAssets succeeds.
   */
  public  Image           sprFonts;
}
