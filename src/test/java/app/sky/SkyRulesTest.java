/*
 * Robolectric tests for the sky screen: coordinate conventions, quaternion recovery, asterism
 * fading and culling, label placement, quad buffer limits, and pinch and drag limits. Scene tests
 * reset the shared catalog with launch and give the renderer a viewport with surface. They aim
 * with lookAt and then call onDrawFrame by hand, reading the state the renderer leaves on catalog
 * objects. Touch tests feed MotionEvents built here straight to universeView. GlHelper.catalog()
 * and the font atlas live for the whole process, so changes made by one test remain for later ones
 * unless reset.
 */
package app.sky;

import static org.junit.Assert.*;

import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import catalog.NamedStar;
import catalog.Star;
import gfx.VectorOps;
import com.melvaro.starlight.MainActivity;
import gfx.GlHelper;
import java.util.ArrayList;
import location.LatLng;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import vecmath.Quaternion;

/** The rules the main screen rests on. Also holds the scene helpers MainActivityTest uses. */
@RunWith(RobolectricTestRunner.class)
public class SkyRulesTest {

    /** Starts MainActivity as in a fresh process: the catalog is a process-wide singleton. */
    public static ActivityController<MainActivity> launch() {
        // Clearing the lists and resetting the observer means no stars or place from an earlier
        // test are present when the activity starts.
        SkyCatalog c = GlHelper.catalog();
        c.stars.clear();
        c.namedStars.clear();
        c.hipIndex.clear();
        c.observerLocation = new LatLng(0, 0);
        // setup takes the activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** What GLSurfaceView's thread does first: a 1080x1920 surface. */
    public static SkyRenderer surface(MainActivity a) {
        SkyRenderer r = a.universeView.renderer;
        // The GL callbacks are called directly on the test thread with null GL handles, creation
        // first and then the size, the order GLSurfaceView uses.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        return r;
    }

    /** Touch mode angles that put the world direction d at the screen centre. */
    public static void lookAt(SkyRenderer r, float[] d) {
        float[] m = GlHelper.catalog().viewMatrix;
        // This applies the upper 3x3 block of viewMatrix with one index pattern. The label test
        // maps back with the other pattern, and the two undo each other when the block is a
        // rotation.
        double x = m[0] * d[0] + m[4] * d[1] + m[8] * d[2], y = m[1] * d[0] + m[5] * d[1] + m[9] * d[2];
        double z = m[2] * d[0] + m[6] * d[1] + m[10] * d[2];
        r.useSensors = false;
        // Yaw is the angle of d in that x-y plane: d along +y gives 0, and d along +x gives π/2.
        r.angleX = (float) Math.atan2(x, y);
        // Pitch maps elevation into the −π to 0 range that the drag test keeps. Elevation 0 gives
        // −π/2, +z gives −π, and −z gives 0.
        r.angleY = (float) (-Math.PI / 2 - Math.atan2(z, Math.hypot(x, y)));
    }

    /**
     * Builds one finger event with a pointer for each xy pair, and each pointer's id equals its
     * index.
     */
    static MotionEvent touch(long t, int action, float[]... xy) {
        PointerProperties[] p = new PointerProperties[xy.length];
        PointerCoords[] c = new PointerCoords[xy.length];
        for (int i = 0; i < xy.length; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new PointerCoords();
            c[i].x = xy[i][0];
            c[i].y = xy[i][1];
        }
        // All events share down time 0 and carry their own event time t. x and y precision are 1,
        // and meta state, buttons, device, edge flags and flags are 0.
        return MotionEvent.obtain(0, t, action, xy.length, p, c, 0, 0, 1, 1, 0, 0, 0x1002, 0);
    }

    /** One finger from (500, 800) moved by (dx, dy) over dt ms, starting at time t. */
    public static void drag(View v, long t, float dx, float dy, long dt) {
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, new float[]{500, 800}));
        // Move and up share time t + dt, so the whole displacement happens in a single move
        // lasting dt ms, which sets the speed.
        v.dispatchTouchEvent(touch(t + dt, MotionEvent.ACTION_MOVE, new float[]{500 + dx, 800 + dy}));
        v.dispatchTouchEvent(touch(t + dt, MotionEvent.ACTION_UP, new float[]{500 + dx, 800 + dy}));
    }

    /** Two fingers on a vertical line through (540, 960): down `spans[0]` apart, then one move per span. */
    public static void pinch(View v, long t, float... spans) {
        // pointer moves index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int n = spans.length - 1, pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        float[][] at = new float[spans.length][];
        // Each span is centred on y = 960. A span of 200 puts the fingers at 860 and 1060.
        for (int i = 0; i <= n; i++) at[i] = new float[]{960 - spans[i] / 2, 960 + spans[i] / 2};
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, new float[]{540, at[0][0]}));
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | pointer, new float[]{540, at[0][0]}, new float[]{540, at[0][1]}));
        for (int i = 1; i <= n; i++) {
            // Moves are 20 ms apart, and the closing up events reuse the time of the last move.
            v.dispatchTouchEvent(touch(t + 20 * i, MotionEvent.ACTION_MOVE, new float[]{540, at[i][0]}, new float[]{540, at[i][1]}));
        }
        v.dispatchTouchEvent(touch(t + 20 * n, MotionEvent.ACTION_POINTER_UP | pointer, new float[]{540, at[n][0]}, new float[]{540, at[n][1]}));
        v.dispatchTouchEvent(touch(t + 20 * n, MotionEvent.ACTION_UP, new float[]{540, at[n][0]}));
    }

    @Test
    public void raDecToVectorIsSinCosConvention() {
        // Right ascension runs from +y toward +x, and declination toward +z. RA π/2 at declination
        // 0 gives x = sin(π/2) × cos 0 = 1.
        assertArrayEquals(new float[]{1, 0, 0}, GlHelper.raDecToVector(Math.PI / 2, 0), 1e-6f);
        assertArrayEquals(new float[]{0, 1, 0}, GlHelper.raDecToVector(0, 0), 1e-6f);
        assertArrayEquals(new float[]{0, 0, 1}, GlHelper.raDecToVector(1.0, Math.PI / 2), 1e-6f);
        float[] v = GlHelper.raDecToVector(0.5, -0.3);
        assertArrayEquals(new float[]{(float) (Math.sin(0.5) * Math.cos(0.3)), (float) (Math.cos(0.5) * Math.cos(0.3)),
                (float) Math.sin(-0.3)}, v, 1e-6f);
    }

    @Test
    public void quaternionFromMatrixInvertsRotationMatrixFromVector() {
        // (x, y, z, w): identity, upright facing east, general, w < 0, near and at half turns
        float[][] rotations = {{0, 0, 0, 1}, {0.5f, -0.5f, -0.5f, 0.5f}, {0.1826f, 0.3651f, 0.5477f, 0.7303f},
                {-0.2f, 0.4f, -0.4f, -0.8f}, {0.7f, -0.1f, 0.7f, 0.1f}, {0.6f, -0.8f, 0, 0}};
        // Each sample goes matrix, then quaternion, then matrix again. Comparing matrices accepts
        // either sign of q, and the w check then requires the sign with w ≥ 0. The half turn with
        // w = 0 has trace −1, so it takes a diagonal branch.
        for (float[] q : rotations) {
            float[] m = new float[16], back = new float[16];
            SensorManager.getRotationMatrixFromVector(m, q);
            Quaternion r = new Quaternion();
            r.setFromMatrix(m);
            SensorManager.getRotationMatrixFromVector(back, r.values);
            String what = java.util.Arrays.toString(q) + " -> " + java.util.Arrays.toString(r.values);
            assertArrayEquals(what, m, back, 1e-4f);
            assertTrue(what, r.values[3] >= 0);
        }
    }

    /**
     * p runs from 0 to 2 over 60 frames. Below 1 the value is 0.5p³, and above 1 the curve is
     * mirrored. So ease(15) = 0.0625, ease(30) = 0.5 and ease(60) = 1.
     */
    static float ease(int t) { // cubic ease in-out from 0 to 1 over 60 frames
        float p = t / 30f, s = p - 2;
        return p < 1 ? 0.5f * p * p * p : 0.5f * (s * s * s + 2);
    }

    @Test
    public void artFadesWithCubicEaseOver60Frames() {
        SkyRenderer r = surface(launch().get());
        Asterism as = GlHelper.catalog().asterisms[0];
        lookAt(r, as.center);
        // After this frame starts the fade, the loop's frame t must match ease(t), beginning at
        // ease(0) = 0.
        r.onDrawFrame(null); // in the inner frame: the fade in starts
        for (int t = 0; t <= 60; t++) {
            r.onDrawFrame(null);
            assertEquals("in, frame " + t, ease(t), as.artAlpha, 1e-4f);
            // Line alpha rises by 0.025 per frame and reaches 1 after 40 frames, checked loosely
            // to 0.03.
            assertEquals(Math.min(1, 0.025f * (t + 1)), as.lineAlpha, 0.03f);
        }
        // The frame after the curve ends must leave the art at exactly 1.
        r.onDrawFrame(null);
        assertEquals(1f, as.artAlpha, 0);
        r.angleY += 0.6f; // about 850 px: out of the outer frame, still in the clipping frame
        r.onDrawFrame(null); // the fade out starts
        for (int t = 0; t <= 60; t++) {
            r.onDrawFrame(null);
            assertEquals("out, frame " + t, 1 - ease(t), as.artAlpha, 1e-4f);
        }
        // Once faded out, both hiding flags must be cleared and both alphas exactly zero.
        r.onDrawFrame(null);
        assertFalse(as.artHiding || as.linesHiding);
        assertEquals(0f, as.artAlpha + as.lineAlpha, 0);
    }

    @Test
    public void inFrameIncludesEdgesOnly() {
        float[] f = {10, 20, 30, 40};
        // The frame reads as {minX, minY, maxX, maxY}. Points exactly on an edge count as inside,
        // and points 0.01 beyond do not.
        assertTrue(VectorOps.inFrame(new float[]{10, 20, 5}, f));
        assertTrue(VectorOps.inFrame(new float[]{30, 40, 5}, f));
        assertFalse(VectorOps.inFrame(new float[]{9.99f, 30}, f));
        assertFalse(VectorOps.inFrame(new float[]{30.01f, 30}, f));
        assertFalse(VectorOps.inFrame(new float[]{20, 19.99f}, f));
        assertFalse(VectorOps.inFrame(new float[]{20, 40.01f}, f));
    }

    @Test
    public void asterismBehindTheViewerGetsNoLinesOrArt() {
        SkyRenderer r = surface(launch().get());
        Asterism as = GlHelper.catalog().asterisms[0];
        // Negating the centre aims the view at the opposite direction.
        lookAt(r, VectorOps.scale(as.center, -1)); // it is straight behind
        // Fifty frames leave time for any fade that started to finish.
        for (int i = 0; i < 50; i++) r.onDrawFrame(null);
        // A projected depth above 1 is required for the asterism behind the viewer. None of the
        // renderer's segments may belong to it, and neither lines nor art may be showing.
        assertTrue(as.screenPos[2] > 1);
        for (int i = 0; i < r.constellationRenderer.segmentCount; i++) {
            assertNotSame("a line of the asterism behind is drawn", as, r.constellationRenderer.segments[i].owner);
        }
        assertFalse(as.linesShowing || as.artShowing);
    }

    @Test
    public void namedStarLabelsGiveWayToAsterismLabelsAndEarlierStars() {
        SkyRenderer r = surface(launch().get());
        SkyCatalog c = GlHelper.catalog();
        // The first catalog star gives an aim point and the source that each NamedStar is copied
        // from.
        Star star = (Star) c.stars.get(0);
        lookAt(r, star.position);
        r.onDrawFrame(null);
        // A scene around the screen centre, offsets in pixels: an asterism label at (0, 0) and
        // named stars at (0, 130), (0, 210), (0, 400) and (60, 400), in list order.
        float k = (float) Math.tan(Math.toRadians(r.fieldOfView / 2)) / 960;
        float[][] at = {{0, 0}, {0, 130}, {0, 210}, {0, 400}, {60, 400}};
        float[][] world = new float[5][3];
        for (int i = 0; i < 5; i++) {
            // Each pixel offset becomes an eye-space point at depth −1 and is then turned into
            // world space.
            float[] e = {at[i][0] * k, at[i][1] * k, -1};
            for (int j = 0; j < 3; j++) {
                world[i][j] = r.viewMatrix[j * 4] * e[0] + r.viewMatrix[j * 4 + 1] * e[1] + r.viewMatrix[j * 4 + 2] * e[2];
            }
        }
        Asterism label = new Asterism();
        System.arraycopy(world[0], 0, label.center, 0, 3);
        // The catalog's asterisms and named stars are replaced, so only this scene takes part in
        // label layout.
        c.asterisms = new Asterism[]{label};
        c.namedStars.clear();
        for (int i = 1; i < 5; i++) {
            NamedStar s = new NamedStar(star);
            s.worldPos = world[i];
            c.namedStars.add(s);
        }
        r.onDrawFrame(null);
        // The first star must land 130 px from the label, which confirms that the scene projects
        // as built.
        assertEquals(130, ((NamedStar) c.namedStars.get(0)).screenPos[1] - label.screenPos[1], 1);
        boolean[] shown = new boolean[4];
        for (int i = 0; i < 4; i++) shown[i] = ((NamedStar) c.namedStars.get(i)).visible;
        // within 140 px of the asterism label: hidden; 210 px away (80 px from that hidden one):
        // shown; the pair 60 px apart: the earlier one gives way and the later one stays
        assertArrayEquals(new boolean[]{false, true, false, true}, shown);
    }

    @Test
    public void labelsReadATwoByteSequenceAsOneCharacter() {
        // Metrics written into the shared atlas make every expected number follow from them alone.
        Glyph e = VectorOps.fontAtlas().glyphs[0xE9]; // the bytes C3 A9
        VectorOps.fontAtlas().scaleW = 256;
        e.x = 64;
        e.width = 16;
        e.xAdvance = 20;
        e.xOffset = 2;
        ArrayList<GlyphQuad> planet = new ArrayList<>();
        PlanetBody.layoutLabel("\u00C3\u00A9", planet);
        Asterism asterism = new Asterism();
        asterism.text = "\u00C3\u00A9";
        asterism.buildLabel();
        // centred: offset 2 less half of the advance, scaled by 1.2 (planets) or 1.5 and 1.3
        assertEquals(1, planet.size());
        // texU[0] is x / scaleW = 64 / 256 = 0.25.
        assertEquals(0.25f, planet.get(0).texU[0], 0);
        // 2 × 1.2 − 20 × 1.2 / 2 = −9.6. For the asterism, 2 × 1.5 − 20 × 1.5 × 1.3 / 2 = −16.5.
        assertEquals(2 * 1.2f - 20 * 1.2f / 2, planet.get(0).corners[0], 1e-4f);
        assertEquals(1, asterism.glyphs.size());
        assertEquals(0.25f, ((GlyphQuad) asterism.glyphs.get(0)).texU[0], 0);
        assertEquals(2 * 1.5f - 20 * 1.5f * 1.3f / 2, ((GlyphQuad) asterism.glyphs.get(0)).corners[0], 1e-4f);
    }

    @Test
    public void buildQuadsStopsWithinItsBuffers() {
        MarkerRenderer m = new MarkerRenderer(RuntimeEnvironment.getApplication());
        ArrayList<GlyphQuad> glyphs = new ArrayList<>();
        // With 700 glyphs, whatever buildQuads writes must fit. That means whole quads of 4
        // vertices, 8 floats per vertex in vertexData, and 6 indices per quad in indices.
        for (int i = 0; i < 700; i++) glyphs.add(new GlyphQuad());
        m.buildQuads(glyphs, 1f, new float[]{100, 100, 0.5f}, null);
        assertTrue(m.vertexCount > 0 && m.vertexCount % 4 == 0);
        assertTrue(m.vertexCount * 8 <= m.vertexData.length);
        // onDrawFrame draws vertexCount / 4 * 6 indices from the index buffer
        assertTrue("draws " + m.vertexCount / 4 * 6 + " of " + m.indices.length + " indices",
                m.vertexCount / 4 * 6 <= m.indices.length);
    }

    @Test
    public void pinchZoomIsClampedTo10And90Degrees() {
        MainActivity a = launch().get();
        SkyRenderer r = a.universeView.renderer;
        // Spreading from 200 to 800 narrows the field, which from 10.2 would pass 10, so it must
        // stop at exactly 10. The reverse pinch from 89.8 must stop at 90.
        r.fieldOfView = 10.2f;
        pinch(a.universeView, 0, 200, 300, 400, 500, 600, 700, 800);
        assertEquals(10f, r.fieldOfView, 0);
        r.fieldOfView = 89.8f;
        pinch(a.universeView, 1000, 800, 700, 600, 500, 400, 300, 200);
        assertEquals(90f, r.fieldOfView, 0);
    }

    @Test
    public void dragWrapsYawAndKeepsPitchInsideMinusPiToZero() {
        MainActivity a = launch().get();
        SkyRenderer r = a.universeView.renderer;
        r.useSensors = false;
        float turn = (float) (2 * Math.PI);
        // 100 px in 10 ms turns by 0.2 rad; a finger moving left and up turns both angles up
        r.angleX = 6.2f;
        r.angleY = -0.1f;
        drag(a.universeView, 0, -100, -100, 10);
        assertEquals(6.4f - turn, r.angleX, 1e-4f);
        assertEquals(-0.1f, r.angleY, 1e-6f);
        r.angleX = 0.1f;
        r.angleY = -3.0f;
        // Yaw 0.1 − 0.2 wraps to 2π − 0.1, and pitch −3.0 − 0.2 = −3.2 is below −π, so it is left
        // at −3.0.
        drag(a.universeView, 1000, 100, 100, 10);
        assertEquals(turn - 0.1f, r.angleX, 1e-4f);
        assertEquals(-3.0f, r.angleY, 1e-6f);
        r.angleX = 1f;
        r.angleY = -1f;
        // 1000 px in 1 ms is 1000 px/ms, and 0.02 rad per px/ms gives 20 rad. The 10 px of
        // vertical travel gives 0.2 rad.
        drag(a.universeView, 2000, -1000, -10, 1); // 20 rad at once
        // 1 + 20 = 21 needs three wraps of 2π to land near 2.15. Pitch −1 + 0.2 = −0.8 stays
        // inside the range.
        assertEquals(21 - 3 * turn, r.angleX, 1e-3f);
        assertEquals(-0.8f, r.angleY, 1e-4f);
    }
}
