/*
 * Shows a fixed message with an image once a download has finished, and has a single OK button.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

public class DownloadCompletedDialog extends BaseDialog {
	
	public DownloadCompletedDialog(Context context) {
		super(context);
		builder.title(R.string.reminder);
		builder.customView(buildLayout(), true);
	}
	
	/**
	 * The image scales to fill the width while keeping its aspect ratio, so its height follows the
	 * picture.
	 */
	private View buildLayout(){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv1=new TextView(context);
		tv1.setText("Download is completed. Please switch your project board to the execute mode (EXE) and reset your board before you test it.");
		layout.addView(tv1);
		
		//pic
		ImageView iv=new ImageView(context);
		iv.setImageResource(R.drawable.exe);
		iv.setLayoutParams(new LinearLayout.LayoutParams(       
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setAdjustViewBounds(true);
		layout.addView(iv);
		
		return layout;
	}

	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_ok, btn);
	}
	
}
