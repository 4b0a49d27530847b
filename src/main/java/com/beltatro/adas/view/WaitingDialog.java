/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment. The message from setNotifyContent is
 * read when the dialog is built, and a cancel is passed to the OnWaitingDialog listener if one is
 * set. The showing flag follows show, dismiss, onDismiss and onDestroyView.
 */
package com.beltatro.adas.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A spinner with a message. Cancelling it, when it is cancelable, calls OnWaitingDialog.
 */
public class WaitingDialog extends DialogFragment {

    public interface OnWaitingDialog {
        void onCancelDialog();
    }

    private String notifyContent;
    private OnWaitingDialog onWaitingDialog;
    private boolean showing;

    /**
     * Read only in onCreateDialog, so a change after the dialog is built does not update the
     * message shown.
     */
    public void setNotifyContent(String notifyContent) {
        this.notifyContent = notifyContent;
    }

    public void setOnWaitingDialog(OnWaitingDialog onWaitingDialog) {
        this.onWaitingDialog = onWaitingDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(notifyContent);
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Base cancel handling runs first, then the listener. A plain dismiss() never reaches this
        // method.
        super.onCancel(dialog);
        if (onWaitingDialog != null) {
            onWaitingDialog.onCancelDialog();
        }
    }

    /**
     * True from show until the dialog is dismissed, also before the show transaction has run.
     */
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared here as well as in dismiss(), so a dialog closed by cancelling also reads as not
        // showing.
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        showing = false;
        super.onDestroyView();
    }
}
