import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit from the menu saves best score and volume to the record store on disk, and the next start,
 * in a new JVM, reads them back.
 */
public class ExitTest
{
    @Test
    public void exitSavesBestScoreAndVolumeForNextStart() throws Exception
    {
        // The temp file is replaced by a directory of the same name, so the record store under
        // user.home starts empty.
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdir();
        System.setProperty("user.home", home.getPath());
        GameRun.start("--rms", "file");

        GameRun.toMenu();
        // Right, fire and fire open the volume screen. Two right steps from the default 50 give
        // 70.
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        assertEquals(70, MusicPlayer.volume);
        // Two -7 presses back out to the main menu.
        GameRun.menuKey(-7);
        GameRun.menuKey(-7);
        // Set directly so the saved value is known.
        GameScreen2.bestScore = 1234.5f;
        GameRun.menuKey(GameRun.key(Canvas.LEFT));
        // The game thread ends with the MIDlet, so the key is not held over a tick.
        GameRun.canvas.keyPressed(GameRun.key(Canvas.FIRE));
        GameRun.canvas.keyReleased(GameRun.key(Canvas.FIRE));
        // Waits until the emulator no longer runs the game's MIDlet, which is when exit has saved.
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return MIDletBridge.getCurrentMIDlet() != GameCanvas.m; } });

        // A fresh JVM, so every static starts over and both values can only come from the record
        // store on disk.
        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), "ExitTest").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()));
        String line, last = null;
        // Only the last line counts, since the emulator may print before it.
        while ((line = out.readLine()) != null)
            last = line;
        assertEquals("1234.5 70", last);
    }

    /** The next start: loads the game and prints the best score and volume it read. */
    public static void main(String[] args) throws Exception
    {
        GameRun.start("--rms", "file");
        System.out.println(GameScreen2.bestScore + " " + MusicPlayer.volume);
        // Exits at once so the child process ends right after printing.
        System.exit(0);
    }
}
