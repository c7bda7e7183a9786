package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184), which no registry serves; not a renderer. It holds
 * only what the game calls. An object keeps the user id that find looks it up by.
 */
public abstract class Object3D implements Cloneable
{
    int userID;

    public int animate(int time)
    {
        // No animation tracks are loaded, so there is nothing to advance.
        return 0;
    }

    public Object3D duplicate()
    {
        try
        {
            return (Object3D) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public Object3D find(int userID)
    {
        return this.userID == userID ? this : null;
    }
}
