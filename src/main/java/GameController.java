/**
 * Routes ticks and keys to one of three GameScreen objects held in a static array indexed by
 * currentScreen, which starts at the loading marker. The first update while loading runs the whole
 * load in that one call: records, tables, images, the 3D scene and the screens. It then switches
 * to the first screen. setScreen is static so screens can switch the current screen or exit, and
 * saveRecords stores best score and volume when the app is destroyed.
 */
class GameController
{
    static boolean initialized = true;
    static boolean surfaceMode = false;
    static boolean collisionsEnabled = true;
    static boolean vibrateEnabled = true;
    final long TICK_TIME = 50;
    long lastTime = 0;
    int state = 0;
    long lastStateChange = 0;
    static int currentScreen;
    static GameScreen[] screens = new GameScreen[3];
    static final int SCREEN_FIRST_PLAY = 0;
    static final int SCREEN_MENU = 1;
    static final int SCREEN_GAMEPLAY = 2;
    /**
     * Marker outside the array with no screen object behind it, so pressKey, releaseKey, update
     * and setScreen check for it first.
     */
    static final int SCREEN_LOADING = -99;
    static int[][] highScore = new int[5][5];
    static int[] highScoreTemp = new int[5];
    RecordStorage mData = null;
    static int loadProgress = 0;
    static String[] messages = new String[10];
    long frameStartTime = 0;
    GameCanvas canvas;

    public static void logMessage(int level, String s)
    {
        // Messages are stored by level, so level must be 0 to 9; only level 7 is also printed.
        messages[level] = s;

        if (level == 7)
            System.out.println(s);
    }

    public GameController(GameCanvas canvas)
    {
        this.canvas = canvas;
        currentScreen = SCREEN_LOADING;
        loadProgress = 0;
    }

    private void loadGame()
    {
        mData = new RecordStorage();
        loadRecords();
        loadProgress = 5;
        canvas.repaint();
        loadProgress = 20;
        canvas.repaint();
        // Progress is raised around each load step; UiRenderer.loadImages itself sets 30, between
        // the 20 and 40 set here.
        GeometryUtil.initTables();
        UiRenderer.loadImages();
        loadProgress = 40;
        canvas.repaint();
        CarScene3D.load();
        loadProgress = 90;
        canvas.repaint();
        screens[SCREEN_FIRST_PLAY] = new SplashScene(canvas.music);
        screens[SCREEN_MENU] = new MenuScreen(canvas.music);
        screens[SCREEN_GAMEPLAY] = new GameScreen2(canvas.music);
        // This replaces the loading marker, so the next update goes to the first screen instead of
        // loading again.
        setScreen(SCREEN_FIRST_PLAY);
        loadProgress = 100;
        canvas.repaint();
    }

    public void releaseKey(int keyCode)
    {
        if (currentScreen == SCREEN_LOADING)
            return;

        screens[currentScreen].onKeyReleased(keyCode);
    }

    public void pressKey(int keyCode)
    {
        if (currentScreen == SCREEN_LOADING)
        {
            return;
        }

        screens[currentScreen].onKeyPressed(keyCode);
    }

    static int tickCount = 0;

    public void update()
    {
        if (GameCanvas.suspended)
        {
            return;
        }

        if (currentScreen == SCREEN_LOADING)
        {
            loadGame();
            return;
        }

        // Counts ticks on the current screen; setScreen resets it, and it wraps to 0 past 100000.
        if (tickCount++ > 100000)
            tickCount = 0;

        screens[currentScreen].update();
    }

    public static void setScreen(int screen)
    {
        if (screen == SCREEN_LOADING)
            return;

        // screen 3 means leaving the application
        if (screen == 3)
        {
            GameCanvas.m.destroyApp(true);
            return;
        }

        currentScreen = screen;
        screens[screen].enter();
        tickCount = 0;
    }

    private void loadRecords()
    {
        // Slot 0 holds the best score and slot 1 the volume, both as text. A missing slot is null,
        // so parsing throws and the defaults branch runs.
        String str[] = mData.readAllRecords();

        try
        {
            GameScreen2.bestScore = Float.parseFloat(str[0]);
            MusicPlayer.volume = Integer.parseInt(str[1]);
        }
        catch (Exception e)
        {
            logMessage(7, "getRank exp: " + e);
            GameScreen2.bestScore = 0;
            MusicPlayer.volume = 50;
            // Appends the two default records to the store.
            mData.initDefaults();
        }
    }

    void saveRecords()
    {
        // Record ids start at 1, so ids 1 and 2 match slots 0 and 1 of readAllRecords. The store
        // is closed afterwards, so this must be the last storage call.
        mData.updateRecord(GameScreen2.bestScore + "", 1);
        mData.updateRecord(MusicPlayer.volume + "", 2);
        mData.close();
    }
}
