/*
 * Holds one constellation figure's sky placement, fade state and label. updateCorners turns ra,
 * dec and roll, in radians since they pass through cos, sin and raDecToVector, together with scale
 * into four corner directions for the figure's art quad, and replaces corners on every call.
 * buildLabel lays text out as GlyphQuad boxes taken from the shared font atlas, centered on x = 0,
 * in the form MarkerRenderer.buildQuads reads. It only appends, so glyphs must be cleared before a
 * label is rebuilt.
 */
package app.sky;

import gfx.VectorOps;

import gfx.GlHelper;

import java.util.ArrayList;

public final class Asterism {

    public final float[] center = new float[3];
    /**
     * After updateCorners, corner 0 is center − x + z, 1 is + x + z, 2 is − x − z and 3 is + x − z
     * along the rolled axes, which is the order the (v, v+1, v+3), (v, v+3, v+2) index lists
     * expect.
     */
    public final float[][] corners = new float[4][3];
    public final float[] screenPos = new float[3];
    /**
     * Half the side of the art square, measured along the rolled axes before the corners are
     * projected.
     */
    public float scale;

    public final FadeTween tween = new FadeTween();
    public boolean hasArt;
    public boolean artShowing;
    public boolean artHiding;
    public boolean linesShowing;
    public boolean linesHiding;
    public float artAlpha;
    public float lineAlpha;
    public final ArrayList segmentHips = new ArrayList();
    public final ArrayList segmentPoints = new ArrayList();
    /**
     * GlyphQuad boxes from buildLabel, one per decoded character, kept in text order.
     */
    public final ArrayList glyphs = new ArrayList();

    public String text;
    public float dec;
    public float ra;
    public float roll;

    /**
     * Builds a square of side 2 × scale around the center direction and keeps its corners
     * projected onto the unit sphere; scale 0.05 gives a side of 0.1.
     */
    public final void updateCorners() {
        final float roll  = this.roll;
        final float ra    = this.ra;
        final float dec   = this.dec;
        final float size  = this.scale;

        // worldUp sets which way the square's edges point before roll. If the center lies along
        // ±y, cross(worldUp, fwd) is zero and right has no direction.
        final float[] worldUp = new float[]{0f, 1f, 0f};

        // Center direction from the two angles, turned a quarter around the z axis
        final float[] dir = GlHelper.raDecToVector(ra, dec);
        final float[] center = new float[]{dir[1], -dir[0], dir[2]};

        // Negate center -> forward
        final float[] fwd = new float[]{-center[0], -center[1], -center[2]};
        VectorOps.normalize(fwd);

        // right = cross(worldUp, fwd)
        final float[] right = VectorOps.cross(worldUp, fwd);
        // right and up are perpendicular to the center, so adding multiples of them moves the
        // corners within the plane that touches the sphere at the center.
        VectorOps.normalize(right);

        // up = cross(fwd, right)
        final float[] up = VectorOps.cross(fwd, right);
        VectorOps.normalize(up);

        // Roll in the (right, up) plane
        final float cr = (float) Math.cos(roll);
        final float sr = (float) Math.sin(roll);

        // Rotates the (right, up) pair by roll. Roll 0 keeps rotX = right and rotZ = up; roll π/2
        // gives rotX = -up and rotZ = right.
        final float[] rotX = VectorOps.subtract(
                VectorOps.scale(right, cr),
                VectorOps.scale(up,    sr));
        final float[] rotZ = VectorOps.add(
                VectorOps.scale(right, sr),
                VectorOps.scale(up,    cr));

        // A cos/sin mix of two perpendicular unit vectors is already unit length, so this step
        // only trims rounding.
        VectorOps.normalize(rotX);
        VectorOps.normalize(rotZ);

        // Scale
        final float[] sx = VectorOps.scale(rotX, size);
        final float[] sz = VectorOps.scale(rotZ, size);

        final float[][] dirs = new float[4][];
        for (int i = 0; i < 4; i++) dirs[i] = new float[2];

        // 4 corners around the center
        final float[] c0 = VectorOps.add(VectorOps.subtract(center, sx), sz);
        final float[] c1 = VectorOps.add(VectorOps.add(center, sx), sz);
        final float[] c2 = VectorOps.subtract(VectorOps.subtract(center, sx), sz);
        final float[] c3 = VectorOps.subtract(VectorOps.add(center, sx), sz);

        // Fresh arrays replace the rows, so a caller still holding an old corner row keeps its old
        // values.
        this.corners[0] = new float[]{ c0[0], c0[1], c0[2] };
        this.corners[1] = new float[]{ c1[0], c1[1], c1[2] };
        this.corners[2] = new float[]{ c2[0], c2[1], c2[2] };
        this.corners[3] = new float[]{ c3[0], c3[1], c3[2] };

        // Convert each corner to angles and back to a point on the unit sphere
        for (int i = 0; i < 4; i++) {
            final float[] corner = this.corners[i];

            // asin(z / length) does not depend on length, so a corner that lies farther out than
            // the center still gives |z / length| ≤ 1 and a valid angle.
            final float phi   = -(float) Math.atan2(corner[1], corner[0]);
            final float len2  = corner[0]*corner[0] + corner[1]*corner[1] + corner[2]*corner[2];
            final float theta =  (float) Math.asin(corner[2] / (float) Math.sqrt(len2));

            dirs[i] = new float[]{ phi, theta };
            this.corners[i] = GlHelper.raDecToVector(phi, theta);
        }
    }

