/*
 * Shows the highlighting tip as an alert dialog with one OK button, which calls the callback set
 * with setCallback.
 */
package app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import io.seldatra.statistics.R;

/**
 * A short tip on highlighting lesson text. OK runs the callback.
 */
public class HighlightTipDialog extends DialogFragment {
    public interface Callback {
        void onConfirmed();
    }

    /**
     * Kept only in this object and not in the arguments; when it is null, OK just closes the
     * dialog.
     */
    private Callback callback;

    public static HighlightTipDialog newInstance() {
        return new HighlightTipDialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.highlight_tip)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirmed();
                    }
                })
                .create();
    }
}
