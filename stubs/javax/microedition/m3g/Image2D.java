package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): wraps an lcdui image under a pixel format.
 */
public class Image2D extends Object3D
{
    public static final int RGB = 99;

    int format;
    Object image;

    public Image2D(int format, Object image)
    {
        if (image == null)
            throw new NullPointerException("image");
        this.format = format;
        this.image = image;
    }
}
