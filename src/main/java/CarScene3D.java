/*
 * Builds and drives the M3G 3D scene. load() reads a World from a resource and then, in a fixed
 * order, takes lights, cars, cameras, track segments, marker and wheel meshes and a pivot out of
 * it by user ID, reparenting or duplicating nodes and caching their original translations in
 * static arrays. All state is static and is read by other classes, and every field starts null, so
 * load must run before any other method. setPhase switches between the menu and race setups by
 * changing the active camera, the light intensity and which cars and indicators render. Light and
 * node scopes are bitmasks that decide which lights reach which nodes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * 3D场景：加载模型、灯光、相机与车辆
 */
class CarScene3D {
    static World scene;
    static Graphics3D graphics3d;

    static Light ambientLight;
    static Light fillLight;
    static Light[] spotLights;

    static Group[] carGroups;
    static Node[] indicators;
    /**
     * Filled with the starting orientation of indicators[0] in initCars.
     */
    static float[] orientation;
    static Camera mainCamera;
    static Camera menuCamera;
    static Mesh hiddenMesh;
    static Mesh[] markerMeshes;
    static Mesh[] wheelMeshes;
    static float[][] markerOffsets;
    static float[][] wheelOffsets;
    /**
     * Original z translation of each car node, saved before the node is moved to the origin of its
     * new group.
     */
    static float[] carZ;
    /**
     * Original z translation of each template segment group, indexed like groupNodeIds.
     */
    static float[] groupZ;
    static Node pivot;
    static Node[] carPartA;
    static Node[] carPartB;
    static float[] pivotPosition = new float[3];

    /**
     * User IDs passed to scene.find; entry i becomes carGroups[i].
     */
    static final int[] carNodeIds = {215, 243, 271, 290, 309, 328};
    static final int[] groupNodeIds = {60, 355};
    static final int[] rowCounts = {5, 1};
    static final int[] wheelNodeIds = {71, 82, 88, 94, 100, 106, 112, 118};
    static final int[] markerNodeIds = {124, 130, 136, 142, 148, 154, 160, 166};
    static final int[] indicatorNodeIds = {385, 391, 397};

    static Group[][] segmentCopies;
    static Background background;

    static int animRate = 159;

    static final int[] thresholds = {150, 150, 200, 600, 100, 1000};
    static final int[] boxRadii = {245, 245, 245, 340, 214, 605};
    /**
     * Each entry is a rectangle centred on the origin, with corners listed clockwise from
     * top-left; the matching boxRadii entry is its centre-to-corner distance, rounded, e.g.
     * sqrt(224*224 + 98*98) is about 244.5, giving 245, and sqrt(591*591 + 131*131) is about
     * 605.3, giving 605.
     */
    static final float[][][] quadCorners = {
        {{-224.0f, 98.0f}, {224.0f, 98.0f}, {224.0f, -98.0f}, {-224.0f, -98.0f}},
        {{-224.0f, 98.0f}, {224.0f, 98.0f}, {224.0f, -98.0f}, {-224.0f, -98.0f}},
        {{-224.0f, 98.0f}, {224.0f, 98.0f}, {224.0f, -98.0f}, {-224.0f, -98.0f}},
        {{-327.0f, 92.0f}, {327.0f, 92.0f}, {327.0f, -92.0f}, {-327.0f, -92.0f}},
        {{-193.0f, 92.0f}, {193.0f, 92.0f}, {193.0f, -92.0f}, {-193.0f, -92.0f}},
        {{-591.0f, 131.0f}, {591.0f, 131.0f}, {591.0f, -131.0f}, {-591.0f, -131.0f}}
    };
    static final String[] carNames = {"car1", "car2", "car3", "car4", "car5", "car6"};

