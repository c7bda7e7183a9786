/*
 * Stores light settings unchecked; JSR 184 rejects spot angles outside 0 to 90.
 */
package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): stores a light's settings; nothing is lit.
 */
public class Light extends Node
{
    public static final int AMBIENT = 128;
    public static final int SPOT = 131;

    int mode;
    int color;
    float intensity = 1;
    float spotAngle;
    float spotExponent;

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setColor(int rgb)
    {
        color = rgb;
    }

    public void setIntensity(float intensity)
    {
        this.intensity = intensity;
    }

    public void setSpotAngle(float angle)
    {
        spotAngle = angle;
    }

    public void setSpotExponent(float exponent)
    {
        spotExponent = exponent;
    }
}
