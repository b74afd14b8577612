/*
 * On any settings row click, sets RESULT_OK and closes the screen, and the clicked item is never
 * read, so every row has the same effect.
 */
package settings;

import android.app.Activity;

import app.sky.RemoveAdsItem;

/**
 * A click on a settings row: the screen closes with RESULT_OK, which starts the purchase.
 */
public final class SettingClickHandler {
    public final Activity activity;
    public final int kind;

    public SettingClickHandler(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final void onItemClicked(RemoveAdsItem item) {
        // The result is set before finish so that the caller's callback receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
