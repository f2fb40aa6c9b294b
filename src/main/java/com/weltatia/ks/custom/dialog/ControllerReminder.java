/*
 * Shows the run reminder dialog with numbered setup steps for Bluetooth mode. It can switch to a
 * download variant once the encoded program is checked. The constructor builds the layout with
 * downloadable still false. setActionButtonDownload then scans the program data, sets downloadable
 * and, if it is true, rebuilds the title and layout. So it must be called after construction and
 * before the dialog is shown. If the program breaks a download limit, the Download button opens
 * DownloadLimitReminder instead of running the caller's action.
 */
package com.weltatia.ks.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.utils.Constants;

import java.util.ArrayList;

public class ControllerReminder extends BaseDialog {
	
	/**
	 * Read by buildLayout to choose which steps to show. It is false at construction and set only
	 * in setActionButtonDownload.
	 */
	boolean downloadable=false;
	
	public ControllerReminder(Context context) {
		super(context);
		builder.title(R.string.reminder);
		// buildLayout is overridable, so a subclass's version is the one called here.
		builder.customView(buildLayout(), true);
	}
	
	/**
	 * The dialog can still be cancelled with back, but not by a touch outside it. A cancel is
	 * routed through the negative button, so it runs the same handler as pressing that button.
	 */
	@Override
	public void showNonCancelable(){
		dialog = builder.build();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				ControllerReminder.this.dialog.getActionButton(DialogAction.NEGATIVE).callOnClick();
			}
			
		});
		dialog.show();
	}
	
	/**
	 * Builds the steps as a vertical list. A running count numbers each step. Each count+++"..."
	 * parses as (count++) + "...", so it prints the current number and then advances it.
	 */
	protected View buildLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		int count=1;
		TextView tv1=new TextView(context);
		tv1.setText(count+++". Bluetooth mode is enabled. If you wish to use the USB mode:\n"
				+ "a. Please ensure that your Smartphone / Tablet supports USB OTG (On The Go). E.g. Ability to see the contents of your USB thumb drive indicates that your Smartphone / Tablet supports USB OTG.\n"
				+ "b. Please connect the USB device e.g. Salad board. Then go back to the 'Home' page and press 'Run' to try again.\n");
		tv1.setTextColor(Color.RED);
		layout.addView(tv1);
		
		// The download branch adds three steps (2 to 4), so the power step becomes 5. The other
		// branch adds two (2 and 3), making the power step 4.
		if(downloadable){
			TextView tvd2=new TextView(context);
			tvd2.setText(count+++". Download feature is only available for Carrot 7 and newer versions.\n");
			layout.addView(tvd2);
			
			TextView tvd3=new TextView(context);
			tvd3.setText(count+++". Please press the 'Download' button to download your program.\n");
			layout.addView(tvd3);
			
			TextView tvd4=new TextView(context);
			tvd4.setText(count+++". Please switch your project board to the download mode (DL) before you press the 'Download' button.\n");
			layout.addView(tvd4);
			
			//pic
			ImageView iv=new ImageView(context);
			iv.setImageResource(R.drawable.dl);
			iv.setLayoutParams(new LinearLayout.LayoutParams(       
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setAdjustViewBounds(true);
			layout.addView(iv);
		}
		else {
			TextView tvd1=new TextView(context);
			tvd1.setText(count+++". This project cannot operate without Android phone/tablet. The \"DOWNLOAD\" function is invalid for this project.\n");
			tvd1.setTextColor(Color.RED);
			layout.addView(tvd1);
			
			TextView tvd2=new TextView(context);
			tvd2.setText(count+++". Please switch your project board to the download mode (DL) before you press the 'Run' button.");
			layout.addView(tvd2);
			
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
				+ "b. The Bluetooth module's LED is blinking.\n");
		layout.addView(tv2);
		
		TextView tv3=new TextView(context);
		tv3.setText(count+++". The best operating voltage range for the project board is from 10V to 18V.\n");
		layout.addView(tv3);
		
		// A horizontal row that puts the step number beside the Bluetooth image, since an image
		// can't carry the number itself.
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv41=new TextView(context);
		tv41.setText(count+++". ");
		ll.addView(tv41);
		
		ImageView iv=new ImageView(context);
		iv.setImageResource(R.drawable.bluetooth_info);
		iv.setLayoutParams(new LinearLayout.LayoutParams(       
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setAdjustViewBounds(true);
		ll.addView(iv);
		layout.addView(ll);
		
		TextView tv4=new TextView(context);
		// The leading newline separates this step from the image row above it.
		tv4.setText("\n"+count+++". If you fail to  see your Bluetooth module's ID after 'Search', please exit app and use your device 'Setting' app -> 'Bluetooth' setting to pair it manually.\n");
		layout.addView(tv4);
		
		return layout;
	}

	/**
	 * Decides whether the program can be downloaded and wires the Download button. Without any
	 * download lines, the button is never set and the dialog keeps the layout from construction.
	 */
	public void setActionButtonDownload(DialogActionButton btn){
		ArrayList<byte[]> lines=new LogicData(context).getEncodedData();
		downloadable=true;
		
		//a null entry means the line cannot be downloaded
		for(int i=0; i<lines.size(); i++){
			byte[] bs=lines.get(i);
			if(bs==null){
				downloadable=false;
				break;
			}
		}
		
		boolean limitTimer=false;
		boolean limitGoto=false;
		int totalLines=0;
		boolean limitAssign=false;
		boolean limitPlus1=false;
		// Empty entries are skipped and not counted. Each nonempty entry bumps totalLines, and its
		// first byte is treated as the command letter.
		for(int i=0; downloadable && i<lines.size(); i++){
			byte[] bs=lines.get(i);
			if(bs==null){
				downloadable=false;
				break;
			}
			else if(bs.length==0) continue;
			else totalLines++;
			char cmd=(char)bs[0];
			if(cmd=='T' && bs.length==3){//check downloadable timer value
				limitTimer=true;
			}else if(cmd=='G' && ((0xff & bs[3])<1 || ((0xff & bs[3])>50))){//check downloadable jump to value
				limitGoto=true;
			}else if(cmd=='W' && bs.length==4){//check downloadable value1=0 value
				limitAssign=true;
			}else if(cmd=='E' && bs.length==4){//check downloadable value1=value2+1 value
				limitPlus1=true;
			}
		}
		if(downloadable){
			final ArrayList<String> messages=new ArrayList<>();
			// The limit is Constants.maxDownloadLines, while the message text says 50; the text
			// does not follow that constant.
			if(totalLines>Constants.maxDownloadLines){
				messages.add("Total downloadable commands should not be more than 50 lines");
			}
			if(limitTimer){
				messages.add("Maximum downloadable value for the 'Timer' command is 65535");
			}
			if(limitGoto){
				messages.add("Maximum downloadable value for the 'Goto' command is 50");
			}
			if(limitAssign){
				messages.add("Maximum downloadable value for the 'Value1 = 0' command is 255");
			}
			if(limitPlus1){
				messages.add("Maximum downloadable value for the 'Value1 = Value2 + 1' command is 255");
			}
			// Title and layout are set again because buildLayout depends on downloadable, which is
			// only known here. Download takes the neutral slot, so Run keeps the positive one.
			builder.title(R.string.reminder_download);
			builder.customView(buildLayout(), true);
			// When a limit is broken, the caller's btn is not used. Pressing Download lists the
			// messages instead, and its OK closes the screen. That requires context to be an
			// Activity.
			if(messages.size()>0){
				setDeleteButton(R.string.action_download, new DialogActionButton(){

					@Override
					public void onActionClicked() {
						DownloadLimitReminder mDownloadLimitReminder=new DownloadLimitReminder(context, messages);
						mDownloadLimitReminder.setActionButtonOK(new DialogActionButton(){

							@Override
							public void onActionClicked() {
								((Activity)context).finish();
							}
						});
						mDownloadLimitReminder.showNonCancelable();
					}
					
				});
			}else setDeleteButton(R.string.action_download, btn);
		}
	}
	
	public void setActionButtonCancel(DialogActionButton btn){
		setCancelButton(R.string.action_cancel, btn);
	}
	
	/**
	 * The close slot is labelled Run here.
	 */
	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_run, btn);
	}
	
}
