/*
 * Builds the vertex and index arrays for drawing the first 3000 catalogue stars as quads, with
 * four vertices and two triangles per star. Each vertex repeats its star's position and colour and
 * adds its own corner offset and a size derived from magnitude, so a shader can spread the quad
 * around the star's position. The program, attribute locations and buffer id arrays are left unset
 * here.
 */
package app.sky;

import catalog.Star;
import gfx.GlHelper;

public final class StarfieldMesh {
    public int program;
    public int positionLocation;
    public int colorLocation;
    public int uvLocation;
    public int projLocation;
    public int modelViewLocation;
    public final int[] vboIds = new int[1];
    public final int[] iboIds = new int[1];
    public final float[] vertices;
    public final short[] indices;

    public StarfieldMesh() {
        // 144000 is 3000 stars × 4 vertices × 12 floats, and 18000 is 3000 stars × 6 indices.
        float[] vertexData = new float[144000];
        short[] indexData = new short[18000];
        float[] angles = new float[4];
        float[] cornerX = new float[4];
        float[] cornerY = new float[4];
        for (int i = 0; i < 4; i++) {
            // The corner angles are −π/4, π/4, 3π/4 and 5π/4; with radius 0.5·√2 the offsets fall
            // on (±0.5, ±0.5), for example (−0.5, 0.5) for i = 0, going round the square.
            float angle = (float) (((i - 0.5d) / 2.0d) * 3.141592653589793d);
            angles[i] = angle;
            cornerX[i] = (float) (Math.sin(angle) * 0.5d * Math.sqrt(2.0d));
            cornerY[i] = (float) (Math.cos(angles[i]) * 0.5d * Math.sqrt(2.0d));
        }
        // 12 floats per vertex: position (4), color (4), corner offset (2), size, padding
        int offset = 0;
        for (int starIndex = 0; starIndex < 3000; starIndex++) {
            // The catalogue must hold at least 3000 stars, or get throws.
            Star star = (Star) GlHelper.catalog().stars.get(starIndex);
            float size = star.magnitude;
            // The size is floored at 1 and compressed above 10 by 6·ln; for example, 20 gives
            // about 17.97, and times 0.004 that is about 0.072.
            if (size < 1.0f) {
                size = 1.0f;
            }
            if (size > 10.0f) {
                size = (float) (Math.log(size) * 6.0d);
            }
            float quadSize = size * 0.004f;
            for (int corner = 0; corner < 4; corner++) {
                float[] starPosition = star.position;
                vertexData[offset] = starPosition[0];
                vertexData[offset + 1] = starPosition[1];
                vertexData[offset + 2] = starPosition[2];
                vertexData[offset + 3] = 1.0f;
                float[] starColor = star.color;
                vertexData[offset + 4] = starColor[0];
                vertexData[offset + 5] = starColor[1];
                vertexData[offset + 6] = starColor[2];
                vertexData[offset + 7] = 1.0f;
                vertexData[offset + 8] = cornerX[corner];
                vertexData[offset + 9] = cornerY[corner];
                vertexData[offset + 10] = quadSize;
                vertexData[offset + 11] = 0.0f;
                offset += 12;
            }
        }
        int indexOffset = 0;
        for (int quad = 0; quad < 3000; quad++) {
            // Indices (s, s+1, s+2) and (s, s+2, s+3) split each quad along its s to s+2 diagonal;
            // quad 2 uses vertices 8 to 11. The largest index, 11999, fits in a short.
            short s = (short) (quad * 4);
            indexData[indexOffset] = s;
            indexData[indexOffset + 1] = (short) (s + 1);
            indexData[indexOffset + 2] = (short) (s + 2);
            indexData[indexOffset + 3] = s;
            indexData[indexOffset + 4] = (short) (s + 2);
            indexData[indexOffset + 5] = (short) (s + 3);
            indexOffset += 6;
        }
        this.vertices = vertexData;
        this.indices = indexData;
    }
}
