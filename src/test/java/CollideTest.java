import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BallGame.collide with the player's car 0 (448 long, 196 wide) heading +x at 100 a tick.
 */
public class CollideTest
{
    static Kart kart;
    static Slider car;

    @BeforeClass
    public static void loadScene()
    {
        GeometryUtil.initTables();
        CarScene3D.load();
        kart = new Kart(0);
    }

    // Places the kart at the origin moving by (vx, vy) and car 1, heading +x (dir 1) or -x (0), at
    // (x, y), then collides them.
    static void collide(float vx, float vy, int dir, float x, float y)
    {
        kart.reset();
        kart.velocity[0] = vx;
        kart.velocity[1] = vy;
        kart.forwardSpeed = (float) Math.sqrt(vx * vx + vy * vy);
        kart.position[0] = 0;
        kart.position[1] = 0;
        kart.updateCorners();
        // A new Slider each call, so fading starts false.
        car = new Slider(CarScene3D.carGroups[1], 0, 1);
        car.setDirection(dir, 0);
        car.position[0] = x;
        car.position[1] = y;
        car.updateCorners();
        BallGame.collide(kart, car);
    }

    @Test
    public void edgeHitSetsThePush()
    {
        // Into an oncoming car's front: pushed along its heading, back toward -x, and stopped at it.
        collide(100, 0, 0, 400, 0);
        // 0 marks a hit and -1 no collision.
        assertEquals(0, kart.collisionState);
        assertTrue(car.fading);
        assertArrayEquals(new float[] { -12.5f, 0 }, new float[] { kart.velocity[0], kart.velocity[1] }, 1e-4f);
        // The kart's front end, position + 224, ends at 400 - 224.
        assertEquals(400 - 224, kart.position[0] + 224, 1e-3);

        // Into the back of a car going the same way: pushed back against its heading.
        collide(100, 0, 1, 400, 0);
        assertEquals(-12.5f, kart.velocity[0], 1e-4);

        // Into a car's right side, then its left side: pushed off sideways.
        collide(0, 100, 1, 0, 176);
        assertArrayEquals(new float[] { 0, -12.5f }, new float[] { kart.velocity[0], kart.velocity[1] }, 1e-4f);
        // 176 - 98 - 98 = -20, so the kart's edge at -20 + 98 = 78 meets the car's edge at 176 -
        // 98.
        assertEquals(176 - 98 - 98, kart.position[1], 1e-3);
        collide(0, -100, 1, 0, -176);
        assertArrayEquals(new float[] { 0, 12.5f }, new float[] { kart.velocity[0], kart.velocity[1] }, 1e-4f);
    }

    @Test
    public void noCrashApartOrWhenStopped()
    {
        // At 1000 the car is well clear of the kart's front end at 224.
        collide(100, 0, 0, 1000, 0);
        assertEquals(-1, kart.collisionState);
        assertFalse(car.fading);

        // At 400 the car overlaps the stopped kart, yet no crash is counted without speed.
        collide(0, 0, 0, 400, 0);
        assertEquals(-1, kart.collisionState);
        assertFalse(car.fading);
    }
}
