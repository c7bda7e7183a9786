/*
 * Writes records through RecordStorage, then loads them with GameController's private loadRecords
 * on the running game's controller.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record store under the running game, read back the way loading reads it.
 */
public class RecordStorageTest
{
    static Method loadRecords;

    @BeforeClass
    public static void start() throws Exception
    {
        // Starts the game so GameRun.canvas.controller exists for loadRecords.
        GameRun.start();
        loadRecords = GameController.class.getDeclaredMethod("loadRecords");
        loadRecords.setAccessible(true);
    }

    @Test
    public void valueWrittenIsReadBack() throws Exception
    {
        RecordStorage store = new RecordStorage();
        // Slot 1 holds the best score and slot 2 the volume; they are read back as records[0] and
        // records[1].
        store.updateRecord("321.5", 1);
        store.updateRecord("80", 2);
        String[] records = new RecordStorage().readAllRecords();
        assertEquals("321.5", records[0]);
        assertEquals("80", records[1]);
        loadRecords.invoke(GameRun.canvas.controller);
        assertEquals(321.5f, GameScreen2.bestScore, 0);
        assertEquals(80, MusicPlayer.volume);
    }

    @Test
    public void badRecordFallsBackToDefaults() throws Exception
    {
        // The score "fast" cannot be parsed, so loading falls back to a best score of 0 and a
        // volume of 50.
        new RecordStorage().updateRecord("fast", 1);
        loadRecords.invoke(GameRun.canvas.controller);
        assertEquals(0, GameScreen2.bestScore, 0);
        assertEquals(50, MusicPlayer.volume);
    }
}
