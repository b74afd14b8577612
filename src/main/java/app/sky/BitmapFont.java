/*
 * Holds the label font's atlas size and a 256-entry glyph table; every slot is filled at
 * construction, so lookups never find null.
 */
package app.sky;

/**
 * The label font: the atlas size and one glyph per character code below 256.
 */
public final class BitmapFont {
    public short scaleW;
    public short scaleH;
    public final Glyph[] glyphs = new Glyph[256];

    public BitmapFont() {
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new Glyph();
        }
    }
}
