/*
 * Renders a star sky with OpenGL ES 2.0. The constructor fills the shared catalog from
 * GlHelper.catalog() with JSON assets (font metrics, stars, named stars, asterisms), works out
 * each star's colour, brightness and position plus four compass billboards, and creates the
 * sub-renderers. onSurfaceCreated compiles every shader and uploads the static buffers and
 * textures. onSurfaceChanged sets the viewport, the perspective matrix and a pixel-space ortho
 * matrix, and copies them with the screen frames into the constellation and marker renderers. Each
 * onDrawFrame turns sensor readings or the manual angles into rotationMatrix and viewMatrix,
 * projects label anchors to window pixels, and draws stars, star mesh, art, lines, planets,
 * horizon, labels and compass in that order with depth testing off, so later passes paint over
 * earlier ones.
 */
package app.sky;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseIntArray;

import assets.AssetText;

import catalog.NamedStar;
import catalog.Star;

import gfx.VectorOps;
import com.melvaro.starlight.MainActivity;
import com.melvaro.starlight.R;

import gfx.GlHelper;

import holders.SegmentHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.ByteStreamsKt;

import orientation.AccelOrientationProvider;
import orientation.OrientationProvider;

import vecmath.Quaternion;
import vecmath.Vec3;
import vecmath.Vec4;

/**
 * Matrices, screen frames and sensor state are public fields. Most arrays are allocated once in
 * the constructor and overwritten in place each frame. clippingFrame, innerFrame and outerFrame
 * stay null until onSurfaceChanged runs.
 */
public final class SkyRenderer implements GLSurfaceView.Renderer {
    public final Context context;
    public float farPlane;
    public float fieldOfView;
    /**
     * Smoothed attitude quaternion. In gyro mode it eases toward gyroStateTo each frame, in
     * accelerometer mode it copies gyroQuat, and updateOrientation multiplies it with manualQuat.
     */
    public final Quaternion gyroStateFrom;
    /**
     * Latest attitude read from the orientation provider. It keeps its last value on frames where
     * the provider is null.
     */
    public final Quaternion gyroStateTo;
    public final ConstellationRenderer constellationRenderer;
    /**
     * Set by updateOrientation, then used as the negated cameraPitch uniform for planets and as
     * the label rotation handed to the marker renderer.
     */
    public float roll;
    /**
     * Window-space rectangles in pixels, stored as left, bottom, right, top and filled in
     * onSurfaceChanged. clippingFrame reaches half a surface past each edge, while innerFrame and
     * outerFrame lie inside the surface.
     */
    public float[] clippingFrame;
    public float[] innerFrame;
    public final boolean hasLines;
    public final boolean hasArt;
    public float aspect;
    public float[] outerFrame;
    /**
     * Counts gyro frames already run. While it is below 1, the smoothed attitude snaps to the
     * first reading instead of easing toward it.
     */
    public int settleFrames;
    public final MarkerRenderer markerRenderer;
    public float nearPlane;
    public OrientationProvider orientationProvider;
    public final PlanetRenderer planetRenderer;
    /**
     * Manual view angles in radians, used when useSensors is false: angleX turns about Z and
     * angleY about X.
     */
    public float angleX;
    public float angleY;
    /**
     * Output of updateOrientation: yaw is wrapped to [0, 2π) and pitch is shifted by −π/2.
     */
    public float yaw;
    public float pitch;
    public final LineRenderer lineRenderer;
    public final CompassRenderer compassRenderer;
    /**
     * Rebuilt every frame from fieldOfView, aspect, nearPlane and farPlane.
     */
    public final float[] projectionMatrix;
    public final float[] orthoMatrix;
    /**
     * View rotation derived this frame from the attitude or manual quaternion, without the
     * catalog's own view matrix.
     */
    public final float[] rotationMatrix;
    /**
     * rotationMatrix combined with the catalog viewMatrix. Label projection, the star mesh,
     * planets and constellation lines all use it.
     */
    public final float[] viewMatrix;
    /**
     * projectionMatrix combined with viewMatrix, used only by the constellation art pass.
     */
    public final float[] viewProjMatrix;
    /**
     * Viewport as x, y, width, height. It is passed to gluProject, so projected positions come out
     * in window pixels with the origin at the bottom left.
     */
    public final int[] viewport;
    /**
     * Chooses where each frame's rotation comes from: sensors when true, angleX and angleY when
     * false.
     */
    public boolean useSensors;
    public final StarfieldMesh starfieldMesh;
    public final StarRenderer starRenderer;
    /**
     * Low-pass filtered gravity and magnetic vectors. They start at zero and move 3.5% of the way
     * toward each new reading per frame.
     */
    public final float[] smoothGravity;
    public final float[] smoothMagnetic;
    public final float[] inclinationMatrix;
    /**
     * Rotation-matrix scratch shared by the accelerometer path, updateOrientation and the manual
     * path, each of which overwrites it before reading it.
     */
    public final float[] deviceRotation;
    /**
     * projectionMatrix combined with rotationMatrix alone. Stars, horizon and compass are drawn
     * with it, so those passes leave out the catalog view matrix.
     */
    public final float[] cameraMatrix;
    public final float[] accelValues;
    public final float[] magValues;
    /**
     * Holds the attitude quaternion in accelerometer mode and receives the product with manualQuat
     * in updateOrientation.
     */
    public final Quaternion gyroQuat;
    public final float[] yawMatrix;
    public final float[] pitchMatrix;
    /**
     * Manual rotation as a quaternion. It is refreshed only in manual mode, but updateOrientation
     * multiplies it in during sensor mode too.
     */
    public final Quaternion manualQuat;