    /**
     * Scopes are ANDed with a light's scope: carScope 3 shares bit 1 with ambientScope 1 but
     * shares no bit with fillScope 32 or spotScope 16, so ordinary cars get only the ambient
     * light; selectedScope 50 is 32+16+2, so the selected car gets fill and spot but not the
     * ambient light.
     */
    static int carScope = 3;
    static int ambientScope = 1;
    static int fillScope = 32;
    static int selectedScope = 50;
    static int lightCount = 4;
    static int sceneLayer = 11;
    static int layerCount = 3;
    static int spotScope = 16;

    static boolean enabled = true;
    static boolean ready = true;

    static float ambientIntensity = 2.5f;
    static float fillIntensity = 0.4f;
    static float spotIntensity = 15.0f;

    static float[] cameraOffsets = {200.0f, 0.0f, 80.0f, -90.0f};
    static float[] carSettings = {500.0f, 300.0f, 200.0f, 0.8f, 600.0f, 100.0f};

    static float maxSpeed = 40.0f;
    static float minSpeed = 20.0f;

    /**
     * Scales each base intensity by one factor, so 0 darkens every light and 1 restores the
     * defaults; the fade-ins and fade-outs in GameScreen2 call this every tick.
     */
    public static void setLightIntensity(float scale) {
        ambientLight.setIntensity(ambientIntensity * scale);
        fillLight.setIntensity(fillIntensity * scale);
        for (int i = 0; i < spotLights.length; i++) {
            spotLights[i].setIntensity(spotIntensity * scale);
        }
    }

    /**
     * Sets the scope on the node and then on every descendant through Group children. An exception
     * stops the walk of the remaining children of that group after it is printed.
     */
    public static void setScopeRecursive(Node node, int scope) {
        node.setScope(scope);
        try {
            if (node instanceof Group) {
                for (int i = 0; i < ((Group) node).getChildCount(); i++) {
                    setScopeRecursive(((Group) node).getChild(i), scope);
                }
            }
        } catch (Exception exception) {
            System.out.println("setScope exp: " + exception);
        }
    }

    /**
     * 加载.m3g模型文件
     */
    public static void load() {
        graphics3d = Graphics3D.getInstance();

        try {
            scene = (World) Loader.load("/Scene_26(updateCkeckpt).m3g")[0];
        } catch (Exception exception) {
            System.out.println("load m3g file exp: " + exception);
        }

        // Reports loading progress between the model load and the node setup below.
        GameController.loadProgress = 60;
        hiddenMesh = (Mesh) scene.find(174);
        hiddenMesh.setRenderingEnable(false);
        // The init order matters: each step looks nodes up in the loaded scene, and the cars,
        // segments and lights they add are in place before the scopes are assigned below.
        initLights();
        initCars();
        initCameras();
        initMeshes();
        initBackground();
        // Gives the whole tree, including the lights just added, the car scope; the light scopes
        // are set after this on purpose, because this recursive call would otherwise overwrite
        // them.
        setScopeRecursive(scene, carScope);

        for (int i = 0; i < spotLights.length; i++) {
            spotLights[i].setScope(spotScope);
        }

        setScopeRecursive(ambientLight, ambientScope);
        setScopeRecursive(fillLight, fillScope);
    }

    /**
     * The ambient light comes from the file. The fill light is a new ambient-mode light, and a
     * single spot light is created with a 90 degree cone and a high exponent that concentrates its
     * light near the cone axis.
     */
    private static void initLights() {
        ambientLight = (Light) scene.find(2);
        ambientLight.setIntensity(ambientIntensity);
        ambientLight.setColor(0xFFFFFF);

        fillLight = new Light();
        fillLight.setMode(Light.AMBIENT);
        fillLight.setIntensity(fillIntensity);
        fillLight.setColor(0xFFFFFF);
        scene.addChild(fillLight);

        spotLights = new Light[1];
        for (int i = 0; i < 1; i++) {
            spotLights[i] = new Light();
            spotLights[i].setMode(Light.SPOT);
            spotLights[i].setSpotAngle(90.0f);
            spotLights[i].setSpotExponent(128.0f);
            spotLights[i].setIntensity(spotIntensity);
            scene.addChild(spotLights[i]);
            // An identity rotation (angle 0) leaves the spot light at its default orientation.
            spotLights[i].setOrientation(0.0f, 0.0f, 0.0f, 1.0f);
        }
    }

