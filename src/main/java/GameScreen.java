/*
 * Contract each screen implements: entry, per-tick update, key events, drawing.
 */
import javax.microedition.lcdui.Graphics;

interface GameScreen
{
    void enter();

    void update();

    void onKeyPressed(int keyCode);

    void onKeyReleased(int keyCode);

    void draw(Graphics g);
}
