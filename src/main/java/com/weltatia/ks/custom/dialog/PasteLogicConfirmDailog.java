/*
 * Yes/No dialog on BaseDialog, created with a null context: No goes on the cancel button and Yes
 * on the close button.
 */
package com.weltatia.ks.custom.dialog;

import com.weltatia.ks.customizabletasks.R;

public class PasteLogicConfirmDailog  extends BaseDialog {
	
	protected PasteLogicConfirmDailog() {
		super(null);
	}
	
	public void setActionButtonNo(BaseDialog.DialogActionButton dialogActionButton) {
		this.setCancelButton(R.string.action_no,dialogActionButton);
	}
	public void setActionButtonYes(BaseDialog.DialogActionButton dialogActionButton) {
		this.setCloseButton(R.string.action_yes,dialogActionButton);
	}
}
