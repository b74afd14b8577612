/*
 * Seven 16-bit fields per star, each starting at zero.
 */
package app.sky;

public final class StarRecord {
    public short dec;
    public short parallax;
    public short ra;
    public short flags;
    public short colorIndex;
    public short magnitude;
    public short bayerIndex;
}
