/*
 * Handles the result of a screen launched for a result, and only RESULT_OK leads to the remove-ads
 * purchase through the main activity's purchaseManager. A cancel or any other result code does
 * nothing.
 */
package results;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.melvaro.starlight.MainActivity;

import billing.SkyObject;

// The settings screen's result: OK means "Remove Ads" was picked, so start that purchase.
public final class PermissionCallback implements ActivityResultCallback<ActivityResult> {

    public final MainActivity activity;
    public final int kind;

    public PermissionCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        SkyObject manager = activity.purchaseManager;
        // If purchaseManager is still null, the purchase is skipped rather than throwing, and the
        // request is not kept for later.
        if (result.getResultCode() == Activity.RESULT_OK && manager != null) {
            manager.buyRemoveAds();
        }
    }
}