    /**
     * Creates puckCount + 1 car groups. Each of the first six wraps a car node detached from its
     * original parent, so that moving the group moves the car. Any further index copies an earlier
     * group, e.g. index 7 duplicates group 7 - 6 = 1.
     */
    private static void initCars() {
        carGroups = new Group[BallGame.puckCount + 1];
        carZ = new float[carNodeIds.length];
        carPartA = new Node[3];
        carPartB = new Node[3];

        for (int i = 0; i < carGroups.length; i++) {
            if (i < carNodeIds.length) {
                carGroups[i] = new Group();
                scene.addChild(carGroups[i]);
                Node node = (Node) scene.find(carNodeIds[i]);
                ((Group) node.getParent()).removeChild(node);
                carGroups[i].addChild(node);

                float[] translation = new float[3];
                node.getTranslation(translation);
                carZ[i] = translation[2];
                // After its z is saved, the car is reset to the group origin so the group's own
                // transform alone places it.
                node.setTranslation(0.0f, 0.0f, 0.0f);
                node.setOrientation(0.0f, 0.0f, 0.0f, 1.0f);

                // Parts A and B are cached only for the first three cars, so showCars needs
                // GameScreen2.selectedCar below 3.
                if (i < 3) {
                    carPartA[i] = ((Group) node).getChild(1);
                    carPartB[i] = ((Group) node).getChild(3);
                }
            } else {
                carGroups[i] = (Group) carGroups[i - carNodeIds.length].duplicate();
                scene.addChild(carGroups[i]);
            }
            // Progress rises by 2 for each car, e.g. 70, 72, 74 and so on.
            GameController.loadProgress = 70 + 2 * i;
        }

        indicators = new Node[indicatorNodeIds.length];
        for (int i = 0; i < indicatorNodeIds.length; i++) {
            indicators[i] = (Node) scene.find(indicatorNodeIds[i]);
        }

        orientation = new float[4];
        indicators[0].getOrientation(orientation);
    }

    /**
     * The main camera is moved to the world root, so its transform is interpreted in world space;
     * the menu camera keeps its place in the file's hierarchy.
     */
    private static void initCameras() {
        mainCamera = (Camera) scene.find(3);
        setupCamera(mainCamera);
        ((Group) mainCamera.getParent()).removeChild(mainCamera);
        scene.addChild(mainCamera);

        menuCamera = (Camera) scene.find(398);
        setupCamera(menuCamera);
    }

    /**
     * Each template segment group is hidden and Track.copyCounts[i] render-enabled duplicates are
     * added to the world. The templates' z values, the marker and wheel translations and the pivot
     * position are copied out as reference offsets.
     */
    private static void initMeshes() {
        segmentCopies = new Group[groupNodeIds.length][];
        groupZ = new float[groupNodeIds.length];

        for (int i = 0; i < groupNodeIds.length; i++) {
            Group group = (Group) scene.find(groupNodeIds[i]);
            group.setRenderingEnable(false);
            segmentCopies[i] = new Group[Track.copyCounts[i]];

            for (int j = 0; j < Track.copyCounts[i]; j++) {
                segmentCopies[i][j] = (Group) group.duplicate();
                scene.addChild(segmentCopies[i][j]);
            }

            float[] translation = new float[3];
            group.getTranslation(translation);
            groupZ[i] = translation[2];
        }

        markerMeshes = new Mesh[markerNodeIds.length];
        markerOffsets = new float[markerNodeIds.length][3];

        for (int i = 0; i < markerNodeIds.length; i++) {
            markerMeshes[i] = (Mesh) scene.find(markerNodeIds[i]);
            float[] translation = new float[3];
            markerMeshes[i].getTranslation(translation);
            for (int j = 0; j < 3; j++) {
                markerOffsets[i][j] = translation[j];
            }
        }

        wheelMeshes = new Mesh[wheelNodeIds.length];
        wheelOffsets = new float[wheelNodeIds.length][3];

        for (int i = 0; i < wheelNodeIds.length; i++) {
            wheelMeshes[i] = (Mesh) scene.find(wheelNodeIds[i]);
            float[] translation = new float[3];
            wheelMeshes[i].getTranslation(translation);
            for (int j = 0; j < 3; j++) {
                wheelOffsets[i][j] = translation[j];
            }
        }

        float[] position = new float[3];
        pivot = (Node) scene.find(367);
        pivot.getTranslation(position);
        pivotPosition[0] = position[0];
        pivotPosition[1] = position[1];
        pivotPosition[2] = position[2];
    }

