/*
 * Immutable vector with its distance. The distance is stored, not derived from x, y and z.
 */
package geometry;

/** A geocentric ecliptic position (AU) and its distance from Earth (AU). */
public final class Position {
    public final double x, y, z, distance;

    public Position(double x, double y, double z, double distance) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.distance = distance;
    }
}
