/*
 * Shows a fixed warning, with a mode-switch image, for a board that does not respond. It offers
 * three buttons: try again, contact us and OK. Each button is placed in a different slot of the
 * base dialog.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

public class ControllerVerifyFailedReminder extends BaseDialog{
	
	public ControllerVerifyFailedReminder(Context context) {
		super(context);
		builder.title(R.string.warning);
		builder.customView(buildLayout(), true);
	}

	/**
	 * The item numbers are written into the text itself, so adding or removing a step means
	 * renumbering the later strings by hand.
	 */
	private View buildLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv1=new TextView(context);
		tv1.setText("1. The project board is not responding. Please reconnect the project board and try again.");
		layout.addView(tv1);
		
		TextView tv2=new TextView(context);
		tv2.setText("2. Please switch your project board to the download mode (DL) before you press the 'Download' button or the 'Run' button.");
		layout.addView(tv2);
		
		ImageView iv=new ImageView(context);
		iv.setImageResource(R.drawable.dl);
		iv.setLayoutParams(new LinearLayout.LayoutParams(       
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setAdjustViewBounds(true);
		layout.addView(iv);

		TextView tv4=new TextView(context);
		tv4.setText("3. If you need any help please contact our technical support: +000-555 0100 (Whatsapp).");
		layout.addView(tv4);
		
		return layout;
	}
	
	/**
	 * Try again takes the cancel slot, so the base dialog decides how its click is handled.
	 */
	public void setActionButtonTryAgain(DialogActionButton btn){
		setCancelButton(R.string.action_try_again, btn);
	}
	
	/**
	 * Contact us takes the delete slot. This dialog has no other use for that slot.
	 */
	public void setActionButtonContactUs(DialogActionButton btn){
		setDeleteButton(R.string.action_contact_us, btn);
	}
	
	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_ok, btn);
	}
}
