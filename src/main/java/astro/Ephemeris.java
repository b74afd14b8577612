/*
 * Computes the places of the Sun, the Moon and the planets for a date, with time in Julian
 * centuries from JD 2451545.0. For planets, orbital elements are moved on linearly in time,
 * Kepler's equation is solved, and the result is shifted from the Sun to the Earth. The Moon comes
 * from summed periodic terms. geocentricPosition returns ecliptic vectors in AU, and skyPosition
 * turns the same results into right ascension and declination; it needs the Sun's geocentric
 * position passed in.
 */
package astro;

import catalog.CelestialBody;
import coords.SkyCoordinate;
import geometry.Position;
import java.util.Date;

import static java.lang.Math.*;

/** Sun, Moon and planet places: JPL Keplerian elements (Table 1) and Meeus ch. 47 Moon terms. */
public final class Ephemeris {
    private Ephemeris() {}

    private static final String[] NAMES =
            {"Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune", "Pluto"};
    /**
     * This is the row of the Earth-Moon barycenter, used as the observer. index never returns it.
     */
    private static final int EARTH = 2;

    // a (AU), e, I, L, long. perihelion, long. node (deg); then their rates per Julian century.
    // "Earth" is the Earth-Moon barycenter.
    private static final double[] ELEMENTS = {
        0.38709927, 0.20563593, 7.00497902, 252.25032350, 77.45779628, 48.33076593,
        0.00000037, 0.00001906, -0.00594749, 149472.67411175, 0.16047689, -0.12534081,
        0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255,
        0.00000390, -0.00004107, -0.00078890, 58517.81538729, 0.00268329, -0.27769418,
        1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0,
        0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0.0,
        1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891,
        0.00001847, 0.00007882, -0.00813131, 19140.30268499, 0.44441088, -0.29257343,
        5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909,
        -0.00011607, -0.00013253, -0.00183714, 3034.74612775, 0.21252668, 0.20469106,
        9.53667594, 0.05386179, 2.48599187, 49.95424423, 92.59887831, 113.66242448,
        -0.00125060, -0.00050991, 0.00193609, 1222.49362201, -0.41897216, -0.28867794,
        19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630, 74.01692503,
        -0.00196176, -0.00004397, -0.00242939, 428.48202785, 0.40805281, 0.04240589,
        30.06992276, 0.00859048, 1.77004347, -55.12002969, 44.96476227, 131.78422574,
        0.00026291, 0.00005105, 0.00035372, 218.45945325, -0.32241464, -0.00508664,
        39.48211675, 0.24882730, 17.14001206, 238.92903833, 224.06891629, 110.30393684,
        -0.00031596, 0.00005170, 0.00004818, 145.20780515, -0.04062942, -0.01183482,
    };

    // Moon, Meeus tables 47.A then 47.B: multiples of D, M, M', F; then for the first 27 rows
    // longitude (1e-6 deg, sine) and distance (m, cosine), for the rest latitude (1e-6 deg, sine).
    private static final int MOON_LR_ROWS = 27;
    /**
     * Each row has six numbers: 27 longitude and distance rows, then 17 latitude rows, 264 values
     * in all. The sixth column of every latitude row is 0, so those rows add nothing to the
     * distance sum.
     */
    private static final double[] MOON = {
        0, 0, 1, 0, 6288774, -20905355, 2, 0, -1, 0, 1274027, -3699111, 2, 0, 0, 0, 658314, -2955968,
        0, 0, 2, 0, 213618, -569925, 0, 1, 0, 0, -185116, 48888, 0, 0, 0, 2, -114332, -3149,
        2, 0, -2, 0, 58793, 246158, 2, -1, -1, 0, 57066, -152138, 2, 0, 1, 0, 53322, -170733,
        2, -1, 0, 0, 45758, -204586, 0, 1, -1, 0, -40923, -129620, 1, 0, 0, 0, -34720, 108743,
        0, 1, 1, 0, -30383, 104755, 2, 0, 0, -2, 15327, 10321, 0, 0, 1, 2, -12528, 0,
        0, 0, 1, -2, 10980, 79661, 4, 0, -1, 0, 10675, -34782, 0, 0, 3, 0, 10034, -23210,
        4, 0, -2, 0, 8548, -21636, 2, 1, -1, 0, -7888, 24208, 2, 1, 0, 0, -6766, 30824,
        1, 0, -1, 0, -5163, -8379, 1, 1, 0, 0, 4987, -16675, 2, -1, 1, 0, 4036, -12831,
        2, 0, 2, 0, 3994, -10445, 4, 0, 0, 0, 3861, -11650, 2, 0, -3, 0, 3665, 14403,
        0, 0, 0, 1, 5128122, 0, 0, 0, 1, 1, 280602, 0, 0, 0, 1, -1, 277693, 0, 2, 0, 0, -1, 173237, 0,
        2, 0, -1, 1, 55413, 0, 2, 0, -1, -1, 46271, 0, 2, 0, 0, 1, 32573, 0, 0, 0, 2, 1, 17198, 0,
        2, 0, 1, -1, 9266, 0, 0, 0, 2, -1, 8822, 0, 2, -1, 0, -1, 8216, 0, 2, 0, -2, -1, 4324, 0,
        2, 0, 1, 1, 4200, 0, 2, 1, 0, -1, -3359, 0, 2, -1, -1, 1, 2463, 0, 2, -1, 0, 1, 2211, 0,
        2, -1, -1, -1, 2065, 0,
    };

