/*
 * Application entry point: the constructor builds the one GameCanvas and stores it, itself and the
 * Display in static fields. startApp resumes that canvas, and pauseApp raises the volatile pause
 * flag before reporting the pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public static GameMIDlet midlet;
    public static GameCanvas canvas;
    public static Display display;
    public static volatile boolean enPausa = true;

    public GameMIDlet() {
        midlet = this;
        canvas = new GameCanvas();
        display = Display.getDisplay(this);
    }

    @Override
    public void startApp() {
        if (canvas != null) {
            canvas.resume();
        }
    }

    @Override
    public void pauseApp() {
        enPausa = true;
        notifyPaused();
    }

    @Override
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
