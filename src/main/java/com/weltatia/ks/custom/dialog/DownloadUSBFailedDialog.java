/*
 * Shows a fixed error, with a mode-switch image, for a board that does not respond after a USB
 * download or run. It offers Try again and OK.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

public class DownloadUSBFailedDialog extends BaseDialog{
	
	public static StringBuffer sharedBuffer=new StringBuffer();
	
	public DownloadUSBFailedDialog(Context context) {
		super(context);
		builder.title(R.string.error);
		builder.customView(buildLayout(), true);
	}

	/**
	 * Steps are numbered by hand in their strings and appear in addView order, with the image
	 * between steps 2 and 3.
	 */
	private View buildLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv1=new TextView(context);
		tv1.setText("1. The project board is not responding. Please reconnect the project board and try again.");
		layout.addView(tv1);
		TextView tv2=new TextView(context);
		tv2.setText("2. Please switch your project board to the download mode (DL) before you press the 'Download' button or the 'Run' button.");
		layout.addView(tv2);
		ImageView iv=new ImageView(context);
		iv.setImageResource(R.drawable.dl);
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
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
	
	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_ok, btn);
	}
}
