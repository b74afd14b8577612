/*
 * Mutable catalog record. position and color stay null until assigned, since nothing here sets
 * them.
 */
package catalog;

/**
 * A catalog star: place (radians), magnitude (the renderer later stores its brightness here),
 * Hipparcos number, spectral class, unit position and colour.
 */
public final class Star {
    public float ra;
    public float dec;
    public float magnitude;
    public int hip;
    public char spectral;
    public float[] position;
    public float[] color;
}
