public final class Cell {
  /**
   * The first argument is ignored.
   */
  public  Cell        (byte nill, byte r, int x, int y) {
    kind   = r;
    column = x;
    row    = y;
  }
  
  public byte   kind;
  public int    column, row;
}
