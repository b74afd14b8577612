/*
 * Holds the glow shaders and an octahedron of eight triangles around the origin, built once as 72
 * position floats. The program id, attribute locations, buffer ids and vertexBuffer are not filled
 * in here.
 */
package app.sky;

import java.nio.FloatBuffer;

/**
 * The night sky's faint glow behind the stars: an octahedron around the viewer, drawn additively in
 * one dim colour with the device rotation alone.
 */
public final class StarRenderer {
    public final String vertexSource = "uniform mat4 modelViewProjMat;attribute vec4 aPos;void main(void) {    gl_Position = modelViewProjMat * aPos;}";
    public final String fragmentSource = "void main(void) {    gl_FragColor = vec4(0.01, 0.015, 0.04, 1.0);}";
    public int program;
    public int positionLocation;
    public int mvpLocation;
    public final int[] vboIds = new int[1];
    public FloatBuffer vertexBuffer;
    public final Geometry geometry = new Geometry(8 * 3);
    /** Three floats per vertex, three vertices per face. */
    public final float[] vertices = new float[geometry.vertexCount * 3];

    public StarRenderer() {
        int offset = 0;
        for (int face = 0; face < 8; face++) {
            // Each bit of face picks the sign of one axis corner. Face 5, binary 101, gives
            // (-1,0,0), (0,1,0) and (0,0,-1). Every face adds nine floats, so offset ends at 72.
            float sx = (face & 1) == 0 ? 1.0f : -1.0f;
            float sy = (face & 2) == 0 ? 1.0f : -1.0f;
            float sz = (face & 4) == 0 ? 1.0f : -1.0f;
            float[] corners = {sx, 0, 0, 0, sy, 0, 0, 0, sz};
            System.arraycopy(corners, 0, vertices, offset, 9);
            offset += 9;
        }
    }

    /** How many vertices the draw call takes. */
    public static final class Geometry {
        public final int vertexCount;

        public Geometry(int vertexCount) {
            this.vertexCount = vertexCount;
        }
    }
}
