package app.sky;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import com.melvaro.starlight.MainActivity;
import gfx.GlHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int t : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) shadowOf(sm).addSensor(ShadowSensor.newInstance(t));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        long t1 = System.currentTimeMillis();
        System.out.println("BUILD ms " + (t1 - t0) + " provider=" + a.getOrientationProvider());
        SkyRenderer r = a.universeView.renderer;
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        long t2 = System.currentTimeMillis();
        System.out.println("SURF ms " + (t2 - t1));
        for (int i = 0; i < 5; i++) r.onDrawFrame(null);
        System.out.println("yaw " + r.yaw + " pitch " + r.pitch + " quad " + r.markerRenderer.quadCount + " seg " + r.ringRenderer.segmentCount + " ms " + (System.currentTimeMillis() - t2));
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), mag = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 9.8f, 0}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[]{0, -40f, -20f}).build());
        for (int i = 0; i < 200; i++) r.onDrawFrame(null);
        System.out.println("yaw " + r.yaw + " pitch " + r.pitch + " quad " + r.markerRenderer.quadCount + " seg " + r.ringRenderer.segmentCount);
        System.out.println("vm " + java.util.Arrays.toString(r.viewMatrix));
        // touch mode at horizon in several directions
        r.useSensors = false;
        for (int k = 0; k < 8; k++) {
            r.angleX = (float) (k * Math.PI / 4); r.angleY = -1.2f;
            r.onDrawFrame(null);
            int inner = 0, behindIn = 0;
            for (Asterism as : GlHelper.catalog().asterisms) {
                boolean in = com.google.android.gms.internal.play_billing.VectorOps.inFrame(as.screenPos, r.innerFrame);
                if (in && as.screenPos[2] < 1) inner++;
                if (in && as.screenPos[2] > 1) behindIn++;
            }
            System.out.println("k" + k + " quad " + r.markerRenderer.quadCount + " seg " + r.ringRenderer.segmentCount + " inner " + inner + " behindIn " + behindIn);
        }
        System.out.println("stars " + GlHelper.catalog().stars.size() + " named " + GlHelper.catalog().namedStars.size());
    }
}
