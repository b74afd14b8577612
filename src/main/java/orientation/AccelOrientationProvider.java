/*
 * Stores the latest accelerometer and magnetometer vectors under the base class lock. On request
 * it turns them into a rotation quaternion with SensorManager.getRotationMatrix.
 */
package orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import vecmath.Quaternion;
import view.LocationConsumer;

/**
 * The accelerometer and the magnetometer, kept under lock; the renderer smooths and combines them.
 */
public final class AccelOrientationProvider extends OrientationProvider {
    public final float[] accelerometer = new float[3];
    private final float[] magnetic = new float[3];

    public AccelOrientationProvider(SensorManager sensorManager, LocationConsumer locationConsumer) {
        super(sensorManager, locationConsumer, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (lock) {
            // Any sensor other than the accelerometer is treated as the magnetometer. Only the
            // first three values are copied.
            float[] target = event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? accelerometer : magnetic;
            System.arraycopy(event.values, 0, target, 0, 3);
        }
    }

    public void readMagnetic(float[] out) {
        synchronized (lock) {
            System.arraycopy(magnetic, 0, out, 0, 3);
        }
    }

    @Override
    public void readInto(Quaternion quaternion) {
        float[] rotation = new float[16];
        synchronized (lock) {
            // Fails while the readings are still zero or gravity is too weak, and then the
            // quaternion keeps its old value. The 16-entry array makes this a 4x4 matrix.
            if (!SensorManager.getRotationMatrix(rotation, null, accelerometer, magnetic)) {
                return;
            }
        }
        quaternion.setFromMatrix(rotation);
    }
}
