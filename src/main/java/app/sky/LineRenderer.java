/*
 * Fills two vertex rings at construction. Each ring has 73 steps around the unit circle, the last
 * repeating the first at 2π so the ring closes, and one list of 72 quads serves both rings. The
 * program, location, buffer and texture fields stay at 0 or null here.
 */
package app.sky;

import android.content.Context;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The horizon, in the horizon frame (x east, y north, z up): a textured band just above it, and a
 * black shade from it down to the nadir that dims what lies below the ground. Both rings share one
 * index list.
 */
public final class LineRenderer {
    private static final int SEGMENTS = 72;

    public final Context context;
    public int program;
    public int positionLocation;
    public int uvLocation;
    public int samplerLocation;
    public int mvpLocation;
    public int shadeProgram;
    public int shadePositionLocation;
    public int shadeMvpLocation;
    public final int[] bufferIds = new int[2];
    public final int[] indexBufferIds = new int[1];
    public final int[] textureIds = new int[1];
    public FloatBuffer vertexBuffer;
    public FloatBuffer shadeBuffer;
    public ShortBuffer indexBuffer;
    /** x, y, z, w, u, v for the band's upper and lower edge at each step around. */
    public final float[] quadVertices = new float[(SEGMENTS + 1) * 12];
    /** x, y, z and alpha for the shade's upper and lower edge at each step around. */
    public final float[] shadeVertices = new float[(SEGMENTS + 1) * 8];
    public final short[] quadIndices = new short[SEGMENTS * 6];
    public final int indexCount = quadIndices.length;

    public LineRenderer(Context context) {
        this.context = context;
        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = 2.0 * Math.PI * i / SEGMENTS;
            float x = (float) Math.cos(angle);
            float y = (float) Math.sin(angle);
            float u = (float) i / SEGMENTS;
            // The band's top edge sits at z 0.04 with v 0 and its bottom edge on the horizon with
            // v 1. u runs 0 to 1 once around: step 18 is angle π/2, point (0, 1), due north, with
            // u 0.25.
            System.arraycopy(new float[]{x, y, 0.04f, 1.0f, u, 0.0f, x, y, 0.0f, 1.0f, u, 1.0f}, 0, quadVertices, i * 12, 12);
            // The shade's upper edge lies on the horizon and its lower edge at (0.01x, 0.01y, −1),
            // next to the nadir; both edges use alpha 0.8.
            System.arraycopy(new float[]{x, y, 0.0f, 0.8f, x * 0.01f, y * 0.01f, -1.0f, 0.8f}, 0, shadeVertices, i * 8, 8);
        }
        for (int i = 0; i < SEGMENTS; i++) {
            // Vertices 2i and 2i+1 are step i's upper and lower edge, and each quad joins them to
            // step i+1. Step 0 gives 0,1,2,2,1,3, and the last quad reaches vertex 145, which is
            // the repeated first step.
            short v = (short) (i * 2);
            System.arraycopy(new short[]{v, (short) (v + 1), (short) (v + 2), (short) (v + 2), (short) (v + 1), (short) (v + 3)}, 0, quadIndices, i * 6, 6);
        }
    }
}
