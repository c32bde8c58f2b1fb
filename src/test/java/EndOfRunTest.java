import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: the result of a run; after a lost street run fire returns to the title. */
public class EndOfRunTest {

    @Test
    public void steerTouchShowsTheSteerTextAndFireReturnsToTheTitle() {
        Phone.toTitle();
        Phone.newGame();
        Phone.runIntoSteer();
        assertEquals(true, GameCanvas.hitSteer);
        assertEquals(GameCanvas.statusTexts[6], TextPager.text);

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("right soft opens the pause menu", 2, GameCanvas.subState);
        assertEquals(0, GameCanvas.state);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);

        Phone.newGame();
        Phone.runIntoSteer();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title menu", () -> GameCanvas.state == 6);
        assertEquals(1, GameCanvas.levelIdx);

        // Left soft on the result of the last arena goes on to the final text.
        Phone.newGame();
        Phone.runIntoSteer();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the arena intro", () -> GameCanvas.state == 14);
        GameCanvas.levelIdx = GameCanvas.NUM_SLOTS - 1;
        Phone.play();
        GameCanvas.player.lives = 1;
        Phone.waitFor("the end of the arena run", () -> {
            GameCanvas.bulls[0].setPosition(GameCanvas.player.posX - 8, GameCanvas.player.posY + 15);
            return GameCanvas.state == 15;
        });
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the final text", () -> GameCanvas.state == 16);
    }
}
