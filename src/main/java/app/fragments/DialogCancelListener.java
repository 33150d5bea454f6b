/*
 * Negative button of the GPS dialog: cancels the dialog, and the fragment argument is not kept.
 */
package app.fragments;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public DialogCancelListener(QiblaFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
