package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184): a mesh without geometry, made only by the Loader.
 */
public class Mesh extends Node
{
    Mesh()
    {
    }
}
