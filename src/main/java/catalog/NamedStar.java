/*
 * Wraps a catalog Star with a label, its laid-out glyphs, a copied position and a visible flag.
 */
package catalog;

import app.sky.PlanetBody;

import java.util.ArrayList;

/**
 * A star shown with its proper name.
 */
public final class NamedStar {
    public final Star star;
    public String label;
    public float[] worldPos = new float[3];
    public final float[] screenPos = new float[3];
    public boolean visible;
    public final ArrayList glyphs = new ArrayList();

    public NamedStar(Star star) {
        this.star = star;
    }

    /** Takes the star's position and lays the label out as planet labels are laid out. */
    public final void refresh() {
        // Cloned so that later changes to worldPos never alter the star's own position. Clearing
        // first stops repeated refreshes from stacking glyphs.
        worldPos = star.position.clone();
        glyphs.clear();
        PlanetBody.layoutLabel(label, glyphs);
    }
}
