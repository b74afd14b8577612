/*
 * Holds sky state the renderers read: star lists, hipIndex, asterisms, compass geometry, the
 * observer location and a view matrix. updatePositions rebuilds the rotation part of the view
 * matrix from the observer's local sidereal angle and latitude, at most once a minute unless
 * forced. updateClock recomputes every PlanetBody's direction for the current time. INSTANCE is a
 * lazily built value from ProviderFactory(0).
 */
package app.sky;

import android.opengl.Matrix;
import android.util.SparseIntArray;

import astro.Ephemeris;
import gfx.VectorOps;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import coords.SkyCoordinate;
import geometry.Position;
import gfx.GlHelper;
import kotlin.Lazy;
import kotlin.LazyKt;
import location.LatLng;
import vecmath.Vec3;

public final class SkyCatalog {
    public final SparseIntArray hipIndex = new SparseIntArray(3011);

    public LatLng observerLocation;
    public long lastUpdate;
    public final double scaleFactor;
    public final double distanceExponent;
    public final double magnitudeBase;
    public double distanceRef;
    public double magnitudeRef;
    public double magnitudeExponent;
    public double intensity;

    public final ArrayList stars;
    public final ArrayList namedStars;

    public Asterism[] asterisms;
    public final float[][] compassPoints;
    public final float[][] compassCorners;
    public final float[] viewMatrix;

    public static final float[] UP_VECTOR = {0f, 0f, 1f};

    public SkyCatalog() {
        observerLocation = new LatLng(0f, 0f);
        scaleFactor = 2.0;
        stars = new ArrayList<>();
        namedStars = new ArrayList<>();
        asterisms = new Asterism[89];

        float[][] m4 = new float[4][];
        for (int i = 0; i < 4; i++) m4[i] = new float[3];
        compassPoints = m4;

        float[][] m16 = new float[16][];
        for (int i = 0; i < 16; i++) m16[i] = new float[3];
        compassCorners = m16;

        viewMatrix = new float[16];
        // distanceExponent and magnitudeBase use the same formulas as distanceRef and
        // magnitudeRef, evaluated at 50 instead of 3.75. log10 50 ≈ 1.699 gives about 2.199 and
        // log10 3.75 ≈ 0.574 gives about 1.749, so magnitudeExponent ends near 0.795.
        distanceExponent = 0.4f * Math.log10(50.0) + 1.519f;
        magnitudeBase = Math.log10(50.0) * 0.218f + -0.4f * Math.log10(50.0) * Math.log10(50.0) + 6.1642f;
        magnitudeExponent = distanceRef / distanceExponent;
        intensity = Math.pow(10.0, (magnitudeRef - magnitudeBase) / distanceExponent) / 0.00031415925742264873;
        distanceRef = 0.4f * Math.log10(3.75) + 1.519f;
        magnitudeRef = Math.log10(3.75) * 0.218f + -0.4f * Math.log10(3.75) * Math.log10(3.75) + 6.1642f;
        magnitudeExponent = distanceRef / distanceExponent;
        intensity = Math.pow(10.0, (magnitudeRef - magnitudeBase) / distanceExponent) / 0.00031415925742264873;
        // Starts as identity; updatePositions later writes only the upper 3×3.
        Matrix.setIdentityM(viewMatrix, 0);
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    public static final Lazy INSTANCE = LazyKt.lazy(new ProviderFactory(0));

    /**
     * Every body is stamped with the same time. All but the Sun get position, a unit vector from
     * longitude and latitude (longitude 90 and latitude 0 give (0, 1, 0)). Every body, the Sun
     * included, gets worldPos from its sky position, with degrees turned into radians.
     */
    public static void updateClock() {
        Date date = now();
        Position sunPosition = Ephemeris.geocentricPosition(PlanetBody.SUN, date);
        Iterator it = ((List) PlanetBody.planets).iterator();
        while (it.hasNext()) {
            PlanetBody planet = (PlanetBody) it.next();
            planet.lastUpdate = date.getTime();
            PlanetBody sun = PlanetBody.SUN;
            if (!planet.equals(sun)) {
                Vec3 vec = planet.position;
                // lastUpdate was just set from date, so this recomputes the Sun's position at the
                // same moment as sunPosition.
                SkyCoordinate place = Ephemeris.skyPosition(planet, date, Ephemeris.geocentricPosition(sun, new Date(planet.lastUpdate)));
                double lonRad = Math.toRadians(place.longitude);
                double latRad = Math.toRadians(place.latitude);
                double cosLat = Math.cos(latRad);
                vec.values[0] = (float) (cosLat * Math.cos(lonRad));
                vec.values[1] = (float) (cosLat * Math.sin(lonRad));
                vec.values[2] = (float) Math.sin(latRad);
            }
            SkyCoordinate skyPos = Ephemeris.skyPosition(planet, date, sunPosition);
            planet.worldPos = GlHelper.raDecToVector(skyPos.longitude * 0.017453292f, skyPos.latitude * 0.017453292f);
        }
    }

    public void updatePositions(boolean force) {
        long now = System.currentTimeMillis();
        // abs makes a clock set back by under a minute skip as well; force bypasses the check.
        if (!force && Math.abs(now - this.lastUpdate) < 60000L) return;
        this.lastUpdate = now;
        Date date = now();
        LatLng loc = this.observerLocation;
        // Local sidereal angle in degrees from the Julian date and the observer's longitude
        double raw = 360.98566f * (Ephemeris.julianDay(date) - 2451545.0f) + 280.461f + loc.longitude;

        // Java's % keeps the sign, so −30 stays −30 and needs +360 to become 330.
        raw = raw % 360;
        float lst = (float) (raw < 0 ? raw + 360 : raw);
        float[] sphere = {lst, loc.latitude};
        // n points where ra equals the sidereal angle and dec equals the latitude, which is the
        // observer's zenith.
        float[] n = GlHelper.raDecToVector(sphere[0] * 0.017453292f, sphere[1] * 0.017453292f);
        float[] up = UP_VECTOR;
        // side is UP_VECTOR minus its part along n, pointing toward the pole along the horizon. At
        // latitude 90, n equals up and side becomes zero.
        float dot = n[0] * up[0] + n[1] * up[1] + n[2] * up[2];
        float[] side = VectorOps.scale(n, -dot);
        side = VectorOps.add(up, side);
        VectorOps.normalize(side);
        float[] east = VectorOps.cross(side, n);
        east = VectorOps.scale(east, -1.0f);
        // With android.opengl.Matrix's column-major layout, these rows of the view matrix become
        // east, side and n, so world directions map to x east, y north and z up. Translation and
        // the fourth row keep their identity values.
        viewMatrix[0] = east[0];
        viewMatrix[4] = east[1];
        viewMatrix[8] = east[2];
        viewMatrix[1] = side[0];
        viewMatrix[5] = side[1];
        viewMatrix[9] = side[2];
        viewMatrix[2] = n[0];
        viewMatrix[6] = n[1];
        viewMatrix[10] = n[2];
    }
}
