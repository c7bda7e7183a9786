package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): the root group with its background and active camera.
 */
public class World extends Group
{
    Background background;
    Camera activeCamera;

    public void setBackground(Background background)
    {
        this.background = background;
    }

    public void setActiveCamera(Camera camera)
    {
        activeCamera = camera;
    }
}
