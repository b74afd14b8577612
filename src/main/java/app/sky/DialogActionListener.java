/*
 * Handles a dialog button click in one of three ways, chosen by the int action. Action 0 asks for
 * fine location permission through the LocationWrapper's activity. Action 1 opens the system
 * location-source settings. Any other value dismisses the dialog and opens the app's store listing
 * through MainActivity.
 */
package app.sky;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.melvaro.starlight.MainActivity;

import androidx.core.app.ActivityCompat;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * Its type must match action: actions 0 and 1 cast it to LocationWrapper and all others cast
     * it to MainActivity, so a mismatch throws ClassCastException on click.
     */
    public final Object target;

    public DialogActionListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                LocationWrapper locationWrapper = (LocationWrapper) this.target;
                // The permission result comes back to the activity's onRequestPermissionsResult
                // with request code 99.
                ActivityCompat.requestPermissions(locationWrapper.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
                break;
            case 1:
                LocationWrapper locationWrapper2 = (LocationWrapper) this.target;
                // Only the settings screen is opened here; the dialog is left for the platform to
                // close after the click.
                locationWrapper2.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                dialogInterface.dismiss();
                // Dismisses first, then opens the store listing. If no app handles market: URIs,
                // there is nothing to open and the prompt is simply gone.
                try {
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melvaro.starlight")));
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }
}
