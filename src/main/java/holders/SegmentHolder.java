/*
 * Mutable holder whose three untyped fields stay null until a caller sets them.
 */
package holders;

/**
 * One visible constellation segment: the asterism it belongs to and its two window points.
 */
public final class SegmentHolder {
    public Object owner;
    public Object start;
    public Object end;

    public SegmentHolder(int kind, boolean flag) {
    }
}
