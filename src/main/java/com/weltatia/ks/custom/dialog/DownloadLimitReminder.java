/*
 * Lists the download-limit messages collected by ControllerReminder in one text view under an
 * error title, with an OK button.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

import java.util.ArrayList;

public class DownloadLimitReminder extends BaseDialog {
	
	public DownloadLimitReminder(Context context, ArrayList<String> messages) {
		super(context);
		builder.title(R.string.error);
		builder.customView(buildLayout(messages), true);
	}

	/**
	 * Two or more messages are numbered, each on its own line. For example, [A, B] gives "1. A\n2.
	 * B\n". A single message is shown without a number, and an empty list leaves the text blank.
	 */
	private View buildLayout(final ArrayList<String> messages) {
		StringBuilder sb=new StringBuilder();
		
		if(messages.size()>1){
			for(int i=0; i<messages.size(); i++){
				sb.append((i+1)+". "+messages.get(i)+"\n");
			}
		}else if(messages.size()>0){
			sb.append(messages.get(0));
		}
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv1=new TextView(context);
		tv1.setText(sb.toString());
		layout.addView(tv1);
		return layout;
	}
	
	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_ok, btn);
	}
}
