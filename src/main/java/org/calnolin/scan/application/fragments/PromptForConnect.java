/*
 * Wraps one dialog that cannot be closed by back or outside taps and whose only button is Cancel.
 * show stores the dialog so that dismiss and isShowing can act on it later.
 */
package org.calnolin.scan.application.fragments;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.calnolin.scan.application.R;
import org.calnolin.scan.library.shared.java8.Action0;

import timber.log.Timber;

public class PromptForConnect {
    private final Context mContext;

    public PromptForConnect(Context context) {
        mContext = context;
    }

    private AlertDialog innerDialog;

    /**
     * Shows the prompt to connect dialog
     */
    public void show(final Action0 onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.PromptForConnect);
        innerDialog = builder
                .setCancelable(false)
                .setTitle(R.string.wifi_direct_connecting)
                .setMessage(R.string.prompt_connect_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Cancel is the only way the user can close it; onCancel runs before the
                    // dialog closes and must not be null.
                    Timber.i("Prompt for connect (%d) - Canceled!", which);
                    onCancel.call();
                    dialog.cancel();
                })
                .show();
    }

    /**
     * Dismisses the prompt to connect dialog
     */
    public void dismiss(final Action0 onAction) {
        if (innerDialog != null) {
            // The listener clears innerDialog once dismissal completes, so isShowing then returns
            // false and a second dismiss does nothing; onAction may be null.
            innerDialog.setOnDismissListener(dialog -> {
                innerDialog = null;
                if (onAction != null) {
                    onAction.call();
                }
            });
            innerDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (innerDialog == null) {
            return false;
        }

        return innerDialog.isShowing();
    }
}