    private static final double AU_KM = 149597870.7;
    private static final double LIGHT_DAYS_PER_AU = 0.0057755183;
    private static final double PRECESSION = 1.3969713; // general precession, deg per century

    /** Julian day (UT) of the instant. */
    public static double julianDay(Date date) {
        // Milliseconds divided by 86400000 gives days. A getTime() of 0, the Unix epoch, yields JD
        // 2440587.5.
        return date.getTime() / 86400000.0 + 2440587.5;
    }

    private static double centuries(Date date) {
        return (julianDay(date) - 2451545.0) / 36525.0;
    }

    private static int index(CelestialBody body) {
        // Looks up the body by name and skips Earth. Earth, Sun, Moon and any unknown name all
        // throw.
        for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equals(body.name) && i != EARTH) return i;
        throw new IllegalArgumentException("No ephemeris for " + body.name);
    }

    /** Heliocentric ecliptic J2000 x, y, z (AU) of planet i at T centuries. */
    private static double[] heliocentric(int i, double T) {
        double[] el = new double[6];
        // Each planet has twelve values: six elements at T = 0, then their rates per century.
        // Element k of planet i is ELEMENTS[12i+k] + ELEMENTS[12i+6+k]·T. Mars (i = 3) reads
        // indices 36 to 47.
        for (int k = 0; k < 6; k++) el[k] = ELEMENTS[i * 12 + k] + ELEMENTS[i * 12 + 6 + k] * T;
        double a = el[0], e = el[1], inc = toRadians(el[2]), node = toRadians(el[5]);
        // The argument of perihelion is the longitude of perihelion minus the node. The mean
        // anomaly is the mean longitude minus the longitude of perihelion, wrapped to [-π, π] so
        // that Newton's method starts near its root.
        double peri = toRadians(el[4] - el[5]);
        double m = IEEEremainder(toRadians(el[3] - el[4]), 2 * PI);
        double ea = m + e * sin(m); // Kepler's equation by Newton's method
        // Takes at most 20 Newton steps on M = E − e·sin E and stops once a step is below 1e-12
        // rad.
        for (int n = 0; n < 20; n++) {
            double d = (m - ea + e * sin(ea)) / (1 - e * cos(ea));
            ea += d;
            if (abs(d) < 1e-12) break;
        }
        // xp and yp are the position in the orbit plane with the Sun at the focus. The three rows
        // rotate them by argument of perihelion, inclination and node into the ecliptic frame.
        double xp = a * (cos(ea) - e), yp = a * sqrt(1 - e * e) * sin(ea);
        double cw = cos(peri), sw = sin(peri), co = cos(node), so = sin(node);
        double ci = cos(inc), si = sin(inc);
        return new double[] {
            (cw * co - sw * so * ci) * xp - (sw * co + cw * so * ci) * yp,
            (cw * so + sw * co * ci) * xp - (sw * so - cw * co * ci) * yp,
            sw * si * xp + cw * si * yp};
    }

    /** Geocentric J2000 ecliptic vector of planet i, corrected for light time. */
    private static double[] geocentric(int i, double T, Position sun) {
        double[] h = heliocentric(i, T);
        // sun is minus the Earth's heliocentric vector, so h + sun is the planet seen from Earth.
        // Its length d times LIGHT_DAYS_PER_AU is the light time in days (d = 5 gives about 0.0289
        // days). That is turned into centuries and the planet is recomputed that much earlier, in
        // one pass, without moving the Earth.
        double d = sqrt(sq(h[0] + sun.x) + sq(h[1] + sun.y) + sq(h[2] + sun.z));
        h = heliocentric(i, T - d * LIGHT_DAYS_PER_AU / 36525.0);
        return new double[] {h[0] + sun.x, h[1] + sun.y, h[2] + sun.z};
    }

    /** Moon's ecliptic longitude, latitude (rad, mean equinox of date) and distance (km). */
    private static double[] moon(double T) {
        double lp = 218.3164477 + 481267.88123421 * T, d = 297.8501921 + 445267.1114034 * T;
        double m = 357.5291092 + 35999.0502909 * T, mp = 134.9633964 + 477198.8675055 * T;
        double f = 93.2720950 + 483202.0175233 * T, e = 1 - 0.002516 * T;
        double sl = 0, sr = 0, sb = 0;
        for (int k = 0; k < MOON.length; k += 6) {
            double arg = toRadians(MOON[k] * d + MOON[k + 1] * m + MOON[k + 2] * mp + MOON[k + 3] * f);
            // Terms with an M multiple of ±1 are scaled by e, ±2 by e², and 0 by 1.
            double ef = pow(e, abs(MOON[k + 1])), term = ef * MOON[k + 4] * sin(arg); // E for terms in M
            if (k < MOON_LR_ROWS * 6) sl += term; else sb += term;
            sr += ef * MOON[k + 5] * cos(arg);
        }
        // The sums are in millionths of a degree, hence /1e6. % can leave a negative angle, which
        // the return lifts into [0, 2π). The distance sum is in metres, hence /1000 before adding
        // the mean 385000.56 km.
        double lon = toRadians(lp + sl / 1e6) % (2 * PI);
        return new double[] {lon < 0 ? lon + 2 * PI : lon, toRadians(sb / 1e6), 385000.56 + sr / 1000};
    }

    /** The Moon's geocentric ecliptic longitude [0, 2pi) and latitude, radians, equinox of date. */
    public static SkyCoordinate moonCoordinates(Date date) {
        double[] m = moon(centuries(date));
        return new SkyCoordinate(m[0], m[1]);
    }

    /** The body's geocentric ecliptic (J2000) position and distance, AU. */
    public static Position geocentricPosition(CelestialBody body, Date date) {
        double T = centuries(date);
        double[] v;
        if ("Moon".equals(body.name)) {
            double[] m = moon(T);
            // The Moon's longitude is of date, so the precession since J2000 is subtracted to
            // match the planets' frame. Kilometres become AU through AU_KM.
            double lon = m[0] - toRadians(PRECESSION * T), r = m[2] / AU_KM;
            v = new double[] {r * cos(m[1]) * cos(lon), r * cos(m[1]) * sin(lon), r * sin(m[1])};
        } else {
            double[] earth = heliocentric(EARTH, T);
            // The geocentric Sun is the Earth's heliocentric vector reversed. Only its x, y and z
            // are read.
            Position sun = new Position(-earth[0], -earth[1], -earth[2], 0);
            v = "Sun".equals(body.name) ? new double[] {sun.x, sun.y, sun.z} : geocentric(index(body), T, sun);
        }
        return new Position(v[0], v[1], v[2], sqrt(sq(v[0]) + sq(v[1]) + sq(v[2])));
    }

    /**
     * The body's geocentric right ascension [0, 360) and declination, degrees, equinox of date.
     * sun is the Sun's geocentric position for the date.
     */
    public static SkyCoordinate skyPosition(CelestialBody body, Date date, Position sun) {
        // The Moon is already of date and ignores sun. The sun argument is used only for the Sun
        // and the planets.
        double T = centuries(date), lon, lat;
        if ("Moon".equals(body.name)) {
            double[] m = moon(T);
            lon = m[0];
            lat = m[1];
        } else {
            double[] v = "Sun".equals(body.name) ? new double[] {sun.x, sun.y, sun.z} : geocentric(index(body), T, sun);
            // Adding PRECESSION·T degrees moves the J2000 longitude to the equinox of date,
            // matching the obliquity eps below.
            lon = atan2(v[1], v[0]) + toRadians(PRECESSION * T); // J2000 -> equinox of date
            lat = atan2(v[2], hypot(v[0], v[1]));
        }
        double eps = toRadians(23.4392911 - 0.0130042 * T);
        // Rotates ecliptic into equatorial coordinates by eps. lon = 90°, lat = 0 gives ra = 90
        // and dec = eps, about 23.44° at T = 0. A negative ra from atan2 is folded into [0, 360)
        // on return.
        double ra = toDegrees(atan2(sin(lon) * cos(eps) - tan(lat) * sin(eps), cos(lon)));
        double dec = toDegrees(asin(sin(lat) * cos(eps) + cos(lat) * sin(eps) * sin(lon)));
        return new SkyCoordinate(ra < 0 ? ra + 360 : ra, dec);
    }

    private static double sq(double v) { return v * v; }
}
