/*
 * Holds one placed glyph: its two x edges, its two y edges, and its texture u and v ranges.
 */
package app.sky;

public final class GlyphQuad {
    public final float[] corners = new float[2];
    public final float[] sizes = new float[2];
    public final float[] texU = new float[2];
    public final float[] texV = new float[2];
}
