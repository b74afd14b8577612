/*
 * Immutable place. The double arguments are narrowed to float, which keeps about seven significant
 * digits.
 */
package location;

/**
 * An observer's place in degrees.
 */
public final class LatLng {
    public final float latitude;
    public final float longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = (float) latitude;
        this.longitude = (float) longitude;
    }
}