    /**
     * No GL call is made here, so the work is limited to parsing assets and computing geometry; GL
     * setup waits for onSurfaceCreated. Each JSON file is parsed in its own try block, so a
     * JSONException ends only the rest of that file and the following files still load.
     */
    public SkyRenderer(MainActivity mainActivity) {
        this.context = mainActivity;

        // Initialize matrix/frustum arrays
        this.viewProjMatrix = new float[16];
        this.projectionMatrix = new float[16];
        this.orthoMatrix = new float[16];
        this.rotationMatrix = new float[16];
        this.viewMatrix = new float[16];
        this.viewport = new int[4];
        this.gyroStateFrom = new Quaternion();
        this.gyroStateTo = new Quaternion();
        // Starting field of view passed to GlHelper.setPerspective. onSurfaceCreated sets it
        // again, and onSurfaceChanged resets it for surfaces up to 1080 pixels wide.
        this.fieldOfView = 75.0f;

        // Initialize gravity/magnetic smoothing arrays
        this.smoothGravity = new float[3];
        this.smoothMagnetic = new float[3];
        this.inclinationMatrix = new float[16];
        this.deviceRotation = new float[16];
        this.cameraMatrix = new float[16];

        // Initialize sensor input arrays
        this.accelValues = new float[3];
        this.magValues = new float[3];

        // Initialize gyro quaternion
        this.gyroQuat = new Quaternion();

        // Initialize rotation axis matrices
        this.yawMatrix = new float[16];
        this.pitchMatrix = new float[16];
        this.manualQuat = new Quaternion();

        // Glyph metrics from bitmap.json are written into the shared font atlas, whose glyphs
        // array is indexed by character id.
        BitmapFont font = VectorOps.fontAtlas();
        AssetManager assetManager = mainActivity.getResources().getAssets();
        try {
            JSONObject jsonObject = new JSONObject(AssetText.read(assetManager, "bitmap.json"));
            // lineHeight and base are parsed but not stored. A value that is not a short throws
            // NumberFormatException, which the JSONException handler does not catch, so it leaves
            // the constructor.
            Short.parseShort(jsonObject.getString("lineHeight"));
            Short.parseShort(jsonObject.getString("base"));
            // scaleW and scaleH are the atlas dimensions the glyph rectangles are measured
            // against.
            font.scaleW = Short.parseShort(jsonObject.getString("scaleW"));
            font.scaleH = Short.parseShort(jsonObject.getString("scaleH"));
            JSONArray chars = jsonObject.getJSONArray("char");
            int length = chars.length();
            for (int i = 0; i < length; i++) {
                JSONObject charJson = chars.getJSONObject(i);
                // The char id indexes glyphs directly. Ids without a glyph slot find null and are
                // skipped, and an id at or past the array length throws
                // ArrayIndexOutOfBoundsException.
                int id = Integer.parseInt(charJson.getString("id"));
                short x = Short.parseShort(charJson.getString("x"));
                short y = Short.parseShort(charJson.getString("y"));
                short width = Short.parseShort(charJson.getString("width"));
                short height = Short.parseShort(charJson.getString("height"));
                short xOffset = Short.parseShort(charJson.getString("xoffset"));
                short yOffset = Short.parseShort(charJson.getString("yoffset"));
                short xAdvance = Short.parseShort(charJson.getString("xadvance"));
                Glyph glyph = font.glyphs[id];
                if (glyph != null) {
                    glyph.x = x;
                }
                if (glyph != null) {
                    glyph.y = y;
                }
                if (glyph != null) {
                    glyph.width = width;
                }
                if (glyph != null) {
                    glyph.height = height;
                }
                if (glyph != null) {
                    glyph.xOffset = xOffset;
                }
                if (glyph != null) {
                    glyph.yOffset = yOffset;
                }
                if (glyph != null) {
                    glyph.xAdvance = xAdvance;
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the remaining glyphs but not the star loading that follows.
            e.printStackTrace();
        }
        SkyCatalog catalog = GlHelper.catalog();
        // Each renderer loads the shared catalog afresh, so a second activity finds it empty.
        catalog.stars.clear();
        catalog.hipIndex.clear();
        catalog.namedStars.clear();
        AssetManager assets = this.context.getResources().getAssets();
        try {
            JSONObject jsonRoot = null;
            // With no AssetManager the root stays null, and the catalog is left empty rather than
            // failing.
            if (assets != null) {
                String text = AssetText.read(assets, "stars.json");
                jsonRoot = new JSONObject(text);
            }
            if (jsonRoot != null) {
                JSONArray starsArray = jsonRoot.getJSONArray("stars");
                if (starsArray != null) {
                    int starsArrayLength = starsArray.length();
                    for (int i = 0; i < starsArrayLength; i++) {
                        JSONObject starJson = starsArray.getJSONObject(i);
                        // ra and de are taken as radians: the horizontal-coordinate block below
                        // feeds dec straight into Math.sin and Math.cos.
                        float ra = (float) starJson.getDouble("ra");
                        float dec = (float) starJson.getDouble("de");
                        float magnitude = (float) starJson.getDouble("mag");
                        int hip = starJson.getInt("hp");
                        // Only the first letter of the spectral type is kept; it selects the base
                        // colour in the second pass.
                        char spectralType = starJson.getString("st").charAt(0);
                        Star star = new Star();
                        star.ra = ra;
                        star.dec = dec;
                        star.magnitude = magnitude;
                        star.hip = hip;
                        star.spectral = spectralType;
                        // Zero placeholders. The second pass replaces position and color for each
                        // star it reaches through hipIndex.
                        star.position = new float[]{0.0f, 0.0f, 0.0f};
                        star.color = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
                        // Maps HIP number to list index. i equals the list position only while
                        // stars starts out empty. SparseIntArray.append with a key not above the
                        // last one falls back to put, so a repeated HIP number points at its last
                        // row.
                        catalog.hipIndex.append(hip, i);
                        catalog.stars.add(star);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the star list at that point, and stars already added stay in the
            // catalog.
            e.printStackTrace();
        }
        float[][] compassPoints = catalog.compassPoints;
        SparseIntArray hipIndex = catalog.hipIndex;
        // Walks hipIndex in ascending HIP order, one visit per distinct key. When a HIP number
        // repeats, only its last row gets a position, colour and brightness, and the earlier row
        // keeps the placeholders.
        int starCount = hipIndex.size();
        for (int i = 0; i < starCount; i++) {
            int index = hipIndex.get(hipIndex.keyAt(i));
            Star star = (Star) catalog.stars.get(index);
            Vec3 colour;
            // The first spectral letter picks a base colour. M is handled in the default branch,
            // and any other letter, including lowercase ones, falls back to white.
            switch (star.spectral) {
                case 'A':
                    colour = new Vec3(0.3f, 0.3f, 0.9f);
                    break;
                case 'B':
                    colour = new Vec3(0.2f, 0.4f, 0.8f);
                    break;
                case 'C':
                    colour = new Vec3(0.8f, 0.6f, 0.4f);
                    break;
                case 'F':
                    colour = new Vec3(0.2f, 0.4f, 0.9f);
                    break;
                case 'G':
                    colour = new Vec3(0.8f, 0.4f, 0.4f);
                    break;
                case 'K':
                    colour = new Vec3(0.8f, 0.4f, 0.4f);
                    break;
                case 'N':
                    colour = new Vec3(1.0f, 0.533f, 0.133f);
                    break;
                case 'O':
                    colour = new Vec3(0.2f, 0.4f, 0.8f);
                    break;
                case 'R':
                    colour = new Vec3(1.0f, 0.533f, 0.133f);
                    break;
                case 'S':
                    colour = new Vec3(1.0f, 0.533f, 0.133f);
                    break;
                case 'W':
                    colour = new Vec3(0.2f, 0.3f, 0.6f);
                    break;
                default:
                    switch (star.spectral) {
                        case 'M':
                            colour = new Vec3(0.8f, 0.3f, 0.1f);
                            break;
                        default:
                            colour = new Vec3(1.0f, 1.0f, 1.0f);
                            break;
                    }
                    break;
            }
            // Brightness grows as magnitude falls. Each magnitude step down multiplies the
            // exponential by exp(0.92103), about 2.51, before the power catalog.magnitudeExponent
            // is applied. The result is then scaled by catalog.intensity and catalog.scaleFactor.
            double brightness = Math.pow(Math.exp((star.magnitude + 12.12331f) * -0.92103f) * 108064.73f * 3.141592653589793d * 1.0E-4d,
                    catalog.magnitudeExponent) * catalog.intensity / Math.pow(75.0d, 0.85d) * 70.0d * catalog.scaleFactor;
            float[] rgb = colour.values;
            float red = rgb[0];
            float blue = rgb[2];
            float peak;
            // peak is the larger of red and blue only; green is not compared.
            if (red < blue) {
                peak = blue;
            } else {
                peak = red;
            }
            float redSquared = red * red;
            float green = rgb[1];
            // The colour is normalised to unit length, then divided by the peak taken before
            // normalising. For 'A' (0.3, 0.3, 0.9) the norm is √0.99 ≈ 0.995, giving (0.302,
            // 0.302, 0.905), and dividing by 0.9 yields about (0.335, 0.335, 1.005). White (1, 1,
            // 1) becomes 0.577 in each channel.
            double norm = Math.sqrt(blue * blue + (green * green + redSquared));
            float normRed = rgb[0] = (float) (rgb[0] / norm);
            float normGreen = rgb[1] = (float) (rgb[1] / norm);
            float normBlue = rgb[2] = (float) (rgb[2] / norm);
            Vec3 scaledColour = new Vec3(normRed * 1.0f, normGreen * 1.0f, normBlue * 1.0f);
            float[] scaledValues = scaledColour.values;
            Vec3 pixelColour = new Vec3(scaledValues[0] / peak, scaledValues[1] / peak, scaledValues[2] / peak);
            float ra = star.ra;
            float dec = star.dec;
            // The position vector comes from GlHelper.raDecToVector, and ra and dec are written
            // back unchanged.
            star.position = GlHelper.raDecToVector(ra, dec);
            star.ra = ra;
            star.dec = dec;
            star.color = pixelColour.values;
            // From here on star.magnitude holds the computed brightness, not the catalogue
            // magnitude, and later readers see only that value.
            star.magnitude = (float) brightness;
            // The compass markers are laid out around the horizontal position of this star.
            if (star.hip == 11767) {
                double dec2 = dec;
                // The hour angle uses a zero reference, so it is −ra wrapped into [0, 2π). For ra
                // = 1.0 it is 2π − 1 ≈ 5.283.
                double hourAngle = 0.0d - ra;
                if (hourAngle < 0.0d) {
                    hourAngle += 6.283185307179586d;
                }
                // Observer latitude is stored in degrees and converted to radians here.
                double latRad = catalog.observerLocation.latitude * 0.017453292f;
                double sinLat = Math.sin(latRad);
                double cosLat = Math.cos(latRad);
                double sinDec = Math.sin(dec2);
                double cosDecCosLat = Math.cos(dec2) * cosLat;
                // Equatorial-to-horizontal conversion: altitude comes from sin alt = cos H·cos
                // dec·cos lat + sin dec·sin lat, then azimuth from its cosine.
                double sinAlt = Math.cos(hourAngle) * cosDecCosLat + sinDec * sinLat;
                double alt = Math.asin(sinAlt);
                double azRad = Math.acos((sinDec - sinAlt * sinLat) / (Math.cos(alt) * cosLat));
                // acos returns only 0 to π, so when sin H is positive the azimuth is mirrored to
                // 2π − az to cover the full circle.
                if (Math.sin(hourAngle) > 0.0d) {
                    azRad = 6.283185307179586d - azRad;
                }
                float azimuth = (float) azRad;
                float altitude = (float) alt;
                float[] horizontal = {azimuth, altitude};
                // Four points a quarter turn apart, starting at this azimuth and each given 0.04
                // as the second raDecToVector argument, fill compassPoints[0..3]. If this star is
                // absent, compassPoints keep whatever the catalog already held.
                for (int k = 0; k < 4; k++) {
                    compassPoints[k] = GlHelper.raDecToVector((float) ((float) k * 1.5707963267948966d + horizontal[0]), 0.04f);
                }
            }
        }
        float[][] compassCorners = catalog.compassCorners;
        // Each compass point gets a square of side 0.08 facing the origin. Its right axis is up ×
        // inward and its up axis is inward × right, each normalised.
        float[] up = {0.0f, 0.0f, 1.0f};
        for (int i = 0; i < 4; i++) {
            float[] point = compassPoints[i];
            // inward points from the marker back to the origin, so the square faces a viewer at
            // the centre.
            float[] inward = {-point[0], -point[1], -point[2]};
            VectorOps.normalize(inward);
            float[] right = VectorOps.cross(up, inward);
            VectorOps.normalize(right);
            float[] upward = VectorOps.cross(inward, right);
            VectorOps.normalize(upward);
            float[] halfWidth = VectorOps.scale(right, 0.04f);
            float[] halfHeight = VectorOps.scale(upward, 0.04f);
            // Corners are stored four per point starting at i·4, in the order left-bottom,
            // right-bottom, left-top, right-top, filling compassCorners[0..15].
            int first = i * 4;
            compassCorners[first] = VectorOps.subtract(VectorOps.subtract(point, halfWidth), halfHeight);
            compassCorners[first + 1] = VectorOps.subtract(VectorOps.add(point, halfWidth), halfHeight);
            compassCorners[first + 2] = VectorOps.add(VectorOps.subtract(point, halfWidth), halfHeight);
            compassCorners[first + 3] = VectorOps.add(VectorOps.add(point, halfWidth), halfHeight);
        }
        try {
            JSONObject jsonRoot = null;
            if (assets != null) {
                String text = AssetText.read(assets, "namedstars.json");
                jsonRoot = new JSONObject(text);
            }
            if (jsonRoot != null) {
                JSONArray namedArray = jsonRoot.getJSONArray("namedStars");
                if (namedArray != null) {
                    int arrayLength = namedArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject namedJson = namedArray.getJSONObject(i);
                        int hip = namedJson.getInt("HIP");
                        // SparseIntArray.get returns 0 for an unknown key. A named star whose HIP
                        // is missing from stars.json therefore wraps the first star in the list,
                        // or throws IndexOutOfBoundsException if the list is empty.
                        int mapIndex = catalog.hipIndex.get(hip);
                        // These keys are read and discarded, but each must be present: a missing
                        // one throws JSONException and ends the named-star list there.
                        namedJson.getString("latin");
                        String name = namedJson.getString("name");
                        namedJson.getString("desc");
                        namedJson.getString("sptype");
                        namedJson.getString("age");
                        namedJson.getString("distance");
                        namedJson.getString("metal");
                        namedJson.getString("lum");
                        namedJson.getString("vmag");
                        // The label comes from name, and the Star passed in is the one whose
                        // position and brightness the colour pass set.
                        NamedStar namedStar = new NamedStar((Star) catalog.stars.get(mapIndex));
                        namedStar.label = name;
                        namedStar.refresh();
                        catalog.namedStars.add(namedStar);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The table holds 89 slots, filled by each asterism's index in the file. A 90th entry
        // throws ArrayIndexOutOfBoundsException, which the JSONException handler does not catch,
        // and slots past the file's count stay null.
        catalog.asterisms = new Asterism[89];
        try {
            JSONObject jsonRoot = null;
            if (assets != null) {
                String text = AssetText.read(assets, "asterisms.json");
                jsonRoot = new JSONObject(text);
            }
            if (jsonRoot != null) {
                JSONArray asterismsArray = jsonRoot.getJSONArray("asterisms");
                if (asterismsArray != null) {
                    int asterismsLength = asterismsArray.length();
                    for (int i = 0; i < asterismsLength; i++) {
                        JSONObject asterismJson = asterismsArray.getJSONObject(i);
                        Asterism asterism = new Asterism();
                        float[] center = asterism.center;
                        ArrayList segmentHips = asterism.segmentHips;
                        asterismJson.getString("abbr");
                        asterismJson.getString("name");
                        // Only latin becomes the asterism's text; abbr, name and desc are read
                        // only because they must exist.
                        asterism.text = asterismJson.getString("latin");
                        asterismJson.getString("desc");
                        asterism.hasArt = false;
                        asterism.buildLabel();
                        // The art block is optional. Its RA, DE and anglez are in degrees and are
                        // converted to radians before updateCorners runs, so the corners use the
                        // final ra, dec, roll and scale.
                        if (asterismJson.has("art")) {
                            JSONObject art = asterismJson.getJSONObject("art");
                            double ra = art.getDouble("RA");
                            double de = art.getDouble("DE");
                            double anglez = art.getDouble("anglez");
                            double scale = art.getDouble("scale");
                            asterism.ra = (float) Math.toRadians(ra);
                            asterism.dec = (float) Math.toRadians(de);
                            asterism.roll = (float) Math.toRadians(anglez);
                            asterism.scale = (float) scale;
                            art.getString("texture_name");
                            asterism.hasArt = true;
                            asterism.updateCorners();
                        }
                        // segments is a flat list of HIP numbers, and onDrawFrame reads
                        // segmentPoints two at a time as line endpoints.
                        JSONArray segmentArray = asterismJson.getJSONArray("segments");
                        int segmentLength = segmentArray.length();
                        for (int j = 0; j < segmentLength; j++) {
                            int hip = segmentArray.getInt(j);
                            segmentHips.add(Integer.valueOf(hip));
                            // Only HIP numbers present in hipIndex add a point and add to the
                            // centre sum.
                            if (hipIndex.indexOfKey(hip) > -1) {
                                int mapIndex = hipIndex.get(hip);
                                Star star = (Star) catalog.stars.get(mapIndex);
                                float[] starPos = star.position;
                                asterism.segmentPoints.add(new Vec3(starPos[0], starPos[1], starPos[2]));
                                segmentHips.add(Integer.valueOf(hip));
                                center[0] = center[0] + star.position[0];
                                center[1] += star.position[1];
                                center[2] += star.position[2];
                            }
                        }
                        // The centre divides by every entry in segments, found or not, and a star
                        // listed several times counts once per listing. For segments [a, b, b, c],
                        // all found, center is (a + 2b + c) / 4. An empty segments array divides
                        // by zero and gives NaN.
                        float segmentCount = segmentLength;
                        center[0] = center[0] / segmentCount;
                        center[1] = center[1] / segmentCount;
                        center[2] = center[2] / segmentCount;
                        // Each asterism keeps its index from the file, which ties it to
                        // artTextureIds and to the art vertex layout.
                        catalog.asterisms[i] = asterism;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After all tables are filled, the catalog updates positions with the true flag and
        // refreshes its clock. onDrawFrame later calls updateClock every frame and
        // updatePositions(false) in sensor mode.
        GlHelper.catalog().updatePositions(true);
        SkyCatalog.updateClock();
        // Both the art pass and the line pass are switched on here, and nothing in this class
        // turns them off.
        this.hasArt = true;
        this.hasLines = true;
        // onSurfaceCreated later fills each sub-renderer's program, attribute and uniform
        // locations, buffers and textures.
        this.starRenderer = new StarRenderer();
        this.starfieldMesh = new StarfieldMesh();
        this.constellationRenderer = new ConstellationRenderer(this.context);
        this.planetRenderer = new PlanetRenderer(this.context);
        this.lineRenderer = new LineRenderer(this.context);
        this.compassRenderer = new CompassRenderer(this.context);
        this.markerRenderer = new MarkerRenderer(this.context);
        this.planetRenderer.prepare();
    }

    /**
     * Combines the smoothed attitude with the manual offset and derives yaw, pitch and roll from it.
     */
    public final void updateOrientation() {
        // Reads gyroStateFrom, which must already hold this frame's attitude. onDrawFrame calls
        // this only in sensor mode, after updating that quaternion.
        Quaternion attitude = this.gyroStateFrom;
        float[] q = attitude.values;
        Vec4 manual = this.manualQuat;
        float[] m = manual.values;
        Vec4 combined = this.gyroQuat;
        float[] product = combined.values;
        // Hamilton product gyroQuat = gyroStateFrom × manualQuat, with components stored as x, y,
        // z, w (w at index 3). When the output is the same object as manualQuat, that operand is
        // first copied into scratch, since writing product would overwrite it partway through the
        // product.
        if (manual != combined) {
            product[3] = q[3] * m[3] - q[0] * m[0] - q[1] * m[1] - q[2] * m[2];
            product[0] = q[1] * m[2] + (m[0] * q[3] + q[0] * m[3] - q[2] * m[1]);
            product[1] = q[2] * m[0] + (q[1] * m[3] + (m[1] * q[3] - q[0] * m[2]));
            product[2] = q[2] * m[3] + (q[0] * m[1] + q[3] * m[2] - q[1] * m[0]);
        } else {
            float[] copy = attitude.scratch.values;
            copy[0] = m[0];
            copy[1] = m[1];
            copy[2] = m[2];
            copy[3] = m[3];
            product[3] = q[3] * copy[3] - q[0] * copy[0] - q[1] * copy[1] - q[2] * copy[2];
            product[0] = q[1] * copy[2] + (q[0] * copy[3] + copy[0] * q[3]) - q[2] * copy[1];
            product[1] = q[2] * copy[0] + (q[1] * copy[3] + copy[1] * q[3]) - q[0] * copy[2];
            product[2] = q[0] * copy[1] + (q[2] * copy[3] + q[3] * copy[2]) - q[1] * copy[0];
        }
        // The product's four values serve as a rotation vector. With four elements,
        // getRotationMatrixFromVector takes index 3 as the scalar part, and the 16-element target
        // receives a 4×4 matrix.
        float[] rotationVector = combined.values;
        float[] deviceRotationMatrix = this.deviceRotation;
        SensorManager.getRotationMatrixFromVector(deviceRotationMatrix, rotationVector);
        // remappedMatrix and orientation are allocated on every call, so each sensor frame creates
        // two small arrays.
        float[] remappedMatrix = new float[16];
        // AXIS_X and AXIS_Z remap for a device held upright, with angles measured along the camera
        // axis.
        SensorManager.remapCoordinateSystem(deviceRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
        float[] orientation = new float[3];
        SensorManager.getOrientation(remappedMatrix, orientation);
        // Azimuth is wrapped to [0, 2π) by dropping whole turns and adding 2π to a negative
        // remainder. For example, −0.5 stays −0.5 after the truncation and becomes about 5.783.
        double turns = orientation[0] / 6.283185f;
        float wrapped = (float) ((turns - (turns >= 0.0d ? Math.floor(turns) : Math.ceil(turns))) * 6.283185f);
        this.yaw = wrapped < 0.0f ? wrapped + 6.283185f : wrapped;
        // Pitch is offset by −π/2, so a reading of 0 gives −1.5708, and roll is negated.
        this.pitch = orientation[1] - 1.5707964f;
        this.roll = -orientation[2];
    }

    @Override
    public final void onDrawFrame(GL10 gl10) {
        // Only the colour buffer is cleared, since depth testing stays disabled.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (this.useSensors) {
            OrientationProvider provider = this.orientationProvider;
            // Accelerometer and magnetometer path: the attitude comes from filtered gravity and
            // magnetic vectors rather than from a quaternion supplied by the provider.
            if (provider instanceof AccelOrientationProvider) {
                // Both sensor branches refresh catalog positions each frame; the manual branch
                // does not.
                GlHelper.catalog().updatePositions(false);
                AccelOrientationProvider accelProvider = (AccelOrientationProvider) provider;
                float[] accelerometerValues = this.accelValues;
                // The three accelerometer components are copied under the provider's lock so that
                // all three come from one reading.
                synchronized (accelProvider.lock) {
                    float[] reading = accelProvider.accelerometer;
                    accelerometerValues[0] = reading[0];
                    accelerometerValues[1] = reading[1];
                    accelerometerValues[2] = reading[2];
                }
                accelProvider.readMagnetic(this.magValues);
                float[] accel = this.accelValues;
                float[] gravityVector = this.smoothGravity;
                // Exponential smoothing with factor 0.035. Starting from 0 with a steady reading
                // of 9.8, the first frame gives 0.343, and about 63% of the step is reached after
                // roughly 28 frames.
                for (int i = 0; i < 3; i++) {
                    gravityVector[i] = gravityVector[i] + ((accel[i] - gravityVector[i]) * 0.035f);
                }
                float[] magnetic = this.magValues;
                float[] magneticVector = this.smoothMagnetic;
                for (int i = 0; i < 3; i++) {
                    magneticVector[i] = magneticVector[i] + ((magnetic[i] - magneticVector[i]) * 0.035f);
                }
                // deviceRotation receives the rotation matrix and inclinationMatrix the inclination
                // matrix. Both arrays have 16 elements, so the 4×4 form is written.
                SensorManager.getRotationMatrix(this.deviceRotation, this.inclinationMatrix, this.smoothGravity, this.smoothMagnetic);
                // The matrix passes through a quaternion and back, so every branch ends with
                // rotationMatrix built by getRotationMatrixFromVector. gyroStateFrom receives the
                // same quaternion for updateOrientation.
                this.gyroQuat.setFromMatrix(this.deviceRotation);
                SensorManager.getRotationMatrixFromVector(this.rotationMatrix, this.gyroQuat.values);
                this.gyroStateFrom.copyFrom(this.gyroQuat);
                GlHelper.multiplyMatrices(this.viewMatrix, this.rotationMatrix, GlHelper.catalog().viewMatrix);
            } else {
                GlHelper.catalog().updatePositions(false);
                if (provider != null) {
                    // readInto writes the provider's current attitude. When the provider is null,
                    // gyroStateTo keeps its previous value.
                    provider.readInto(this.gyroStateTo);
                }
                // The first frame copies the reading outright, so the view does not ease in from
                // the starting quaternion. Afterwards each component moves 20% of the way, so 0.5
                // toward 1.0 becomes 0.6, and the four values are not renormalised.
                if (this.settleFrames < 1) {
                    this.gyroStateFrom.copyFrom(this.gyroStateTo);
                    this.settleFrames++;
                } else {
                    Vec4 latest = this.gyroStateTo;
                    float[] smoothed = this.gyroStateFrom.values;
                    for (int i = 0; i < 4; i++) {
                        smoothed[i] = smoothed[i] + ((latest.values[i] - smoothed[i]) * 0.2f);
                    }
                }
                SensorManager.getRotationMatrixFromVector(this.rotationMatrix, this.gyroStateFrom.values);
                GlHelper.multiplyMatrices(this.viewMatrix, this.rotationMatrix, GlHelper.catalog().viewMatrix);
            }
            // Runs only in sensor mode. In manual mode yaw, pitch and roll keep their last values,
            // so the planet tilt and the label rotation stay fixed.
            updateOrientation();
        } else {
            // Manual rotation is built from angleX about Z and angleY about X, written
            // column-major. For angleX = π/2 the yaw matrix gets [0] = 0, [1] = 1, [4] = −1, [5] =
            // 0.
            float angleX = this.angleX;
            float angleY = this.angleY;
            float[] manualRotation = this.deviceRotation;
            GlHelper.setIdentity(manualRotation);
            float sin = (float) Math.sin(angleX);
            float cos = (float) Math.cos(angleX);
            float[] yaw = this.yawMatrix;
            GlHelper.setIdentity(yaw);
            yaw[0] = cos;
            yaw[1] = sin;
            yaw[4] = -sin;
            yaw[5] = cos;
            yaw[2] = 0.0f;
            yaw[6] = 0.0f;
            yaw[8] = 0.0f;
            yaw[9] = 0.0f;
            yaw[10] = 1.0f;
            float sin2 = (float) Math.sin(angleY);
            float cos2 = (float) Math.cos(angleY);
            GlHelper.setIdentity(this.pitchMatrix);
            float[] pitch = this.pitchMatrix;
            pitch[5] = cos2;
            pitch[6] = sin2;
            pitch[9] = -sin2;
            pitch[10] = cos2;
            pitch[1] = 0.0f;
            pitch[2] = 0.0f;
            pitch[4] = 0.0f;
            pitch[8] = 0.0f;
            pitch[0] = 1.0f;
            // The product of the pitch and yaw matrices lands in deviceRotation, reused here as
            // scratch. It is then converted to manualQuat, so the manual path builds
            // rotationMatrix the same way as the sensor paths.
            GlHelper.multiplyMatrices(manualRotation, pitch, this.yawMatrix);
            this.manualQuat.setFromMatrix(this.deviceRotation);
            SensorManager.getRotationMatrixFromVector(this.rotationMatrix, this.manualQuat.values);
            GlHelper.multiplyMatrices(this.viewMatrix, this.rotationMatrix, GlHelper.catalog().viewMatrix);
        }
        ConstellationRenderer constellations = this.constellationRenderer;
        PlanetRenderer planets = this.planetRenderer;
        float[] viewMatrix = this.viewMatrix;
        float[] projection = this.projectionMatrix;
        float[] camera = this.cameraMatrix;
        // The projection is rebuilt each frame, so a fieldOfView change shows on the next frame.
        // cameraMatrix leaves out the catalog view matrix, while viewProjMatrix includes it.
        GlHelper.setPerspective(projection, this.fieldOfView, this.aspect, this.nearPlane, this.farPlane);
        GlHelper.multiplyMatrices(this.cameraMatrix, this.projectionMatrix, this.rotationMatrix);
        GlHelper.multiplyMatrices(this.viewProjMatrix, this.projectionMatrix, this.viewMatrix);
        // The catalog clock is refreshed every frame, in manual mode as well.
        SkyCatalog.updateClock();
        SkyCatalog catalog = GlHelper.catalog();
        int[] viewport = this.viewport;
        // Asterism centres are projected with viewMatrix and the full viewport into window pixels.
        // screenPos[2] is the window depth, and later tests keep only points whose depth is below
        // 1.
        Asterism[] allAsterisms = catalog.asterisms;
        for (Asterism asterism : allAsterisms) {
            if (asterism != null) {
                float[] center = asterism.center;
                GLU.gluProject(center[0], center[1], center[2], viewMatrix, 0, projection, 0, viewport, 0, asterism.screenPos, 0);
            }
        }
        // Named stars and planets are projected the same way from their worldPos fields, and the
        // label pass reads their screenPos.
        Iterator namedStarIterator = catalog.namedStars.iterator();
        while (namedStarIterator.hasNext()) {
            Object item = namedStarIterator.next();
            NamedStar namedStar = (NamedStar) item;
            float[] worldPos = namedStar.worldPos;
            GLU.gluProject(worldPos[0], worldPos[1], worldPos[2], viewMatrix, 0, projection, 0, viewport, 0, namedStar.screenPos, 0);
        }
        Iterator planetIterator = PlanetBody.planets.iterator();
        while (planetIterator.hasNext()) {
            PlanetBody planet = (PlanetBody) planetIterator.next();
            float[] worldPos = planet.worldPos;
            GLU.gluProject(worldPos[0], worldPos[1], worldPos[2], viewMatrix, 0, projection, 0, viewport, 0, planet.screenPos, 0);
        }
        planets.prepare();

        // Stars use cameraMatrix, 3 floats per vertex and additive blending, so overlapping stars
        // add their light.
        StarRenderer stars = this.starRenderer;
        GLES20.glUseProgram(stars.program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, stars.vboIds[0]);
        GLES20.glUniformMatrix4fv(stars.mvpLocation, 1, false, camera, 0);
        GLES20.glVertexAttribPointer(stars.positionLocation, 3, GLES20.GL_FLOAT, false, 12, 0);
        GLES20.glEnableVertexAttribArray(stars.positionLocation);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, stars.geometry.vertexCount);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);

        // Each mesh vertex is 48 bytes: position, colour and aUV as four floats each, at offsets
        // 0, 16 and 32. The vertex shader shifts the view-space position by aUV.xy·aUV.z to form a
        // billboard. The fragment shader gives 1/(100·d) for squared centre distance d, fading to
        // zero at d = 0.25; at d = 0.0625 that is 0.16 × 0.9375 = 0.15.
        StarfieldMesh mesh = this.starfieldMesh;
        GLES20.glUseProgram(mesh.program);
        GLES20.glUniformMatrix4fv(mesh.projLocation, 1, false, projection, 0);
        GLES20.glUniformMatrix4fv(mesh.modelViewLocation, 1, false, viewMatrix, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.vboIds[0]);
        GLES20.glVertexAttribPointer(mesh.positionLocation, 4, GLES20.GL_FLOAT, false, 48, 0);
        GLES20.glEnableVertexAttribArray(mesh.positionLocation);
        GLES20.glVertexAttribPointer(mesh.colorLocation, 4, GLES20.GL_FLOAT, false, 48, 16);
        GLES20.glEnableVertexAttribArray(mesh.colorLocation);
        GLES20.glVertexAttribPointer(mesh.uvLocation, 4, GLES20.GL_FLOAT, false, 48, 32);
        GLES20.glEnableVertexAttribArray(mesh.uvLocation);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.iboIds[0]);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        // Always draws 18000 indices, which is 6000 triangles, from the index buffer uploaded in
        // onSurfaceCreated.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 18000, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glDisableVertexAttribArray(mesh.positionLocation);
        GLES20.glDisableVertexAttribArray(mesh.colorLocation);
        GLES20.glDisableVertexAttribArray(mesh.uvLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);

        // Art quads use viewProjMatrix and 24-byte vertices: position as four floats and UV as
        // two.
        if (this.hasArt) {
            float[] viewProj = this.viewProjMatrix;
            GLES20.glUseProgram(constellations.artProgram);
            GLES20.glUniformMatrix4fv(constellations.artMvpLocation, 1, false, viewProj, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, constellations.artVboIds[0]);
            GLES20.glVertexAttribPointer(constellations.artPositionLocation, 4, GLES20.GL_FLOAT, false, 24, 0);
            GLES20.glEnableVertexAttribArray(constellations.artPositionLocation);
            GLES20.glVertexAttribPointer(constellations.artUvLocation, 2, GLES20.GL_FLOAT, false, 24, 16);
            GLES20.glEnableVertexAttribArray(constellations.artUvLocation);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            // Asterism i's quad starts at vertex i·4 in the art buffer, and its texture is
            // artTextureIds[i].
            int artCount = GlHelper.catalog().asterisms.length;
            for (int artIndex = 0; artIndex < artCount; artIndex++) {
                Asterism asterism = GlHelper.catalog().asterisms[artIndex];
                if (asterism.hasArt) {
                    float alpha = asterism.artAlpha;
                    // Only quads in a running fade are drawn. The tint is (0, 90·α/255, 160·α/255,
                    // α), so α = 0.5 gives (0, 0.176, 0.314, 0.5), sampled on texture unit 2.
                    if (alpha != 0.0 && (asterism.artShowing || asterism.artHiding)) {
                        GLES20.glUniform4f(constellations.artColorLocation, 0.0f, 90.0f * alpha / 255.0f, 160.0f * alpha / 255.0f, alpha * 255.0f / 255.0f);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, constellations.artTextureIds[artIndex]);
                        GLES20.glUniform1i(constellations.artTextureLocation, 2);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, artIndex * 4, 4);
                    }
                }
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glDisableVertexAttribArray(constellations.artUvLocation);
            GLES20.glDisableVertexAttribArray(constellations.artPositionLocation);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glUseProgram(0);
        }
        if (this.hasLines) {
            SegmentHolder[] segments = constellations.segments;
            for (Asterism asterism : GlHelper.catalog().asterisms) {
                if (asterism != null) {
                    FadeTween tween = asterism.tween;
                    // Line fades move lineAlpha by 0.025 per frame, so a full fade-in takes 40
                    // frames. A fade-out ends by setting lineAlpha to 0 and clearing linesHiding.
                    if (asterism.linesShowing) {
                        float alpha = asterism.lineAlpha;
                        if (alpha < 1.0f) {
                            asterism.lineAlpha = alpha + 0.025f;
                        }
                    } else if (asterism.linesHiding) {
                        float alpha = asterism.lineAlpha;
                        if (alpha > 0.025f) {
                            asterism.lineAlpha = alpha - 0.025f;
                        } else {
                            asterism.linesHiding = false;
                            asterism.lineAlpha = 0.0f;
                        }
                    }
                    // Cubic ease-in-out of the art opacity.
                    if (asterism.artShowing) {
                        float time = tween.time;
                        float duration = tween.duration;
                        // With duration 60 the tween advances one unit per frame over 61 steps. At
                        // time 15 progress is 0.5 and the value is start + change·0.0625, at time
                        // 30 it is start + change/2, and at time 60 it is start + change. After
                        // time passes duration a show stops changing, but artShowing stays set.
                        if (time <= duration) {
                            float progress = time / (duration * 0.5f);
                            float start = tween.start;
                            float change = tween.change;
                            float value;
                            if (progress < 1.0f) {
                                value = change * 0.5f * progress * progress * progress + start;
                            } else {
                                float shifted = progress - 2.0f;
                                value = (shifted * shifted * shifted + 2.0f) * (change * 0.5f) + start;
                            }
                            tween.value = value;
                            asterism.artAlpha = value;
                            tween.time = time + 1.0f;
                        }
                    } else if (asterism.artHiding) {
                        float time = tween.time;
                        float duration = tween.duration;
                        if (time <= duration) {
                            float progress = time / (duration * 0.5f);
                            float start = tween.start;
                            float change = tween.change;
                            float value;
                            if (progress < 1.0f) {
                                value = change * 0.5f * progress * progress * progress + start;
                            } else {
                                float shifted = progress - 2.0f;
                                value = (shifted * shifted * shifted + 2.0f) * (change * 0.5f) + start;
                            }
                            tween.value = value;
                            // A NaN value, such as the 0/0 progress of a zero duration, is
                            // replaced by 0.
                            if (Float.isNaN(value)) {
                                tween.value = 0.0f;
                            }
                            asterism.artAlpha = tween.value;
                            tween.time += 1.0f;
                        } else {
                            // When the hide tween ends, art is marked hidden with zero alpha, so
                            // the art pass skips it.
                            asterism.artHiding = false;
                            asterism.artAlpha = 0.0f;
                        }
                    }
                }
            }
            // Collects screen-space line segments for asterisms whose projected centre is in front
            // and inside clippingFrame. It also starts art and line fades from where that centre
            // sits relative to innerFrame and outerFrame.
            float[] clip = constellations.clippingFrame;
            constellations.segmentCount = 0;
            Asterism[] asterisms = GlHelper.catalog().asterisms;
            int asterismCount = asterisms.length;
            int asterismIndex = 0;
            int collected = 0;
            collect:
            while (true) {
                if (asterismIndex >= asterismCount) {
                    constellations.segmentCount = collected;
                    break;
                }
                Asterism asterism = asterisms[asterismIndex];
                FadeTween tween = asterism.tween;
                float[] screenPos = asterism.screenPos;
                ArrayList points = asterism.segmentPoints;
                // Entering innerFrame starts a 60-frame show, and only leaving outerFrame starts a
                // hide; between the two nothing changes. On a 1000-pixel-wide surface, art shows
                // once x is within 200 to 800 and hides once x leaves 100 to 900.
                if (screenPos[2] < 1.0f && VectorOps.inFrame(screenPos, clip)) {
                    if (VectorOps.inFrame(screenPos, constellations.innerFrame)) {
                        if (!asterism.artShowing) {
                            // The tween starts from the current alpha, so a show that interrupts a
                            // hide continues from where the fade stood.
                            tween.time = 0.0f;
                            float alpha = asterism.artAlpha;
                            tween.start = alpha;
                            tween.value = alpha;
                            tween.change = 1.0f - alpha;
                            tween.duration = 60.0f;
                            asterism.artHiding = false;
                            asterism.artShowing = true;
                            asterism.linesShowing = true;
                            asterism.linesHiding = false;
                        }
                    } else if (!VectorOps.inFrame(screenPos, constellations.outerFrame) && asterism.artShowing) {
                        tween.time = 0.0f;
                        float alpha = asterism.artAlpha;
                        tween.start = alpha;
                        tween.value = alpha;
                        tween.change = -alpha;
                        tween.duration = 60.0f;
                        asterism.linesShowing = false;
                        asterism.linesHiding = true;
                        asterism.artShowing = false;
                        asterism.artHiding = true;
                    }
                    // Endpoints are taken in pairs and projected with the constellation renderer's
                    // copy of the viewport. A segment is kept only if both ends are in front and
                    // inside clippingFrame.
                    float[] startScreen = new float[3];
                    float[] endScreen = new float[3];
                    int pointCount = points.size();
                    for (int pointIndex = 0; pointIndex < pointCount; pointIndex += 2) {
                        Vec3 from = (Vec3) points.get(pointIndex);
                        Vec3 to = (Vec3) points.get(pointIndex + 1);
                        float[] fromValues = from.values;
                        GLU.gluProject(fromValues[0], fromValues[1], fromValues[2], viewMatrix, 0, projection, 0, constellations.viewport, 0, startScreen, 0);
                        float[] toValues = to.values;
                        GLU.gluProject(toValues[0], toValues[1], toValues[2], viewMatrix, 0, projection, 0, constellations.viewport, 0, endScreen, 0);
                        if (startScreen[2] < 1.0f && endScreen[2] < 1.0f && VectorOps.inFrame(startScreen, clip) && VectorOps.inFrame(endScreen, clip)) {
                            int next = collected + 1;
                            // At most 511 segments are stored. When the next count would reach
                            // 512, the whole collection ends and the remaining asterisms are
                            // skipped.
                            if (next >= 512) {
                                constellations.segmentCount = collected;
                                break collect;
                            }
                            SegmentHolder holder = new SegmentHolder(14, false);
                            holder.owner = asterism;
                            holder.start = new Vec4(startScreen[0], startScreen[1]);
                            holder.end = new Vec4(endScreen[0], endScreen[1]);
                            segments[collected] = holder;
                            collected = next;
                        }
                    }
                }
                asterismIndex++;
            }
            // lineVertices grows when it is shorter than segmentCount / 2 · 8 floats, and the loop
            // below stops once another 8 floats would not fit.
            constellations.lineFloatCount = 0;
            int needed = constellations.segmentCount / 2 * 8;
            if (constellations.lineVertices.length < needed) {
                constellations.lineVertices = new float[needed];
            }
            int offset = 0;
            // Each visible segment becomes a quad, shortened at both ends and widened sideways.
            for (int lv = 0; lv < constellations.segmentCount; lv++) {
                SegmentHolder holder = segments[lv];
                if (holder != null) {
                    float alpha = ((Asterism) holder.owner).lineAlpha;
                    if (alpha != 0.0f) {
                        Vec4 start = (Vec4) holder.start;
                        Vec4 end = (Vec4) holder.end;
                        if (start != null && end != null) {
                            Vec4 forward = end.minus(start);
                            Vec4 backward = start.minus(end);
                            // Each segment is inset 12 pixels at the start and 12 + length·(1 − α)
                            // at the end, so the line grows from its start as lineAlpha rises. For
                            // length 200 and α = 0.5 the end inset is 112, and the drawn part runs
                            // from 12 to 88 pixels along, 76 pixels long.
                            float endInset = forward.length() * (1.0f - alpha) + 12.0f;
                            Vec4 forwardDir = forward.normalized();
                            Vec4 backwardDir = backward.normalized();
                            Vec4 lineStart = start.plus(forwardDir.scaled(12.0f));
                            Vec4 lineEnd = end.plus(backwardDir.scaled(endInset));
                            float[] dir = forwardDir.values;
                            // side is perpendicular to the direction and 2 pixels long, so the
                            // quad is 4 pixels wide. Corners are written start-minus, start-plus,
                            // end-minus, end-plus, two floats each.
                            Vec4 side = new Vec4(dir[1], -dir[0]).normalized().scaled(2.0f);
                            if (offset + 8 > constellations.lineVertices.length) {
                                Log.w("expandLinesToTriangles",
                                        "Exceeded buffer size at lv=" + lv + ", skipping remaining lines.");
                                break;
                            }
                            Vec4 corner0 = lineStart.minus(side);
                            Vec4 corner1 = lineStart.plus(side);
                            Vec4 corner2 = lineEnd.minus(side);
                            Vec4 corner3 = lineEnd.plus(side);
                            int offset1 = ConstellationRenderer.putVertex(corner0, constellations.lineVertices, offset);
                            int offset2 = ConstellationRenderer.putVertex(corner1, constellations.lineVertices, offset1);
                            int offset3 = ConstellationRenderer.putVertex(corner2, constellations.lineVertices, offset2);
                            offset = ConstellationRenderer.putVertex(corner3, constellations.lineVertices, offset3);
                        }
                    }
                }
            }
            constellations.lineFloatCount = offset;
            // When no vertex was written, the client buffer keeps its old contents, but nothing is
            // uploaded or drawn because the byte and index counts are zero.
            if (offset > 0) {
                FloatBuffer lineBuffer = constellations.lineBuffer;
                if (lineBuffer != null) {
                    lineBuffer.clear();
                    lineBuffer.put(constellations.lineVertices, 0, constellations.lineFloatCount);
                    lineBuffer.flip();
                }
            }
            GLES20.glUseProgram(constellations.lineProgram);
            GLES20.glUniformMatrix4fv(constellations.lineOrthoLocation, 1, false, constellations.orthoMatrix, 0);
            GLES20.glUniform4fv(constellations.lineColorLocation, 1, ConstellationRenderer.LINE_COLOR, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, constellations.lineVboIds[0]);
            // Only lineFloatCount·4 bytes at the start of the dynamic VBO are replaced each frame.
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, constellations.lineFloatCount * 4, constellations.lineBuffer);
            GLES20.glVertexAttribPointer(constellations.linePositionLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glEnableVertexAttribArray(constellations.linePositionLocation);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, constellations.lineIboIds[0]);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            // Eight floats make one quad of six indices, so 24 floats draw 18 indices from the
            // shared line index buffer.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, constellations.lineFloatCount / 8 * 6, GLES20.GL_UNSIGNED_SHORT, 0);
            GLES20.glDisableVertexAttribArray(constellations.linePositionLocation);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glUseProgram(0);
        }
        // The planet pass copies planets.vertices into a new direct buffer every frame. It then
        // draws six vertices per planet, with 32-byte vertices holding position and UV as four
        // floats each.
        float skyTiltRadians = this.roll;
        GLES20.glUseProgram(planets.program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planets.vboIds[0]);
        float[] planetVertices = planets.vertices;
        int byteCount = planetVertices.length * 4;
        FloatBuffer vertices = ByteBuffer.allocateDirect(planetVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(planetVertices);
        vertices.position(0);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, byteCount, vertices);
        GLES20.glUniformMatrix4fv(planets.modelViewLocation, 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(planets.projLocation, 1, false, projection, 0);
        GLES20.glVertexAttribPointer(planets.positionLocation, 4, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glEnableVertexAttribArray(planets.positionLocation);
        GLES20.glVertexAttribPointer(planets.uvLocation, 4, GLES20.GL_FLOAT, false, 32, 16);
        GLES20.glEnableVertexAttribArray(planets.uvLocation);
        int planetCount = PlanetBody.planets.size();
        int planetIndex = 0;
        // Index 9 is alpha blended, all others are drawn additively.
        while (planetIndex < planetCount) {
            GLES20.glBlendFunc(planetIndex == 9 ? GLES20.GL_SRC_ALPHA : GLES20.GL_ONE, planetIndex == 9 ? GLES20.GL_ONE_MINUS_SRC_ALPHA : GLES20.GL_ONE);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            // textureIds follow the PlanetBody.planets iteration order used when the textures
            // were created.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planets.textureIds[planetIndex]);
            GLES20.glUniform1i(planets.textureLocation, 3);
            // Every planet receives the same magnitude uniform and a cameraPitch of −roll.
            GLES20.glUniform1f(planets.magnitudeLocation, planets.magnitude);
            GLES20.glUniform1f(planets.cameraPitchLocation, -skyTiltRadians);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, planetIndex * 6, 6);
            planetIndex++;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);

        // The horizon is drawn twice with cameraMatrix and the same index count, both with alpha
        // blending. The first draw is textured from buffer 0, and the second uses the shade
        // program on buffer 1.
        LineRenderer lines = this.lineRenderer;
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(lines.program);
        int[] bufferIds = lines.bufferIds;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glUniformMatrix4fv(lines.mvpLocation, 1, false, camera, 0);
        GLES20.glVertexAttribPointer(lines.positionLocation, 4, GLES20.GL_FLOAT, false, 24, 0);
        GLES20.glEnableVertexAttribArray(lines.positionLocation);
        GLES20.glVertexAttribPointer(lines.uvLocation, 2, GLES20.GL_FLOAT, false, 24, 16);
        GLES20.glEnableVertexAttribArray(lines.uvLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lines.textureIds[0]);
        GLES20.glUniform1i(lines.samplerLocation, 1);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, lines.indexBufferIds[0]);
        int indexCount = lines.indexCount;
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
        // The element buffer bound for the textured draw stays bound for the shade draw.
        GLES20.glUseProgram(lines.shadeProgram);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[1]);
        GLES20.glUniformMatrix4fv(lines.shadeMvpLocation, 1, false, camera, 0);
        GLES20.glVertexAttribPointer(lines.shadePositionLocation, 4, GLES20.GL_FLOAT, false, 16, 0);
        GLES20.glEnableVertexAttribArray(lines.shadePositionLocation);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);

        // Labels are built in the order planets, asterisms, named stars. vertexCount is reset so
        // that each frame's labels replace the previous frame's.
        MarkerRenderer markers = this.markerRenderer;
        double rotationAngle = this.roll;
        // The cosine and sine of roll are stored on the marker renderer before any buildQuads
        // call.
        markers.cosRoll = (float) Math.cos(rotationAngle);
        markers.sinRoll = (float) Math.sin(rotationAngle);
        Asterism[] visibleAsterisms = markers.visibleAsterisms;
        NamedStar[] visibleNamedStars = markers.visibleNamedStars;
        float[] frame = markers.clippingFrame;
        markers.vertexCount = 0;
        for (PlanetBody planet : (List<PlanetBody>) PlanetBody.planets) {
            float[] screenPos = planet.screenPos;
            // The marker clippingFrame spans half a surface past each edge. On a 1080 × 1920
            // surface, x runs from −540 to 1620 and y from −960 to 2880, so labels just off screen
            // are still built.
            if (screenPos[2] < 1.0f && screenPos[0] >= frame[0] && screenPos[1] >= frame[1] && screenPos[0] <= frame[2] && screenPos[1] <= frame[3]) {
                float scale = markers.computeFitScale(screenPos);
                markers.buildQuads(planet.glyphs, scale, screenPos, planet);
            }
        }
        // At most 88 asterism labels are listed, because the loop stops when the next count would
        // reach 89; planet labels have no such cap.
        int asterismLabels = 0;
        for (Asterism asterism : allAsterisms) {
            if (asterism != null) {
                float[] screenPos = asterism.screenPos;
                int nextLabel = asterismLabels + 1;
                if (nextLabel >= 89) {
                    break;
                }
                if (screenPos[2] < 1.0f && screenPos[0] >= frame[0] && screenPos[1] >= frame[1] && screenPos[0] <= frame[2] && screenPos[1] <= frame[3]) {
                    visibleAsterisms[asterismLabels] = asterism;
                    float scale = markers.computeFitScale(screenPos);
                    markers.buildQuads(asterism.glyphs, scale, screenPos, null);
                    asterismLabels = nextLabel;
                }
            }
        }
        Iterator namedIterator = GlHelper.catalog().namedStars.iterator();
        int namedLabels = 0;
        while (namedIterator.hasNext()) {
            Object item = namedIterator.next();
            NamedStar namedStar = (NamedStar) item;
            // Named stars stop at 127 listed. visible is reset to true each frame and cleared for
            // stars outside the frame.
            int nextLabel = namedLabels + 1;
            if (nextLabel >= 128) {
                break;
            }
            namedStar.visible = true;
            float[] screenPos = namedStar.screenPos;
            if (screenPos[2] < 1.0f && screenPos[0] >= frame[0] && screenPos[1] >= frame[1] && screenPos[0] <= frame[2] && screenPos[1] <= frame[3]) {
                visibleNamedStars[namedLabels] = namedStar;
                namedLabels = nextLabel;
                continue;
            }
            namedStar.visible = false;
        }
        // Named star labels are hidden when they crowd an asterism label or another named star.
        for (int labelIndex = 0; labelIndex < namedLabels; labelIndex++) {
            NamedStar label = visibleNamedStars[labelIndex];
            if (label != null) {
                ArrayList labelQuads = label.glyphs;
                float[] labelScreenPos = label.screenPos;
                // A label within 140 pixels of any listed asterism label is hidden first.
                for (int starIndex = 0; starIndex < asterismLabels; starIndex++) {
                    Asterism asterism = visibleAsterisms[starIndex];
                    if (asterism != null && MarkerRenderer.isWithinDistance(asterism.screenPos, labelScreenPos, 140.0f)) {
                        label.visible = false;
                        break;
                    }
                }
                if (label.visible) {
                    // Among crowded named stars the later one in the list wins. An earlier label
                    // hides when a later one is still marked visible within 100 pixels; the later
                    // one then finds the earlier label hidden and stays.
                    for (int otherIndex = 0; otherIndex < namedLabels; otherIndex++) {
                        NamedStar other = visibleNamedStars[otherIndex];
                        if (other != null && (labelIndex != otherIndex && other.visible && MarkerRenderer.isWithinDistance(labelScreenPos, other.screenPos, 100.0f))) {
                            label.visible = false;
                            break;
                        }
                    }
                    if (!label.visible) {
                        continue;
                    }
                    if (labelIndex == -1) {
                        markers.buildQuads(labelQuads, 1.0f, labelScreenPos, null);
                        continue;
                    }
                    // Surviving named-star labels are scaled by computeFitScale, like planet and
                    // asterism labels.
                    markers.buildQuads(labelQuads, markers.computeFitScale(labelScreenPos), labelScreenPos, null);
                }
            }
        }
        // vertexCount counts vertices of 8 floats, four per glyph quad. With 0, the buffer is left
        // as it is and nothing is drawn.
        if (markers.vertexCount > 0) {
            FloatBuffer vertexBuffer = markers.vertexBuffer;
            if (vertexBuffer != null) {
                vertexBuffer.clear();
            }
            if (vertexBuffer != null) {
                // vertexCount·8 floats are copied, eight floats per vertex.
                vertexBuffer.put(markers.vertexData, 0, markers.vertexCount * 8);
            }
            if (vertexBuffer != null) {
                vertexBuffer.flip();
            }
        }
        GLES20.glUseProgram(markers.program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, markers.vboIds[0]);
        // 32 bytes per vertex: position as two floats, UV as two floats, colour as four floats.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, markers.vertexCount * 32, markers.vertexBuffer);
        GLES20.glVertexAttribPointer(markers.positionLocation, 2, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glEnableVertexAttribArray(markers.positionLocation);
        GLES20.glVertexAttribPointer(markers.uvLocation, 2, GLES20.GL_FLOAT, false, 32, 8);
        GLES20.glEnableVertexAttribArray(markers.uvLocation);
        GLES20.glVertexAttribPointer(markers.colorLocation, 4, GLES20.GL_FLOAT, false, 32, 16);
        GLES20.glEnableVertexAttribArray(markers.colorLocation);
        GLES20.glUniformMatrix4fv(markers.orthoLocation, 1, false, markers.orthoMatrix, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, markers.iboIds[0]);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The font atlas is sampled on texture unit 0, apart from the units used by the other
        // passes.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, markers.textureIds[0]);
        GLES20.glUniform1i(markers.textureLocation, 0);
        // Six indices per four vertices, so a vertexCount of 40 draws 10 quads with 60 indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, (markers.vertexCount / 4) * 6, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glDisableVertexAttribArray(markers.positionLocation);
        GLES20.glDisableVertexAttribArray(markers.colorLocation);
        GLES20.glDisableVertexAttribArray(markers.uvLocation);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);

        CompassRenderer compass = this.compassRenderer;
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(compass.program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, compass.vboIds[0]);
        GLES20.glUniformMatrix4fv(compass.mvpLocation, 1, false, camera, 0);
        GLES20.glVertexAttribPointer(compass.positionLocation, 4, GLES20.GL_FLOAT, false, 24, 0);
        GLES20.glEnableVertexAttribArray(compass.positionLocation);
        GLES20.glVertexAttribPointer(compass.uvLocation, 2, GLES20.GL_FLOAT, false, 24, 16);
        GLES20.glEnableVertexAttribArray(compass.uvLocation);
        // Each of the four compass quads is six vertices starting at i·6. Each quad is drawn with
        // its own texture on unit 4, in the order the textures were created.
        for (int i = 0; i < 4; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, compass.textureIds[i]);
            GLES20.glUniform1i(compass.samplerLocation, 4);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, i * 6, 6);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        float surfaceWidth = width;
        float surfaceHeight = height;
        // Sizes are converted to float before dividing, so 1080 × 1920 gives an aspect of 0.5625.
        this.aspect = surfaceWidth / surfaceHeight;
        // Near and far planes are shared by every projection, so anything beyond 4.2 along the
        // view axis projects to a depth above 1.
        this.nearPlane = 0.01f;
        this.farPlane = 4.2f;
        this.viewport[0] = 0;
        this.viewport[1] = 0;
        this.viewport[2] = width;
        this.viewport[3] = height;
        float left = (-width) / 2.0f;
        float bottom = (-height) / 2.0f;
        // clippingFrame starts half a surface left of and below the origin and spans twice the
        // surface. A width of 1080 gives x from −540 to 1620.
        this.clippingFrame = new float[]{left, bottom, surfaceWidth * 2.0f + left, surfaceHeight * 2.0f + bottom};
        // innerFrame covers 20–80% of the width and 15–85% of the height, and outerFrame covers
        // 10–90% of both.
        this.innerFrame = new float[]{0.2f * surfaceWidth, 0.15f * surfaceHeight, 0.8f * surfaceWidth, 0.85f * surfaceHeight};
        this.outerFrame = new float[]{surfaceWidth * 0.1f, 0.1f * surfaceHeight, surfaceWidth * 0.9f, 0.9f * surfaceHeight};
        // Surfaces up to 1080 pixels wide reset the field of view to 75; wider ones keep the
        // current value.
        if (width <= 1080) {
            this.fieldOfView = 75.0f;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GlHelper.setIdentity(this.rotationMatrix);
        GlHelper.setPerspective(this.projectionMatrix, this.fieldOfView, this.aspect, this.nearPlane, this.farPlane);
        if (0.0f == surfaceWidth) {
            throw new IllegalArgumentException("left == right");
        }
        if (0.0f == surfaceHeight) {
            throw new IllegalArgumentException("bottom == top");
        }
        // The ortho matrix maps x from 0 to width and y from 0 to height onto −1 to 1,
        // column-major with the translation at [12] and [13]. For width 1080, x = 540 lands at 0.
        // This matches gluProject's window pixels, so projected points can be drawn directly.
        float inverseWidth = 1.0f / (surfaceWidth - 0.0f);
        float inverseHeight = 1.0f / (surfaceHeight - 0.0f);
        this.orthoMatrix[0] = inverseWidth * 2.0f;
        this.orthoMatrix[5] = 2.0f * inverseHeight;
        // Depth is flipped with scale −1 and no offset.
        this.orthoMatrix[10] = -1.0f;
        this.orthoMatrix[12] = -(surfaceWidth + 0.0f) * inverseWidth;
        this.orthoMatrix[13] = -(surfaceHeight + 0.0f) * inverseHeight;
        this.orthoMatrix[14] = -0.0f;
        this.orthoMatrix[15] = 1.0f;
        this.orthoMatrix[1] = 0.0f;
        this.orthoMatrix[2] = 0.0f;
        this.orthoMatrix[3] = 0.0f;
        this.orthoMatrix[4] = 0.0f;
        this.orthoMatrix[6] = 0.0f;
        this.orthoMatrix[7] = 0.0f;
        this.orthoMatrix[8] = 0.0f;
        this.orthoMatrix[9] = 0.0f;
        this.orthoMatrix[11] = 0.0f;
        ConstellationRenderer constellations = this.constellationRenderer;
        // The renderers receive copies, so they see new sizes only after this method runs again.
        System.arraycopy(this.orthoMatrix, 0, constellations.orthoMatrix, 0, 16);
        System.arraycopy(this.viewport, 0, constellations.viewport, 0, 4);
        System.arraycopy(this.clippingFrame, 0, constellations.clippingFrame, 0, 4);
        System.arraycopy(this.innerFrame, 0, constellations.innerFrame, 0, 4);
        System.arraycopy(this.outerFrame, 0, constellations.outerFrame, 0, 4);
        MarkerRenderer markers = this.markerRenderer;
        System.arraycopy(this.orthoMatrix, 0, markers.orthoMatrix, 0, 16);
        System.arraycopy(this.viewport, 0, markers.viewport, 0, 4);
        System.arraycopy(this.clippingFrame, 0, markers.clippingFrame, 0, 4);
        System.arraycopy(this.innerFrame, 0, markers.innerFrame, 0, 4);
        System.arraycopy(this.outerFrame, 0, markers.outerFrame, 0, 4);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        // Asset I/O failures are rethrown unchanged without being declared.
        try {
            // Depth testing is off, so layering follows the draw order in onDrawFrame. Blending is
            // enabled once here, and each pass sets its own blend function.
            GLES20.glDisable(GLES20.GL_DITHER);
            GLES20.glCullFace(GLES20.GL_BACK);
            GLES20.glFrontFace(GLES20.GL_CCW);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            this.fieldOfView = 75.0f;

            StarRenderer stars = this.starRenderer;
            // Each program's attribute and uniform locations are looked up right after linking and
            // stored on its renderer for the draw passes.
            stars.program = GlHelper.createProgram(stars.vertexSource, stars.fragmentSource);
            stars.positionLocation = GLES20.glGetAttribLocation(stars.program, "aPos");
            stars.mvpLocation = GLES20.glGetUniformLocation(stars.program, "modelViewProjMat");
            float[] starVertices = stars.vertices;
            FloatBuffer starBuffer = ByteBuffer.allocateDirect(starVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            starBuffer.put(starVertices);
            starBuffer.position(0);
            stars.vertexBuffer = starBuffer;
            int[] starVboIds = stars.vboIds;
            GLES20.glGenBuffers(1, starVboIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, starVboIds[0]);
            // glBufferData copies the data, so the client buffer is dropped afterwards.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, stars.vertexBuffer.capacity() * 4, stars.vertexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            stars.vertexBuffer = null;

            StarfieldMesh mesh = this.starfieldMesh;
            mesh.program = GlHelper.createProgram("attribute vec4 aPos;\nattribute vec4 aColor;\nattribute vec4 aUV;\nuniform mat4 projMat;\nuniform mat4 modelViewMat;\nvarying highp vec4 vUVA;\nvarying lowp vec4 vColor;\nvoid main(void) {\n    float starSize = aUV.z;\n    vUVA = aUV;\n    vColor = aColor;\n    vec2 offset = aUV.xy * starSize;\n    vec4 pos = modelViewMat * aPos;\n    pos.xy += offset;\n    gl_Position = projMat * pos;\n    gl_Position.xy += aUV.xy * max(0.0, gl_Position.z) / 100.0;\n}", "varying highp vec4 vUVA;\nvarying lowp vec4 vColor;\nvoid main(void) {\n    highp vec2 dv = vUVA.xy;\n    highp float d = dot(dv, dv);\n    highp float lum = 1.0 / (d * 100.0);\n    d = clamp(d * 4.0, 0.0, 1.0);\n    lum *= 1.0 - d * d;\n    gl_FragColor.xyz = clamp(vColor.rgb * lum, 0.0, 1.0) * vColor.a;\n}");
            mesh.positionLocation = GLES20.glGetAttribLocation(mesh.program, "aPos");
            mesh.colorLocation = GLES20.glGetAttribLocation(mesh.program, "aColor");
            mesh.uvLocation = GLES20.glGetAttribLocation(mesh.program, "aUV");
            mesh.projLocation = GLES20.glGetUniformLocation(mesh.program, "projMat");
            mesh.modelViewLocation = GLES20.glGetUniformLocation(mesh.program, "modelViewMat");
            float[] meshVertices = mesh.vertices;
            // Mesh vertices and indices are uploaded once as static data, and onDrawFrame always
            // draws 18000 indices from them.
            FloatBuffer meshVertexBuffer = ByteBuffer.allocateDirect(meshVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(meshVertices);
            meshVertexBuffer.position(0);
            short[] meshIndices = mesh.indices;
            ShortBuffer meshIndexBuffer = ByteBuffer.allocateDirect(meshIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(meshIndices);
            meshIndexBuffer.position(0);
            int[] meshVboIds = mesh.vboIds;
            GLES20.glGenBuffers(1, meshVboIds, 0);
            int[] meshIboIds = mesh.iboIds;
            GLES20.glGenBuffers(1, meshIboIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshVboIds[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, meshVertexBuffer.capacity() * 4, meshVertexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, meshIboIds[0]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, meshIndexBuffer.capacity() * 2, meshIndexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

            PlanetRenderer planets = this.planetRenderer;
            planets.program = GlHelper.createProgram(planets.vertexSource, planets.fragmentSource);
            planets.positionLocation = GLES20.glGetAttribLocation(planets.program, "aPos");
            planets.uvLocation = GLES20.glGetAttribLocation(planets.program, "aUV");
            planets.magnitudeLocation = GLES20.glGetUniformLocation(planets.program, "planetMag");
            planets.cameraPitchLocation = GLES20.glGetUniformLocation(planets.program, "cameraPitch");
            planets.textureLocation = GLES20.glGetUniformLocation(planets.program, "uTexture");
            planets.projLocation = GLES20.glGetUniformLocation(planets.program, "projMat");
            planets.modelViewLocation = GLES20.glGetUniformLocation(planets.program, "modelViewMat");
            int[] planetVboIds = planets.vboIds;
            float[] planetVertices = planets.vertices;
            Bitmap[] bitmaps = planets.bitmaps;
            Iterator planetIterator = PlanetBody.planets.iterator();
            int planetIndex = 0;
            while (planetIterator.hasNext()) {
                int nextIndex = planetIndex + 1;
                PlanetBody planet = (PlanetBody) planetIterator.next();
                // One bitmap is decoded per planet and uploaded as its own linear-filtered,
                // edge-clamped texture.
                Resources resources = planets.context.getResources();
                Date date = SkyCatalog.now();
                int icon;
                // The moon texture follows the current phase and whether it is waxing or waning.
                if (planet.equals(PlanetBody.MOON)) {
                    double phase = planet.elongationAt(date);
                    String tag = planet.tag;
                    Log.d(tag, "Lunar phase = " + phase);
                    // Elongation below 22.5 selects the full icon and above 150 the new icon. In
                    // between, the band (below 67.5, below 112.5, otherwise) picks gibbous,
                    // quarter or crescent, and whether tomorrow's value is larger picks the waning
                    // icon over the waxing one. For 90 today and 95 tomorrow that gives
                    // moon_last_quarter.
                    if (phase < 22.5) {
                        icon = R.drawable.moon_full;
                    } else if (phase > 150.0) {
                        icon = R.drawable.moon_new;
                    } else {
                        // Tomorrow is exactly DateUtils.DAY_IN_MILLIS later than the current
                        // catalog time.
                        double tomorrowPhase = planet.elongationAt(new Date(date.getTime() + DateUtils.DAY_IN_MILLIS));
                        Log.d(tag, "Tomorrow's phase = " + tomorrowPhase);
                        icon = phase < 67.5 ? tomorrowPhase > phase ? R.drawable.moon_waning_gibbous : R.drawable.moon_waxing_gibbous
                                : phase < 112.5 ? tomorrowPhase > phase ? R.drawable.moon_last_quarter : R.drawable.moon_first_quarter : tomorrowPhase > phase ? R.drawable.moon_waning_crescent : R.drawable.moon_waxing_crescent;
                    }
                } else {
                    icon = planet.iconResource;
                }
                // bitmaps and textureIds are indexed in PlanetBody.planets iteration order,
                // which the draw loop reuses.
                Bitmap bitmap = bitmaps[planetIndex] = BitmapFactory.decodeResource(resources, icon);
                int[] planetTextureIds = planets.textureIds;
                int[] texture = new int[1];
                GLES20.glGenTextures(1, texture, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                planetTextureIds[planetIndex] = texture[0];
                planetIndex = nextIndex;
            }
            FloatBuffer planetBuffer = ByteBuffer.allocateDirect(planetVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(planetVertices);
            planetBuffer.position(0);
            GLES20.glGenBuffers(1, planetVboIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, planetVboIds[0]);
            // Dynamic usage, because onDrawFrame rewrites this buffer every frame.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, planetBuffer.capacity() * 4, planetBuffer, GLES20.GL_DYNAMIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            ConstellationRenderer constellations = this.constellationRenderer;
            constellations.lineProgram = GlHelper.createProgram("attribute vec4 aPos;uniform mat4 orthoMat;void main(void) {    gl_Position = orthoMat * vec4(aPos.xy, 0.0, 1.0);}", "uniform lowp vec4 uColor;void main(void) {    gl_FragColor = uColor;}");
            constellations.linePositionLocation = GLES20.glGetAttribLocation(constellations.lineProgram, "aPos");
            constellations.lineColorLocation = GLES20.glGetUniformLocation(constellations.lineProgram, "uColor");
            constellations.lineOrthoLocation = GLES20.glGetUniformLocation(constellations.lineProgram, "orthoMat");
            constellations.artProgram = GlHelper.createProgram("attribute vec4 aPos;attribute vec2 aUV;uniform mat4 modelViewProjMat;uniform vec4 uColor;varying lowp vec4 vColor;varying highp vec2 vUV;void main(void) {    vColor = uColor;    vUV = aUV;    gl_Position = modelViewProjMat * aPos;}", "uniform sampler2D uTexture;varying lowp vec4 vColor;varying highp vec2 vUV;void main(void) {    gl_FragColor = vColor * texture2D(uTexture, vUV);}");
            constellations.artPositionLocation = GLES20.glGetAttribLocation(constellations.artProgram, "aPos");
            constellations.artUvLocation = GLES20.glGetAttribLocation(constellations.artProgram, "aUV");
            constellations.artMvpLocation = GLES20.glGetUniformLocation(constellations.artProgram, "modelViewProjMat");
            constellations.artColorLocation = GLES20.glGetUniformLocation(constellations.artProgram, "uColor");
            constellations.artTextureLocation = GLES20.glGetUniformLocation(constellations.artProgram, "uTexture");
            int[] lineIboIds = constellations.lineIboIds;
            int[] artVboIds = constellations.artVboIds;
            int[] lineVboIds = constellations.lineVboIds;
            float[] artVertices = constellations.artVertices;
            short[] lineIndices = constellations.lineIndices;
            // The line index data comes from constellations.lineIndices and is uploaded once.
            // Every frame's line quads share it.
            ShortBuffer lineIndexBuffer = ByteBuffer.allocateDirect(lineIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(lineIndices);
            lineIndexBuffer.position(0);
            constellations.indexBuffer = lineIndexBuffer;
            // Corner UVs in corner order 0 to 3 are (0,1), (1,1), (0,0), (1,0), matching a
            // four-vertex triangle strip.
            float[] cornerUv = new float[8];
            cornerUv[0] = 0.0f;
            cornerUv[1] = 1.0f;
            cornerUv[2] = 1.0f;
            cornerUv[3] = 1.0f;
            cornerUv[4] = 0.0f;
            cornerUv[5] = 0.0f;
            cornerUv[6] = 1.0f;
            cornerUv[7] = 0.0f;
            Asterism[] artAsterisms = GlHelper.catalog().asterisms;
            int cursor = 0;
            // Each corner takes six floats: position, w = 1, then UV. Null asterisms and null
            // corners add nothing. The art draw expects slot i at vertex i·4, which holds when
            // every earlier slot wrote four corners.
            for (Asterism asterism : artAsterisms) {
                for (int corner = 0; corner < 4; corner++) {
                    if (asterism != null) {
                        float[] cornerPos = asterism.corners[corner];
                        if (cornerPos != null) {
                            artVertices[cursor] = cornerPos[0];
                            artVertices[cursor + 1] = cornerPos[1];
                            artVertices[cursor + 2] = cornerPos[2];
                            artVertices[cursor + 3] = 1.0f;
                            int uvIndex = corner * 2;
                            artVertices[cursor + 4] = cornerUv[uvIndex];
                            artVertices[cursor + 5] = cornerUv[uvIndex + 1];
                            cursor += 6;
                        }
                    }
                }
            }
            constellations.artFloatCount = cursor;
            // 8192 bytes hold 2048 floats, and put throws BufferOverflowException if lineVertices
            // is longer.
            FloatBuffer lineBuffer = ByteBuffer.allocateDirect(8192).order(ByteOrder.nativeOrder()).asFloatBuffer().put(constellations.lineVertices);
            lineBuffer.position(0);
            constellations.lineBuffer = lineBuffer;
            FloatBuffer artBuffer = ByteBuffer.allocateDirect(constellations.artFloatCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(artVertices);
            artBuffer.position(0);
            constellations.artBuffer = artBuffer;
            int textureIndex = 0;
            // textureIndex counts only asterisms with art and picks the asset path. The texture
            // name is stored at slot i, the index the draw loop uses.
            for (int i = 0; i < 89; i++) {
                Asterism asterism = GlHelper.catalog().asterisms[i];
                if (asterism != null && asterism.hasArt) {
                    int[] artTextureIds = constellations.artTextureIds;
                    Context context = constellations.context;
                    int nextTexture = textureIndex + 1;
                    String path = ConstellationRenderer.TEXTURE_PATHS[textureIndex];
                    InputStream input = context.getAssets().open(path);
                    // The whole asset is read into memory. available() only sizes the initial
                    // buffer, with 8192 bytes as the minimum.
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(Math.max(8192, input.available()));
                    ByteStreamsKt.copyTo(input, bytesOut, 8192);
                    byte[] bytes = bytesOut.toByteArray();
                    input.close();
                    // Compressed texture with a 16 byte big-endian header holding the size.
                    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
                    // Skips 4 + 2 + 2 + 2 + 2 bytes, so width is read from bytes 12–13 and height
                    // from bytes 14–15, both big-endian.
                    buffer.get(new byte[4]);
                    buffer.get(new byte[2]);
                    buffer.getShort();
                    buffer.getShort();
                    buffer.getShort();
                    short width = buffer.getShort();
                    short height = buffer.getShort();
                    int[] texture = new int[1];
                    GLES20.glGenTextures(1, texture, 0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    int payloadLength = bytes.length - 16;
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(bytes, 16, payload, 0, payloadLength);
                    // The payload is everything after the 16-byte header.
                    GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, width, height, 0, payloadLength, ByteBuffer.wrap(payload));
                    // The art texture name is stored at the asterism's slot, not at textureIndex.
                    artTextureIds[i] = texture[0];
                    textureIndex = nextTexture;
                }
            }
            GLES20.glGenBuffers(1, lineVboIds, 0);
            GLES20.glGenBuffers(1, artVboIds, 0);
            GLES20.glGenBuffers(1, lineIboIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lineVboIds[0]);
            // The line VBO is dynamic because onDrawFrame replaces its start with glBufferSubData;
            // the art vertices and line indices are static.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, constellations.lineBuffer.capacity() * 4, constellations.lineBuffer, GLES20.GL_DYNAMIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, artVboIds[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, constellations.artBuffer.capacity() * 4, constellations.artBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, lineIboIds[0]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, constellations.indexBuffer.capacity() * 2, constellations.indexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            // The index data now lives in the GL buffer, so the client copy is released.
            constellations.indexBuffer = null;

            LineRenderer lines = this.lineRenderer;
            // The horizon bitmap becomes the line renderer's texture 0, bound to unit 1 during the
            // draw.
            Bitmap horizonBitmap = BitmapFactory.decodeResource(lines.context.getResources(), R.drawable.horizon);
            int[] lineTextureIds = lines.textureIds;
            int[] horizonTexture = new int[1];
            GLES20.glGenTextures(1, horizonTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, horizonTexture[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, horizonBitmap, 0);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            lineTextureIds[0] = horizonTexture[0];
            lines.program = GlHelper.createProgram("uniform mat4 modelViewProjMat;attribute vec4 aPos;attribute vec2 aUV;varying highp vec2 vUV;void main(void) {    vUV = aUV;    gl_Position = modelViewProjMat * aPos;}", "uniform sampler2D uTexture;varying highp vec2 vUV; void main() {    gl_FragColor = texture2D(uTexture, vUV);}");
            lines.positionLocation = GLES20.glGetAttribLocation(lines.program, "aPos");
            lines.uvLocation = GLES20.glGetAttribLocation(lines.program, "aUV");
            lines.samplerLocation = GLES20.glGetUniformLocation(lines.program, "uTexture");
            lines.mvpLocation = GLES20.glGetUniformLocation(lines.program, "modelViewProjMat");
            // shadeProgram takes alpha from aPos.w and draws black, darkening what lies beneath.
            lines.shadeProgram = GlHelper.createProgram("uniform mat4 modelViewProjMat;attribute vec4 aPos;varying lowp float vAlpha;void main(void) {    vAlpha = aPos.w;    gl_Position = modelViewProjMat * vec4(aPos.xyz, 1.0);}", "varying lowp float vAlpha; void main() {    gl_FragColor = vec4(0.0, 0.0, 0.0, vAlpha);}");
            lines.shadePositionLocation = GLES20.glGetAttribLocation(lines.shadeProgram, "aPos");
            lines.shadeMvpLocation = GLES20.glGetUniformLocation(lines.shadeProgram, "modelViewProjMat");
            float[] quadVertices = lines.quadVertices;
            ByteBuffer quadBytes = ByteBuffer.allocateDirect(quadVertices.length * 4);
            quadBytes.order(ByteOrder.nativeOrder());
            FloatBuffer quadBuffer = quadBytes.asFloatBuffer();
            quadBuffer.put(quadVertices);
            quadBuffer.position(0);
            lines.vertexBuffer = quadBuffer;
            float[] shadeVertices = lines.shadeVertices;
            ByteBuffer shadeBytes = ByteBuffer.allocateDirect(shadeVertices.length * 4);
            shadeBytes.order(ByteOrder.nativeOrder());
            FloatBuffer shadeBuffer = shadeBytes.asFloatBuffer();
            shadeBuffer.put(shadeVertices);
            shadeBuffer.position(0);
            lines.shadeBuffer = shadeBuffer;
            short[] quadIndices = lines.quadIndices;
            ByteBuffer indexBytes = ByteBuffer.allocateDirect(quadIndices.length * 2);
            indexBytes.order(ByteOrder.nativeOrder());
            ShortBuffer quadIndexBuffer = indexBytes.asShortBuffer();
            quadIndexBuffer.put(quadIndices);
            quadIndexBuffer.position(0);
            lines.indexBuffer = quadIndexBuffer;
            int[] lineBufferIds = lines.bufferIds;
            // Two vertex buffers are created: index 0 holds the textured quad vertices and index 1
            // the shade vertices with alpha in w. Both draws share one index buffer.
            GLES20.glGenBuffers(2, lineBufferIds, 0);
            int[] lineIndexBufferIds = lines.indexBufferIds;
            GLES20.glGenBuffers(1, lineIndexBufferIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lineBufferIds[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, lines.vertexBuffer.capacity() * 4, lines.vertexBuffer, GLES20.GL_STATIC_DRAW);
            // Each client buffer is dropped after its upload, since glBufferData copies the data.
            lines.vertexBuffer = null;
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lineBufferIds[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, lines.shadeBuffer.capacity() * 4, lines.shadeBuffer, GLES20.GL_STATIC_DRAW);
            lines.shadeBuffer = null;
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, lineIndexBufferIds[0]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, lines.indexBuffer.capacity() * 2, lines.indexBuffer, GLES20.GL_STATIC_DRAW);
            lines.indexBuffer = null;

            CompassRenderer compass = this.compassRenderer;
            compass.program = GlHelper.createProgram("uniform mat4 modelViewProjMat; attribute vec4 aPos; attribute vec2 aUV; varying highp vec2 vUV; void main(void) {     vUV = aUV;     gl_Position = modelViewProjMat * aPos; }", "uniform sampler2D uTexture; varying highp vec2 vUV; void main(void) {     gl_FragColor = texture2D(uTexture, vUV); }");
            compass.positionLocation = GLES20.glGetAttribLocation(compass.program, "aPos");
            compass.uvLocation = GLES20.glGetAttribLocation(compass.program, "aUV");
            compass.samplerLocation = GLES20.glGetUniformLocation(compass.program, "uTexture");
            compass.mvpLocation = GLES20.glGetUniformLocation(compass.program, "modelViewProjMat");
            int[] compassVboIds = compass.vboIds;
            float[] compassVertices = compass.vertexData;
            // Icons are listed in the order N, E, S, W, and texture i is drawn with compass quad
            // i.
            int[] compassIcons = {R.drawable.compass_n, R.drawable.compass_e, R.drawable.compass_s, R.drawable.compass_w};
            for (int i = 0; i < 4; i++) {
                Bitmap compassBitmap = BitmapFactory.decodeResource(compass.context.getResources(), compassIcons[i]);
                compass.bitmaps[i] = compassBitmap;
                int[] compassTextureIds = compass.textureIds;
                int[] texture = new int[1];
                GLES20.glGenTextures(1, texture, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, compassBitmap, 0);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                compassTextureIds[i] = texture[0];
            }
            ByteBuffer compassBytes = ByteBuffer.allocateDirect(compassVertices.length * 4);
            compassBytes.order(ByteOrder.nativeOrder());
            FloatBuffer compassBuffer = compassBytes.asFloatBuffer();
            compassBuffer.put(compassVertices);
            compassBuffer.position(0);
            compass.vertexBuffer = compassBuffer;
            GLES20.glGenBuffers(1, compassVboIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, compassVboIds[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, compass.vertexBuffer.capacity() * 4, compass.vertexBuffer, GLES20.GL_STATIC_DRAW);
            compass.vertexBuffer = null;

            MarkerRenderer markers = this.markerRenderer;
            markers.program = GlHelper.createProgram("attribute vec2 aPos;attribute vec2 aUV;attribute vec4 aColor;uniform mat4 orthoMat;varying lowp vec4 vColor;varying highp vec2 vUV;void main(void) {    vColor = aColor;    vUV = aUV;    gl_Position = orthoMat * vec4(aPos, 0, 1);}", " uniform sampler2D uTexture; varying lowp vec4 vColor; varying highp vec2 vUV; void main(void) {     gl_FragColor = vColor * texture2D(uTexture, vUV); }");
            markers.positionLocation = GLES20.glGetAttribLocation(markers.program, "aPos");
            markers.uvLocation = GLES20.glGetAttribLocation(markers.program, "aUV");
            markers.colorLocation = GLES20.glGetAttribLocation(markers.program, "aColor");
            markers.orthoLocation = GLES20.glGetUniformLocation(markers.program, "orthoMat");
            markers.textureLocation = GLES20.glGetUniformLocation(markers.program, "uTexture");
            // This bitmap is the font atlas whose glyph metrics the constructor parsed from
            // bitmap.json.
            Bitmap fontBitmap = BitmapFactory.decodeResource(markers.context.getResources(), R.drawable.font_atlas);
            int[] markerTextureIds = markers.textureIds;
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, fontBitmap, 0);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            markerTextureIds[0] = texture[0];
            short[] markerIndices = markers.indices;
            ByteBuffer markerIndexBytes = ByteBuffer.allocateDirect(markerIndices.length * 2);
            markerIndexBytes.order(ByteOrder.nativeOrder());
            ShortBuffer markerIndexBuffer = markerIndexBytes.asShortBuffer();
            markerIndexBuffer.put(markerIndices);
            markerIndexBuffer.position(0);
            markers.indexBuffer = markerIndexBuffer;
            // 65536 bytes hold 16384 floats: 2048 vertices of 8 floats, or 512 glyph quads.
            // vertexData must fit, and vertexCount·32 bytes must stay within it.
            ByteBuffer markerVertexBytes = ByteBuffer.allocateDirect(65536);
            markerVertexBytes.order(ByteOrder.nativeOrder());
            FloatBuffer markerVertexBuffer = markerVertexBytes.asFloatBuffer();
            markerVertexBuffer.put(markers.vertexData);
            markerVertexBuffer.position(0);
            markers.vertexBuffer = markerVertexBuffer;
            int[] markerIboIds = markers.iboIds;
            GLES20.glGenBuffers(1, markerIboIds, 0);
            int[] markerVboIds = markers.vboIds;
            GLES20.glGenBuffers(1, markerVboIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, markerVboIds[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, markerVertexBuffer.capacity() * 4, markers.vertexBuffer, GLES20.GL_DYNAMIC_DRAW);
            // onDrawFrame sets these attribute pointers again before every draw, so the draw does
            // not depend on the state left here.
            GLES20.glVertexAttribPointer(markers.positionLocation, 2, GLES20.GL_FLOAT, false, 32, 0);
            GLES20.glEnableVertexAttribArray(markers.positionLocation);
            GLES20.glVertexAttribPointer(markers.uvLocation, 2, GLES20.GL_FLOAT, false, 32, 8);
            GLES20.glEnableVertexAttribArray(markers.uvLocation);
            GLES20.glVertexAttribPointer(markers.colorLocation, 4, GLES20.GL_FLOAT, false, 32, 16);
            GLES20.glEnableVertexAttribArray(markers.colorLocation);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, markerIboIds[0]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, markers.indexBuffer.capacity() * 2, markers.indexBuffer, GLES20.GL_STATIC_DRAW);
            markers.indexBuffer = null;
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        } catch (Throwable throwable) {
            // sneakyThrow never returns, so this throw only tells the compiler that the block ends
            // here.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The type parameter is inferred as RuntimeException at the call, and the cast to it is
     * erased, so a checked exception such as an IOException from an asset read passes through
     * unchanged without being declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
