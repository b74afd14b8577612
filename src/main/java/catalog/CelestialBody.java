/*
 * Holds one drawn body. Its fields are filled and updated by whoever lays out and projects it.
 */
package catalog;

import java.util.ArrayList;

/**
 * A body drawn with an icon and a label: its name, icon, update interval and icon size, the label's
 * glyph quads, its direction in the sky and its last projected window position.
 */
public class CelestialBody {
    public final int iconResource;
    public final String name;
    public final long updateInterval;
    public final float size;
    public final ArrayList glyphs = new ArrayList();
    /**
     * worldPos may be replaced as a whole, but screenPos is final and must be written in place.
     */
    public float[] worldPos = new float[3];
    public final float[] screenPos = new float[3];

    public CelestialBody(int iconResource, String name, long updateInterval, float size) {
        this.iconResource = iconResource;
        this.name = name;
        this.updateInterval = updateInterval;
        this.size = size;
    }
}
