import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideSprite extends MovingActor {

  public  SlideSprite            (GameCanvas canvas, byte index) { 
    super      (canvas, index);  
    
    offsets    = new byte[]   {0, 2, 3, 1, 3, 2};
    type       = 3;
    rangeX     = 2;
    rangeY     = 2;
  }
  
  /**
   * The column follows animOffset, and the row comes from offsets[stepPhase], so stepPhase
   * must stay within 0 to 5.
   */
  public  void        drawSprite         (Graphics g, Image spr, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
    g.drawImage(spr, x - (animOffset * w),
                     y - (h * offsets[stepPhase]), Graphics.TOP | Graphics.LEFT);
  }
  
  public  byte    offsets[];
}
