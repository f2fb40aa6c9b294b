/*
 * Runs the same reminder flow as its parent but with steps for USB mode. It does this by
 * overriding buildLayout, which the parent calls both in its constructor and when
 * setActionButtonDownload rebuilds the layout. Title handling, the download checks, the buttons
 * and cancel routing all come from the parent.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

public class ControllerUSBReminder extends ControllerReminder {
	
	public ControllerUSBReminder(Context context) {
		super(context);
		// The parent constructor has already set a layout through this override, so this sets the
		// same kind of layout again.
		builder.title(R.string.reminder);
		builder.customView(buildLayout(), true);
	}
	
	@Override
	protected View buildLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		int count=1;
		TextView tv1=new TextView(context);
		tv1.setText(count+++". USB mode is enabled. If you wish to use the Bluetooth mode, please remove the connected USB device. "
				+ "Go back to the \"Home\" page and press \"Run\" again.\n");
		tv1.setTextColor(Color.RED);
		layout.addView(tv1);
		// Reads the parent's downloadable field. It is false during construction and true only
		// when this is called after the parent's download check has passed.
		if(downloadable){
			TextView tvd2=new TextView(context);
			tvd2.setText(count+++". Please press the 'Download' button to download your program.\n");
			layout.addView(tvd2);
			
			TextView tvd3=new TextView(context);
			tvd3.setText(count+++". Please switch your project board to the download mode (DL) before you press the 'Download' button.\n");
			layout.addView(tvd3);
			
			//pic
			ImageView iv=new ImageView(context);
			iv.setImageResource(R.drawable.dl);
			iv.setLayoutParams(new LinearLayout.LayoutParams(       
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setAdjustViewBounds(true);
			layout.addView(iv);
		}else {
			TextView tvd1=new TextView(context);
			tvd1.setText(count+++". This project cannot operate without Android phone/tablet. The 'DOWNLOAD' function is invalid for this project.\n");
			tvd1.setTextColor(Color.RED);
			layout.addView(tvd1);
			
			TextView tvd2=new TextView(context);
			tvd2.setText(count+++". Please do not disconnect the project board from Android phone/tablet while running your project.\n");
			tvd2.setTextColor(Color.RED);
			layout.addView(tvd2);
			
			TextView tvd3=new TextView(context);
			tvd3.setText(count+++". Please switch your project board to the download mode (DL) before you press the 'Run' button.");
			layout.addView(tvd3);
			
			ImageView iv=new ImageView(context);
			iv.setImageResource(R.drawable.dl);
			iv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setAdjustViewBounds(true);
			layout.addView(iv);
		}
		
		TextView tv2=new TextView(context);
		tv2.setText(count+++". Please turn on the project board and make sure that:\n"
				+ "a. The power on/off indicator at 'PL1' is on.\n"
				+ "b. The LED on the USB module is turned on.\n");
		layout.addView(tv2);
		
		TextView tv3=new TextView(context);
		tv3.setText(count+++". The best operating voltage range for the project board is from 9V to 18V when its USB module is not connected to Android phone/tablet.\n");
		layout.addView(tv3);
		
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
