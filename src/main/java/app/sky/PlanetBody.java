/*
 * Defines the fixed set of solar-system bodies as shared static instances, each with an icon, a
 * label, an update interval and a size passed to CelestialBody. Each body's text label is built as
 * glyph quads during construction. layoutLabel measures a string with the font atlas, then emits
 * one GlyphQuad per character. elongationAt returns an angle in degrees for Sun-lit geometry: for
 * planets, the angle at the body between Earth and the Sun; for the Moon, 180° minus the Moon–Sun
 * separation seen from Earth.
 */
package app.sky;

import astro.Ephemeris;
import catalog.CelestialBody;
import gfx.VectorOps;
import com.melvaro.starlight.R;
import coords.SkyCoordinate;
import geometry.Position;
import gfx.GlHelper;
import vecmath.Vec3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class PlanetBody extends CelestialBody {
    public static final PlanetBody SUN;
    public static final PlanetBody PLUTO;
    public static final PlanetBody NEPTUNE;
    public static final PlanetBody URANUS;
    public static final PlanetBody JUPITER;
    public static final PlanetBody SATURN;
    public static final PlanetBody MARS;
    public static final PlanetBody MERCURY;
    public static final PlanetBody VENUS;
    public static final PlanetBody MOON;
    public static final List planets;

    static {
        // Every body refreshes every 3600000 ms (one hour) except the Moon, which uses 60000 ms
        // (one minute).
        SUN = new PlanetBody(R.drawable.sun, "Sun", 3600000L, 34.0f);
        PLUTO = new PlanetBody(R.drawable.pluto, "Pluto", 3600000L, 16.0f);
        NEPTUNE = new PlanetBody(R.drawable.neptune, "Neptune", 3600000L, 20.0f);
        URANUS = new PlanetBody(R.drawable.uranus, "Uranus", 3600000L, 20.0f);
        JUPITER = new PlanetBody(R.drawable.jupiter, "Jupiter", 3600000L, 30.0f);
        SATURN = new PlanetBody(R.drawable.saturn, "Saturn", 3600000L, 28.0f);
        MARS = new PlanetBody(R.drawable.mars, "Mars", 3600000L, 28.0f);
        MERCURY = new PlanetBody(R.drawable.mercury, "Mercury", 3600000L, 16.0f);
        VENUS = new PlanetBody(R.drawable.venus, "Venus", 3600000L, 28.0f);
        MOON = new PlanetBody(R.drawable.moon, "Moon", 60000L, 28.0f);
        // Arrays.asList gives a fixed-size list in this order, with the Sun and the Moon last;
        // calling add or remove on planets throws UnsupportedOperationException.
        List listAsList = Arrays.asList(new PlanetBody[]{PLUTO, NEPTUNE, URANUS, JUPITER, SATURN, MARS, MERCURY, VENUS, SUN, MOON});
        planets = listAsList;
    }

    public long lastUpdate;
    public final String tag = PlanetBody.class.getSimpleName();
    public final Vec3 position = new Vec3(0.0f, 0.0f, 0.0f);

    public PlanetBody(int iconRes, String label, long updateInterval, float size) {
        super(iconRes, label, updateInterval, size);
        // Runs inside the constructor, so every static body has its label quads before the class
        // is used; name and glyphs are inherited from CelestialBody.
        layoutLabel(this.name, glyphs);
    }

    /** Lays a label out centred on x = 0, one GlyphQuad per character, into labelQuads. */
    public static void layoutLabel(String name, ArrayList labelQuads) {
        // Running pen position in scaled units; it starts at 0 and is shifted left by halfWidth
        // when each quad is placed.
        float penX = 0.0f;
        int length = name.length();
        BitmapFont font = VectorOps.fontAtlas();
        // With no font atlas available, nothing is added and the label stays empty.
        if (font != null) {
            Glyph[] glyphs = font.glyphs;
            float textWidth = 0.0f;
            // The first pass only measures: the width is the sum of each glyph's xAdvance times
            // the 1.2 scale.
            for (int i = 0; i < length; i++) {
                short code = (short) name.charAt(i);
                // A char whose low byte matches 110xxxxx is read as the lead byte of a two-byte
                // UTF-8 sequence and merged with the next char's low six bits, consuming both; for
                // example, 0xC3 then 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                if ((code & 0xe0) == 192) {
                    code = (short) ((code & 0x1f) << 6 | (i + 1 < length ? name.charAt(i + 1) & 0x3f : 0));
                    i++;
                }
                // The decoded code indexes glyphs directly, so the atlas array must be large
                // enough for every code the label can produce.
                Glyph glyph = glyphs[code];
                textWidth += glyph.xAdvance * 1.2f * 1.0f;
            }
            // center the label horizontally
            float halfWidth = textWidth / 2.0f;
            // The second pass repeats the same decoding, so each quad matches a character that was
            // measured in the first pass.
            for (int i = 0; i < length; i++) {
                short code = (short) name.charAt(i);
                if ((code & 0xe0) == 192) {
                    code = (short) ((code & 0x1f) << 6 | (i + 1 < length ? name.charAt(i + 1) & 0x3f : 0));
                    i++;
                }
                Glyph glyph = glyphs[code];
                short glyphX = glyph.x;
                short glyphY = glyph.y;
                float glyphWidth = glyph.width;
                float glyphHeight = glyph.height;
                float offsetX = glyph.xOffset;
                float offsetY = glyph.yOffset;
                GlyphQuad quad = new GlyphQuad();
                float u = glyphX;
                float textureWidth = font.scaleW;
                // Texture coordinates are normalised by the atlas size: u runs from x / scaleW to
                // (x + width) / scaleW, and v likewise uses scaleH.
                quad.texU[0] = u / textureWidth;
                quad.texU[1] = (u + glyphWidth) / textureWidth;
                float v = glyphY;
                float textureHeight = font.scaleH;
                quad.texV[0] = v / textureHeight;
                quad.texV[1] = (v + glyphHeight) / textureHeight;
                float advance = glyph.xAdvance * 1.2f;
                float scaledOffsetX = offsetX * 1.2f;
                float scaledOffsetY = offsetY * 1.2f;
                // Centring works like this: two glyphs with xAdvance 10 and xOffset 0 give
                // textWidth 24 and halfWidth 12, so the first glyph starts at -12 and the second
                // at 0.
                quad.corners[0] = penX + scaledOffsetX - halfWidth;
                quad.corners[1] = glyphWidth * 1.2f + penX + scaledOffsetX - halfWidth;
                // The y edges come from the scaled yOffset and are not centred, so labels hang
                // from y = 0 by their offsets.
                quad.sizes[0] = scaledOffsetY;
                quad.sizes[1] = glyphHeight * 1.2f + scaledOffsetY;
                // The pen advances by the same scaled xAdvance that was summed in the first pass,
                // so the quads span exactly textWidth.
                penX += advance * 1.0f;
                labelQuads.add(quad);
            }
        }
    }

    public final double elongationAt(Date date) {
        // The Moon takes its own route because its position comes from Ephemeris.moonCoordinates
        // rather than geocentricPosition.
        boolean isMoon = equals(MOON);
        PlanetBody sun = PlanetBody.SUN;
        if (isMoon) {
            SkyCoordinate moonCoordinates = Ephemeris.moonCoordinates(date);
            float[] moonVector = GlHelper.raDecToVector(moonCoordinates.longitude, moonCoordinates.latitude);
            Position sunPosition = Ephemeris.geocentricPosition(sun, date);
            // The Sun's longitude is taken modulo 2π by converting to turns and dropping the whole
            // part, then adding 2π if negative; for example, atan2 = -π/2 gives -0.25 turns, then
            // -π/2, then 3π/2, which is 270°.
            double turns = Math.atan2(sunPosition.y, sunPosition.x) / 6.283185005187988d;
            double wrapped = (turns - (turns >= 0.0d ? Math.floor(turns) : Math.ceil(turns))) * 6.283185005187988d;
            double longitude = (wrapped < 0.0d ? wrapped + 6.283185005187988d : wrapped) * 57.29577951308232d;
            double z = sunPosition.z;
            double x = sunPosition.x;
            double y = sunPosition.y;
            // The latitude is the angle of z above the x–y plane, computed as atan(z / horizontal
            // distance) in degrees.
            double[] sunAngles = {longitude, Math.atan(z / Math.sqrt(y * y + x * x)) * 57.29577951308232d};
            double longitudeRad = sunAngles[0] * 0.017453292519943295d;
            double latitudeRad = sunAngles[1] * 0.017453292519943295d;
            double cos = Math.cos(latitudeRad);
            // This unit vector puts sin(longitude) in x and cos(longitude) in y; the dot product
            // below compares it with the Moon vector component by component, so both must use the
            // same axis order.
            double[] sunVector = {Math.sin(longitudeRad) * cos, Math.cos(longitudeRad) * cos, Math.sin(latitudeRad)};
            double partialDot = sunVector[0] * moonVector[0];
            double dot = sunVector[1] * moonVector[1] + partialDot;
            // The acos gives the Moon–Sun angular separation; subtracting it from 180° yields 0
            // when the Moon is opposite the Sun and near 180 when it lies beside the Sun.
            return 180.0d - Math.acos(sunVector[2] * moonVector[2] + dot) * 57.29577951308232d;
        }
        Position bodyPosition = Ephemeris.geocentricPosition(this, date);
        Position sunPosition = Ephemeris.geocentricPosition(sun, date);
        double dx = bodyPosition.x - sunPosition.x;
        double dy = bodyPosition.y - sunPosition.y;
        double dz = bodyPosition.z - sunPosition.z;
        // This is the body-to-Sun distance, taken from the difference of the two geocentric
        // vectors.
        double separation = Math.sqrt(dz * dz + (dy * dy + dx * dx));
        // The return computes the angle at the body, opposite the Sun-distance side, as acos((b² +
        // s² − d²) / (2·s·b)); for example, b = 1, s = 1 and d = √2 give acos 0 = 90°.
        double bodyDistance = bodyPosition.distance;
        double sunDistance = sunPosition.distance;
        // law of cosines on the triangle observer, body, sun
        return Math.acos((bodyDistance * bodyDistance + separation * separation - sunDistance * sunDistance) / (2.0f * separation * bodyDistance)) * 57.29577951308232d;
    }
}
