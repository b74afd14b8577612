/*
 * Click listener that finishes the held activity on every click, whichever view sent it.
 */
package navigation;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's navigation button: closes the screen.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public NavigationClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
