package com.weltatia.ks.custom.dialog;

import android.content.Context;

import s0.b_2;
import s0.f_2;

/**
 * Wraps a dialog builder. Settings go to the builder until a show method builds the dialog, then
 * they go to the live dialog.
 */
public class BaseDialog {

    public interface DialogActionButton {
        public void onActionClicked();
    }

    Context context;

    /**
     * Stays null until showNonCancelable or showCancelable runs; several methods branch on this.
     */
    f_2 dialog = null;

    f_2.e_2 builder;

    public BaseDialog(Context context) {
        this.context = context;
        builder = new f_2.e_2(context);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the current progress and adds to it; this does nothing before the dialog is shown.
     */
    public void incrementProgress(int incrementBy) {
        if(dialog != null) {
            int val = dialog.h();
            dialog.s(val + incrementBy);
        }
    }

    /**
     * Before showing, this changes the builder; after showing, it changes the live dialog.
     */
    public void updateTitleRes(int title, String message) {
        if (dialog == null) {
            builder.v(title);
            builder.h(message);
        } else {
            dialog.setTitle(title);
            dialog.q(message);
        }
    }

    public void updateTitle(String title, String message) {
        if (dialog == null) {
            builder.w(title);
            builder.h(message);
        } else {
            dialog.setTitle(title);
            dialog.q(message);
        }
    }

    /**
     * A null action is allowed; the button then does nothing beyond the builder's default
     * behavior.
     */
    public void setCancelButton(final int title, final DialogActionButton action) {
        builder.l(title)
                .p(new f_2.n_2() {
                    @Override
                    public void a(f_2 dialog, b_2 which) {
                        if(action != null) {
                            action.onActionClicked();
                        }
                    }
                });
    }

    public void setDeleteButton(final int title, final DialogActionButton action) {
        builder.n(title)
                .q(new f_2.n_2() {
                    @Override
                    public void a(f_2 dialog, b_2 which) {
                        if(action != null) {
                            action.onActionClicked();
                        }
                    }
                });
    }



    public void setCloseButton(final int title, final DialogActionButton action) {
        builder.s(title)
                .r(new f_2.n_2() {
                    @Override
                    public void a(f_2 dialog, b_2 which) {
                        if(action != null) {
                            action.onActionClicked();
                        }
                    }
                });
    }

    public void showNonCancelable() {
        // Each call builds a new dialog from the builder and replaces the reference, so earlier
        // dialogs are no longer tracked.
        dialog = builder.b();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showCancelable() {
        dialog = builder.b();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Only takes effect before the dialog is built; after that the call is ignored.
     */
    public void setMaxProgress(int max) {
        if(dialog == null) {
            builder = builder.u(false, max);
        }
    }

    /**
     * Ignored until the dialog is shown.
     */
    public void setProgress(int progress) {
        if(dialog != null) {
            dialog.s(progress);
        }
    }
}
