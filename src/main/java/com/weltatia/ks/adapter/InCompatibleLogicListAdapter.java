/*
 * Shows a list of plain strings, one per row. getView inflates the incompatible-logic item layout
 * only when no recycled row is handed in, and keeps that row's text view in a holder set as the
 * view tag, so findViewById runs once per inflated row.
 */
package com.weltatia.ks.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

import java.util.List;

public class InCompatibleLogicListAdapter extends ArrayAdapter<String> {
	
	class IncompatibleViewHolder {
		TextView commandView;
	}

	public InCompatibleLogicListAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);

	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		IncompatibleViewHolder viewHolder;
		
		if(convertView == null){
			 
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_incompatible_logic, parent, false);
		 
			viewHolder = new IncompatibleViewHolder();
	
			viewHolder.commandView = convertView.findViewById(R.id.textviewCommand);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (IncompatibleViewHolder)convertView.getTag();
		}

		// The string itself is the row text; no numbering is added.
		viewHolder.commandView.setText(getItem(position));
	 
		return convertView;
	}
}
