/*
 * Unit checks of the actor rules, made by calling Walker, StepSprite, SlideSprite and JumpSprite
 * methods directly with no game loop running. The @Before method sets the shared static map fields
 * on GameCanvas to street mode with 6 x 10 tile blocks, then builds a fresh runner. Each test then
 * sets a few fields, calls one rule method and reads the resulting fields back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** How actors turn, speed up, take queued inputs, follow the route and touch each other. */
public class ActorRulesTest {

    /**
     * Rebuilt before every test; the other actors are made inside the tests that need them.
     */
    private Walker runner;

    @Before
    public void streets() {
        // These GameCanvas fields are static, so they are set again before each test instead of
        // keeping values from an earlier one.
        GameCanvas.plaza = false;
        GameCanvas.mapTileW = 6;
        GameCanvas.mapTileH = 10;
        runner = new Walker(null, (byte) 0);
        // Each test starts with overrideTimer at 20; the steerAway check below expects 8 in its
        // place.
        runner.overrideTimer = 20;
    }

    /**
     * Sets facing and wanted direction, runs one chooseDirection step and returns the new facing.
     * The eight directions 0 to 7 form a ring.
     */
    private int turnOnce(int facing, int wanted) {
        runner.facing = facing;
        runner.wantedDir = (byte) wanted;
        runner.chooseDirection();
        return runner.facing;
    }

    @Test
    public void turnsOneStepTheShorterWayRound() {
        // From 1 to 7 the way through 0 is two steps against six, so one step gives 0. From 6 to 0
        // the short way is 6 to 7.
        assertEquals(0, turnOnce(1, 7));
        assertEquals(7, turnOnce(6, 0));
        assertEquals(1, turnOnce(2, 0));
        assertEquals(4, turnOnce(5, 2));
        assertEquals(0, turnOnce(1, 6));
        // From 7 to 3 both ways are four steps; the expected 6 shows that a tie steps down by one.
        assertEquals("half way round turns left", 6, turnOnce(7, 3));
        assertEquals(3, turnOnce(3, 3));
    }

    @Test
    public void routeTileTurnsUpAndWidensTheRange() {
        // x = 4*6*16 = 384 and y = (11*10+3)*16 - 16 = 1792 pixels; the test expects this spot to
        // be a route tile.
        runner.setPosition(4 * 6 * 16, (11 * 10 + 3) * 16 - 16);
        runner.rangeX = 1;
        runner.rangeY = 5;
        runner.wantedDir = 3;
        runner.chooseDirection();
        // Wanted direction 3 is replaced by 0, and rangeX goes from 1 to 5, the value rangeY
        // holds.
        assertEquals(0, runner.wantedDir);
        assertEquals(5, runner.rangeX);
    }

    @Test
    public void speedBuildsPerThresholdUpToTheRangeAndBrakesByTheBrakeThreshold() {
        // Threshold 3, range 2 and brake threshold 1. The recorded moveY values rise by one every
        // third tick and stop at 2.
        runner.setThreshold((byte) 3);
        runner.setRange((byte) 2);
        MovingActor.setBrakeThreshold((byte) 1);
        runner.facing = 4;
        runner.setVelocityFromDirection();
        int[] moves = new int[9];
        for (int tick = 0; tick < moves.length; tick++) {
            runner.accumulateMove();
            moves[tick] = runner.moveY;
        }
        assertEquals("[0, 0, 1, 1, 1, 2, 2, 2, 2]", java.util.Arrays.toString(moves));
        // Turning round to facing 0 does not flip moveY at once. It stays 2 on the first tick and
        // falls to 1 on the next.
        runner.facing = 0;
        runner.setVelocityFromDirection();
        runner.accumulateMove();
        assertEquals(2, runner.moveY);
        runner.accumulateMove();
        assertEquals(1, runner.moveY);
    }

