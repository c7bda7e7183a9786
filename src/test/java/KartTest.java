/*
 * Drives the race kart held in BallGame.ball through three behaviours: lane steering from
 * held-input tick counts, slowing and respawning after a crash, and the axes lookAt gives the
 * camera. The setup runs once per class, and all tests share one kart, so each test sets the
 * fields it depends on first.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.m3g.Camera;

import org.junit.BeforeClass;
import org.junit.Test;

public class KartTest
{
    /**
     * Shared by every test and never reset between them.
     */
    static Kart kart;

    @BeforeClass
    public static void startRace()
    {
        GeometryUtil.initTables();
        CarScene3D.load();
        BallGame.reset(0);
        kart = BallGame.ball;
    }

    // Input held for ticks ticks on the left (2) or right (3) slot, as GameScreen2 counts it.
    static void steer(int slot, int ticks)
    {
        // Only the chosen slot is set; the other four stay zero.
        int[] input = new int[5];
        input[slot] = ticks;
        BallGame.applyInput(input);
    }

    @Test
    public void tapMovesOneLaneAndHoldGoesToTheEdge()
    {
        // Start at lane 3 so both directions have room. Slot 3 steers toward lane 5 and slot 2
        // toward lane 0.
        kart.targetLane = 3;
        steer(3, 1);
        assertEquals(4, kart.targetLane);
        steer(3, 2);
        assertEquals("the second tick of a tap does nothing", 4, kart.targetLane);
        // A count of 3 counts as a hold and jumps straight to the edge lane.
        steer(3, 3);
        assertEquals(5, kart.targetLane);
        // At the edge, a further tap is clamped and does not move the kart.
        steer(3, 1);
        assertEquals(5, kart.targetLane);
        steer(2, 1);
        assertEquals(4, kart.targetLane);
        steer(2, 3);
        assertEquals(0, kart.targetLane);
        steer(2, 1);
        assertEquals(0, kart.targetLane);
    }

    @Test
    public void crashedKartSlowsThenRespawnsOnNearestLaneBlinking()
    {
        GameScreen2.state = 1;
        // Sideways speed of 400 and a 60-unit offset from lane 1, so respawn must snap back onto
        // lane 1 and zero the velocity.
        kart.velocity[0] = 400;
        kart.position[1] = Track.pointAt(0, 1, 0)[1] - 60;
        kart.crash();
        float speed = Float.MAX_VALUE;
        // Capped at 200 updates, so a collision that never ends fails the assertion below instead
        // of hanging.
        for (int i = 0; i < 200 && kart.collisionState != -1; i++)
        {
            kart.update();
            // Speed must fall strictly on every tick until collisionState returns to -1.
            assertTrue(kart.forwardSpeed < speed || kart.collisionState == -1);
            speed = kart.forwardSpeed;
        }
        assertEquals(-1, kart.collisionState);
        assertEquals(1, kart.targetLane);
        assertEquals(Track.pointAt(0, 1, 0)[1], kart.position[1], 0);
        assertEquals(0, kart.velocity[0], 0);
        assertTrue(kart.isBoosted());
    }

    @Test
    public void cameraLookingDownKeepsUnitSideAndUpAxes() throws Exception
    {
        Camera camera = new Camera();
        // The camera looks down at 45 degrees. Since up (0,0,1) is not perpendicular to the view
        // direction, an unnormalised cross product would be only about 0.707 long.
        Kart.lookAt(camera, 0, -1000, 1000, 0, 0, 0, 0, 0, 1);
        Field transform = Class.forName("javax.microedition.m3g.Transformable").getDeclaredField("transform");
        transform.setAccessible(true);
        Object set = transform.get(camera);
        Field matrix = set.getClass().getDeclaredField("matrix");
        matrix.setAccessible(true);
        float[] m = (float[]) matrix.get(set);
        // The matrix is stored row by row, so column c is m[c], m[c+4], m[c+8]. Columns 0 and 1
        // must each have length 1 within 0.0001.
        for (int column = 0; column < 2; column++)
            assertEquals(1, Math.sqrt(m[column] * m[column] + m[column + 4] * m[column + 4] + m[column + 8] * m[column + 8]), 0.0001);
    }
}
