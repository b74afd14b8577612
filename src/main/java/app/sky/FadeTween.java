/*
 * Holds one fade's elapsed time, duration, start, change and current value.
 */
package app.sky;

/**
 * Plain holder; every field starts at 0 until set.
 */
public final class FadeTween {
    public float time;
    public float duration;
    public float start;
    public float change;
    public float value;
}
