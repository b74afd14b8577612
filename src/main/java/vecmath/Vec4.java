/*
 * 2-D vector math on the first two slots of a four-float array. Every operation returns a new Vec4
 * and never changes this one or its argument. Results always have z and w at zero, so chained
 * operations drop anything stored there.
 */
package vecmath;

/**
 * A 4-component vector. The 2-D operations read and write x and y only: screen points.
 */
public class Vec4 {
    public final float[] values = new float[4];

    public Vec4() {
    }

    public Vec4(float x, float y) {
        values[0] = x;
        values[1] = y;
    }

    public final Vec4 minus(Vec4 other) {
        return new Vec4(values[0] - other.values[0], values[1] - other.values[1]);
    }

    public final Vec4 plus(Vec4 other) {
        return new Vec4(values[0] + other.values[0], values[1] + other.values[1]);
    }

    public final float length() {
        return (float) Math.sqrt(values[0] * values[0] + values[1] * values[1]);
    }

    /** A zero vector stays zero. */
    public final Vec4 normalized() {
        float length = length();
        // Dividing by a zero length would give NaN, hence the explicit zero result. For example,
        // (3, 4) has length 5 and becomes (0.6, 0.8).
        return length == 0.0f ? new Vec4(0.0f, 0.0f) : scaled(1.0f / length);
    }

    public final Vec4 scaled(float factor) {
        return new Vec4(values[0] * factor, values[1] * factor);
    }
}
