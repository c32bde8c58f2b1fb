/*
 * Draws a vertical list of strings from one row of a table, with the selected entry in a highlight
 * font over a bar and the others in a normal font. Position, spacing, layout, the active row, the
 * selection and option flags are static and are set together by initializeValues, which must run
 * before display or moveSelection. The fonts are static too, so each new Menu replaces them for
 * all menus.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu {
  public  Menu                 (FontRenderer highlight, FontRenderer normal, String s[][]) { 
    fontHighlighted = highlight; 
    fontNormal      = normal; 
    strings         = s; 
  }
  
  /**
   * Direction 1 moves up and 0 moves down, wrapping between first and the last entry; with four
   * entries and first 1, moving up from 1 gives 3. Other directions do nothing.
   */
  public  void                 moveSelection (int direction, int first) {
    if (direction == 1) {
      if   (selected > first)                                selected--;
      else  selected = strings[menuId].length - 1;
    } else if (direction == 0) {
      if (selected  < strings[menuId].length - 1)            selected++;
      else         selected = first;
    }
  }
  
  public  void                 display  (Graphics g) {
    int       i;
    
    // Layout 0 draws only the selected entry, at the menu origin.
    if (layout == 0) {
      drawString(g, offsetX, offsetY, selected, FONT_HIGHLIGHTED);
      return;
    }
    for (i = 0; i < strings[menuId].length; i++)
      if (i == selected) { GameCanvas.fillBarAt(offsetY + i * spaceBetweenItems, 0);    drawString(g, offsetX, offsetY + i * spaceBetweenItems, i, FONT_HIGHLIGHTED); }
      else                                                     drawString(g, offsetX, offsetY + i * spaceBetweenItems, i, FONT_NORMAL);
  }

  public  static void          initializeValues (int oX, int oY, int w, int space, int id, byte f, int select, byte layout) {
    offsetX              = oX;
    offsetY              = oY;
    Menu.layout          = layout;
    // Layout 1 uses space as given; any other layout uses 7 + 2 * space, so space 3 gives 13.
    spaceBetweenItems    = Menu.layout == 1 ? space        
                             : 7 + (space << 1);
    menuId               = id;
    selected             = select;
    flags                = f;
  }  
  
  public  static void          setFlags         (byte f)                  { flags = f; }
  
  private void                 drawString       (Graphics g, int x, int y, int i, int font) {
    String s = strings[menuId][i];
    
    // In menu 2 the suffix is chosen by selected: at 0, flag bit 0 adds ON or OFF; at 1, the name
    // from languages is added, which needs GameCanvas.language to be 0 to 2.
    if (menuId == 2) {
      if      (selected   == 0)
        s = (flags & 1) > 0 ? s           + ": ON" : s           + ": OFF";
      else if (selected == 1)            { s = s + ": " + languages[GameCanvas.language]; }
    }
    
    if (menuId == 1 && i == 1)
      s = (flags   & 1) > 0  ? s + ": ON" : s + ": OFF";
  
    // Align 0 centres each entry on x, so offsetX is the centre of the list.
    if (font   == FONT_HIGHLIGHTED)        fontHighlighted.drawString(g, x, y, s, (byte) 0);
    if (font   == FONT_NORMAL)             fontNormal.drawString(g, x, y, s,      (byte) 0);
  }
  
  public  static   FontRenderer              fontHighlighted,
                                             fontNormal;
  
  public           String                    strings[][];
  
  public  static   int                       offsetX, 
                                             offsetY, 
                                             spaceBetweenItems,
                                             selected,
                                             menuId;
  
  public  static   byte                      layout, flags;
  
  private static final int                       
                               FONT_HIGHLIGHTED        = 0,
                               FONT_NORMAL             = 1;
  
  public  static final String  languages[] = {"Castellano", "English", "Euskara"};  
}
