/**
 * Stores a sender id and an X and Y move; the type argument is not kept.
 */
public final class Cell {
  public  Cell        (byte type, byte senderId, int senderMoveX, int senderMoveY) {
    id     = senderId;
    moveX  = senderMoveX;
    moveY  = senderMoveY;
  }
  
  public byte   id;
  public int    moveX, moveY;
}
