/*
 * Handles a dialog button click: it dismisses the dialog for any action other than 0, and leaves
 * the dialog showing for action 0.
 */
package app.sky;

import android.content.DialogInterface;

import com.melvaro.starlight.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int action;

    public DialogDismissListener(int action) {
        this.action = action;
    }

    private final void onDialogEvent(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Action 1 and the default both dismiss; break versus return makes no difference here
        // because nothing follows the switch.
        switch (action) {
            case 0:
                break;
            case 1:
                {
                    dialog.dismiss();
                    break;
                }
            default:
                {
                    dialog.dismiss();
                    return;
                }
        }
    }
}
