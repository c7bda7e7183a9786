package javax.microedition.m3g;

import java.util.Vector;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): a node that keeps real children. A duplicate copies
 * the children too, and find searches the whole subtree.
 */
public class Group extends Node
{
    Vector children = new Vector();

    public void addChild(Node child)
    {
        // Here a child that already has a parent is moved; JSR 184 throws instead.
        if (child.parent != null)
            child.parent.removeChild(child);
        child.parent = this;
        children.addElement(child);
    }

    public void removeChild(Node child)
    {
        if (children.removeElement(child))
            child.parent = null;
    }

    public Node getChild(int index)
    {
        return (Node) children.elementAt(index);
    }

    public int getChildCount()
    {
        return children.size();
    }

    public boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz, RayIntersection ri)
    {
        // There are no surfaces to hit.
        return false;
    }

    public Object3D find(int userID)
    {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++)
            found = getChild(i).find(userID);
        return found;
    }

    public Object3D duplicate()
    {
        Group copy = (Group) super.duplicate();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++)
            copy.addChild((Node) getChild(i).duplicate());
        return copy;
    }
}
