package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): a 4 by 4 matrix, row by row.
 */
public class Transform
{
    float[] matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    public void set(float[] matrix)
    {
        System.arraycopy(matrix, 0, this.matrix, 0, 16);
    }
}
