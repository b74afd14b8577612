/*
 * Keeps the latest fused rotation vector as a quaternion under lock. It fills in w when the event
 * leaves it out and keeps the sign continuous with the previous reading.
 */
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
        // For x, y, z = (0, 0, 0.6), w = √(1 − 0.36) = 0.8. The max with 0 stops rounding from
        // taking the root of a negative number.
        float[] values = event.values;
        // Older devices leave out w; it follows from the unit length.
        float w = values.length > 3 ? values[3]
                : (float) Math.sqrt(Math.max(0.0, 1.0 - values[0] * values[0] - values[1] * values[1] - values[2] * values[2]));
        synchronized (lock) {
            float[] q = latest.values;
            // q and -q are one attitude, and the platform flips the sign to keep w >= 0 (at every
            // half turn, such as facing due south). Keeping the sign of the last reading lets the
            // renderer's component-wise smoothing move the short way instead of through zero.
            float sign = q[0] * values[0] + q[1] * values[1] + q[2] * values[2] + q[3] * w < 0 ? -1f : 1f;
            // After (0, 0, 0.6, 0.8), a reading of (0, 0, −0.6, −0.8) has dot product −1, so it is
            // stored flipped back to (0, 0, 0.6, 0.8).
            for (int i = 0; i < 3; i++) {
                q[i] = sign * values[i];
            }
            q[3] = sign * w;
        }
    }

    @Override
    public void readInto(Quaternion quaternion) {
        synchronized (lock) {
            // Copied under the same lock, so a reader never sees half of one event and half of
            // another.
            quaternion.copyFrom(latest);
        }
    }
}
