/*
 * Handles a dialog button click by asking for fine location permission through the wrapped
 * LocationWrapper's activity. It uses the request code given at construction, so the permission
 * result carries that code back to the activity.
 */
package app.sky;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final LocationWrapper location;
    public final int requestCode;

    public PermissionRequestListener(LocationWrapper locationWrapper, int i) {
        this.location = locationWrapper;
        this.requestCode = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.location.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, this.requestCode);
    }
}
