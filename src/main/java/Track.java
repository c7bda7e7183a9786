import javax.microedition.m3g.Group;

/**
 * The endless six-lane road: a ring of segments laid along +x, each carrying a copy of its scenery
 * group, where the segment behind the kart moves to the front. Lane 0 is the leftmost (+y) and
 * lane 5 the rightmost (-y). Tables are indexed by track number; only track 0 exists.
 */
class Track
{
    // Per track: segment spacing along x, and the y of the road's left edge.
    static final float[][] table = { { 2000f, 750f } };
    static final float[][] segmentLength = { { table[0][0] } };
    /**
     * 2 * 750 / 6 = 250. A lane's centre is at 750 - 250 * (lane + 0.5), so lane 4 starts at y =
     * -375 and lane 0 is at 625.
     */
    static final float laneWidth = 2f * table[0][1] / 6f;
    static final int[] startLanes = { 4 };
    static final float[][] startPoints = { { 0f, laneY(startLanes[0]), 0f } };

    // Copies of each of CarScene3D.groupNodeIds: every sixth segment is of the second kind.
    static final int[] copyCounts = { 10, 2 };
    /**
     * 10 + 2 = 12 segments, so farClip is 12 * 2000 = 24000.
     */
    static final int segmentCount = copyCounts[0] + copyCounts[1];
    static final int KIND_PERIOD = 6;

    // Far enough to see the whole ring ahead; other cars move once they are that close.
    static final float farClip = table[0][0] * segmentCount;
    static final float lookahead = farClip;

    static class Segment
    {
        float[] point;
        int lapFlag;
        Group scenery;
    }

    Segment[] segments = new Segment[segmentCount];
    int[] order = new int[segmentCount];
    int checkpointSlot = 0;

    /**
     * Puts the segment of ring slot s at x = s * spacing. segments holds those of the first kind,
     * then those of the second, each with the scenery copy of the same number.
     */
    Track(int t)
    {
        int[] used = new int[copyCounts.length];

        for (int s = 0; s < segmentCount; s++)
        {
            // Kind 1 falls on ring slots 5 and 11, which matches copyCounts[1] = 2. The counts
            // must still agree if either number changes, or segmentCopies is indexed past its end.
            int kind = (s % KIND_PERIOD == KIND_PERIOD - 1) ? 1 : 0;
            int n = used[kind]++;
            // Slot 5 is kind 1, copy 0, at index 10. Slot 6 is kind 0, copy 5, at index 5.
            int index = kind * copyCounts[0] + n;
            Segment segment = new Segment();
            segment.point = new float[] { s * table[t][0], 0f, CarScene3D.groupZ[kind] };
            segment.lapFlag = kind;
            segment.scenery = CarScene3D.segmentCopies[kind][n];
            segments[index] = segment;
            order[s] = index;
            place(segment);
        }
    }

    private static void place(Segment segment)
    {
        segment.scenery.setTranslation(segment.point[0], segment.point[1], segment.point[2]);
    }

    private static float laneY(int lane)
    {
        return table[0][1] - laneWidth * (lane + 0.5f);
    }

    static float[] pointAt(float x, int lane, float ahead)
    {
        return new float[] { x + ahead, laneY(lane), 0f };
    }

    /**
     * The lane nearest to position[1], 0 to 5.
     */
    int laneAt(float[] position)
    {
        // A y of 750 gives lane 0, and -375 gives 1125 / 250 = 4.5, which floors to lane 4.
        // Anything off the road clamps to 0 or 5.
        int lane = (int) Math.floor((table[0][1] - position[1]) / laneWidth);
        return Math.max(0, Math.min(5, lane));
    }

    /**
     * Moves the segment the kart is leaving a whole ring ahead, with its scenery.
     */
    void advance()
    {
        Segment segment = segments[order[checkpointSlot]];
        // Adding 24000 puts the segment one spacing past the current last one. This holds only if
        // advance is called once per segment passed, in ring order.
        segment.point[0] += segmentCount * table[0][0];
        place(segment);
        checkpointSlot = (checkpointSlot + 1) % segmentCount;
    }

    boolean raycastSurface(Kart k)
    {
        float[] r = k.rayOrigin;
        // rayOrigin holds the origin x, y, z and then the direction. Scope -1 matches every node.
        return CarScene3D.scene.pick(-1, r[0], r[1], r[2], r[3], r[4], r[5], k.rayHit);
    }
}