    @Test
    public void leftAndRightTurnOncePerPressAndFireHoldsStill() {
        // Bit 16 turns left (2 to 1) and bit 32 turns right. A held key turns only once, so
        // handleKeys(0) acts as the release between presses.
        runner.facing = 2;
        runner.handleKeys(16);
        runner.handleKeys(16);
        assertEquals("a held key turns once", 1, runner.facing);
        runner.handleKeys(0);
        runner.handleKeys(16);
        assertEquals(0, runner.facing);
        runner.handleKeys(0);
        runner.handleKeys(32);
        runner.handleKeys(32);
        assertEquals(1, runner.facing);

        // Flag 512 zeroes the velocity. Clearing it gives back 50 and -50 for the current facing
        // 1.
        runner.applyFlags(512);
        assertEquals(0, runner.velX);
        assertEquals(0, runner.velY);
        runner.applyFlags(0);
        assertEquals(50, runner.velX);
        assertEquals(-50, runner.velY);
    }

    @Test
    public void queuedInputsKeepTwoAndTheirMeanBecomesTheMove() {
        // Three inputs are queued but only the first two count. The means (3+4)/2 = 3 and (1+2)/2
        // = 1 truncate, and sender id 9 is never recorded.
        runner.addInput((byte) 1, (byte) 7, 3, 1);
        runner.addInput((byte) 2, (byte) 8, 4, 2);
        runner.addInput((byte) 3, (byte) 9, 40, 40);
        runner.applyInputs();
        assertEquals(3, runner.moveX);
        assertEquals(1, runner.moveY);
        assertTrue("the sender's id is kept", runner.hasId(7) && runner.hasId(8));
        assertFalse(runner.hasId(9));
        assertTrue(runner.inputs.isEmpty());
        runner.removeId(7);
        assertFalse(runner.hasId(7));
    }

    @Test
    public void bullsCatchOnceStrayRunnersSteerAwayAndSteersEndTheRun() {
        StepSprite bull = new StepSprite(null, (byte) 0);
        // A bull 15 pixels below the runner counts as a catch and sets state 1; at 40 pixels it
        // does not.
        bull.setPosition(0, 15);
        assertTrue(GameCanvas.caught(runner, bull));
        assertEquals(1, runner.state);
        assertFalse("a caught runner is not caught again", GameCanvas.caught(runner, bull));
        bull.setPosition(0, 40);
        // State is reset by hand so that the distance alone decides the next check.
        runner.state = 0;
        assertFalse(GameCanvas.caught(runner, bull));

        // With alert distance 16, a bull up and to the left at (-5,-3) is expected to set
        // fallbackDir 1 and the override timer to 8.
        StepSprite.setAlertDistance((byte) 16);
        bull.setPosition(-5, -3);
        GameCanvas.steerAway(runner, bull);
        assertEquals(1, runner.fallbackDir);
        assertEquals(8, runner.overrideTimer);

        // hitSteer is static, so it is cleared first; that way the last assertion shows touchSteer
        // set it.
        GameCanvas.hitSteer = false;
        SlideSprite steer = new SlideSprite(null, (byte) 0);
        steer.setPosition(0, 40);
        assertFalse(GameCanvas.touchSteer(runner, steer));
        steer.setPosition(5, 5);
        assertTrue(GameCanvas.touchSteer(runner, steer));
        assertTrue(GameCanvas.hitSteer);
    }

    @Test
    public void runnersBumpOnceAndForgetEachOtherWhenApart() {
        // Id 4 is the constructor's byte. After the bump the runner knows that id and has queued
        // the other's moveY of -3.
        JumpSprite other = new JumpSprite(null, (byte) 4);
        other.setPosition(5, 0);
        other.moveY = -3;
        assertTrue(GameCanvas.bump(runner, other));
        assertEquals(2, runner.state);
        assertEquals(2, other.state);
        runner.applyInputs();
        assertEquals(-3, runner.moveY);
        assertFalse("a known runner close by is no new bump", GameCanvas.bump(runner, other));
        // At 30 pixels apart, a bump call makes the runner forget the other's id.
        other.setPosition(30, 0);
        GameCanvas.bump(runner, other);
        assertFalse(runner.hasId(4));
    }

    @Test
    public void livesCountDownToCaught() {
        // Four losses out of five lives return false, and the fifth returns true.
        for (int touch = 1; touch < 5; touch++) {
            assertFalse(runner.loseLife());
        }
        assertTrue(runner.loseLife());
        runner.resetLives();
        assertEquals(5, runner.lives);
    }
}
