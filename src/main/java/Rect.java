public final class Rect {
  
  public  Rect        (int left, int top, int rightEdge, int bottomEdge) { x = left; y = top; right = rightEdge; bottom = bottomEdge; }
  
  public  Rect        ()                                           { this(0, 0, 0, 0); }
  
  /**
   * An axis whose start exceeds its right or bottom edge collapses to 0.
   */
  public  Rect        intersect   (Rect rect) {
    Rect    ret;
    ret   = new Rect(Math.max(this.x, rect.x), Math.max(this.y, rect.y), Math.min(this.right, rect.right), Math.min(this.bottom, rect.bottom));
    if (ret.x > ret.right) { ret.right = 0; ret.x = 0; }
    if (ret.y > ret.bottom) { ret.bottom = 0; ret.y = 0; }
    return     ret;
  }
  
  /**
   * Only an exact zero edge counts as empty; a negative one does not.
   */
  public  boolean     isEmpty   () { return right == 0 || bottom == 0; }
  
  public  String      toString  () { return "[" + x + "," + y + "; " + right + "," + bottom + "]"; }
  
  public  int x, y, right, bottom;
}
