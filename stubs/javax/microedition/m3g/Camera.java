package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): stores a perspective projection and reads it back.
 */
public class Camera extends Node
{
    public static final int PERSPECTIVE = 49;

    float[] projection = { 60, 1, 1, 1000 };

    public int getProjection(float[] params)
    {
        System.arraycopy(projection, 0, params, 0, 4);
        return PERSPECTIVE;
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        projection = new float[] { fovy, aspectRatio, near, far };
    }
}
