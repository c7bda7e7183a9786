package javax.microedition.m3g;

/**
 * Stand-in for Mobile 3D Graphics (JSR 184). The game's scene file is not shipped, so load does
 * not read one: it builds a World with an empty node under each user id the game looks up, of the
 * type it takes that id for and in the parent and child shape it reads.
 */
public class Loader
{
    static final int[] CAR_IDS = { 215, 243, 271, 290, 309, 328 };
    static final int[] GROUP_IDS = { 60, 355 };
    static final int[] MESH_IDS = { 174, 71, 82, 88, 94, 100, 106, 112, 118, 124, 130, 136, 142, 148, 154, 160, 166 };
    static final int[] NODE_IDS = { 367, 385, 391, 397 };

    public static Object3D[] load(String name)
    {
        World world = new World();
        world.addChild((Node) withID(new Light(), 2));
        world.addChild((Node) withID(new Camera(), 398));

        // The game moves camera 3 out of its parent group.
        Group cameraParent = new Group();
        cameraParent.addChild((Node) withID(new Camera(), 3));
        world.addChild(cameraParent);

        // Each car is a group of four parts under a common parent, which the game takes it out of.
        Group cars = new Group();
        for (int i = 0; i < CAR_IDS.length; i++)
        {
            Group car = (Group) withID(new Group(), CAR_IDS[i]);
            for (int j = 0; j < 4; j++)
                car.addChild(new Mesh());
            cars.addChild(car);
        }
        world.addChild(cars);

        for (int i = 0; i < GROUP_IDS.length; i++)
        {
            Group group = (Group) withID(new Group(), GROUP_IDS[i]);
            group.addChild(new Mesh());
            world.addChild(group);
        }
        for (int i = 0; i < MESH_IDS.length; i++)
            world.addChild((Node) withID(new Mesh(), MESH_IDS[i]));
        for (int i = 0; i < NODE_IDS.length; i++)
            world.addChild((Node) withID(new Group(), NODE_IDS[i]));

        return new Object3D[] { world };
    }

    private static Object3D withID(Object3D object, int userID)
    {
        object.userID = userID;
        return object;
    }
}
