/*
 * Holds the shaders and vertex array for drawing each body in PlanetBody.planets as a square icon.
 * prepare writes six vertices per body; all of them sit at the body's worldPos and carry their
 * corner's offset. The vertex shader adds that offset, rotated by cameraPitch, after the
 * model-view transform, so each icon stays square and faces the viewer. prepare reads worldPos, so
 * it gives current quads only after those directions are updated.
 */
package app.sky;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The Sun, the Moon and the planets as icons facing the viewer, in PlanetBody.planets order.
 */
public final class PlanetRenderer {
    /** Corners of the two triangles of a quad, as (x, y) in -1..1. */
    private static final float[] CORNERS = {-1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, -1};

    public final Context context;
    public final String vertexSource = "uniform mat4 projMat;uniform mat4 modelViewMat;uniform float cameraPitch;attribute vec4 aPos;attribute vec4 aUV;varying highp vec2 vUV;void main(void) {    vUV = aUV.xy;    float c = cos(cameraPitch);    float s = sin(cameraPitch);    vec4 pos = modelViewMat * aPos;    pos.xy += vec2(c * aUV.z - s * aUV.w, s * aUV.z + c * aUV.w);    gl_Position = projMat * pos;}";
    public final String fragmentSource = "uniform sampler2D uTexture;uniform float planetMag;varying highp vec2 vUV;void main(void) {    gl_FragColor = texture2D(uTexture, vUV) * planetMag;}";
    public int program;
    public int positionLocation;
    public int uvLocation;
    public int magnitudeLocation;
    public int cameraPitchLocation;
    public int textureLocation;
    public int projLocation;
    public int modelViewLocation;
    public float magnitude = 1.0f;
    public final int[] vboIds = new int[1];
    public final int[] textureIds = new int[PlanetBody.planets.size()];
    public final Bitmap[] bitmaps = new Bitmap[PlanetBody.planets.size()];
    /** Per planet 6 vertices of 8 floats: x, y, z, 1, then u, v and the corner's offset. */
    public final float[] vertices = new float[PlanetBody.planets.size() * 48];

    public PlanetRenderer(Context context) {
        this.context = context;
    }

    /** Writes each planet's quad at its direction, half as wide as its size in thousandths. */
    public void prepare() {
        int offset = 0;
        for (Object object : PlanetBody.planets) {
            PlanetBody planet = (PlanetBody) object;
            // A size of 20 gives a half width of 0.02, so the quad spans ±0.02 around the body in
            // view units.
            float half = planet.size * 0.001f;
            for (int corner = 0; corner < CORNERS.length; corner += 2) {
                float x = CORNERS[corner];
                float y = CORNERS[corner + 1];
                // Copies the first three floats of worldPos, which must have at least three.
                System.arraycopy(planet.worldPos, 0, vertices, offset, 3);
                vertices[offset + 3] = 1.0f;
                // Maps x −1..1 to u 0..1 and y 1..−1 to v 0..1, so the top-left corner (−1, 1)
                // gets (0, 0).
                vertices[offset + 4] = (x + 1.0f) / 2.0f;
                vertices[offset + 5] = (1.0f - y) / 2.0f;
                vertices[offset + 6] = x * half;
                vertices[offset + 7] = y * half;
                offset += 8;
            }
        }
    }
}
