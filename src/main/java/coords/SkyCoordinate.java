/*
 * Immutable pair of angles. The units depend on the producer, so callers must know which method
 * made it.
 */
package coords;

/**
 * A pair of sky angles: ecliptic longitude/latitude (radians) or right ascension/declination
 * (degrees), as the producing method says.
 */
public final class SkyCoordinate {
    public final double longitude, latitude;

    public SkyCoordinate(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
