/*
 * Draws a type 1 moving actor in two clipped passes over one sprite sheet, using the facing,
 * animOffset and stepCycle fields it inherits. The lower pass shows a 21-pixel-tall strip whose
 * column comes from the frames table and whose sheet row depends on facing. The upper pass shows
 * an 18-pixel-tall cell picked by facing, and for facing 0 by stepCycle. Both passes leave the
 * clip set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class JumpSprite extends MovingActor {

  /**
   * There are twelve rows of {0, 1, 2, 1}, so the lower pass needs facing from 0 to 11 and
   * animOffset from 0 to 3.
   */
  public  byte[][] frames = {{0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1},
                             {0, 1, 2, 1}};

  public  JumpSprite             (GameCanvas  canvas, byte index) { 
    super    (canvas, index); 

    type = 1;
  }

  public  void    drawSprite   (Graphics g, Image spr, 
                                int x, int y, int w, int h) {
    // The lower strip starts 12 pixels below y. For facing 2 and animOffset 2 the sheet is moved
    // left 2 * w and drawn at y + 12 - 78, so sheet row 78 appears at y + 12.
    g.setClip(x, y + 12, w, 21);
    g.drawImage(spr, x - (frames[facing][animOffset] * w), 
                     y + 12 - (21 * facing + 36), Graphics.TOP | Graphics.LEFT);
    
    // The upper clip starts one pixel right of x, so the leftmost pixel column of each cell is
    // hidden.
    g.setClip(x + 1, y, w, 18);
    // For facing 0, stepCycle 3 picks column 2 of the second 18-pixel row, 4 picks column 1 of
    // that row, 1 picks column 1 of the first row, and any other value picks column 0 of the first
    // row.
    if (facing == 0)         g.drawImage(spr, stepCycle == 3 ? x - 2 * w :
                                              stepCycle == 4 ? x - w     : 
                                              stepCycle == 1 ? x - w     : x, 
                                              stepCycle == 3 ? y - 18     :
                                              stepCycle == 4 ? y - 18     : y,
                                              Graphics.TOP | Graphics.LEFT);
    if (facing == 1)         g.drawImage(spr, x - w,       y,              
                                              Graphics.TOP | Graphics.LEFT);
    
    if (facing == 2)         g.drawImage(spr, x - w,       y,              
                                              Graphics.TOP | Graphics.LEFT);
    if (facing == 3)         g.drawImage(spr, x - 2 * w,   y,              
                                              Graphics.TOP | Graphics.LEFT);
    // Facings 4 to 7 take cells from the second 18-pixel row; facing 8 and above draw no upper
    // cell.
    if (facing == 4)         g.drawImage(spr, x,           y - 18,          
                                              Graphics.TOP | Graphics.LEFT);
    if (facing == 5)         g.drawImage(spr, x - 2 * w,   y - 18,         
                                              Graphics.TOP | Graphics.LEFT);
    if (facing == 6)         g.drawImage(spr, x - w, y - 18,         
                                              Graphics.TOP | Graphics.LEFT);
    if (facing == 7)         g.drawImage(spr, x - w,       y - 18,         
                                              Graphics.TOP | Graphics.LEFT);
  }
}
