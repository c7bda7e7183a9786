/*
 * Checks the lane geometry of Track, how laneAt snaps a point to a lane, and how advance recycles
 * the trailing segment with its scenery. A shared scene is loaded once first.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrackTest
{
    @BeforeClass
    public static void loadScene()
    {
        GeometryUtil.initTables();
        CarScene3D.load();
    }

    @Test
    public void sixLanesRunFromLeftToRightWiderThanACar()
    {
        // table[0][1] is taken as the road's edge; every lane's y must lie strictly inside plus or
        // minus this value.
        float edge = Track.table[0][1];
        for (int lane = 0; lane < 6; lane++)
        {
            float y = Track.pointAt(100, lane, 500)[1];
            assertTrue(y < edge && y > -edge);
            if (lane < 5)
                assertTrue(y - Track.pointAt(100, lane + 1, 0)[1] > 196);
        }
        assertEquals(600, Track.pointAt(100, 2, 500)[0], 0);
        // The first start lane lies between 3 and 5, and its start point sits on that lane's line.
        assertTrue(Track.startLanes[0] >= 3 && Track.startLanes[0] <= 5);
        assertEquals(Track.pointAt(0, Track.startLanes[0], 0)[1], Track.startPoints[0][1], 0);
    }

    @Test
    public void laneAtSnapsToNearestLaneInsideTheRoad()
    {
        Track track = new Track(0);
        float lane2 = Track.pointAt(0, 2, 0)[1];
        float lane3 = Track.pointAt(0, 3, 0)[1];
        // A point 40% of the way from lane 2 to lane 3 snaps to lane 2, and 60% snaps to lane 3.
        // Points far outside clamp to lane 0 or lane 5.
        assertEquals(2, track.laneAt(new float[] { 0, lane2 + (lane3 - lane2) * 0.4f }));
        assertEquals(3, track.laneAt(new float[] { 0, lane2 + (lane3 - lane2) * 0.6f }));
        assertEquals(0, track.laneAt(new float[] { 0, 1e5f }));
        assertEquals(5, track.laneAt(new float[] { 0, -1e5f }));
    }

    @Test
    public void advanceMovesLeftSegmentAndItsSceneryRingAheadAndWraps()
    {
        Track track = new Track(0);
        int flagged = 0;
        for (int s = 0; s < Track.segmentCount; s++)
        {
            // Laid out in order, segments start at x = s * spacing. The lapFlag total must equal
            // copyCounts[1].
            assertEquals(s * BallGame.spacing, track.segments[track.order[s]].point[0], 0);
            flagged += track.segments[s].lapFlag;
        }
        assertEquals(Track.copyCounts[1], flagged);

        Track.Segment first = track.segments[track.order[0]];
        track.advance();
        assertEquals(1, track.checkpointSlot);
        // The first segment moves ahead to scaledSpacing, and checkpointSlot becomes 1.
        assertEquals(BallGame.scaledSpacing, first.point[0], 0);
        float[] scenery = new float[3];
        first.scenery.getTranslation(scenery);
        // Its scenery is translated to the segment's new x.
        assertEquals(first.point[0], scenery[0], 0);

        // After segmentCount advances in all, checkpointSlot wraps to 0. The next advance recycles
        // the same segment again, to 2 * scaledSpacing.
        for (int s = 1; s < Track.segmentCount; s++)
            track.advance();
        assertEquals(0, track.checkpointSlot);
        track.advance();
        assertEquals(2 * BallGame.scaledSpacing, first.point[0], 0);
    }
}
