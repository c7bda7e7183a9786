/*
 * Splash screen that draws fpImage over the whole screen and starts music track 0 on entry. Any
 * key press switches to the menu screen.
 */
import javax.microedition.lcdui.Graphics;

class SplashScene implements GameScreen {

    public SplashScene(MusicPlayer music)
    {
        STATE_INIT = 0;
        STATE_RUN = 1;
        state = STATE_INIT;
        elapsed = 0;
        duration = 60;

        lastFrame = 0;
        
        this.music = music;
    }

    /**
     * The state goes straight from STATE_INIT to STATE_RUN once the music has been started.
     */
    public void enter()
    {
        state = STATE_INIT;
        elapsed = 0;
        
        music.play(0);
        state = STATE_RUN;
    }

    public void onKeyReleased(int i)
    {
    }

    public void onKeyPressed(int i)
    {
        GameController.setScreen(GameController.SCREEN_MENU);
    }

    public void update()
    {
        // elapsed counts frames and stops at duration (60).
        if(elapsed < duration)
            elapsed++;
        lastFrame = GameController.tickCount;
    }

    public void draw(Graphics g)
    {
    	g.drawImage(UiRenderer.fpImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    final int STATE_INIT;
    final int STATE_RUN;
    int state;
    int elapsed;
    int duration;

    int lastFrame;
    
    MusicPlayer music;
}
