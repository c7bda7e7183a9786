import java.util.Random;

/**
 * Math and random helpers: sine and cosine tables in degrees, 2D and 3D vectors, and rays cast at
 * the cars' four-corner outlines.
 */
class GeometryUtil
{
    /**
     * One entry per whole degree, so sin and cos are off by up to half a degree from the exact
     * value.
     */
    static float[] sinTable = new float[360];
    static float[] cosTable = new float[360];
    static Random random = new Random();

    /**
     * Fills the tables with one entry per whole degree.
     */
    static void initTables()
    {
        for (int i = 0; i < 360; i++)
        {
            sinTable[i] = (float) Math.sin(Math.toRadians(i));
            cosTable[i] = (float) Math.cos(Math.toRadians(i));
        }
    }

    // Rounds deg to a whole degree and wraps it into 0..359, for negative angles too.
    private static int tableIndex(float deg)
    {
        // Java's % keeps the sign of deg, so -1 % 360 is -1; adding 360 and taking % again gives
        // 359. 725.6 rounds to 726 and wraps to 6.
        return ((Math.round(deg) % 360) + 360) % 360;
    }

    /**
     * Reads the table, so it returns 0 for every angle until initTables has run.
     */
    static float sin(float deg)
    {
        return sinTable[tableIndex(deg)];
    }

    static float cos(float deg)
    {
        return cosTable[tableIndex(deg)];
    }

    /**
     * A random int from 0 to n - 1.
     */
    static int nextRandom(int n)
    {
        // random.nextInt throws IllegalArgumentException when n is 0 or less.
        return random.nextInt(n);
    }

    /**
     * Swaps each slot from the end with a random slot at or below it, so every order is equally
     * likely. Empty and one-element arrays are left as they are.
     */
    static void shuffle(int[] a)
    {
        for (int i = a.length - 1; i > 0; i--)
        {
            int j = nextRandom(i + 1);
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    /**
     * Turns v counter-clockwise by deg in place. The exact functions are used, since the camera
     * turns by fractions of a degree.
     */
    static void rotate2(float[] v, float deg)
    {
        double rad = Math.toRadians(deg);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        // x is kept because v[0] is overwritten before the v[1] line needs the old value.
        float x = v[0];
        v[0] = x * c - v[1] * s;
        v[1] = x * s + v[1] * c;
    }

    /**
     * The signed angle in degrees, -180 to 180, that turns a onto b; counter-clockwise is
     * positive.
     */
    static float angleBetween(float[] a, float[] b)
    {
        // cross and dot are |a||b| sin and |a||b| cos, so atan2 needs neither vector normalized.
        // For a = (1, 0) and b = (0, 1), cross 1 and dot 0 give 90. A zero vector gives 0.
        float cross = a[0] * b[1] - a[1] * b[0];
        return (float) Math.toDegrees(Math.atan2(cross, dotProduct2(a, b)));
    }

    static float dotProduct2(float[] a, float[] b)
    {
        return a[0] * b[0] + a[1] * b[1];
    }

    static float dotProduct3(float[] a, float[] b)
    {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static float length2(float[] v)
    {
        return (float) Math.sqrt(dotProduct2(v, v));
    }

    static float length3(float[] v)
    {
        return (float) Math.sqrt(dotProduct3(v, v));
    }

    // A zero vector is left as it is.
    static void normalize2(float[] v)
    {
        float length = length2(v);

        if (length > 0)
        {
            v[0] /= length;
            v[1] /= length;
        }
    }

    /**
     * Like normalize2, a zero vector is left as it is.
     */
    static void normalize3(float[] v)
    {
        float length = length3(v);

        if (length > 0)
        {
            for (int i = 0; i < 3; i++)
                v[i] /= length;
        }
    }

    /**
     * Puts a x b into out.
     */
    static void crossProduct(float ax, float ay, float az, float bx, float by, float bz, float[] out)
    {
        // For x = (1, 0, 0) and y = (0, 1, 0) this gives (0, 0, 1).
        out[0] = ay * bz - az * by;
        out[1] = az * bx - ax * bz;
        out[2] = ax * by - ay * bx;
    }

    /**
     * Casts the half-line from from through to at the closed outline corners[0] to corners[n - 1]
     * and back to corners[0]. For the nearest crossing, out[0] and out[1] get its point, out[2] the
     * edge index and out[3] its distance from from. False when the half-line misses.
     */
    static boolean raycastPolygon(float[] from, float[] to, float[][] corners, float[] out)
    {
        // On a miss out is not written at all, so it still holds the values from before.
        if (!crossOutline(from, to, corners, true, out))
            return false;

        // The distance is in world units, not in multiples of to - from.
        float[] d = { out[0] - from[0], out[1] - from[1] };
        out[3] = length2(d);
        return true;
    }

    /**
     * Where the line through start and end, both ways, crosses the outline nearest to start.
     * out[0] and out[1] get the point and out[2] the index i of the edge corners[i] to
     * corners[i + 1]. False when the line misses the outline.
     */
    static boolean nearestPolygonPoint(float[] start, float[] end, float[][] corners, float[] out)
    {
        return crossOutline(start, end, corners, false, out);
    }

    // Intersects the line p + t (q - p) with each edge; forwardOnly keeps t >= 0. The crossing
    // with the smallest |t| wins.
    private static boolean crossOutline(float[] p, float[] q, float[][] corners, boolean forwardOnly, float[] out)
    {
        float rx = q[0] - p[0];
        float ry = q[1] - p[1];
        // best holds |t|, measured in lengths of q - p, not in distance.
        float best = Float.MAX_VALUE;

        // With no corners the loop never runs and the result is false. If p equals q, every denom
        // is 0 and the result is also false.
        for (int i = 0; i < corners.length; i++)
        {
            float[] a = corners[i];
            float[] b = corners[(i + 1) % corners.length];
            float ex = b[0] - a[0];
            float ey = b[1] - a[1];
            float denom = rx * ey - ry * ex;

            // Parallel to this edge: no single crossing.
            if (denom == 0)
                continue;

            float wx = a[0] - p[0];
            float wy = a[1] - p[1];
            // t runs along p to q, and u runs along the edge from a to b. For p (0, 0), q (1, 0)
            // and the edge (2, -1) to (2, 1): denom 2, t 2 and u 0.5, which gives the point (2,
            // 0).
            float t = (wx * ey - wy * ex) / denom;
            float u = (wx * ry - wy * rx) / denom;

            // u from 0 to 1 takes in both corners of the edge. Since the test is >=, a crossing
            // exactly at a shared corner goes to the lower edge index.
            if (u < 0 || u > 1 || (forwardOnly && t < 0) || Math.abs(t) >= best)
                continue;

            best = Math.abs(t);
            out[0] = p[0] + t * rx;
            out[1] = p[1] + t * ry;
            out[2] = i;
        }

        return best != Float.MAX_VALUE;
    }

    /**
     * Whether p[0], p[1] lies in the box spanned by a and b, edges included.
     */
    static boolean withinBounds(float[] p, float[] a, float[] b)
    {
        return p[0] >= Math.min(a[0], b[0]) && p[0] <= Math.max(a[0], b[0])
                && p[1] >= Math.min(a[1], b[1]) && p[1] <= Math.max(a[1], b[1]);
    }
}
