/*
 * Checks the angle helpers' counter-clockwise sign and the ray and box helpers against one small
 * car outline. The raycasting tests compare the forward-only cast with the both-ways line: they
 * expect the same crossing when the start is inside the outline and opposite answers when the
 * start lies past an edge. Each expected point, edge and distance below follows from the outline's
 * corner coordinates.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GeometryUtilTest
{
    // A car 4 long and 2 wide heading +x, corners in Slider.updateCorners' order: edge 0 its left
    // side, 1 its front, 2 its right side, 3 its back.
    static final float[][] CAR = { { -2, 1 }, { 2, 1 }, { 2, -1 }, { -2, -1 } };

    @Test
    public void angleBetweenAndRotate2AreCounterClockwise()
    {
        assertEquals(90, GeometryUtil.angleBetween(new float[] { 1, 0 }, new float[] { 0, 1 }), 1e-4);
        // Swapping the vectors flips the sign, from 90 to -90.
        assertEquals(-90, GeometryUtil.angleBetween(new float[] { 0, 1 }, new float[] { 1, 0 }), 1e-4);

        float[] needle = { 1, 0 };
        // 225° puts (1, 0) at (cos 225°, sin 225°), about (-0.7071, -0.7071).
        GeometryUtil.rotate2(needle, 225);
        assertEquals(-0.7071f, needle[0], 1e-4);
        assertEquals(-0.7071f, needle[1], 1e-4);

        // Turning by a tenth of the angle, as the chase camera does, closes the gap.
        float[] camera = { 1, 0 };
        // The heading lies about -53.13° from the camera, so a tenth-step turns by about -5.31°
        // and leaves about 47.82°, which is 0.9 × 53.13.
        float[] heading = { 0.6f, -0.8f };
        float before = Math.abs(GeometryUtil.angleBetween(camera, heading));
        GeometryUtil.rotate2(camera, GeometryUtil.angleBetween(camera, heading) * 0.1f);
        assertEquals(before * 0.9f, Math.abs(GeometryUtil.angleBetween(camera, heading)), 1e-3);
    }

    @Test
    public void raycastPolygonFindsOwnOutlineDistanceAndEdge()
    {
        float[] hit = new float[4];
        assertTrue(GeometryUtil.raycastPolygon(new float[] { 0, 0 }, new float[] { 5, 0 }, CAR, hit));
        // From the centre along +x, the front edge 1 is crossed at (2, 0), 2 away.
        assertArrayEquals(new float[] { 2, 0, 1, 2 }, hit, 1e-5f);
        assertTrue(GeometryUtil.raycastPolygon(new float[] { 0, 0 }, new float[] { 0, -3 }, CAR, hit));
        // Straight down, the right side, edge 2, is crossed at (0, -1), 1 away.
        assertArrayEquals(new float[] { 0, -1, 2, 1 }, hit, 1e-5f);
        // Both crossings lie behind the start at x = 5, and a forward-only cast drops negative t.
        assertFalse("half-line pointing away", GeometryUtil.raycastPolygon(new float[] { 5, 0 }, new float[] { 9, 0 }, CAR, hit));
    }

    @Test
    public void nearestPolygonPointTakesCrossingNearestStartEitherWay()
    {
        float[] hit = new float[8];
        // Both crossings lie behind the start: rx = 4, so x = 2 has t = -0.75 and x = -2 has t =
        // -1.75; the smaller |t| picks edge 1.
        assertTrue(GeometryUtil.nearestPolygonPoint(new float[] { 5, 0 }, new float[] { 9, 0 }, CAR, hit));
        assertEquals(1, hit[2], 0);
        assertEquals(2, hit[0], 1e-5);
        // Going +x from x = -5, the back at x = -2 has t = 3 and the front has t = 7, so edge 3
        // wins.
        assertTrue(GeometryUtil.nearestPolygonPoint(new float[] { -5, 0.5f }, new float[] { -4, 0.5f }, CAR, hit));
        assertEquals(3, hit[2], 0);
        assertTrue(GeometryUtil.nearestPolygonPoint(new float[] { 0, 4 }, new float[] { 0, 3 }, CAR, hit));
        assertEquals(0, hit[2], 0);
        assertTrue(GeometryUtil.nearestPolygonPoint(new float[] { 1, -4 }, new float[] { 1, -3 }, CAR, hit));
        assertEquals(2, hit[2], 0);
        // The line y = 5 runs parallel to edges 0 and 2 and meets the lines of edges 1 and 3
        // outside their ends, so nothing is hit.
        assertFalse(GeometryUtil.nearestPolygonPoint(new float[] { 0, 5 }, new float[] { 1, 5 }, CAR, hit));
    }

    @Test
    public void withinBoundsTakesCornersInEitherOrder()
    {
        assertTrue(GeometryUtil.withinBounds(new float[] { 1, 1 }, new float[] { 0, 0 }, new float[] { 2, 2 }));
        assertTrue(GeometryUtil.withinBounds(new float[] { 1, 1 }, new float[] { 2, 2 }, new float[] { 0, 0 }));
        // With no height, the box is a segment, and the point on it counts because the edges are
        // included.
        assertTrue("flat box of a straight step", GeometryUtil.withinBounds(new float[] { 3, 0 }, new float[] { 5, 0 }, new float[] { 0, 0 }));
        // x = 3 lies past the box's largest x of 2.
        assertFalse(GeometryUtil.withinBounds(new float[] { 3, 1 }, new float[] { 0, 0 }, new float[] { 2, 2 }));
        assertFalse(GeometryUtil.withinBounds(new float[] { 1, -1 }, new float[] { 0, 0 }, new float[] { 2, 2 }));
    }
}
