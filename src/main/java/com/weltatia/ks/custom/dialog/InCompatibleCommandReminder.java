/*
 * Lists commands that the board can't run, under an error title, in a list that fills most of the
 * screen. Its single button is labelled as a return to home.
 */
package com.weltatia.ks.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.weltatia.ks.adapter.InCompatibleLogicListAdapter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.LogicObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InCompatibleCommandReminder extends BaseDialog {
	
	public InCompatibleCommandReminder(Context context, Map<Integer, LogicObj> uncompatibleLogics) {
		super(context);
		builder.title(R.string.error);
		// false keeps the list view out of a scroll wrapper, since a ListView scrolls on its own.
		builder.customView(buildLayout(uncompatibleLogics), false);
	}
	
	/**
	 * Builds the list of incompatible commands, each shown as "line. command".
	 */
	private View buildLayout(Map<Integer, LogicObj> uncompatibleLogics) {
		// The minimum size is 90 percent of the window's visible area, so a 1080x1920 frame gives
		// at least 972x1728. The cast requires context to be an Activity.
		Rect rect=new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		LayoutInflater inflater = LayoutInflater.from(context);
	    View layout = inflater.inflate(R.layout.list_incompatible_logics, null);
	    layout.setMinimumWidth( (int)(rect.width() * 0.9f ) );
	    layout.setMinimumHeight( (int)( rect.height() * 0.9f ) );
	    ListView lvMissingLogic=layout.findViewById(R.id.lvInCompatibleLogic);
	    List<String> listStr=new ArrayList<>();
	    // Each line shows the map key, then the command. The order of lines follows the map's own
	    // iteration order.
	    for (Map.Entry<Integer, LogicObj> entry : uncompatibleLogics.entrySet()) {
	    	listStr.add(entry.getKey()+". "+entry.getValue().getCommand());	
	    }
		lvMissingLogic.setAdapter(new InCompatibleLogicListAdapter(context, R.layout.list_item_incompatible_logic, listStr));
		return layout;
	}
	
	public void setActionButtonOK(DialogActionButton btn){
		setCloseButton(R.string.action_return_to_home, btn);
	}
}
