/*
 * Moves the menu cursor and switches screens, then checks the result once every transition has
 * finished. Each test re-enters the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu's cursor and screens, stepped tick by tick as GameController does.
 */
public class MenuScreenTest
{
    static MenuScreen menu;

    @BeforeClass
    public static void loadScene()
    {
        GeometryUtil.initTables();
        CarScene3D.load();
        menu = new MenuScreen(new MusicPlayer());
    }

    @Before
    public void enter()
    {
        menu.enter();
        settle();
    }

    /**
     * Runs one tick even when the menu is already idle, then keeps ticking until both timers reach
     * zero.
     */
    static void settle()
    {
        do
        {
            GameController.tickCount++;
            menu.update();
        }
        while (menu.transitionTimer != 0 || menu.slideTimer != 0);
    }

    /**
     * Presses a key, then settles, so the assertions see the finished state.
     */
    static void key(int keyCode)
    {
        menu.onKeyPressed(keyCode);
        settle();
    }

    @Test
    public void helpPagesWrapBothWays()
    {
        // Two RIGHT presses, then FIRE, open the help screen.
        key(Canvas.RIGHT);
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        assertEquals(menu.SCREEN_HELP_MENU, menu.screen);
        // The help screen has two pages. LEFT from 0 wraps to 1, and RIGHT from 1 wraps back to 0.
        key(Canvas.LEFT);
        assertEquals(1, menu.cursor);
        key(Canvas.RIGHT);
        assertEquals(0, menu.cursor);
    }

    @Test
    public void carChoiceWrapsOverThreeCarsAndBackReturnsToMenu()
    {
        // Only one tick passes after FIRE, so the transition is still running when RIGHT arrives.
        menu.onKeyPressed(Canvas.FIRE);
        GameController.tickCount++;
        menu.update();
        menu.onKeyPressed(Canvas.RIGHT);
        assertEquals("a key mid-transition only ends it", 1, menu.transitionTimer);
        assertEquals(0, menu.cursor);
        settle();
        assertEquals(menu.SCREEN_CAR_SELECT, menu.screen);

        // With three cars, LEFT from car 0 wraps to car 2.
        key(Canvas.LEFT);
        assertEquals(2, menu.cursor);
        key(Canvas.RIGHT);
        assertEquals(0, menu.cursor);
        // Key code -7 returns to the main screen.
        key(-7);
        assertEquals(menu.SCREEN_MAIN, menu.screen);
    }
}
