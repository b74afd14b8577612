package app.sky;

/**
 * Plain holder; every field starts at 0 until set.
 */
public final class Margins {
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float padding;
}
