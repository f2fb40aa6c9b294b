/*
 * Warns about missing commands in a list that fills most of the screen. Tapping an entry opens a
 * second dialog that shows that command's example file from the app assets in a WebView. The
 * warning offers Cancel and OK.
 */
package com.weltatia.ks.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.adapter.MissingLogicListAdapter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.MissingLogicObj;

import java.util.ArrayList;

public class MissingCommandReminder extends BaseDialog {
	
	public MissingCommandReminder(Context context, final ArrayList<MissingLogicObj> logics) {
		super(context);
		builder.title(R.string.warning);
		builder.customView(buildLayout(logics), false);
	}
	
	/**
	 * The list is sized to at least 90 percent of the visible window, as in the
	 * incompatible-command dialog. The cast requires context to be an Activity.
	 */
	private View buildLayout(final ArrayList<MissingLogicObj> logics) {
		Rect rect=new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		LayoutInflater inflater = LayoutInflater.from(context);
	    View layout = inflater.inflate(R.layout.list_missing_logics, null);
	    layout.setMinimumWidth( (int)(rect.width() * 0.9f ) );
	    layout.setMinimumHeight( (int)( rect.height() * 0.9f ) );
	    ListView lvMissingLogic=layout.findViewById(R.id.lvListMissingLogic);
		lvMissingLogic.setAdapter(new MissingLogicListAdapter(context, R.layout.list_item_missing_logic, logics));
		lvMissingLogic.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new view is built on every tap, so each example dialog has its own WebView.
				View fr = LayoutInflater.from(context).inflate(R.layout.list_item_missing_logic_example, null);
				WebView wv=fr.findViewById(R.id.mWebView);
				// The list position indexes logics directly, so the adapter must show the same
				// list in the same order.
				wv.loadUrl("file:///android_asset/"+logics.get(position).getExampleFile());
	    		// This is a plain dialog, separate from the warning. Its close button dismisses
	    		// only the example, and the warning stays open.
	    		new MaterialDialog.Builder(context).title(logics.get(position).getCommand()).customView(fr, false).negativeText(R.string.close).build().show();
			}
			
		});
		return layout;
	}
	
	/**
	 * Cancel takes the delete slot here, unlike ControllerReminder, which uses the cancel slot.
	 */
	public void setActionButtonCancel(DialogActionButton btn){
		setDeleteButton(R.string.action_cancel, btn);
	}
	
	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_ok, btn);
	}
}