    /**
     * Makes two passes over text. The first sums scaled advances to find the line width; the
     * second emits one GlyphQuad per character and shifts it left by half that width.
     */
    public final void buildLabel() {
        // First pass: total width
        float totalWidth = 0f;

        final String label = this.text;
        // text must be non-null; an empty string adds no boxes.
        final int len = label.length();
        for (int i = 0; i < len; i++) {
            final String labelText = this.text;
            // Chars at 0x8000 and above turn negative in the short cast and fail as an index.
            short ch = (short) labelText.charAt(i);

            // Lead of a two-byte sequence: its low bits and the next char's make the code
            if ((ch & 0xE0) == 0xC0) {
                ch = (short) ((ch & 0x1F) << 6 | (i + 1 < len ? labelText.charAt(i + 1) & 0x3F : 0));
                // Skips the char after a lead; a lead at the end simply ends the loop.
                i++;
            }

            // Decoded codes must stay below 256, the length of the glyph table. A lead char can
            // combine to values up to 0x7FF.
            final Glyph g = VectorOps.fontAtlas().glyphs[ch];
            final float xadv = g.xAdvance;
            // This must match the pen advance in the second pass (advance × 1.5, then × 1.3) so
            // that half centers the line on x = 0. Two advances of 10 give 39, half 19.5.
            totalWidth += xadv * 1.5f * 1.3f;
        }

        // Second pass: emit boxes
        float x = 0f;
        final float half = totalWidth / 2f;

        for (int i = 0; i < len; i++) {
            final String labelText = this.text;
            short ch = (short) labelText.charAt(i);
            if ((ch & 0xE0) == 0xC0) {
                ch = (short) ((ch & 0x1F) << 6 | (i + 1 < len ? labelText.charAt(i + 1) & 0x3F : 0));
                i++;
            }
            final Glyph gm = VectorOps.fontAtlas().glyphs[ch];
            final short atlasX = gm.x;
            final short minY = gm.y;
            final float glyphW = gm.width, glyphH = gm.height;
            final float xOff = gm.xOffset, yOff = gm.yOffset;

            final GlyphQuad box = new GlyphQuad();

            // Texture coordinates are the glyph's box divided by the atlas size: x 64 and width 16
            // on a 256-wide atlas give u from 0.25 to 0.3125.
            final float atlasW = VectorOps.fontAtlas().scaleW;
            box.texU[0] = (float) atlasX / atlasW;
            box.texU[1] = (float) (atlasX + glyphW) / atlasW;
            final float atlasH = VectorOps.fontAtlas().scaleH;
            box.texV[0] = (float) minY / atlasH;
            box.texV[1] = (float) (minY + glyphH) / atlasH;

            // 1.5 scales every size and offset; the extra 1.3 applies only to the spacing between
            // glyphs.
            float xa = VectorOps.fontAtlas().glyphs[ch].xAdvance * 1.5f;
            float xo = xOff * 1.5f;
            float yo = yOff * 1.5f;

            // corners holds the box's left and right x and sizes its top and bottom y, both in
            // label units before roll and anchoring.
            box.corners[0] = x + xo - half;
            box.corners[1] = glyphW * 1.5f + x + xo - half;
            box.sizes[0] = yo;
            box.sizes[1] = yo + (glyphH * 1.5f);

            x += xa * 1.3f;
            this.glyphs.add(box);
        }
    }
}
