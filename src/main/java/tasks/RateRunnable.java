/*
 * Shows the rate dialog each time it runs, so it needs the UI thread and a live activity.
 */
package tasks;

import androidx.appcompat.app.AlertDialog;

import app.sky.DialogActionListener;
import app.sky.DialogDismissListener;

import com.melvaro.starlight.MainActivity;
import com.melvaro.starlight.R;

/**
 * The rate prompt: the positive button opens the store listing, the negative one closes it.
 */
public final class RateRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public RateRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A new dialog is built on every run and not kept, so nothing here dismisses it. The two
        // listeners get 2 as their kind argument and handle the button actions.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogActionListener(activity, 2))
                .setNegativeButton(R.string.later, new DialogDismissListener(2))
                .show();
    }
}
