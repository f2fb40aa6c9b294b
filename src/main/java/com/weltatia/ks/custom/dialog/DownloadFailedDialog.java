/*
 * Shows a fixed error after a download fails. It has three numbered steps with a mode-switch image
 * after the first, and offers Try again and OK.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

public class DownloadFailedDialog extends BaseDialog{
	
	public DownloadFailedDialog(Context context) {
		super(context);
		builder.title(R.string.error);
		builder.customView(buildLayout(), true);
	}

	/**
	 * What is shown follows the order of addView calls, not the variable names. tv3 holds step 2
	 * and tv2 holds step 3.
	 */
	private View buildLayout(){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv1=new TextView(context);
		tv1.setText("1. Please switch your project board to the Download mode and try again.");
		layout.addView(tv1);
		ImageView iv=new ImageView(context);
		iv.setImageResource(R.drawable.dl);
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setAdjustViewBounds(true);
		layout.addView(iv);
		TextView tv3=new TextView(context);
		tv3.setText("2. If you fail to find the switch, it means your project board does not support the Download feature. Please contact us to upgrade.");
		layout.addView(tv3);
		TextView tv2=new TextView(context);
		tv2.setText("3. If you need any help please contact our technical support: +000-555 0100 (Whatsapp).");
		layout.addView(tv2);
		
		return layout;
	}
	
	/**
	 * Try again uses the cancel slot and OK uses the close slot. The caller gives a separate
	 * handler for each.
	 */
	public void setActionButtonTryAgain(DialogActionButton btn){
		setCancelButton(R.string.action_try_again, btn);
	}

	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_ok, btn);
	}
}
