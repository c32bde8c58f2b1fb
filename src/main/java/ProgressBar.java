/*
 * Draws a horizontal bar whose filled part is percent of its width, with an optional empty part
 * and border; advance adds to percent and reset sets it back to 0.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
  public  ProgressBar        (short rx, short ry, short rw, short rh,
                 int borderColor,   int colorFilled, int colorEmpty) {
    x     = rx;
    y     = ry;
    width = rw;
    height= rh;
  
    percent     = 0;
  
    this.colorBorder = borderColor;
    this.colorFilled = colorFilled;
    this.colorEmpty  = colorEmpty;
  }
  
  public  void  draw (Graphics g, boolean setClip,
                      boolean fill,      boolean drawBorder) {
    if (setClip)  g.setClip        (x, y, width + 1, height + 1);
  
    g.setColor      (colorFilled);
    // The fill starts inside the 1-pixel border. Width 100 at percent 40 fills 39 pixels and the
    // empty part covers the next 60, which together make the 99 inner pixels.
    g.fillRect      (x + 1,   y + 1,
                     percent * width / 100 - 1,
                     height - 1);
    if (fill) {
      g.setColor  (colorEmpty);
      g.fillRect  (x + 1 + (percent * width / 100 - 1), y + 1,
                   width - (percent * width / 100 - 1) - 1, height - 1);
    }
  
    if (drawBorder) {
      g.setColor  (colorBorder);
      g.drawRect  (x,   y,
                   width, height);
    }
  }
  
  public  void  reset () {
    percent = 0;
  }
  
  
  /**
   * percent is a byte and is not clamped, so sums can pass 100 or wrap past 127.
   */
  public  void  advance (byte perc) {
    percent += perc;
  }
  
  
  public  short x, y, width, height;
  public  byte  percent;
  
  public  int   colorBorder, colorFilled, colorEmpty;
}
