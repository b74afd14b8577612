/*
 * Base for listeners that turn sensor events into the device attitude. The constructor asks the
 * SensorManager for the default sensor of each requested type and keeps only those the device has.
 * So sensors can be shorter than the types passed, or empty. Subclasses supply readInto to hand
 * out the latest rotation vector. The location consumer and lock are held as public fields for
 * subclasses and callers.
 */
package orientation;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

import vecmath.Quaternion;
import view.LocationConsumer;

/**
 * Turns sensor events into the phone's attitude. The sky view registers this listener for each
 * of its sensors while it runs.
 */
public abstract class OrientationProvider implements SensorEventListener {
    public final SensorManager sensorManager;
    public final LocationConsumer locationConsumer;
    public final ArrayList<Sensor> sensors = new ArrayList<>();
    public final Object lock = new Object();

    protected OrientationProvider(SensorManager sensorManager, LocationConsumer locationConsumer, int... types) {
        this.sensorManager = sensorManager;
        this.locationConsumer = locationConsumer;
        for (int type : types) {
            // getDefaultSensor returns null for a type the device lacks, and such a type is
            // dropped without any error.
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensors.add(sensor);
            }
        }
    }

    /** Writes the latest attitude as a rotation vector (x, y, z, w). */
    public abstract void readInto(Quaternion quaternion);

    /**
     * Accuracy changes are ignored, so subclasses only need to implement onSensorChanged.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
