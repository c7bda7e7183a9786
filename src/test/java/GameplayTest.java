/*
 * Checks each player action end to end on one running game, started once for the class through
 * GameRun. The game's state carries over from test to test and JUnit 4 sets no order, so each test
 * first puts it somewhere known with toMenu, startRace or setScreen. Input goes through the canvas
 * as key codes, each followed by waits on ticks or conditions, and the asserts read the static
 * state of the game classes afterwards.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test for each thing the player does, each driving the running game through its canvas from
 * the main menu.
 */
public class GameplayTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        GameRun.start();
    }

    @Test
    public void startEndsOnSplashWithStoredSettings() throws Exception
    {
        // Compared with the values captured right after loading, before any test could change
        // them: record 0 is the best score and record 1 the volume.
        assertEquals(GameController.SCREEN_FIRST_PLAY, GameRun.screenAfterLoading);
        assertNotNull("every image loaded", UiRenderer.loadingImage);
        String[] records = new RecordStorage().readAllRecords();
        assertEquals(Float.parseFloat(records[0]), GameRun.bestAfterLoading, 0f);
        assertEquals(Integer.parseInt(records[1]), GameRun.volumeAfterLoading);
    }

    @Test
    public void keyOnSplashOpensMenuWhoseFiveItemsWrap() throws Exception
    {
        GameController.setScreen(GameController.SCREEN_FIRST_PLAY);
        GameRun.press(GameRun.key(Canvas.FIRE));
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return GameController.currentScreen == GameController.SCREEN_MENU; } });
        // Waits until the menu is idle with the cursor on Start, so the cursor walk below starts
        // from 0.
        GameRun.toMenu();
        int[] expected = { 1, 2, 3, 4, 0 };
        for (int i = 0; i < expected.length; i++)
        {
            GameRun.menuKey(GameRun.key(Canvas.RIGHT));
            assertEquals(expected[i], GameRun.menu().cursor);
        }
        // From 0, left wraps back to the last item, 4.
        GameRun.menuKey(GameRun.key(Canvas.LEFT));
        assertEquals(4, GameRun.menu().cursor);
    }

    @Test
    public void chosenCarIsTheKartThatRaces() throws Exception
    {
        GameRun.startRace(2);
        assertEquals(2, GameScreen2.selectedCar);
        // Two steps right picks car 2, which becomes the kart, and none of the other cars shares
        // its scene node.
        assertEquals(2, BallGame.ball.carIndex);
        for (int i = 0; i < BallGame.pucks.length; i++)
            assertNotSame(CarScene3D.carGroups[2], BallGame.pucks[i].node);
    }

    @Test
    public void raceChangesLanesBrakesAndCrashes() throws Exception
    {
        GameRun.startRace(0);
        final Kart kart = BallGame.ball;
        // Other cars out of the way while the lanes are tried.
        for (int i = 0; i < BallGame.pucks.length; i++)
            BallGame.pucks[i].position[0] = 1e9f;
        int lane = kart.targetLane;
        GameRun.press(GameRun.key(Canvas.RIGHT));
        assertEquals(lane + 1, kart.targetLane);
        GameRun.press(GameRun.key(Canvas.LEFT));
        assertEquals(lane, kart.targetLane);
        // Held rather than tapped, left keeps stepping the target lane down until it reaches 0.
        GameRun.canvas.keyPressed(GameRun.key(Canvas.LEFT));
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return kart.targetLane == 0; } });
        GameRun.canvas.keyReleased(GameRun.key(Canvas.LEFT));
        // Lane 0's y is 750 - 250 × 0.5 = 625, with a lane width of 2 × 750 / 6 = 250.
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return Math.abs(kart.position[1] - Track.pointAt(0, 0, 0)[1]) < 1; } });

        final float speed = kart.forwardSpeed;
        GameRun.canvas.keyPressed(GameRun.key(Canvas.DOWN));
        // Holding down brakes until the speed is below half of what it was when the brake began.
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return kart.forwardSpeed < speed / 2; } });
        GameRun.canvas.keyReleased(GameRun.key(Canvas.DOWN));

        final Slider car = BallGame.pucks[0];
        // Direction 0 heads the car toward -x, so it drives head-on into the kart's lane from 1500
        // ahead.
        car.setDirection(0, 0);
        car.position[1] = kart.position[1];
        car.position[0] = kart.position[0] + 1500;
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return car.fading; } });
        // The wait polls, so by the time fading is seen the crash state may already have passed
        // and the kart may already be boosted; either is accepted.
        assertTrue(kart.collisionState == 0 || kart.isBoosted());
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return kart.isBoosted(); } });
        assertEquals(-1, kart.collisionState);
    }

    @Test
    public void pauseMenuResumesWithoutLosingTimeSetsVolumeAndQuits() throws Exception
    {
        GameRun.startRace(0);
        // Key code -7 during the race opens state 3.
        GameRun.press(-7);
        assertEquals(3, GameScreen2.state);
        long left = BallGame.timeLeftMs;
        Thread.sleep(1500);
        GameRun.press(GameRun.key(Canvas.FIRE));
        GameRun.waitTicks(2);
        assertEquals(1, GameScreen2.state);
        // 1.5 s spent in state 3 must not come off the clock; 500 ms allows for the ticks around
        // the presses.
        assertEquals(left, BallGame.timeLeftMs, 500);

        GameRun.press(-7);
        GameRun.press(GameRun.key(Canvas.DOWN));
        GameRun.press(GameRun.key(Canvas.FIRE));
        assertEquals(4, GameScreen2.state);
        MusicPlayer.volume = 50;
        GameRun.press(GameRun.key(Canvas.LEFT));
        // On this screen left lowers the volume by 10, here from 50 to 40.
        assertEquals(40, MusicPlayer.volume);
        GameRun.press(-7);
        assertEquals(3, GameScreen2.state);

        GameRun.press(GameRun.key(Canvas.UP));
        GameRun.press(GameRun.key(Canvas.FIRE));
        assertEquals(5, GameScreen2.state);
        GameRun.press(GameRun.key(Canvas.DOWN));
        GameRun.press(GameRun.key(Canvas.FIRE));
        // Picking the second item on the state 5 screen returns to state 3 without ending the
        // race.
        assertEquals("no goes back", 3, GameScreen2.state);
        GameRun.press(GameRun.key(Canvas.UP));
        GameRun.press(GameRun.key(Canvas.FIRE));
        GameRun.press(GameRun.key(Canvas.FIRE));
        assertEquals(9, GameScreen2.state);
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return GameController.currentScreen == GameController.SCREEN_MENU; } });
    }

    @Test
    public void timeOutShowsResultKeepsNewBestThenRecordViewAndMenu() throws Exception
    {
        GameScreen2.bestScore = 0;
        GameRun.startRace(0);
        // Moving the start back by a whole round length uses the round up at once, so the race
        // ends on the next check.
        BallGame.roundStartMs -= BallGame.roundLengthMs;
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return GameScreen2.state == 8; } });
        final GameScreen2 race = GameRun.race();
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return race.score == BallGame.progress && GameScreen2.bestScore > 0; } });
        assertEquals(BallGame.progress, GameScreen2.bestScore, 0f);
        GameRun.press(GameRun.key(Canvas.FIRE));
        assertEquals(2, GameScreen2.state);
        // Fire is ignored until the record view's ticksLeft reaches 0, so the test waits for it
        // first.
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return race.ticksLeft == 0; } });
        GameRun.press(GameRun.key(Canvas.FIRE));
        GameRun.waitFor(new GameRun.Condition() { public boolean holds() { return GameController.currentScreen == GameController.SCREEN_MENU; } });
    }

    @Test
    public void volumeScreenStepsByTenWithinZeroToHundred() throws Exception
    {
        GameRun.toMenu();
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        // Right then fire opens the second main item, and fire again opens the volume screen
        // inside it.
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        MenuScreen menu = GameRun.menu();
        assertEquals(menu.SCREEN_VOLUME, menu.screen);
        MusicPlayer.volume = 50;
        for (int v = 60; v <= 100; v += 10)
        {
            GameRun.menuKey(GameRun.key(Canvas.RIGHT));
            assertEquals(v, MusicPlayer.volume);
        }
        // A sixth right at 100 stays at 100.
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        assertEquals(100, MusicPlayer.volume);
        // Eleven lefts from 100: ten reach 0 and the eleventh shows that 0 holds.
        for (int i = 0; i < 11; i++)
            GameRun.menuKey(GameRun.key(Canvas.LEFT));
        assertEquals(0, MusicPlayer.volume);
        // Two presses of -7 back out through both levels to the main menu.
        GameRun.menuKey(-7);
        GameRun.menuKey(-7);
        assertEquals(menu.SCREEN_MAIN, menu.screen);
    }

    @Test
    public void helpAndAboutOpenAndGoBack() throws Exception
    {
        GameRun.toMenu();
        MenuScreen menu = GameRun.menu();
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        assertEquals(menu.SCREEN_HELP, menu.screen);
        GameRun.menuKey(-7);
        GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        assertEquals(menu.SCREEN_ABOUT, menu.screen);
        GameRun.menuKey(-7);
        // Backing out of About lands on the help menu, not the main menu.
        assertEquals(menu.SCREEN_HELP_MENU, menu.screen);
        GameRun.menuKey(-7);
        assertEquals(menu.SCREEN_MAIN, menu.screen);
    }

    @Test
    public void bestScoreShowsStoredDistance() throws Exception
    {
        // 144 × 307 = 44208, which the scores screen shows as 307.
        GameScreen2.bestScore = 144 * 307;
        // Each glyph of this strip is filled with its digit as a colour, so readDigits can read
        // back what the screen drew.
        UiRenderer.imgGreenNumbers01 = GameRun.digitStrip(0);
        GameRun.toMenu();
        for (int i = 0; i < 3; i++)
            GameRun.menuKey(GameRun.key(Canvas.RIGHT));
        GameRun.menuKey(GameRun.key(Canvas.FIRE));
        assertEquals(GameRun.menu().SCREEN_SCORES, GameRun.menu().screen);
        Image screen = Image.createImage(176, 208);
        GameRun.canvas.paint(screen.getGraphics());
        // 88 is half of the 176-wide screen, so three digits centred there start one and a half
        // glyph pitches to its left.
        assertEquals("307", GameRun.readDigits(screen, 88 - UiRenderer.digitSpacings[0] * 3 / 2, 173, 0));
        GameRun.menuKey(-7);
    }

    @Test
    public void hiddenCanvasMutesPausesRaceAndNextReleaseResumes() throws Exception
    {
        GameRun.startRace(0);
        GameRun.canvas.hideNotify();
        assertTrue(GameCanvas.suspended);
        assertEquals(0, MusicPlayer.volume);
        assertEquals(3, GameScreen2.state);
        GameRun.canvas.keyPressed(GameRun.key(Canvas.DOWN));
        // While suspended, the press is dropped and the selection stays at 0.
        assertEquals("presses are dropped", 0, GameRun.race().selection);
        GameRun.canvas.keyReleased(GameRun.key(Canvas.DOWN));
        // The release ends the suspension without moving the selection; the next full press does.
        assertFalse(GameCanvas.suspended);
        GameRun.press(GameRun.key(Canvas.DOWN));
        assertEquals(1, GameRun.race().selection);
    }
}
