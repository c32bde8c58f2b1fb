import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordEnumeration;

/**
 * Starts GameMIDlet in MicroEmulator's headless host (once per test JVM: surefire forks one for
 * each test class) and presses the phone's keys the way a player does.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    private Phone() {
    }

    public static void start(String... hostArgs) {
        String[] args = new String[hostArgs.length + 3];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        args[hostArgs.length] = "--appclassloader";
        args[hostArgs.length + 1] = "system";
        args[hostArgs.length + 2] = "GameMIDlet";
        GameMIDlet.canvas = null;
        org.microemu.app.Headless.main(args);
        waitFor("the canvas", () -> GameMIDlet.canvas != null);
    }

    /** Starts the game and answers the sound question with sound off: the title menu shows. */
    public static void toTitle(String... hostArgs) {
        start(hostArgs);
        waitFor("the logos", () -> GameCanvas.state == 1 && !GameMIDlet.enPausa);
        press(FIRE);
        waitFor("the sound question", () -> GameCanvas.state == 4);
        press(RIGHT_SOFT);
        waitFor("the title menu", () -> GameCanvas.state == 6);
    }

    /** Title entry 1, the intro of levelData row 0, then play. */
    public static void newGame() {
        press(RIGHT);
        press(FIRE);
        waitFor("the level intro", () -> GameCanvas.state == 14);
        play();
    }

    /** Any key but up and down leaves the intro of the loaded level and starts play. */
    public static void play() {
        press(FIRE);
        waitFor("play", () -> GameCanvas.state == 0 && GameCanvas.subState == 0);
    }

    /** Puts a steer on the runner, which ends a street run. */
    public static void runIntoSteer() {
        waitFor("the end of the run", () -> {
            GameCanvas.steers[0].setPosition(GameCanvas.player.posX, GameCanvas.player.posY);
            return GameCanvas.state == 15;
        });
    }

    /** Sets the runner down short of the finish line, which it then runs past. */
    public static void finishStreet() {
        waitFor("the runner near the line", () -> {
            GameCanvas.player.setPosition(GameCanvas.player.posX, 600);
            return GameCanvas.player.posY < 700;
        });
        waitFor("the end of the run", () -> GameCanvas.state == 15);
    }

    /** The bytes of the game's saved record. */
    public static byte[] record() throws Exception {
        RecordEnumeration records = GameCanvas.store.enumerateRecords(null, null, false);
        return GameCanvas.store.getRecord(records.nextRecordId());
    }

    /** Holds the key across a loop step (75 ms) and lets go. */
    public static void press(int code) {
        GameMIDlet.canvas.keyPressed(code);
        sleep(200);
        GameMIDlet.canvas.keyReleased(code);
        sleep(100);
    }

    public static void press(int code, int times) {
        for (int n = 0; n < times; n++) {
            press(code);
        }
    }

    /** Waits for the game to get there, then lets the loop finish the step it is in. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("waited in vain for " + what + " (state " + GameCanvas.state + ")",
                    System.currentTimeMillis() < end);
            sleep(20);
        }
        sleep(80);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
