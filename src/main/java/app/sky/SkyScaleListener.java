/*
 * Pinch handler that zooms the star view by stepping the renderer's field of view half a degree
 * per scale event. The view narrows when the fingers spread and widens when they pinch, and the
 * field of view is kept within 10 to 90.
 */
package app.sky;

import android.view.ScaleGestureDetector;

public final class SkyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final StarGLSurfaceView skyView;

    public SkyScaleListener(StarGLSurfaceView starGLSurfaceView) {
        this.skyView = starGLSurfaceView;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        StarGLSurfaceView starGLSurfaceView = this.skyView;
        // Only the direction of the scale factor matters, not its size; a factor of exactly 1
        // counts as widening.
        if (scaleFactor > 1.0f) {
            starGLSurfaceView.renderer.fieldOfView -= 0.5f;
        } else {
            starGLSurfaceView.renderer.fieldOfView += 0.5f;
        }
        SkyRenderer skyRenderer = starGLSurfaceView.renderer;
        float fieldOfView = skyRenderer.fieldOfView;
        if (fieldOfView > 90.0f) {
            fieldOfView = 90.0f;
        }
        // The upper bound is applied first, then the lower; for example, 9.5 becomes 10 and 90.5
        // becomes 90.
        skyRenderer.fieldOfView = !(10.0f < fieldOfView) ? 10.0f : fieldOfView;
        starGLSurfaceView.invalidate();
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector keep sending onScale events for this gesture.
        return true;
    }

    @Override // android.view.ScaleGestureDetector.OnScaleGestureListener
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }
}
