/*
 * Checks Ephemeris against reference positions for the Sun, the Moon and Venus. td turns a
 * calendar day into the instant 59 s before midnight UT, so that the day starts at 0h dynamical
 * time. place builds a bare Sun and the target body and passes the Sun's geocentric position into
 * skyPosition.
 */
package astro;

import static org.junit.Assert.assertEquals;

import catalog.CelestialBody;
import coords.SkyCoordinate;
import java.time.Instant;
import java.util.Date;
import org.junit.Test;

/** Checks against Meeus's worked examples (0h TD; TD - UT = 59 s in 1992). */
public class EphemerisTest {
    /**
     * Tolerance in degrees for every position check, while the Julian day is held to 0.001.
     */
    private static final double TOL = 0.5;

    private static Date td(String day) {
        // For 1992-10-13 this is 23:59:01 UT on the 12th, and julianDay is then expected to return
        // 2448908.5.
        return Date.from(Instant.parse(day + "T00:00:00Z").minusSeconds(59));
    }

    private static SkyCoordinate place(String name, Date date) {
        CelestialBody sun = new CelestialBody(0, "Sun", 0L, 0f);
        return Ephemeris.skyPosition(new CelestialBody(0, name, 0L, 0f), date,
                Ephemeris.geocentricPosition(sun, date));
    }

    @Test
    public void sun() { // Meeus ex. 25.a
        Date date = td("1992-10-13");
        assertEquals(2448908.5, Ephemeris.julianDay(date), 0.001);
        SkyCoordinate c = place("Sun", date);
        assertEquals(198.38083, c.longitude, TOL);
        assertEquals(-7.78500, c.latitude, TOL);
    }

    @Test
    public void moon() { // Meeus ex. 47.a
        Date date = td("1992-04-12");
        SkyCoordinate e = Ephemeris.moonCoordinates(date);
        // moonCoordinates gives radians, so they are converted, while skyPosition's results are
        // compared as they are.
        assertEquals(133.162655, Math.toDegrees(e.longitude), TOL);
        assertEquals(-3.229126, Math.toDegrees(e.latitude), TOL);
        SkyCoordinate c = place("Moon", date);
        assertEquals(134.688470, c.longitude, TOL);
        assertEquals(13.768368, c.latitude, TOL);
    }

    @Test
    public void venus() { // Meeus ex. 33.a
        SkyCoordinate c = place("Venus", td("1992-12-20"));
        assertEquals(316.1729, c.longitude, TOL);
        assertEquals(-18.8878, c.latitude, TOL);
    }
}
