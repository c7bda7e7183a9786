/*
 * Runs the game loop on its own thread: every 50 ms tick it asks GameController to update,
 * requests a repaint, then sleeps out the rest of the tick. Key events become soft-key or
 * game-action codes and go to the controller, which routes them to the current screen. While the
 * loading marker is current, paint draws the progress screen itself; otherwise it hands drawing to
 * the current GameScreen. The static suspended flag, set in hideNotify and cleared in keyReleased,
 * also stops GameController.update and shows the muted banner.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable
{
    /**
     * Static so GameController.setScreen can reach the MIDlet to exit; it is set by the
     * constructor.
     */
    static GameMIDlet m;
    GameController controller;
    long lastTick = 0;
    static String dbgMsg = "";
    static float fps = 0f;
    static float lastFps = 0f;
    int lastFpsFrameCount = 0;
    long lastFpsChecked = 0;
    /**
     * Target tick length in milliseconds, so the loop runs at most about 20 ticks per second.
     */
    final long TICK_TIME = 50;
    long updateStart = 0;
    long delta = 0;
    Image load;
    MusicPlayer music = null;
    /**
     * True from hideNotify until the next key release; GameController.update skips all work while
     * it is set.
     */
    static boolean suspended = false;

    GameCanvas(GameMIDlet m)
    {
        this.setFullScreenMode(true);

        this.m = m;
        music = new MusicPlayer();

        try
        {
            load = Image.createImage("/mbounce.png");
        }
        catch (Exception e)
        {
        }

        // The controller must exist before the thread starts, because run calls controller.update
        // on its first pass.
        controller = new GameController(this);
        new Thread(this).start();
    }

    public void run()
    {
        lastFpsChecked = System.currentTimeMillis();

        while (true)
        {
            // Every 10 frames fps is 10000 divided by elapsed milliseconds; 10 frames in 500 ms
            // gives 20. The measuring frame counts as the first of the next 10.
            if (lastFpsFrameCount++ >= 10)
            {
                fps = 10000f / (System.currentTimeMillis() - lastFpsChecked);
                lastFps = fps;
                lastFpsChecked = System.currentTimeMillis();
                lastFpsFrameCount = 1;
            }

            updateStart = System.currentTimeMillis();
            controller.update();
            repaint();
            // repaint only queues a paint, so delta mostly measures update. If update takes 30 ms,
            // the thread sleeps 20; at 50 ms or more it does not sleep and the next tick starts at
            // once.
            delta = System.currentTimeMillis() - updateStart;

            if (delta < TICK_TIME)
            {
                try
                {
                    Thread.sleep(TICK_TIME - delta);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    public void keyPressed(int keyCode)
    {
        int k = getGameAction(keyCode);

        // While suspended, presses are dropped; the release that follows ends the suspension
        // instead.
        if (!suspended)
        {
            // map soft keys, game actions and number keys to game action codes
            if (keyCode == -6)
            {
                keyCode = -6;
            }
            else if (keyCode == -7)
            {
                keyCode = -7;
            }
            else if ((k == UP) || (keyCode == KEY_NUM2))
            {
                keyCode = UP;
            }
            else if ((k == DOWN) || (keyCode == KEY_NUM8))
            {
                keyCode = DOWN;
            }
            else if ((k == LEFT) || (keyCode == KEY_NUM4))
            {
                keyCode = LEFT;
            }
            else if ((k == RIGHT) || (keyCode == KEY_NUM6))
            {
                keyCode = RIGHT;
            }
            else if ((k == FIRE) || (keyCode == KEY_NUM5))
            {
                keyCode = FIRE;
            }

            // A key that matches none of the branches reaches the controller with its raw code.
            controller.pressKey(keyCode);
        }
    }

    public void keyReleased(int keyCode)
    {
        int k = getGameAction(keyCode);

        // The first key release after the canvas was hidden only lifts the suspension and resumes
        // music; it is not passed on to the screen.
        if (suspended)
        {
            suspended = false;
            music.resume();
        }
        else
        {
            if (keyCode == -6)
            {
                keyCode = -6;
            }
            else if (keyCode == -7)
            {
                keyCode = -7;
            }
            else if ((k == UP) || (keyCode == KEY_NUM2))
            {
                keyCode = UP;
            }
            else if ((k == DOWN) || (keyCode == KEY_NUM8))
            {
                keyCode = DOWN;
            }
            else if ((k == LEFT) || (keyCode == KEY_NUM4))
            {
                keyCode = LEFT;
            }
            else if ((k == RIGHT) || (keyCode == KEY_NUM6))
            {
                keyCode = RIGHT;
            }
            else if ((k == FIRE) || (keyCode == KEY_NUM5))
            {
                keyCode = FIRE;
            }

            controller.releaseKey(keyCode);
        }
    }

    /**
     * Counts loading-screen paints to animate the trailing dots.
     */
    int dotTick;

    public void paint(Graphics g)
    {
        int ldLeft;
        int ldTop;
        int ldWidth;
        int ldHeight;

        if (GameController.currentScreen == GameController.SCREEN_LOADING)
        {
            dotTick++;

            if (dotTick > 1000)
                dotTick = 0;

            String dot = "";
            // Cycles through 0 to 3 dots, each count lasting five paints. For example, dotTick 13
            // gives 13 % 20 = 13, and 13 / 5 = 2 dots.
            int dotCount = dotTick % 20 / 5;

            for (int iTemp = 0; iTemp < dotCount; iTemp++)
                dot += ".";

            ldTop = 158;
            ldLeft = 38;
            ldWidth = 100;
            ldHeight = 5;

            g.setColor(255, 255, 255);
            // Coordinates assume a 176 x 208 screen, and the logo is centred on its midpoint 88,
            // 104.
            g.fillRect(0, 0, 176, 208);
            g.drawImage(load, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(0, 0, 0);
            g.drawString("Loading" + dot, ldLeft + 35, ldTop - 20, Graphics.TOP | Graphics.LEFT);
            g.setColor(240, 143, 40);
            // loadProgress runs from 0 to 100, matching the 100-pixel outline drawn next, so a
            // value of 40 fills 40 pixels.
            g.fillRoundRect(ldLeft, ldTop, GameController.loadProgress, ldHeight, 5, 5);
            g.setColor(0, 0, 0);
            g.drawRoundRect(ldLeft, ldTop, ldWidth, ldHeight, 5, 5);
        }
        else
        {
            try
            {
                // An exception from a screen's draw is logged at level 7 and does not leave paint.
                controller.screens[controller.currentScreen].draw(g);
            }
            catch (Exception e)
            {
                controller.logMessage(7, "paint exp:" + e);
            }
        }

        // Drawn last so the banner covers whichever screen was painted.
        if (suspended)
        {
            UiRenderer.drawSoundMutedMessage(g);
        }
    }

    public void hideNotify()
    {
        music.pause();

        // On the gameplay screen, a -7 press (the code keyPressed forwards for that soft key) is
        // sent to the screen before the game is suspended.
        if (controller.currentScreen == controller.SCREEN_GAMEPLAY)
            controller.screens[controller.SCREEN_GAMEPLAY].onKeyPressed(-7);

        suspended = true;
    }
}
