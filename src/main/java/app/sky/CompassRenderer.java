/*
 * Builds the vertex array for four textured compass quads from the catalog's sixteen
 * compassCorners, once, at construction. The GL fields (program, attribute locations, texture and
 * buffer ids, vertexBuffer) and the four bitmaps stay at 0 or null here. Each quad's corners
 * p0..p3 become two triangles, with w = 1 and UVs that span the whole texture.
 */
package app.sky;

import android.content.Context;
import android.graphics.Bitmap;

import gfx.GlHelper;

import java.nio.FloatBuffer;

public final class CompassRenderer {
    public int program;
    public int positionLocation;
    public int uvLocation;
    public int samplerLocation;
    public int mvpLocation;

    public final Context context;

    public final float[] vertexData;

    /**
     * One bitmap slot and one texture id slot for each of the four quads.
     */
    public final Bitmap[] bitmaps;

    public final int[] textureIds;

    public final int[] vboIds;

    public FloatBuffer vertexBuffer;

    /**
     * Copies the catalog's compass corners at construction, so later changes to them do not reach
     * vertexData.
     */
    public CompassRenderer(Context context) {
        this.vboIds = new int[1];
        this.context = context;
        this.bitmaps = new Bitmap[4];
        this.textureIds = new int[4];

        // x,y,z,w, u,v (6 floats per vertex) * 6 verts (2 tris) * 4 faces
        final float[] data = new float[6 * 6 * 4];

        // Reads corners i*4 to i*4+3, so the catalog's compassCorners needs at least 16 entries.
        for (int i = 0, k = 0; i < 4; i++, k += 36) {
            // Fetch quad p0..p3
            final float[][] corners = GlHelper.catalog().compassCorners;
            final float[] p0 = corners[i * 4];
            final float[] p1 = GlHelper.catalog().compassCorners[i * 4 + 1];
            final float[] p2 = GlHelper.catalog().compassCorners[i * 4 + 2];
            final float[] p3 = GlHelper.catalog().compassCorners[i * 4 + 3];

            // Triangle 1: p0, p1, p2
            data[k +  0] = p0[0]; data[k +  1] = p0[1]; data[k +  2] = p0[2]; data[k +  3] = 1f;
            // The UVs map p0 to (0,1), p1 to (1,1), p2 to (0,0) and p3 to (1,0). The corners must
            // follow that layout, or the texture comes out mirrored or turned.
            data[k +  4] = 0f;    data[k +  5] = 1f;

            data[k +  6] = p1[0]; data[k +  7] = p1[1]; data[k +  8] = p1[2]; data[k +  9] = 1f;
            data[k + 10] = 1f;    data[k + 11] = 1f;

            data[k + 12] = p2[0]; data[k + 13] = p2[1]; data[k + 14] = p2[2]; data[k + 15] = 1f;
            data[k + 16] = 0f;    data[k + 17] = 0f;

            // Triangle 2: p1, p3, p2
            data[k + 18] = p1[0]; data[k + 19] = p1[1]; data[k + 20] = p1[2]; data[k + 21] = 1f;
            data[k + 22] = 1f;    data[k + 23] = 1f;

            data[k + 24] = p3[0]; data[k + 25] = p3[1]; data[k + 26] = p3[2]; data[k + 27] = 1f;
            data[k + 28] = 1f;    data[k + 29] = 0f;

            data[k + 30] = p2[0]; data[k + 31] = p2[1]; data[k + 32] = p2[2]; data[k + 33] = 1f;
            data[k + 34] = 0f;    data[k + 35] = 0f;
        }

        // 144 floats: 24 vertices of 6 floats each.
        this.vertexData = data;
    }
}
