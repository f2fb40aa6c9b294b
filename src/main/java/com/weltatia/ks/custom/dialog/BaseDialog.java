/*
 * Wraps a MaterialDialog builder that subclasses fill with their own title, content and buttons.
 * Setup calls write to the shared builder until a show method builds the dialog and stores it.
 * From then on, title, content and progress calls go to that live dialog instead. Progress must be
 * sized with setMaxProgress before showing and moved with setProgress or incrementProgress only
 * after.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class BaseDialog {

    public interface DialogActionButton {
        public void onActionClicked();
    }

    Context context;

    /**
     * Null until a show method builds it; the methods below test it to choose between configuring
     * the builder and changing the visible dialog.
     */
    MaterialDialog dialog = null;

    MaterialDialog.Builder builder;

    public BaseDialog(Context context) {
        this.context = context;
        builder = new MaterialDialog.Builder(context);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Adds to the dialog's current value, so after setMaxProgress(10), showing, and two calls with
     * 3, the bar sits at 6; before showing it does nothing.
     */
    public void incrementProgress(int incrementBy) {
        if(dialog != null) {
            int val = dialog.getCurrentProgress();
            dialog.setProgress(val + incrementBy);
        }
    }

    /**
     * Before showing, the title resource and message go into the builder; once shown, they replace
     * the live dialog's title and content.
     */
    public void updateTitleRes(int title, String message) {
        if (dialog == null) {
            builder.title(title);
            builder.content(message);
        } else {
            dialog.setTitle(title);
            dialog.setContent(message);
        }
    }

    public void updateTitle(String title, String message) {
        if (dialog == null) {
            builder.title(title);
            builder.content(message);
        } else {
            dialog.setTitle(title);
            dialog.setContent(message);
        }
    }

    /**
     * Uses the negative button slot; a null action leaves the click with no extra code to run.
     */
    public void setCancelButton(final int title, final DialogActionButton action) {
        builder.negativeText(title)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(action != null) {
                            action.onActionClicked();
                        }
                    }
                });
    }

    public void setDeleteButton(final int title, final DialogActionButton action) {
        builder.neutralText(title)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(action != null) {
                            action.onActionClicked();
                        }
                    }
                });
    }



    public void setCloseButton(final int title, final DialogActionButton action) {
        builder.positiveText(title)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(action != null) {
                            action.onActionClicked();
                        }
                    }
                });
    }

    /**
     * Each show call builds a new dialog from the current builder and replaces the stored one, so
     * later dismiss and progress calls reach only the newest.
     */
    public void showNonCancelable() {
        dialog = builder.build();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showCancelable() {
        dialog = builder.build();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Has effect only before showing, because the bar is part of the built dialog; progress(false,
     * max) asks for a determinate bar with that maximum.
     */
    public void setMaxProgress(int max) {
        if(dialog == null) {
            builder = builder.progress(false, max);
        }
    }

    public void setProgress(int progress) {
        if(dialog != null) {
            dialog.setProgress(progress);
        }
    }
}
