public final class Rect {
  
  public  Rect        (int set_x, int set_y, int set_w, int set_h) { x = set_x; y = set_y; w = set_w; h = set_h; }
  
  public  Rect        ()                                           { this(0, 0, 0, 0); }
  
  /**
   * w and h are compared like right and bottom edges here, and an axis whose start exceeds that
   * edge collapses to 0.
   */
  public  Rect        intersect   (Rect rect) {
    Rect    ret;
    ret   = new Rect(Math.max(this.x, rect.x), Math.max(this.y, rect.y), Math.min(this.w, rect.w), Math.min(this.h, rect.h));
    if (ret.x > ret.w) { ret.w = 0; ret.x = 0; }
    if (ret.y > ret.h) { ret.h = 0; ret.y = 0; }
    return     ret;
  }
  
  /**
   * Only exact zero counts as empty; negative sizes do not.
   */
  public  boolean     isEmpty   () { return w == 0 || h == 0; }
  
  public  String      toString  () { return "[" + x + "," + y + "; " + w + "," + h + "]"; }
  
  public  int x, y, w, h;
}
