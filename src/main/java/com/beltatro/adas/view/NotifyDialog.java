/*
 * Builds an AlertDialog from what a newInstance factory stored. The title and content strings win
 * over the resource ids, and the content sits in a padded TextView kept so that setContent and
 * setContentTextLeft can change it after creation. A non-null confirm listener selects the
 * one-button layout; otherwise both negative and positive buttons are added. The showing flag is
 * set in show and cleared in dismiss, onDismiss and onDestroyView.
 */
package com.beltatro.adas.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tips dialog: a title, a content text and either one confirm button or a negative and a
 * positive button. The buttons call their listener; the listener dismisses the dialog.
 */
public class NotifyDialog extends DialogFragment {

    public interface OnNegativeClickListener {
        void onClick();
    }

    public interface OnPositiveClickListener {
        void onClick();
    }

    public interface OnConfirmClickListener {
        void onClick();
    }

    /**
     * Read only when the matching title or content string is null.
     */
    private int titleRes;
    private int contentRes;
    private String title;
    private String content;
    /**
     * Button label ids; the confirm factory puts its single label in positiveRes.
     */
    private int negativeRes;
    private int positiveRes;
    private OnNegativeClickListener negativeListener;
    private OnPositiveClickListener positiveListener;
    private OnConfirmClickListener confirmListener;
    private boolean contentTextLeft;
    /**
     * Null until onCreateDialog runs. The setters update it only when it exists; otherwise they
     * just store the value used at creation.
     */
    private TextView contentView;
    private boolean showing;

    public static NotifyDialog newInstance(int titleRes, int contentRes, int negativeRes, int positiveRes,
                                           OnNegativeClickListener negativeListener,
                                           OnPositiveClickListener positiveListener) {
        NotifyDialog dialog = new NotifyDialog();
        dialog.titleRes = titleRes;
        dialog.contentRes = contentRes;
        dialog.negativeRes = negativeRes;
        dialog.positiveRes = positiveRes;
        dialog.negativeListener = negativeListener;
        dialog.positiveListener = positiveListener;
        return dialog;
    }

    /**
     * A non-null confirmListener is what onCreateDialog checks to choose the single-button layout.
     */
    public static NotifyDialog newInstance(int titleRes, int contentRes, int confirmRes,
                                           OnConfirmClickListener confirmListener) {
        NotifyDialog dialog = new NotifyDialog();
        dialog.titleRes = titleRes;
        dialog.contentRes = contentRes;
        dialog.positiveRes = confirmRes;
        dialog.confirmListener = confirmListener;
        return dialog;
    }

    /**
     * Passes 0 for both text resource ids, which are read only when title or content is null.
     */
    public static NotifyDialog newInstance(String title, String content, int negativeRes, int positiveRes,
                                           OnNegativeClickListener negativeListener,
                                           OnPositiveClickListener positiveListener) {
        NotifyDialog dialog = newInstance(0, 0, negativeRes, positiveRes, negativeListener, positiveListener);
        dialog.title = title;
        dialog.content = content;
        return dialog;
    }

    /**
     * Left-aligns the content text instead of centring it, e.g. for a multi-line description.
     */
    public void setContentTextLeft(boolean contentTextLeft) {
        this.contentTextLeft = contentTextLeft;
        if (contentView != null) {
            contentView.setGravity(contentTextLeft ? Gravity.START : Gravity.CENTER);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = new TextView(getActivity());
        // 20 dp converted to pixels; e.g. density 2.0 gives 40 px on every side.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setGravity(contentTextLeft ? Gravity.START : Gravity.CENTER);
        // A set string wins over contentRes, so setContent before showing replaces the resource
        // text.
        contentView.setText(content != null ? content : getString(contentRes));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title != null ? title : getString(titleRes))
                .setView(contentView);
        if (confirmListener != null) {
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmListener.onClick();
                }
            });
        } else {
            // In this layout both buttons call their listener directly, so negativeListener and
            // positiveListener must both be non-null.
            builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    negativeListener.onClick();
                }
            });
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.onClick();
                }
            });
        }
        return builder.create();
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
        // Cleared here as well as in dismiss(), so a dialog closed by a button or by cancelling
        // also reads as not showing.
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Also cleared when the dialog's view is destroyed, so isShowing does not report a dialog
        // whose view is gone.
        showing = false;
        super.onDestroyView();
    }
}
