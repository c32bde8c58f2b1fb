/*
 * Base class for actors that move over a tile map in eight directions. Each tick, update (driven
 * by the direction logic) or updateInput (driven by key bits) runs a small state machine. In state
 * 0 the actor turns one step toward a direction, takes its velocity from the offset table, grows a
 * per-axis integer move, clips that move against walkable tiles, then applies it and steps the
 * animation. Moves from other actors are queued by addInput and averaged in state 2. Subclasses
 * supply drawSprite, and threshold and the static brakeThreshold set how fast the move grows and
 * decays.
 */
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MovingActor {

    public GameCanvas canvas;
    public byte id;
    public byte type;
    public int posX;
    public int posY;
    /**
     * Index 0 to 7 into directionOffsets; turnLeft and turnRight keep it in that range by
     * wrapping.
     */
    public int facing = 0;
    /**
     * Copied from directionOffsets: plus or minus 100 on a straight axis and 50 on each axis of a
     * diagonal.
     */
    public byte velX;
    public byte velY;
    /**
     * Pixels added to the position each tick by resolveCollision; accumulateMove only caps it at
     * plus or minus rangeX while speeding up.
     */
    public int moveX;
    public int moveY;
    /**
     * Velocity summed over ticks; it is reset to 0 each time it crosses a threshold and one unit
     * of move is gained or lost.
     */
    public int accX = 0;
    public int accY = 0;
    public int rangeX;
    public int rangeY;
    public byte stepPhase;
    public byte stepCycle;
    /**
     * Shared by every actor and stored in hundreds, like threshold.
     */
    public static int brakeThreshold;
    public int threshold;
    public byte state;
    public byte animOffset;
    public byte animFrame;
    public byte stateTicks = 0;
    /**
     * Index 0 is (0, -100), which is up the screen, and index 2 is (100, 0), so a higher index
     * turns clockwise in 45-degree steps.
     */
    public byte[][] directionOffsets = {{0, -100}, {50, -50}, {100, 0}, {50, 50}, {0, 100}, {-50, 50}, {-100, 0}, {-50, -50}};
    /**
     * At most two Cells, filled by addInput and emptied by applyInputs.
     */
    public Vector inputs = new Vector();
    /**
     * Integer ids of senders whose moves were applied; one is added per applied Cell, so
     * duplicates can build up.
     */
    public Vector seenIds = new Vector();
    public byte wantedDir = 0;
    public byte targetDir = 0;
    public byte fallbackDir = 0;
    /**
     * While below 20, the next chooseDirection steers toward fallbackDir once and then sets this
     * to 20. The start value of -1 makes the first call do so.
     */
    public byte overrideTimer = -1;
    public int wanderTimer = 50;
    /**
     * Hit box inside the sprite: 10 by 10 pixels, starting 8 across and 19 down from posX and
     * posY.
     */
    public byte hitOffsetX = 8;
    public byte hitOffsetY = 19;
    public byte hitWidth = 10;
    public byte hitHeight = 10;
    public int pressTicks = 0;
    /**
     * Key turns are edge-triggered: a held key turns only once until it is released.
     */
    public boolean leftTurnReady = true;
    public boolean rightTurnReady = true;
    public int finishLineY = 560;

    public MovingActor(GameCanvas gameCanvas, byte index) {
        canvas = gameCanvas;
        id = index;
        // Staggers the walk frame by id so actors do not step in unison.
        animOffset = (byte) (index % 4);
        stepPhase = 0;
    }

    public final Rect getHitBox() {
        // The box's left, top, right and bottom edges in map pixels.
        return new Rect(posX + hitOffsetX, posY + hitOffsetY, posX + hitOffsetX + hitWidth, posY + hitOffsetY + hitHeight);
    }

    public final void setRange(byte range) {
        rangeX = range;
        rangeY = range;
    }

    /**
     * The fallback is used only when ticks is below 20, and then only for one chooseDirection
     * call.
     */
    public final void setFallbackDir(byte dir, byte ticks) {
        fallbackDir = dir;
        overrideTimer = ticks;
    }

    public final void addInput(byte otherType, byte otherId, int otherMoveX,
            int otherMoveY) {
        // A third and later input in the same tick are dropped.
        if (inputs.size() < 2) {
            inputs.addElement(new Cell(otherType, otherId, otherMoveX, otherMoveY));
        }
    }

    public final void removeId(int id) {
        // Vector.removeElement drops only the first matching occurrence.
        seenIds.removeElement(new Integer(id));
    }

    /**
     * Move becomes the integer mean of the queued moves, so (3,1) and (4,2) give (3,1); each
     * sender's id is recorded in seenIds.
     */
    public final void applyInputs() {
        int sumX = 0;
        int count = 0;
        int sumY = 0;
        // With nothing queued, the move is left unchanged; the queue is cleared in both cases.
        // Division truncates toward zero, so moves of -3 and -4 give -3.
        if (!inputs.isEmpty()) {
            count = inputs.size();
            Cell cell;
            for (final Enumeration enumeration = inputs.elements(); enumeration.hasMoreElements();) {
                cell = (Cell) enumeration.nextElement();
                sumX += cell.moveX;
                sumY += cell.moveY;
                seenIds.addElement(new Integer(cell.id));
            }

            moveX = sumX / count;
            moveY = sumY / count;
        }
        inputs.removeAllElements();
    }

    public final boolean hasId(int id) {
        return seenIds.contains(new Integer(id));
    }

    /**
     * State 0 roams, 1 holds still for four ticks then resumes, 2 applies queued inputs once;
     * above the finish line outside free roam the state becomes 3, which no branch handles.
     */
    public final void update() {
        if (state == 0) {
            chooseDirection();
            setVelocityFromDirection();
            // Velocity must be set from the new facing before it is summed into the move.
            accumulateMove();
            resolveCollision();
            animateStep();
        } else if (state == 1) {
            tickState();
            if (stateTicks > 3) {
                moveY = 0;
                moveX = 0;
                state = 0;
                stateTicks = 0;
            }
        } else if (state == 2) {
            // accumulateMove is skipped here, so the averaged move goes straight to collision
            // clipping.
            applyInputs();
            chooseDirection();
            state = 0;
            resolveCollision();
            animateStep();
        }
        // Tested after the branch has moved the actor, so the new position decides the change in
        // this same tick.
        if (posY < finishLineY && !GameCanvas.plaza) {
            state = 3;
        }
    }

    /**
     * Same state machine as update, but key bits turn the actor and may zero its velocity, and
     * advanceAnim also steps the trail frame.
     */
    public final void updateInput(int keys) {
        if (state == 0) {
            handleKeys(keys);
            applyFlags(keys);
            accumulateMove();
            resolveCollision();
            animateStep();
            advanceAnim();
        } else if (state == 1) {
            tickState();
            if (stateTicks > 3) {
                moveY = 0;
                moveX = 0;
                state = 0;
                stateTicks = 0;
            }
        } else if (state == 2) {
            applyInputs();
            handleKeys(keys);
            state = 0;
            resolveCollision();
            animateStep();
            advanceAnim();
        }
        if (posY < finishLineY && !GameCanvas.plaza) {
            state = 3;
        }
    }

    public final void advanceAnim() {
        // Cycles 0, 1, 2, 3; Walker.drawTrail reads it.
        animFrame++;
        if (animFrame == 4) {
            animFrame = 0;
        }
    }

    public final void applyFlags(int keys) {
        // While key bit 512 is held the velocity is zeroed.
        if ((keys & 512) != 0) {
            velY = velX = 0;
        } else {
            // Otherwise velocity is reloaded from facing on each tick.
            setVelocityFromDirection();
        }
    }

    public final void tickState() {
        stateTicks++;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public static void setBrakeThreshold(byte value) {
        // For example, 3 gives 300, so braking adds 50 per tick and removes one unit of move every
        // six ticks.
        brakeThreshold = value * 100;
    }

    public final void chooseDirection() {
        int roll = 0;
        // Tiles are 16 pixels; blockX and blockY are the block, tileY the tile row inside the block,
        // with a 16-pixel downward bias on y.
        int blockX = posX / 16 / GameCanvas.mapTileW;
        int blockY = (posY + 16) / 16 / GameCanvas.mapTileH;
        int tileY = (posY + 16) / 16 % GameCanvas.mapTileH;
        if (GameCanvas.plaza) {
            // A new random direction out of eight is picked each time the timer comes back to 50,
            // that is, every 50 calls.
            if (wanderTimer == 50) {
                Random rand = new Random(System.currentTimeMillis() + id);
                roll = rand.nextInt();
                roll = Math.abs(roll);
                roll %= 8;
                wantedDir = (byte) roll;
                wanderTimer = 0;
            }

            wanderTimer++;
        } else {
            // Only type 1 re-rolls here, picking up (0), up-right (1) or up-left (7).
            if (wanderTimer > 200 && type == 1) {
                Random rand = new Random(System.currentTimeMillis() + id);
                roll = rand.nextInt();
                roll = Math.abs(roll);
                roll %= 3;
                if (roll == 0) {
                    wantedDir = 0;
                } else if (roll == 1) {
                    wantedDir = 1;
                } else if (roll == 2) {
                    wantedDir = 7;
                }
                wanderTimer = 0;
            }
            // The timer grows by id per call, so an id of 10 passes 200 after 21 calls.
            wanderTimer += id;
            // route table: fixed turns on certain map tiles
            if (blockX == 4 && blockY == 11 && tileY == 3) {
                wantedDir = 0;
                // At these tiles the horizontal cap is set equal to the vertical one.
                rangeX = rangeY;
            } else if (blockX == 4 && blockY == 9 && tileY == 2) {
                wantedDir = 7;
                rangeX = rangeY;
            } else if (blockX == 2 && blockY == 7 && tileY == 3) {
                wantedDir = 0;
                rangeX = rangeY;
            } else if (blockX == 2 && blockY == 3 && tileY == 2) {
                wantedDir = 7;
                rangeX = rangeY;
            } else if (blockX == 1 && blockY == 2 && tileY == 3) {
                wantedDir = 0;
                rangeX = rangeY;
            }
        }
        if (overrideTimer < 20) {
            targetDir = fallbackDir;
            overrideTimer = 20;
        } else {
            targetDir = wantedDir;
        }
        // Turns one 45-degree step per call along the shorter way round. Example: facing 6 with
        // target 0 gives 8 - 6 = 2, which is less than 6, so turnRight moves it to 7. Facing 1
        // with target 6 gives 5 > 3, so it turns left through 0 and 7.
        if (facing != targetDir) {
            if (targetDir == 0) {
                if (8 - facing >= facing) {
                    turnLeft();
                } else {
                    turnRight();
                }
            } else if (targetDir > facing) {
                if (targetDir - facing > (facing + 8) - targetDir) {
                    turnLeft();
                } else {
                    turnRight();
                }
            } else if (facing - targetDir <= (8 - facing) + targetDir) {
                turnLeft();
            } else {
                turnRight();
            }
        }
    }

    public final void handleKeys(int keys) {
        // Bit 0x10 turns left and bit 0x20 turns right, once per press. pressTicks counts the
        // ticks the left key stays held after its turn.
        if ((keys & 0x10) > 0) {
            if (leftTurnReady) {
                turnLeft();
                leftTurnReady = false;
                pressTicks = 0;
            } else {
                pressTicks++;
            }
        } else {
            pressTicks = 0;
            leftTurnReady = true;
        }
        if ((keys & 0x20) > 0) {
            if (rightTurnReady) {
                turnRight();
                rightTurnReady = false;
            }
        } else {
            rightTurnReady = true;
        }
    }

    public final void setVelocityFromDirection() {
        velX = directionOffsets[facing][0];
        velY = directionOffsets[facing][1];
    }

    /**
     * For each axis, when velocity points the same way as the move, or the move is zero, velocity
     * is added to the accumulator. Each time it passes plus or minus threshold, the move steps one
     * unit that way, within plus or minus range. Example: with threshold 200, a velX of 100 adds 1
     * to moveX every two ticks, and a diagonal 50 every four. When the signs differ, including
     * zero velocity, 50 a tick pushes the move back toward zero against brakeThreshold. This
     * branch has no range check.
     */
    public final void accumulateMove() {
        if (state == 0) {
            byte velSign = (byte) (velX == 0 ? 0 : velX / Math.abs(velX));
            byte moveSign = (byte) (moveX == 0 ? 0 : moveX / Math.abs(moveX));
            if (velSign == moveSign && velSign != 0 || velSign != 0 && moveSign == 0) {
                accX += velX;
                if (accX >= threshold) {
                    accX = 0;
                    if (moveX + 1 <= rangeX) {
                        moveX++;
                    }
                } else if (accX <= -threshold) {
                    accX = 0;
                    if (moveX - 1 >= -rangeX) {
                        moveX--;
                    }
                }
            } else if (velSign != moveSign) {
                accX += 50 * -moveSign;
                if (accX >= brakeThreshold) {
                    accX = 0;
                    moveX++;
                } else if (accX <= -brakeThreshold) {
                    accX = 0;
                    moveX--;
                }
            }
            velSign = (byte) (velY == 0 ? 0 : velY / Math.abs(velY));
            moveSign = (byte) (moveY == 0 ? 0 : moveY / Math.abs(moveY));
            if (velSign == moveSign && velSign != 0 || velSign != 0 && moveSign == 0) {
                accY += velY;
                if (accY >= threshold) {
                    accY = 0;
                    if (moveY + 1 > rangeY) {
                        // Returning here skips nothing, since the y axis is the last step.
                        return;
                    }
                    moveY++;
                } else if (accY <= -threshold) {
                    accY = 0;
                    if (moveY - 1 >= -rangeY) {
                        moveY--;
                    }
                }
            } else if (velSign != moveSign) {
                accY += 50 * -moveSign;
                if (accY >= brakeThreshold) {
                    accY = 0;
                    moveY++;
                } else if (accY <= -brakeThreshold) {
                    accY = 0;
                    moveY--;
                }
            }
        }
    }

    public final void resolveCollision() {
        // Checks the four hit-box corners at the target position, that is, the position plus the
        // move.
        boolean topLeft = GameCanvas.isWalkable(posX + hitOffsetX + moveX, posY + hitOffsetY + moveY);
        boolean bottomLeft = GameCanvas.isWalkable(posX + hitOffsetX + moveX, posY + hitOffsetY + hitHeight + moveY);
        boolean topRight = GameCanvas.isWalkable(posX + hitOffsetX + hitWidth + moveX, posY + hitOffsetY + moveY);
        boolean bottomRight = GameCanvas.isWalkable(posX + hitOffsetX + hitWidth + moveX, posY + hitOffsetY + hitHeight + moveY);
        // Each pass takes one unit off each nonzero axis of the move, toward zero, and tests
        // again, until all four corners are walkable.
        while (!topLeft || !bottomLeft || !topRight || !bottomRight) {
            if (moveY > 0) {
                moveY--;
            } else if (moveY < 0) {
                moveY++;
            }
            if (moveX > 0) {
                moveX--;
            } else if (moveX < 0) {
                moveX++;
            }
            topLeft = GameCanvas.isWalkable(posX + hitOffsetX + moveX, posY + hitOffsetY + moveY);
            bottomLeft = GameCanvas.isWalkable(posX + hitOffsetX + moveX, posY + hitOffsetY + hitHeight + moveY);
            topRight = GameCanvas.isWalkable(posX + hitOffsetX + hitWidth + moveX, posY + hitOffsetY + moveY);
            bottomRight = GameCanvas.isWalkable(posX + hitOffsetX + hitWidth + moveX, posY + hitOffsetY + hitHeight + moveY);
            // Blocked sides also turn the actor and set wantedDir. In the plaza it turns away from
            // them, for example both left corners blocked gives 2 (right). Elsewhere a blocked
            // left, bottom or right side gives 0 and a single corner gives a diagonal.
            if (GameCanvas.plaza) {
                if (!topLeft && !bottomLeft) {
                    facing = 2;
                    wantedDir = 2;
                } else if (!topLeft && !topRight) {
                    facing = 4;
                    wantedDir = 4;
                } else if (!bottomLeft && !bottomRight) {
                    facing = 0;
                    wantedDir = 0;
                } else if (!bottomRight && !topRight) {
                    facing = 6;
                    wantedDir = 6;
                } else if (!topLeft && bottomLeft) {
                    facing = 3;
                    wantedDir = 3;
                } else if (!topRight && topLeft) {
                    facing = 5;
                    wantedDir = 5;
                } else if (!bottomLeft && bottomRight) {
                    facing = 1;
                    wantedDir = 1;
                } else if (!bottomRight && topRight) {
                    facing = 7;
                    wantedDir = 7;
                }
            } else {
                if (!topLeft && !bottomLeft) {
                    facing = 0;
                    wantedDir = 0;
                } else if (!topLeft && !topRight) {
                    facing = 4;
                    wantedDir = 4;
                } else if (!bottomLeft && !bottomRight) {
                    facing = 0;
                    wantedDir = 0;
                } else if (!bottomRight && !topRight) {
                    facing = 0;
                    wantedDir = 0;
                } else if (!topLeft && bottomLeft) {
                    facing = 1;
                    wantedDir = 1;
                } else if (!topRight && topLeft) {
                    facing = 7;
                    wantedDir = 7;
                } else if (!bottomLeft && bottomRight) {
                    facing = 7;
                    wantedDir = 7;
                } else if (!bottomRight && topRight) {
                    facing = 5;
                    wantedDir = 5;
                }
            }
        }
        // Only the clipped move is applied.
        posX += moveX;
        posY += moveY;
    }

    public final void animateStep() {
        if (moveX != 0 || moveY != 0) {
            int frames = 4;
            // Type 3 cycles through three walk frames, and other types through four.
            if (type == 3) {
                frames = 3;
            }
            animOffset++;
            if (animOffset == frames) {
                animOffset = 0;
            }
            Random rand = new Random(System.currentTimeMillis() + id);
            int roll = rand.nextInt();
            roll = Math.abs(roll);
            roll %= 10;
            // About one tick in ten, stepPhase and stepCycle each advance, counting from 0 to 4
            // and wrapping.
            if (roll == 0) {
                stepPhase++;
                if (stepPhase == 5) {
                    stepPhase = 0;
                }
                stepCycle++;
                if (stepCycle == 5) {
                    stepCycle = 0;
                }
            }
        }
    }

    public final void turnRight() {
        if (facing < 7) {
            facing++;
        } else {
            facing = 0;
        }
    }

    public final void turnLeft() {
        if (facing > 0) {
            facing--;
        } else {
            facing = 7;
        }
    }

    public abstract void drawSprite(final Graphics graphics,
            final Image image, final int x, final int y, final int width,
            final int height);

    public final void drawPortrait(final Graphics g,
            final Image img, int x, int y) {
        // Shows one 26 by 33 cell of the sheet. For stateTicks 0 to 2 it picks column stateTicks
        // of the row 204 pixels down, and after that a fixed cell 33 pixels lower, at 237.
        g.setClip(x, y, 26, 33);
        if (stateTicks < 3) {
            g.drawImage(img, x - (stateTicks * 26), y - 204, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(img, x, y - 237, Graphics.TOP | Graphics.LEFT);
        }
    }
}
