package com.weltatia.ks.custom.filedialog;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A question with two buttons; the positive one runs the given action, the negative one only
 * closes the dialog.
 */
public class ConfirmDialog {

	public void showConfirm(Activity activity, String title, String message, String negativeText,
							String positiveText, final Runnable onPositive) {
		// Only the positive button has a callback; the negative button just closes the dialog.
		new MaterialDialog.Builder(activity)
				.title(title)
				.content(message)
				.negativeText(negativeText)
				.positiveText(positiveText)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// onPositive must not be null; it runs once per press of the positive
						// button.
						onPositive.run();
					}
				})
				.build()
				.show();
	}
}
