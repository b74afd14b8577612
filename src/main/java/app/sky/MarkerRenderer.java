/*
 * Turns label glyph boxes into screen-space quads, with room for 89 visible asterisms and 128
 * named stars. buildQuads rotates each box by the current roll (cosRoll, sinRoll), moves it to a
 * screen anchor, can step it aside for a planet, and appends four 8-float vertices to vertexData,
 * counted by vertexCount. The index list is fixed at 512 quads in the corner order buildQuads
 * writes, so vertexCount / 4 quads can be drawn from it. computeFitScale gives a 0..1 factor that
 * shrinks as an anchor nears the viewport edge.
 */
package app.sky;

import android.content.Context;

import catalog.NamedStar;
import vecmath.Vec4;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public final class MarkerRenderer {

    public final Context context;
    public final float[] orthoMatrix;
    public final int[] viewport;

    public final float[] clippingFrame;
    public final float[] innerFrame;
    public final float[] outerFrame;

    public int vertexCount;
    public int program;
    public int positionLocation;

    /**
     * Both start at 0, which collapses every box onto its anchor until they are set: x = co·0 −
     * sz·0 + x.
     */
    public float cosRoll;
    public float sinRoll;

    public final short[] indices;

    public final Asterism[] visibleAsterisms;

    public final NamedStar[] visibleNamedStars;

    public final float[] vertexData;

    public int uvLocation;
    public int colorLocation;

    public final int[] textureIds;

    public final int[] vboIds;

    public final int[] iboIds;

    public FloatBuffer vertexBuffer;

    public ShortBuffer indexBuffer;

    public int orthoLocation;
    public int textureLocation;

    public MarkerRenderer(Context context) {
        this.context = context;
        this.orthoMatrix   = new float[16];
        // Holds x, y, width and height; computeFitScale reads only width and height.
        this.viewport = new int[4];

        this.clippingFrame  = new float[4];
        this.innerFrame   = new float[4];
        this.outerFrame = new float[4];

        // 512 quads, as many as vertexData holds, with the same triangle pattern as the sky
        // renderer; the top index is 2047.
        final short[] indices = new short[3072];
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i]     = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 3);
            indices[i + 3] = (short) v;
            indices[i + 4] = (short) (v + 3);
            indices[i + 5] = (short) (v + 2);
        }
        this.indices = indices;

        // Null slots until filled.
        this.visibleAsterisms = new Asterism[89];
        this.visibleNamedStars = new NamedStar[128];

        // 8 floats per vertex (x, y, u, v, r, g, b, a), so 2048 vertices.
        this.vertexData = new float[16384];

        this.textureIds = new int[1];
        this.vboIds = new int[1];
        this.iboIds     = new int[1];
    }

    // -------------------- helpers --------------------

    public static int putColorQuad(float[] dst, int off, float alpha) {
        // Writes white RGB with the given alpha and returns the offset past these four floats, so
        // each vertex is x, y, u, v followed by this color.
        dst[off    ] = 1f;
        dst[off + 1] = 1f;
        dst[off + 2] = 1f;
        dst[off + 3] = alpha;
        return off + 4;
    }

    /** Euclidean distance < threshold, works on the first two components of the arrays. */
    public static boolean isWithinDistance(float[] p, float[] q, float threshold) {
        // Arrays shorter than two give false instead of throwing; the test is strict, so a
        // distance equal to threshold fails.
        if (p.length < 2 || q.length < 2) return false;
        final float[] a = new float[]{ p[0], p[1] };
        final float[] b = new float[]{ q[0], q[1] };
        final float[] d = new float[]{ a[0] - b[0], a[1] - b[1] };
        // Example: (0,0) and (3,4) with threshold 5 give a distance of 5, and 5 < 5 is false.
        final float dist = (float) Math.sqrt(d[0] * d[0] + d[1] * d[1]);
        return dist < threshold;
    }

    /** Generate vertices/UVs/colors for a list of glyph boxes anchored at (x,y). */
    public final void buildQuads(ArrayList glyphs, float alpha, float[] anchor, PlanetBody planet) {
        // vertexCount advances by one per vertex, four per box, and is not reset here, so calls
        // append after earlier data.
        for (Object o : glyphs) {
            // Any entry that is not a GlyphQuad throws ClassCastException here.
            final GlyphQuad g = (GlyphQuad) o;
            final float[] cv = g.texV; // texture v range
            final float[] cu = g.texU; // texture u range
            final float[] sz = g.sizes; // y range
            final float[] co = g.corners; // x range

            // position vec2 (x,y)
            final Vec4 p0 = new Vec4(anchor[0], anchor[1]);

            Vec4 pos = p0;
            if (planet != null) {
                // Shifts x by (size + 16) × sinRoll and y by size × cosRoll; size 4 with
                // cosRoll 1 and sinRoll 0 moves the anchor by (0, 4).
                final float[] off = new float[]{ (planet.size + 16f) * this.sinRoll, planet.size * this.cosRoll };
                // subtract
                final float[] b = pos.values;
                pos = new Vec4(b[0] - off[0], b[1] - off[1]);
            }

            final float[] b = pos.values;
            final float x = b[0], y = b[1];

            // Each vertex takes 8 floats
            int cursor = vertexCount * 8;

            // Stops the whole loop once fewer than 41 floats remain, though a box needs 32. At
            // cursor 16344, 16385 ≥ 16384, so that box and all later ones are dropped.
            if (cursor + 40 + 1 >= 16384) break;

            // Vertex 1
            vertexData[cursor     ] = (co[0] * cosRoll) - (sz[0] * sinRoll) + x;
            // Rotates (co, sz) by roll and subtracts the y part, so sizes grow downward on screen.
            // Roll 0, co[0] −10, sz[0] 2 and anchor (100, 50) give (90, 48).
            vertexData[cursor + 1 ] = y - (sz[0] * cosRoll + co[0] * sinRoll);
            vertexData[cursor + 2 ] = cu[0];
            vertexData[cursor + 3 ] = cv[0];
            cursor = putColorQuad(vertexData, cursor + 4, alpha);
            vertexCount++;

            // Vertex 2
            vertexData[cursor     ] = (co[1] * cosRoll) - (sz[0] * sinRoll) + x;
            vertexData[cursor + 1 ] = y - (sz[0] * cosRoll + co[1] * sinRoll);
            vertexData[cursor + 2 ] = cu[1];
            vertexData[cursor + 3 ] = cv[0];
            cursor = putColorQuad(vertexData, cursor + 4, alpha);
            vertexCount++;

            // Vertex 3
            vertexData[cursor     ] = (co[0] * cosRoll) - (sz[1] * sinRoll) + x;
            vertexData[cursor + 1 ] = y - (sz[1] * cosRoll + co[0] * sinRoll);
            vertexData[cursor + 2 ] = cu[0];
            vertexData[cursor + 3 ] = cv[1];
            cursor = putColorQuad(vertexData, cursor + 4, alpha);
            vertexCount++;

            // Vertex 4
            vertexData[cursor     ] = (co[1] * cosRoll) - (sz[1] * sinRoll) + x;
            vertexData[cursor + 1 ] = y - (sz[1] * cosRoll + co[1] * sinRoll);
            vertexData[cursor + 2 ] = cu[1];
            vertexData[cursor + 3 ] = cv[1];
            // The return value is unused; the next box recomputes its cursor from vertexCount.
            putColorQuad(vertexData, cursor + 4, alpha);
            vertexCount++;
        }
    }

    /**
     * Returns 1 near the center, falling to 0 at and beyond the edge, and the smaller axis wins.
     * Width 1000: center 500, half 400; anchor x 700 gives 300 / 400 = 0.75. An all-zero viewport
     * makes both ratios NaN, and the last comparison then returns 1.
     */
    public final float computeFitScale(float[] anchor) {
        // viewport: x,y,width,height -> screen center x=width/2, y=height/2
        final float[] center = new float[]{
                this.viewport[2] / 2f,
                this.viewport[3] / 2f
        };
        // The scale stays at 1 while the anchor is within 20% of the half-size from the center,
        // since dist then stays at or above 0.8 × center.
        final float[] half = new float[]{ center[0] * 0.8f, center[1] * 0.8f };
        final float[] delta = new float[]{
                Math.abs(anchor[0] - center[0]),
                Math.abs(anchor[1] - center[1])
        };
        // An anchor off the screen clamps to 0 here, so the result never goes negative.
        final float[] dist = new float[]{
                (center[0] - delta[0]) > 0f ? (center[0] - delta[0]) : 0f,
                (center[1] - delta[1]) > 0f ? (center[1] - delta[1]) : 0f
        };
        final float sx = dist[0] / half[0];
        final float sy = dist[1] / half[1];
        final float limit = (sx > sy) ? sy : sx;
        return (1f > limit) ? limit : 1f;
    }
}
