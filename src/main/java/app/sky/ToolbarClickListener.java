/*
 * Click handler shared by two MainActivity toolbar buttons, chosen by action. Action 0 resets the
 * sky view to sensor-driven orientation and hides the top button. Any other value gives haptic
 * feedback and opens SettingsActivity through the activity's result launcher.
 */
package app.sky;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.melvaro.starlight.MainActivity;
import com.melvaro.starlight.SettingsActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ToolbarClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // When universeView is null, only the top button is hidden.
                StarGLSurfaceView starGLSurfaceView = this.activity.universeView;
                if (starGLSurfaceView != null) {
                    SkyRenderer skyRenderer = starGLSurfaceView.renderer;
                    // Clears manual angles and the settle rotation, restarts settleFrames, and
                    // hands orientation back to the sensors.
                    skyRenderer.angleY = 0.0f;
                    skyRenderer.angleX = 0.0f;
                    skyRenderer.settleFrames = 0;
                    skyRenderer.manualQuat.setIdentity();
                    skyRenderer.useSensors = true;
                }
                ImageView imageView = this.activity.topButton;
                if (imageView != null) {
                    // The reset button stays hidden until a drag shows it again.
                    imageView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // VIRTUAL_KEY is the platform's feedback constant for on-screen key presses.
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Going through settingsLauncher means the callback registered with it receives
                // the settings screen's result.
                this.activity.settingsLauncher.launch(new Intent(this.activity, SettingsActivity.class));
                break;
        }
    }
}
