/*
 * Holder for three floats in a fixed-size array. The constructor is the only setter, apart from
 * writing values directly.
 */
package vecmath;

/**
 * A 3-component vector: x, y, z in values.
 */
public class Vec3 {
    public final float[] values = new float[3];

    public Vec3(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }
}
