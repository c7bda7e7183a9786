package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): a scene graph node with its parent, rendering flag
 * and light scope.
 */
public abstract class Node extends Transformable
{
    Group parent;
    boolean renderingEnabled = true;
    int scope = -1;

    public void setRenderingEnable(boolean enable)
    {
        renderingEnabled = enable;
    }

    public Node getParent()
    {
        return parent;
    }

    public void setScope(int scope)
    {
        this.scope = scope;
    }

    public Object3D duplicate()
    {
        Node copy = (Node) super.duplicate();
        copy.parent = null;
        return copy;
    }
}
