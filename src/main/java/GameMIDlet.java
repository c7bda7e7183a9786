/*
 * Entry point: builds the game canvas once and shows it on every start; on destroy it frees the
 * music player and saves records.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    private static boolean initialized = false;
    GameCanvas canvas = null;

    public void startApp()
    {
        if (!initialized)
        {
            canvas = new GameCanvas(this);
            initialized = true;
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp()
    {
    }

    /**
     * Also reached through GameController.setScreen(3).
     */
    public void destroyApp(boolean unconditional)
    {
        canvas.music.release();
        canvas.controller.saveRecords();

        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
