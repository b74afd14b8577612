/*
 * Stores one glyph's atlas box, pen offsets and advance, all as shorts in atlas units.
 */
package app.sky;

/**
 * One character of the label font: its box in the atlas, its offset from the pen and its advance.
 */
public final class Glyph {
    public short x;
    public short y;
    public short width;
    public short height;
    public short xOffset;
    public short yOffset;
    public short xAdvance;
}