    public static void initBackground() {
        background = new Background();
        try {
            // Tiles a 176x208 region of the UI background image in both directions; this
            // Background is attached to the world later, during GameScreen2's intro state.
            background.setImage(new Image2D(Image2D.RGB, UiRenderer.backgroundImage01));
            background.setCrop(0, 0, 176, 208);
            background.setImageMode(Background.REPEAT, Background.REPEAT);
        } catch (Exception exception) {
        }
    }

    /**
     * Keeps the stored field of view and near plane but forces the aspect ratio to 176/208 =
     * 0.84615386, matching the screen size used throughout, and takes the far plane from
     * Track.farClip.
     */
    private static void setupCamera(Camera camera) {
        float[] projection = new float[4];
        camera.getProjection(projection);
        projection[1] = 0.84615386f;
        camera.setPerspective(projection[0], projection[1], projection[2], Track.farClip);
    }

    /**
     * Phase 0 jumps the animation to time 62 * 159 = 9858 and shows every car. Phase 1 is the menu
     * setup: no background, full light, menu camera, no cars and only indicator 0. Phase 2 is the
     * race setup with lights at 0, faded in later by GameScreen2. Any other value changes nothing.
     */
    public static void setPhase(int phase) {
        switch (phase) {
            case 0:
                scene.animate(62 * animRate);
                for (int i = 0; i < carGroups.length; i++) {
                    carGroups[i].setRenderingEnable(true);
                }
                break;
            case 1:
                scene.setBackground(null);
                setLightIntensity(1.0f);
                scene.setActiveCamera(menuCamera);
                scene.animate(0);
                showCar(-1);
                showIndicator(0);
                break;
            case 2:
                setLightIntensity(0.0f);
                scene.setActiveCamera(mainCamera);
                scene.animate(0);
                showCars();
                showIndicator(-1);
                break;
        }
    }

    /**
     * Resets every car to the ambient-only scope, then moves the selected car into the fill and
     * spot scope, and finally returns its parts A and B to the ambient scope. The last two calls
     * must come after the group call, which would otherwise overwrite them.
     */
    public static void showCars() {
        for (int i = 0; i < carGroups.length; i++) {
            carGroups[i].setRenderingEnable(true);
            setScopeRecursive(carGroups[i], carScope);
        }
        setScopeRecursive(carGroups[GameScreen2.selectedCar], selectedScope);
        setScopeRecursive(carPartA[GameScreen2.selectedCar], carScope);
        setScopeRecursive(carPartB[GameScreen2.selectedCar], carScope);
    }

    public static void render(Graphics graphics) {
        // bindTarget and releaseTarget must always be paired around render.
        graphics3d.bindTarget(graphics);
        graphics3d.render(scene);
        graphics3d.releaseTarget();
    }

    /**
     * Hides every car, then shows only the given index; -1 leaves all of them hidden.
     */
    public static void showCar(int index) {
        for (int i = 0; i < carGroups.length; i++) {
            carGroups[i].setRenderingEnable(false);
        }
        if (index != -1) {
            carGroups[index].setRenderingEnable(true);
        }
    }

    /**
     * Same pattern as showCar: -1 hides every indicator.
     */
    public static void showIndicator(int index) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setRenderingEnable(false);
        }
        if (index != -1) {
            indicators[index].setRenderingEnable(true);
        }
    }
}
