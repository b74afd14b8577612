/*
 * Vector math on float[3] arrays that returns new arrays, except normalize, which changes its
 * argument. Also holds a test of x and y against a frame, and one shared BitmapFont.
 */
package gfx;

import app.sky.BitmapFont;

/**
 * 3-vector helpers on float[3], the point-in-frame test, and the label font.
 */
public final class VectorOps {
    /**
     * One instance for the whole process, created when the class loads.
     */
    private static final BitmapFont FONT = new BitmapFont();

    /** Scales v to unit length in place; a zero vector stays zero. */
    public static void normalize(float[] v) {
        // (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
        float length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (length != 0.0f) {
            v[0] /= length;
            v[1] /= length;
            v[2] /= length;
        }
    }

    public static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    public static float[] subtract(float[] a, float[] b) {
        return new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    public static float[] add(float[] a, float[] b) {
        return new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    public static float[] scale(float[] v, float factor) {
        return new float[]{v[0] * factor, v[1] * factor, v[2] * factor};
    }

    /** Whether the point's x and y lie in the frame (left, bottom, right, top), edges included. */
    public static boolean inFrame(float[] point, float[] frame) {
        // With frame (0, 0, 100, 50), point (100, 50) is inside and (100.1, 50) is not. z is
        // ignored.
        return point[0] >= frame[0] && point[1] >= frame[1] && point[0] <= frame[2] && point[1] <= frame[3];
    }

    /** The label font, filled from bitmap.json by the sky renderer. */
    public static BitmapFont fontAtlas() {
        return FONT;
    }
}
