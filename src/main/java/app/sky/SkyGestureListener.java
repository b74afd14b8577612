/*
 * Turns one-finger drags on the star view into changes to the renderer's manual view angles. The
 * first drag while sensors drive the view switches the renderer to manual mode from its current
 * yaw and pitch, and shows the top reset button. Scroll distances become per-millisecond
 * velocities, which are scaled and added to angleX (wrapped into 0..2π) and angleY (a step leaving
 * the open range −π..0 is undone). Confirmed single taps are consumed with no effect.
 */
package app.sky;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melvaro.starlight.MainActivity;

public final class SkyGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final StarGLSurfaceView skyView;

    public SkyGestureListener(StarGLSurfaceView starGLSurfaceView) {
        this.skyView = starGLSurfaceView;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent startEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        StarGLSurfaceView starGLSurfaceView = this.skyView;
        SkyRenderer skyRenderer = starGLSurfaceView.renderer;
        // Without a start event nothing moves, but the scroll is still reported as handled.
        if (startEvent != null) {
            long eventTime = startEvent.getEventTime();
            // lastEventTime is raised to the gesture's start if it is older, so the first step of
            // a new drag measures from its own down event rather than from the previous drag.
            if (starGLSurfaceView.lastEventTime < eventTime) {
                starGLSurfaceView.lastEventTime = eventTime;
            }
            // This is the milliseconds since the previous scroll step; the move time is stored so
            // the next step measures from here.
            long elapsed = moveEvent.getEventTime() - starGLSurfaceView.lastEventTime;
            starGLSurfaceView.lastEventTime = moveEvent.getEventTime();
            // Zero elapsed time gives zero velocity instead of dividing by zero; for example, 30
            // px over 15 ms gives 2 px/ms.
            float velocityX = elapsed != 0 ? distanceX / elapsed : 0.0f;
            float velocityY = elapsed != 0 ? distanceY / elapsed : 0.0f;
            // a drag takes over from the sensors, starting from their current orientation
            if (skyRenderer.useSensors) {
                skyRenderer.useSensors = false;
                // Starting from the sensor yaw and pitch keeps the view from jumping when the drag
                // takes over.
                skyRenderer.angleX = skyRenderer.yaw;
                skyRenderer.angleY = skyRenderer.pitch;
                skyRenderer.roll = 0.0f;
                // Both gyro states are reset to identity so no sensor rotation is left applied in
                // manual mode.
                skyRenderer.gyroStateTo.setIdentity();
                skyRenderer.gyroStateFrom.setIdentity();
                // The owner is cast to MainActivity, so any other SkyViewOwner would throw here.
                SkyViewOwner owner = starGLSurfaceView.owner;
                if (owner != null) {
                    MainActivity mainActivity = (MainActivity) owner;
                    ImageView imageView = mainActivity.topButton;
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    View view = mainActivity.topButton;
                    if (view != null) {
                        view.bringToFront();
                    }
                }
            }
            // This second check shows the button on any drag where it is hidden, not only on the
            // drag that leaves sensor mode.
            SkyViewOwner currentOwner = starGLSurfaceView.owner;
            View topButton = currentOwner != null ? ((MainActivity) currentOwner).topButton : null;
            if (topButton == null || topButton.getVisibility() != View.VISIBLE) {
                SkyViewOwner owner = starGLSurfaceView.owner;
                if (owner != null) {
                    MainActivity mainActivity = (MainActivity) owner;
                    ImageView imageView = mainActivity.topButton;
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    View view = mainActivity.topButton;
                    if (view != null) {
                        view.bringToFront();
                    }
                }
            }
            // The factor 0.02 turns velocity into an angle step; for example, 2 px/ms becomes 0.04
            // rad.
            float deltaY = velocityY * 0.02f;
            float deltaX = velocityX * 0.02f;
            float angleX = skyRenderer.angleX + deltaX;
            skyRenderer.angleX = angleX;
            // Wraps angleX into [0, 2π); for example, −0.1 becomes about 6.183.
            for (; angleX < 0.0d; angleX += 6.2831855f) {
            }
            for (; angleX >= 6.2831855f; angleX -= 6.2831855f) {
            }
            skyRenderer.angleX = angleX;
            float angleY = skyRenderer.angleY + deltaY;
            skyRenderer.angleY = angleY;
            // A step that would reach −π or 0 is undone, so angleY stays where it was.
            if (angleY <= -3.1415925f) {
                skyRenderer.angleY = angleY - deltaY;
            } else if (angleY >= 0.0f) {
                skyRenderer.angleY = angleY - deltaY;
            }
            // Called after both angles are settled, so the renderer uses the clamped values.
            skyRenderer.updateOrientation();
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }
}
