/*
 * Writes each location fix onto the process-wide catalog and then has the catalog recompute its
 * positions for that place.
 */
package view;

import gfx.GlHelper;
import location.LatLng;

/**
 * Where location fixes go: the observer's place in the catalog, and the sky is recomputed for it.
 */
public final class LocationConsumer {
    public final int kind;

    public LocationConsumer(int kind) {
        this.kind = kind;
    }

    public final void onLocation(LatLng latLng) {
        GlHelper.catalog().observerLocation = latLng;
        // The location is stored before updatePositions runs, so the recompute uses the new place.
        GlHelper.catalog().updatePositions(true);
    }
}
