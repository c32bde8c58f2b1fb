/*
 * Actor of type 0 that adds a life counter, its own speed-up threshold and two drawing routines
 * over one sprite sheet. drawSprite paints a lower 21-pixel band chosen by facing and walk frame,
 * then an 18-pixel upper band chosen by facing, and for facing 0 also by stepCycle. drawTrail
 * paints a moving overlay, stepped by animFrame, in a box placed around the body according to
 * facing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker extends MovingActor {

    public byte lives = 5;
    /**
     * Rows are indexed by facing and columns by animOffset, giving sheet columns 0, 1, 2, 1 so the
     * walk swings back and forth.
     */
    public byte[][] frameTable = {{0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}, {0, 1, 2, 1}};

    public Walker(GameCanvas gameCanvas, byte index) {
        super(gameCanvas, index);
        type = 0;
    }

    public final void setThreshold(byte value) {
        // Example: 2 gives 200, so a straight velocity of 100 gains one unit of move every two
        // ticks.
        threshold = value * 100;
    }

    /**
     * Takes one life per call and reports true from the fifth call on, until resetLives.
     */
    public final boolean loseLife() {
        lives--;
        return lives <= 0;
    }

    public final void resetLives() {
        lives = 5;
    }

    @Override
    public final void drawSprite(Graphics graphics, Image image, int x, int y, int width, int height) {
        graphics.setClip(x, y + 12, width, 21);
        // Lower band: the sheet is shifted left by frame column times width and up by 21 times
        // facing plus 36. Facing 2 therefore shows sheet rows 78 to 98 at y + 12.
        graphics.drawImage(image, x - (frameTable[facing][animOffset] * width), y + 12 - (21 * facing + 36), Graphics.TOP | Graphics.LEFT);
        // Upper band: cells are width by 18, in row 0 (drawn at y) or row 1 (drawn at y - 18),
        // columns 0 to 2.
        graphics.setClip(x + 1, y, width, 18);
        if (facing == 0) {
            // Facing 0 alone varies with stepCycle: 3 picks row 1, column 2; 4 picks row 1, column
            // 1; 1 picks row 0, column 1; any other value picks row 0, column 0.
            if (stepCycle == 3) {
                graphics.drawImage(image, x - (2 * width), y - 18, Graphics.TOP | Graphics.LEFT);
            } else if (stepCycle == 4) {
                graphics.drawImage(image, x - width, y - 18, Graphics.TOP | Graphics.LEFT);
            } else if (stepCycle == 1) {
                graphics.drawImage(image, x - width, y, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (facing == 1) {
            graphics.drawImage(image, x - width, y, Graphics.TOP | Graphics.LEFT);
        }
        if (facing == 2) {
            graphics.drawImage(image, x - width, y, Graphics.TOP | Graphics.LEFT);
        }
        if (facing == 3) {
            graphics.drawImage(image, x - (2 * width), y, Graphics.TOP | Graphics.LEFT);
        }
        if (facing == 4) {
            graphics.drawImage(image, x, y - 18, Graphics.TOP | Graphics.LEFT);
        }
        if (facing == 5) {
            graphics.drawImage(image, x - (2 * width), y - 18, Graphics.TOP | Graphics.LEFT);
        }
        if (facing == 6) {
            graphics.drawImage(image, x - width, y - 18, Graphics.TOP | Graphics.LEFT);
        }
        if (facing == 7) {
            graphics.drawImage(image, x - width, y - 18, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawTrail(Graphics graphics,
            Image image, int x, int y, int width, int height) {
        // Drawn only while the actor moves. The box sits on the side away from the facing: facing
        // 0 moves up the screen, so its box is at y + 32, below the body.
        if (moveX != 0 || moveY != 0) {
            if (facing == 0) {
                graphics.setClip(x + 3, y + 32, width, height);
                graphics.drawImage(image, (x + 3) - (width * animFrame), y + 32, Graphics.TOP | Graphics.LEFT);
            } else if (facing == 1) {
                graphics.setClip(x - 10, y + 23, width, height);
                graphics.drawImage(image, (x - 10) - (width * animFrame), y + 23, Graphics.TOP | Graphics.LEFT);
            } else if (facing == 2) {
                graphics.setClip(x - 21, y + 16, width, height);
                graphics.drawImage(image, (x - 21) - (width * animFrame), y + 16, Graphics.TOP | Graphics.LEFT);
            } else if (facing == 3) {
                graphics.setClip(x - 21, y + 10, width, height);
                graphics.drawImage(image, (x - 21) - (width * animFrame), y + 10, Graphics.TOP | Graphics.LEFT);
            } else if (facing == 4) {
                graphics.setClip(x + 3, y + 5, width, height);
                graphics.drawImage(image, (x + 3) - (width * animFrame), y + 5, Graphics.TOP | Graphics.LEFT);
            } else if (facing == 5) {
                graphics.setClip(x + 25, y + 10, width, height);
                graphics.drawImage(image, (x + 25) - (width * animFrame), y + 10, Graphics.TOP | Graphics.LEFT);
            } else if (facing == 6) {
                graphics.setClip(x + 25, y + 16, width, height);
                graphics.drawImage(image, (x + 25) - (width * animFrame), y + 16, Graphics.TOP | Graphics.LEFT);
            } else if (facing == 7) {
                graphics.setClip(x + 16, y + 23, width, height);
                graphics.drawImage(image, (x + 16) - (width * animFrame), y + 23, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
