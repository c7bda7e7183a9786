import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet the way the phone does, in MicroEmulator's headless runner sharing this JVM's
 * classes, and drives its canvas with keys. Each test class runs in a JVM of its own.
 */
class GameRun
{
    interface Condition
    {
        boolean holds();
    }

    static GameCanvas canvas;
    static int screenAfterLoading;
    static float bestAfterLoading;
    static int volumeAfterLoading;

    static void start(String... hostArgs) throws Exception
    {
        String[] args = new String[hostArgs.length + 2];
        // Makes MicroEmulator use this JVM's classes, so tests read and write the game's own
        // statics.
        args[0] = "--usesystemclassloader";
        System.arraycopy(hostArgs, 0, args, 1, hostArgs.length);
        args[args.length - 1] = "GameMIDlet";
        Headless.main(args);
        // The canvas must exist before it is read.
        waitFor(new Condition() { public boolean holds() { return GameCanvas.m != null && GameCanvas.m.canvas != null; } });
        canvas = GameCanvas.m.canvas;
        // The after-loading values are taken before any test changes them.
        waitFor(new Condition() { public boolean holds() { return GameController.loadProgress == 100; } });
        screenAfterLoading = GameController.currentScreen;
        bestAfterLoading = GameScreen2.bestScore;
        volumeAfterLoading = MusicPlayer.volume;
    }

    static void waitFor(Condition condition) throws InterruptedException
    {
        // Fails with "timed out" after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the game thread has run the given number of updates. */
    static void waitTicks(final int ticks) throws InterruptedException
    {
        waitFor(new Condition()
        {
            // Counts changes of tickCount, not its value. Several ticks between two polls count as
            // one, so it waits at least ticks updates.
            int tick = GameController.tickCount, left = ticks;

            public boolean holds()
            {
                if (GameController.tickCount != tick)
                {
                    tick = GameController.tickCount;
                    left--;
                }
                return left <= 0;
            }
        });
    }

    static int key(int gameAction)
    {
        return canvas.getKeyCode(gameAction);
    }

    static void press(int keyCode) throws InterruptedException
    {
        canvas.keyPressed(keyCode);
        // Held for two updates so the game sees the press before the release.
        waitTicks(2);
        canvas.keyReleased(keyCode);
    }

    static MenuScreen menu()
    {
        return (MenuScreen) GameController.screens[GameController.SCREEN_MENU];
    }

    static GameScreen2 race()
    {
        return (GameScreen2) GameController.screens[GameController.SCREEN_GAMEPLAY];
    }

    /** Puts the game on the main menu, idle, with the cursor on Start. */
    static void toMenu() throws InterruptedException
    {
        GameController.setScreen(GameController.SCREEN_MENU);
        waitFor(new Condition() { public boolean holds() { return menu().screen == menu().SCREEN_MAIN && menu().transitionTimer == 0; } });
    }

    /** Presses a key on the menu once the screen is idle, then waits for it to settle again. */
    static void menuKey(int keyCode) throws InterruptedException
    {
        // Also waits for the slide, so the press lands on an idle screen.
        waitFor(new Condition() { public boolean holds() { return menu().transitionTimer == 0 && menu().slideTimer == 0; } });
        press(keyCode);
        waitTicks(2);
        waitFor(new Condition() { public boolean holds() { return menu().transitionTimer == 0; } });
    }

    /** From the main menu: Start, the car at carSteps to the right, then fire, until the race runs. */
    static void startRace(int carSteps) throws InterruptedException
    {
        toMenu();
        menuKey(key(Canvas.FIRE));
        for (int i = 0; i < carSteps; i++)
            menuKey(key(Canvas.RIGHT));
        waitFor(new Condition() { public boolean holds() { return menu().slideTimer == 0; } });
        press(key(Canvas.FIRE));
        waitFor(new Condition() { public boolean holds() { return GameController.currentScreen == GameController.SCREEN_GAMEPLAY && GameScreen2.state == 1; } });
    }

    /** A digit strip whose ten glyphs, digitWidths[color] wide, are each filled with the digit as colour. */
    static Image digitStrip(int color)
    {
        int w = UiRenderer.digitWidths[color];
        Image strip = Image.createImage(10 * w, 30);
        Graphics g = strip.getGraphics();
        for (int d = 0; d < 10; d++)
        {
            // Digit d is drawn in colour d + 1, so digit 0 is not the black of an empty image.
            // readDigits subtracts the 1 again.
            g.setColor(d + 1);
            g.fillRect(d * w, 0, w, 30);
        }
        return strip;
    }

    /** Reads back the digits that drawNumber drew with digitStrip, at glyph pitch digitSpacings[color]. */
    static String readDigits(Image image, int x, int y, int color)
    {
        String digits = "";
        int[] pixel = new int[1];
        for (int i = 0; ; i++)
        {
            // Samples one pixel at the right end of glyph slot i, one row down. With spacing 10
            // and x 50 it reads 59, 69 and so on.
            image.getRGB(pixel, 0, 1, x + (i + 1) * UiRenderer.digitSpacings[color] - 1, y + 1, 1, 1);
            // Drops alpha. Any colour outside 1 to 10 ends the number.
            int d = (pixel[0] & 0xffffff) - 1;
            if (d < 0 || d > 9)
                return digits;
            digits += d;
        }
    }
}
