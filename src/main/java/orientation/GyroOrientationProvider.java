package orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import vecmath.Quaternion;
import view.LocationConsumer;

/**
 * The platform's fused rotation vector (gyroscope, accelerometer and magnetometer).
 */
public final class GyroOrientationProvider extends OrientationProvider {
    private final Quaternion latest = new Quaternion();

    public GyroOrientationProvider(SensorManager sensorManager, LocationConsumer locationConsumer) {
        super(sensorManager, locationConsumer, Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        synchronized (lock) {
            System.arraycopy(values, 0, latest.values, 0, 3);
            // Older devices leave out w; it follows from the unit length.
            latest.values[3] = values.length > 3 ? values[3]
                    : (float) Math.sqrt(Math.max(0.0, 1.0 - values[0] * values[0] - values[1] * values[1] - values[2] * values[2]));
        }
    }

    @Override
    public void readInto(Quaternion quaternion) {
        synchronized (lock) {
            quaternion.copyFrom(latest);
        }
    }
}
