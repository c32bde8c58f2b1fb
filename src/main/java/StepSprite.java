/*
 * Draws a type 2 moving actor one w by h cell at a time, taking the sheet row from facing and the
 * column from the frames table at animOffset, and gives it a 13 by 13 hit box offset by 8 and 4.
 * alertDistance is one static value that all instances share through its getter and setter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StepSprite extends MovingActor {
  
  public  byte[][] frames = { {0, 1, 2, 1},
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

  public  StepSprite             (GameCanvas canvas, byte index) { 
    super    (canvas, index);

    type = 2;
    hitOffsetX = 8;
    hitOffsetY = 4;
    hitWidth = 13;
    hitHeight = 13;
  }

  public  void    drawSprite   (Graphics g, Image spr, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    // For facing 3 and animOffset 2 the sheet moves left 2 * w and up 3 * h; facing must stay
    // within the 12 table rows.
    g.drawImage(spr, x - (frames[facing][animOffset] * w), 
                     y - (h * facing), Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * alertDistance is static, so every StepSprite shares it.
   */
  public  static byte getAlertDistance () { return alertDistance; }
  
  public  static void setAlertDistance (byte distance) { alertDistance = distance; }

  public  static byte alertDistance;
}
