/*
 * Draws the sky on an OpenGL ES 2.0 surface. The constructor sets up the context, installs a
 * SkyRenderer that draws continuously, and builds tap and pinch detectors that get every touch.
 * The renderer's orientation provider links the view to the sensors: setOrientationProvider stores
 * it on the renderer, and the pause and resume overrides stop and start its sensors around the GL
 * thread's own pause and resume.
 */
package app.sky;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.melvaro.starlight.MainActivity;

import java.util.ArrayList;

import orientation.OrientationProvider;

public final class StarGLSurfaceView extends GLSurfaceView {

    private static final String TAG = "StarGLES20SurfaceView";

    public final MainActivity activity;
    public final SkyRenderer renderer;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public SkyViewOwner owner;
    public long lastEventTime;

    public StarGLSurfaceView(MainActivity mainActivity) {
        super(mainActivity);
        activity = mainActivity;

        // The context version and config chooser must be set before setRenderer. A failure here is
        // only logged, and construction goes on.
        try {
            setEGLContextClientVersion(2);
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        } catch (Exception e) {
            Log.e(TAG, "Error setting up OpenGL context or config", e);
        }

        // Renderer and detector failures are rethrown. This keeps the final fields definitely
        // assigned, and a half-built view is never returned.
        try {
            renderer = new SkyRenderer(activity);
            setRenderer(renderer);
        } catch (Exception e) {
            Log.e(TAG, "Error initializing MainRenderer or setting it", e);
            throw new RuntimeException("Failed to initialize renderer: " + e.getMessage(), e);
        }

        try {
            gestureDetector = new GestureDetector(activity, new SkyGestureListener(this));
        } catch (Exception e) {
            Log.e(TAG, "Error initializing GestureDetector", e);
            throw new RuntimeException("Failed to initialize GestureDetector: " + e.getMessage(), e);
        }

        try {
            scaleDetector = new ScaleGestureDetector(activity, new SkyScaleListener(this));
        } catch (Exception e) {
            Log.e(TAG, "Error initializing ScaleGestureDetector", e);
            throw new RuntimeException("Failed to initialize ScaleGestureDetector: " + e.getMessage(), e);
        }

        // This must be called after setRenderer. Frames are drawn back to back, not on request.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
        // Sensors are unregistered before the GL thread pauses, so no readings arrive while
        // paused. A null provider has no sensors to stop.
        OrientationProvider provider = renderer.orientationProvider;
        if (provider != null) {
            ArrayList sensors = provider.sensors;
            int size = sensors.size();
            for (int i = 0; i < size; i++) {
                Sensor sensor = (Sensor) sensors.get(i);
                provider.sensorManager.unregisterListener(provider, sensor);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensors are registered only here, at SENSOR_DELAY_GAME, with the provider as listener. A
        // provider set while the view is resumed gets no events until the next resume.
        OrientationProvider provider = renderer.orientationProvider;
        if (provider != null) {
            ArrayList sensors = provider.sensors;
            int size = sensors.size();
            for (int i = 0; i < size; i++) {
                Sensor sensor = (Sensor) sensors.get(i);
                provider.sensorManager.registerListener(provider, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the detectors also receive the later move
        // and up events.
        return true;
    }

    public void setDisplayMetrics(DisplayMetrics dm) {
        // The view does not use the display metrics.
    }

    public void setHUDInterface(SkyViewOwner owner) {
        this.owner = owner;
    }

    public void setOrientationProvider(OrientationProvider provider) {
        SkyRenderer renderer = this.renderer;
        renderer.orientationProvider = provider;
        // A null provider turns sensor use off in the renderer.
        renderer.useSensors = provider != null;
    }
}
