/*
 * Drives one GameScreen2 directly, without the emulator. The scene is loaded and the screen built
 * once, placed in the controller's gameplay slot, and entered afresh before each test. Keys go in
 * as Canvas game-action constants, and time moves only through step, so every tick count the
 * asserts check is exact.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The race's states and keys, stepped tick by tick as GameController does.
 */
public class GameScreen2Test
{
    static GameScreen2 screen;

    @BeforeClass
    public static void loadScene()
    {
        GeometryUtil.initTables();
        CarScene3D.load();
        GameCanvas.fps = 20;
        screen = new GameScreen2(new MusicPlayer());
        // Registered so that a lookup of the gameplay screen through GameController.screens
        // reaches this instance.
        GameController.screens[GameController.SCREEN_GAMEPLAY] = screen;
    }

    @Before
    public void enter()
    {
        screen.enter();
    }

    // As the countdown ends: the round clock starts and the race runs.
    static void race()
    {
        BallGame.startRound();
        screen.setState(1);
    }

    static void step(int ticks)
    {
        for (int i = 0; i < ticks; i++)
        {
            // Bumped before update, so each step reads as a new tick.
            GameController.tickCount++;
            screen.update();
        }
    }

    @Test
    public void heldKeyCountsTicksAndMarksLongReleaseOnce()
    {
        race();
        screen.onKeyPressed(Canvas.RIGHT);
        step(1);
        assertEquals(1, screen.keyHoldTicks[3]);
        screen.onKeyReleased(Canvas.RIGHT);
        step(1);
        assertEquals("a tap clears", 0, screen.keyHoldTicks[3]);
        screen.onKeyPressed(Canvas.LEFT);
        step(4);
        screen.onKeyReleased(Canvas.LEFT);
        step(1);
        // Held for four ticks, the release leaves -1 for exactly one tick before the slot clears,
        // while the one-tick tap above went straight to 0.
        assertEquals(-1, screen.keyHoldTicks[2]);
        step(1);
        assertEquals(0, screen.keyHoldTicks[2]);
    }

    @Test
    public void resultSkipsCountKeepsOnlyNewBestThenRecordViewWaitsItsSlide()
    {
        BallGame.progress = 1440;
        GameScreen2.bestScore = 5000;
        screen.setState(8);
        // Fire during the result count jumps score to the full 1440 at once, and since 1440 is
        // below 5000 the best stays.
        screen.onKeyPressed(Canvas.FIRE);
        assertEquals(8, GameScreen2.state);
        assertEquals(1440, screen.score, 0);
        step(10);
        assertEquals("not a new best", 5000, GameScreen2.bestScore, 0);

        GameScreen2.bestScore = 1000;
        screen.setState(8);
        step(40);
        assertEquals(1440, screen.score, 0);
        assertEquals(1440, GameScreen2.bestScore, 0);

        screen.onKeyPressed(Canvas.FIRE);
        assertEquals(2, GameScreen2.state);
        screen.onKeyPressed(Canvas.FIRE);
        // The record view ignores fire until its slide-in has run; 30 ticks covers it here.
        assertEquals("ignored while sliding in", 2, GameScreen2.state);
        step(30);
        screen.onKeyPressed(Canvas.FIRE);
        assertEquals(9, GameScreen2.state);
    }
}
