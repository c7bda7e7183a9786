package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): stores the translation, orientation and transform
 * that are set and reads them back.
 */
public abstract class Transformable extends Object3D
{
    float[] translation = new float[3];
    float[] orientation = { 0, 0, 0, 1 };
    Transform transform = new Transform();

    public void setTranslation(float tx, float ty, float tz)
    {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void getTranslation(float[] xyz)
    {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setOrientation(float angle, float ax, float ay, float az)
    {
        orientation[0] = angle;
        orientation[1] = ax;
        orientation[2] = ay;
        orientation[3] = az;
    }

    public void getOrientation(float[] angleAxis)
    {
        System.arraycopy(orientation, 0, angleAxis, 0, 4);
    }

    public void preRotate(float angle, float ax, float ay, float az)
    {
        // Nothing is drawn, so the extra rotation is not composed into the stored orientation.
    }

    public void setTransform(Transform transform)
    {
        // Keeps the caller's Transform itself; JSR 184 copies its contents.
        this.transform = transform;
    }

    public Object3D duplicate()
    {
        Transformable copy = (Transformable) super.duplicate();
        copy.translation = (float[]) translation.clone();
        copy.orientation = (float[]) orientation.clone();
        return copy;
    }
}
