package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): stores the background image, crop and modes.
 */
public class Background extends Object3D
{
    public static final int REPEAT = 33;

    Image2D image;
    int[] crop = new int[4];
    int modeX;
    int modeY;

    public void setImage(Image2D image)
    {
        this.image = image;
    }

    public void setCrop(int x, int y, int width, int height)
    {
        crop = new int[] { x, y, width, height };
    }

    public void setImageMode(int modeX, int modeY)
    {
        this.modeX = modeX;
        this.modeY = modeY;
    }
}
