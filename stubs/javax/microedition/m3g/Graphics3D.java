package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184); not a renderer. render only clears the bound target
 * to black.
 */
public class Graphics3D
{
    private static Graphics3D instance;
    private Graphics target;

    public static Graphics3D getInstance()
    {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target)
    {
        this.target = (Graphics) target;
    }

    public void render(World world)
    {
        target.setColor(0);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }

    public void releaseTarget()
    {
        target = null;
    }
}
