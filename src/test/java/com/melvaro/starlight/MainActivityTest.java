/*
 * Robolectric tests that launch MainActivity against a faked device and check the sky view,
 * sensors, location prompts, the rate prompt, the ad banner and the ad-removal purchase. Each test
 * first sets shadow state: sensors through device, a granted permission and GPS fix through fix,
 * or preference values. Only then does it call start, because the activity reads that state while
 * it launches. The renderer is stepped by calling onDrawFrame directly, and the looper is drained
 * with idle so that posted work such as dialog clicks and billing answers runs. The catalog from
 * GlHelper.catalog() persists across launches within one test process.
 */
package com.melvaro.starlight;

import static android.hardware.Sensor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.sky.*;
import assets.AssetText;
import catalog.Star;
import com.google.android.gms.ads.AdView;
import gfx.VectorOps;
import gfx.GlHelper;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import orientation.AccelOrientationProvider;
import orientation.GyroOrientationProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Granted by fix and denied in the location test; the permission prompts in that test are
     * checked against this one permission.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Overwritten by every start, so controller.pause().resume() always acts on the most recently
     * launched activity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Each type adds one more shadow sensor, and sensors stay for the rest of the test, so a later
     * start in the same test sees them too. Only an explicit removeSensor takes one away.
     */
    private void device(int... types) {
        for (int type : types) shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
    }

    /**
     * Grants the permission, enables GPS and sets a last known location at latitude 51.48. The
     * location test later expects the observer's latitude and the catalog's zenith to come from
     * this fix.
     */
    private void fix() {
        shadowOf(app).grantPermissions(FINE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.48);
        fix.setLongitude(-0.01);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Every call builds a fresh activity through SkyRulesTest.launch, so one test can launch
     * several times under different shadow state.
     */
    private MainActivity start() {
        controller = SkyRulesTest.launch();
        return controller.get();
    }

    /**
     * The same private file the activity keeps its launch count, rate flag, ad-removal flag and
     * last purchase check in, as the asserted keys show.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("SettingsFile", Context.MODE_PRIVATE);
    }

    /**
     * Runs everything already posted to the main looper, including answers the billing client
     * posts and work queued by dialog button clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers one event from the default sensor of that type straight to every registered
     * listener, so the type must first have been added with device.
     */
    private void send(int type, float... values) {
        android.hardware.Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /** The banner once the ads SDK (started on a background thread) has made it and it is placed. */
    private static AdView banner(MainActivity a) throws InterruptedException {
        // The ads SDK creates the banner off the main thread, so this polls up to 500 times with
        // 10 ms sleeps (about 5 seconds). Each round drains the looper, and the loop returns once
        // the banner exists and has been attached to a parent.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            idle();
            AdView banner = a.adManager.banner;
            if (banner != null && banner.getParent() != null) return banner;
        }
        throw new AssertionError("no banner placed");
    }

    private static AlertDialog dialog() {
        // Also asserts that the dialog is showing, so a dialog that was already closed fails here
        // rather than at the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int which, String expectedMessage) {
        // The message text is checked before the click so that the right dialog is proven. The
        // looper is drained afterwards because the click's follow-up work is posted.
        assertEquals(expectedMessage, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(which).performClick();
        idle();
    }

    private static int rule(View view, int verb) {
        // Reads one slot of RelativeLayout's rule array. A slot is 0 when unset,
        // RelativeLayout.TRUE for a boolean rule such as ALIGN_PARENT_BOTTOM, or the anchor's view
        // id for ABOVE.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
    }

    @Test
    public void startKeepsScreenOnAndShowsSkyWithTwoButtons() {
        device(TYPE_GYROSCOPE, TYPE_MAGNETIC_FIELD, TYPE_ACCELEROMETER, TYPE_ROTATION_VECTOR);
        fix();
        MainActivity a = start();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup root = a.getRootLayout();
        assertSame(root, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(root, a.universeView.getParent());
        for (View button : new View[]{a.topButton, a.bottomButton}) {
            // A RelativeLayout draws its children in index order, so a higher index than the sky
            // view puts each button on top of it.
            assertTrue(root.indexOfChild(button) > root.indexOfChild(a.universeView));
            assertTrue(button.hasOnClickListeners());
        }
        assertEquals(View.INVISIBLE, a.topButton.getVisibility()); // until a drag
        assertTrue(a.universeView.renderer.useSensors);
        // With a rotation-vector sensor present, the orientation provider is registered as a
        // listener on that sensor.
        assertTrue(shadowOf(sensors).hasListener(a.getOrientationProvider(), sensors.getDefaultSensor(TYPE_ROTATION_VECTOR)));
    }

    @Test
    public void rendererLoadsTheSkyAndComputesWhatIsDrawn() throws Exception {
        // No sensors or fix are set here; the test only needs the catalog loaded and a renderer to
        // draw with.
        MainActivity a = start();
        SkyRenderer r = SkyRulesTest.surface(a);
        SkyCatalog c = GlHelper.catalog();
        // The atlas is checked against the second entry of the font's "char" array: its glyphs
        // array is indexed by character id, so glyphs[id].xAdvance must equal that entry's
        // xadvance.
        JSONObject font = new JSONObject(AssetText.read(a.getAssets(), "bitmap.json"));
        JSONObject glyph = font.getJSONArray("char").getJSONObject(1);
        assertEquals(font.getInt("scaleW"), VectorOps.fontAtlas().scaleW);
        assertEquals(glyph.getInt("xadvance"), VectorOps.fontAtlas().glyphs[glyph.getInt("id")].xAdvance);
        assertTrue(c.stars.size() >= 3000);
        assertEquals(140, c.namedStars.size());
        assertEquals(89, c.asterisms.length);
        assertFalse(Arrays.asList(c.asterisms).contains(null));
        // hipIndex maps a catalog number to an index into stars.
        Star sirius = (Star) c.stars.get(c.hipIndex.get(32349)), vega = (Star) c.stars.get(c.hipIndex.get(91262));
        // A delta of 0 requires each star's stored position to be exactly what raDecToVector gives
        // for its ra and dec.
        assertArrayEquals(GlHelper.raDecToVector(sirius.ra, sirius.dec), sirius.position, 0);
        assertTrue(sirius.magnitude > vega.magnitude); // brightness now, not magnitude (-1.44 and 0.03)

        Asterism aquila = c.asterisms[0];
        SkyRulesTest.lookAt(r, aquila.center);
        // After turning the view to the first asterism and drawing 20 frames, its projected center
        // must lie within one pixel of (540, 960).
        for (int i = 0; i < 20; i++) r.onDrawFrame(null);
        assertEquals(540, aquila.screenPos[0], 1);
        assertEquals(960, aquila.screenPos[1], 1);
        assertTrue(aquila.lineAlpha > 0.4f && aquila.artAlpha > 0 && aquila.artAlpha < 1);
        assertTrue(r.constellationRenderer.segmentCount > 0 && r.constellationRenderer.lineFloatCount > 0);
        assertTrue(r.markerRenderer.vertexCount > 0);
        for (int i = 0; i < PlanetBody.planets.size(); i++) {
            // Each planet owns 48 floats of the vertex array: 6 vertices of 8 floats, each
            // beginning with an x, y, z that must equal the planet's worldPos. For planet 1 these
            // are the floats at 48, 56, 64, 72, 80 and 88.
            for (int v = i * 48; v < i * 48 + 48; v += 8) {
                assertArrayEquals(((PlanetBody) PlanetBody.planets.get(i)).worldPos, Arrays.copyOfRange(r.planetRenderer.vertices, v, v + 3), 0);
            }
        }
        // Moon textures: full, waning gibbous, last quarter, waning crescent, new, then waxing back
        long now = System.currentTimeMillis();
        // Compares the elongation now with the elongation a day later; next > phase means the
        // elongation is growing.
        double phase = PlanetBody.MOON.elongationAt(new Date(now)), next = PlanetBody.MOON.elongationAt(new Date(now + 86400000));
        // Bands by degrees: below 22.5 is 0, above 150 is 4, below 67.5 is 1, below 112.5 is 2,
        // and the rest is 3. The check above 150 comes before the lower bounds.
        int band = phase < 22.5 ? 0 : phase > 150 ? 4 : phase < 67.5 ? 1 : phase < 112.5 ? 2 : 3;
        // Bands 0 and 4, and any band while the elongation grows, add the band itself; a shrinking
        // elongation adds 8 - band. For example, 90° gives band 2, which adds 2 when growing and 6
        // when shrinking, so the offsets run from 0 to 7.
        int moon = 2131165392 + (band % 4 == 0 || next > phase ? band : 8 - band);
        assertEquals(moon, shadowOf(r.planetRenderer.bitmaps[PlanetBody.planets.indexOf(PlanetBody.MOON)]).getCreatedFromResId());
        // compass: N, E, S, W a quarter turn apart from north, each a square around its point
        float[][] points = c.compassPoints, corners = c.compassCorners;
        assertArrayEquals(new float[]{0, 1, 0.04f}, points[0], 0.02f);
        assertArrayEquals(new float[]{1, 0, 0.04f}, points[1], 0.02f);
        int[] icons = {2131165346, 2131165345, 2131165347, 2131165348};
        // Each point owns four corners, at 4i to 4i+3. The mean of the four, taken per axis, must
        // equal the point within 1e-5, and each point's bitmap must come from its entry in icons
        // in N, E, S, W order.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                float sum = corners[4 * i][j] + corners[4 * i + 1][j] + corners[4 * i + 2][j] + corners[4 * i + 3][j];
                assertEquals(points[i][j], sum / 4, 1e-5f);
            }
            assertEquals(icons[i], shadowOf(r.compassRenderer.bitmaps[i]).getCreatedFromResId());
        }
    }

    @Test
    public void sensorEventsTurnTheView() {
        MainActivity a = start();
        // The first launch has no sensors at all, so there is no provider and the renderer does
        // not follow sensors.
        assertNull(a.getOrientationProvider()); // touch alone
        assertFalse(a.universeView.renderer.useSensors);
        // upright with the camera facing east: yaw π/2, pitch -π/2 (the horizon)
        device(TYPE_GYROSCOPE, TYPE_MAGNETIC_FIELD, TYPE_ROTATION_VECTOR);
        a = start();
        assertTrue(a.getOrientationProvider() instanceof GyroOrientationProvider);
        SkyRenderer r = SkyRulesTest.surface(a);
        r.onDrawFrame(null);
        // The values are x, y, z and w of a rotation vector. Yaw and pitch are read only after 40
        // frames, within 0.02 rad.
        send(TYPE_ROTATION_VECTOR, 0.5f, -0.5f, -0.5f, 0.5f);
        for (int i = 0; i < 40; i++) r.onDrawFrame(null);
        assertEquals(Math.PI / 2, r.yaw, 0.02);
        assertEquals(-Math.PI / 2, r.pitch, 0.02);
        // Kept so that the accelerometer path below can be compared with this one.
        float[] east = r.viewMatrix.clone();

        // Removing the gyroscope while keeping the magnetic field and adding an accelerometer
        // makes the next launch pick AccelOrientationProvider instead.
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(TYPE_GYROSCOPE));
        device(TYPE_ACCELEROMETER);
        a = start();
        assertTrue(a.getOrientationProvider() instanceof AccelOrientationProvider);
        r = SkyRulesTest.surface(a);
        r.onDrawFrame(null);
        // Gravity of 9.81 lies along the device's +y axis, which is upright. This path gets 200
        // frames before the check instead of 40.
        send(TYPE_ACCELEROMETER, 0, 9.81f, 0);
        send(TYPE_MAGNETIC_FIELD, -20, -40, 0); // north to the left, field dipping down
        for (int i = 0; i < 200; i++) r.onDrawFrame(null);
        assertEquals(Math.PI / 2, r.yaw, 0.02);
        assertEquals(-Math.PI / 2, r.pitch, 0.02);
        assertArrayEquals(east, r.viewMatrix, 0.02f); // the sky is placed as for the rotation vector
        // an hour after the last fix the sky has turned: the frame recomputes the catalog
        SkyCatalog c = GlHelper.catalog();
        float[] now = c.viewMatrix.clone();
        // Moving lastUpdate back an hour and resetting the matrix to identity proves that a single
        // frame rewrites the matrix. That rewrite must bring it back within 1e-3 of the value it
        // had before.
        c.lastUpdate -= 3600000;
        android.opengl.Matrix.setIdentityM(c.viewMatrix, 0);
        r.onDrawFrame(null);
        assertArrayEquals(now, c.viewMatrix, 1e-3f);
    }

    @Test
    public void panThroughDueSouthFollowsThePhone() {
        device(TYPE_GYROSCOPE, TYPE_MAGNETIC_FIELD, TYPE_ROTATION_VECTOR);
        SkyRenderer r = SkyRulesTest.surface(start());
        double alt = Math.toRadians(30);
        // Sweeps one degree at a time across due south. Because the expected yaw is the azimuth
        // itself, up to 190° (about 3.32 rad), with no wrap to negative angles, yaw must stay
        // continuous through π.
        for (int az = 170; az <= 190; az++) {
            // upright, the camera (-z) towards az at 30 degrees up, as the platform reports it (w >= 0)
            double a = Math.toRadians(az);
            double[] y = {-Math.sin(a) * Math.sin(alt), -Math.cos(a) * Math.sin(alt), Math.cos(alt)};
            double[] z = {-Math.sin(a) * Math.cos(alt), -Math.cos(a) * Math.cos(alt), -Math.sin(alt)};
            // x = y × z makes a right-handed frame. At azimuth 180° and 30° up, y = (0, 0.5,
            // 0.866) and z = (0, 0.866, -0.5), so -z points along -y and 30° up.
            double[] x = {y[1] * z[2] - y[2] * z[1], y[2] * z[0] - y[0] * z[2], y[0] * z[1] - y[1] * z[0]};
            float[] m = new float[16];
            // Slots 4i to 4i+2 hold the i-th components of x, y and z; m[15] = 1 completes the 4×4
            // matrix.
            for (int i = 0; i < 3; i++) {
                m[4 * i] = (float) x[i];
                m[4 * i + 1] = (float) y[i];
                m[4 * i + 2] = (float) z[i];
            }
            m[15] = 1;
            vecmath.Quaternion q = new vecmath.Quaternion();
            q.setFromMatrix(m);
            send(TYPE_ROTATION_VECTOR, q.values);
            for (int i = 0; i < 5; i++) r.onDrawFrame(null);
            assertEquals("azimuth " + az, a, r.yaw, Math.toRadians(3));
            // The expected pitch is -π/2 minus the altitude, so 30° up gives about -2.09 rad, with
            // 3° of tolerance.
            assertEquals("azimuth " + az, -Math.PI / 2 - alt, r.pitch, Math.toRadians(3));
        }
    }

    @Test
    public void dragTakesOverPinchZoomsAndTopButtonHandsBack() {
        device(TYPE_GYROSCOPE, TYPE_MAGNETIC_FIELD, TYPE_ROTATION_VECTOR);
        MainActivity a = start();
        SkyRenderer r = a.universeView.renderer;
        // A drag alone turns sensor following off and reveals the top button.
        SkyRulesTest.drag(a.universeView, 0, -100, 0, 10);
        assertFalse(r.useSensors);
        assertEquals(View.VISIBLE, a.topButton.getVisibility());
        SkyRulesTest.pinch(a.universeView, 1000, 200, 300, 400, 500, 600);
        // The pinch must narrow the field of view below 75 while keeping it at or above 10.
        assertTrue(r.fieldOfView < 75 && r.fieldOfView >= 10);
        a.topButton.performClick();
        assertTrue(r.useSensors);
        assertEquals(View.INVISIBLE, a.topButton.getVisibility());
        // Besides handing control back to the sensors, the button clears any angles left over from
        // dragging.
        assertEquals(0f, Math.abs(r.angleX) + Math.abs(r.angleY), 0);
    }

    @Test
    public void locationFixPermissionDialogsAndLocationSettings() {
        // Four launches in sequence, each one seeing the shadow state that was set just before it.
        fix();
        start();
        assertEquals(51.48f, GlHelper.catalog().observerLocation.latitude, 1e-4f);
        // viewMatrix[10] is expected to equal the sine of the latitude, about 0.782 for 51.48°.
        assertEquals(Math.sin(Math.toRadians(51.48)), GlHelper.catalog().viewMatrix[10], 1e-4); // zenith recomputed

        shadowOf(app).denyPermissions(FINE);
        MainActivity a = start();
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);
        // Simulates the user refusing the request that was made at launch with code 99.
        a.onRequestPermissionsResult(99, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        Object asked = shadowOf(a).getLastRequestedPermission();
        click(dialog(), DialogInterface.BUTTON_POSITIVE, a.getString(2131755243)); // denied: ask again
        // Pressing the positive button must issue a new request object for the same single
        // permission.
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertArrayEquals(new String[]{FINE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        // When a rationale is to be shown, the launch makes no request at first; the request with
        // code 99 comes only after the explanation dialog is accepted.
        a = start();
        assertNull(shadowOf(a).getLastRequestedPermission());
        click(dialog(), DialogInterface.BUTTON_POSITIVE, a.getString(2131755241)); // why location is needed
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);

        fix();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the permission granted but both GPS and network providers off, the dialog's
        // positive button opens the system's location source settings.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a = start();
        click(dialog(), DialogInterface.BUTTON_POSITIVE, a.getString(2131755242)); // turn location on
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void ratePromptOnThirdLaunchOnlyOpensStoreListing() {
        fix();
        prefs().edit().putInt("TimesLaunched", 3).commit(); // as two launches left it
        MainActivity a = start();
        // The prompt only appears after some delay, so the looper is advanced 2 seconds before it
        // is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        AlertDialog prompt = dialog();
        click(prompt, DialogInterface.BUTTON_POSITIVE, a.getString(R.string.rate_message));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.melvaro.starlight", store.getDataString());
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After another launch and 5 seconds, the latest dialog is still the old prompt, so the
        // prompt is not shown again once its link has been followed.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        // with no store app the listing can't open: the prompt just closes
        prefs().edit().putBoolean("DidShowRateLink", false).commit();
        // Robolectric then fails startActivity for intents that no installed activity resolves, as
        // with the market link here.
        shadowOf(app).checkActivities(true);
        a = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        prompt = dialog();
        click(prompt, DialogInterface.BUTTON_POSITIVE, a.getString(R.string.rate_message));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void launchCounterCountsTheFirstTwoLaunchesQuietly() {
        fix();
        start();
        // The first launch stores 2 and the second stores 3; the rate test starts from 3, which
        // makes that launch the third.
        assertEquals(2, prefs().getInt("TimesLaunched", 0));
        start();
        assertEquals(3, prefs().getInt("TimesLaunched", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs().getBoolean("DidShowRateLink", false));
    }

    @Test
    public void bannerDocksAtTheBottomAndBottomButtonOpensSettings() throws Exception {
        fix();
        MainActivity a = start();
        AdView banner = banner(a);
        assertEquals(Boolean.FALSE, a.purchaseManager.adsRemoved.getValue()); // unpaid
        assertFalse(prefs().contains("ads_removed"));
        assertTrue(banner.getMinimumHeight() > 0); // loaded
        // the ads SDK answering after the store: the banner it makes loads at once
        new AdInitListener(a.adManager).onInitializationComplete(null);
        idle();
        assertTrue(a.adManager.banner.getMinimumHeight() > 0);
        assertSame(a.getRootLayout(), banner.getParent());
        assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The sky view and bottom button sit above the banner and lose their own alignment to the
        // parent's bottom.
        for (View above : new View[]{a.universeView, a.bottomButton}) {
            assertEquals(banner.getId(), rule(above, RelativeLayout.ABOVE));
            assertEquals(0, rule(above, RelativeLayout.ALIGN_PARENT_BOTTOM));
        }
        assertEquals(View.VISIBLE, a.bottomButton.getVisibility());
        a.bottomButton.performClick();
        // The bottom button opens SettingsActivity for a result, which the removal test then
        // answers.
        IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
    }

    @Test
    public void removeAdsFromSettingsBuysAndRemovesBanner() throws Exception {
        fix();
        MainActivity a = start();
        AdView banner = banner(a);
        a.bottomButton.performClick();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        // Settings answering OK while nothing has been marked bought leaves everything unchanged:
        // the billing client reports only products marked bought.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertEquals(Boolean.FALSE, a.purchaseManager.adsRemoved.getValue()); // not bought: nothing changes
        assertFalse(prefs().contains("ads_removed"));
        assertSame(a.getRootLayout(), banner.getParent());
        assertEquals(View.VISIBLE, a.bottomButton.getVisibility());

        a.purchaseManager.billingClient.markPurchased("removeads");
        a.bottomButton.performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(prefs().getBoolean("ads_removed", false));
        assertNull(banner.getParent());
        assertEquals(View.INVISIBLE, a.bottomButton.getVisibility());
        // Once the banner is gone, the sky view is aligned to the parent's bottom again.
        assertEquals(RelativeLayout.TRUE, rule(a.universeView, RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void purchasesAreCheckedAgainOnResumeOnlyAfter24Hours() {
        fix();
        MainActivity a = start();
        idle();
        a.purchaseManager.billingClient.markPurchased("removeads"); // e.g. bought on another device
        long hour = 3600000;
        // 23 hours is under the 24-hour limit, so the resume below must not query purchases again,
        // and adsRemoved stays FALSE.
        prefs().edit().putLong("last_purchase_check", System.currentTimeMillis() - 23 * hour).commit();
        controller.pause().resume();
        idle();
        assertEquals(Boolean.FALSE, a.purchaseManager.adsRemoved.getValue());
        // 25 hours is over the limit, so this resume queries the billing client again and finds
        // the product marked bought.
        prefs().edit().putLong("last_purchase_check", System.currentTimeMillis() - 25 * hour).commit();
        controller.pause().resume();
        idle();
        assertEquals(Boolean.TRUE, a.purchaseManager.adsRemoved.getValue());
        assertTrue(prefs().getBoolean("ads_removed", false));
    }

    @Test
    public void secondMainActivityInTheSameProcessKeepsTheCatalog() {
        fix();
        start();
        SkyCatalog c = GlHelper.catalog();
        int stars = c.stars.size(), named = c.namedStars.size();
        float sirius = ((Star) c.stars.get(c.hipIndex.get(32349))).magnitude;
        // Counts and Sirius's stored magnitude must stay identical, so loading the sky a second
        // time or converting magnitudes twice would fail this test.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup(); // back, then the app icon again
        assertEquals(stars, c.stars.size());
        assertEquals(named, c.namedStars.size());
        assertEquals(sirius, ((Star) c.stars.get(c.hipIndex.get(32349))).magnitude, 0);
    }
}
