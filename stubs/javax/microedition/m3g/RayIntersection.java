package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): the result of a pick, which in this stand-in never
 * hits a surface.
 */
public class RayIntersection
{
    float distance;
    float[] normal = new float[3];

    public float getDistance()
    {
        return distance;
    }

    public float getNormalX()
    {
        return normal[0];
    }

    public float getNormalY()
    {
        return normal[1];
    }

    public float getNormalZ()
    {
        return normal[2];
    }
}
