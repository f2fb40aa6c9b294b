/*
 * Shows missing-logic entries as numbered rows, each with the entry's command text. getView
 * inflates the missing-logic item layout only for a fresh row, storing its text view and image
 * view in a holder set as the view tag so recycled rows skip findViewById.
 */
package com.weltatia.ks.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.MissingLogicObj;

import java.util.List;

public class MissingLogicListAdapter extends ArrayAdapter<MissingLogicObj> {

	class MissingLogicViewHolder {
		TextView commandView;
		ImageView detailImage;
	}
	
	public MissingLogicListAdapter(Context context, int resource, List<MissingLogicObj> objects) {
		super(context, resource, objects);

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		MissingLogicViewHolder viewHolder;
		
		if(convertView == null){
			// This a new view we inflate the new layout
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_missing_logic, parent, false);
		 
			// Now we can fill the layout with the right values
			viewHolder = new MissingLogicViewHolder();
	
			viewHolder.commandView = convertView.findViewById(R.id.textviewCommand);
			viewHolder.detailImage = convertView.findViewById(R.id.imvDetail);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MissingLogicViewHolder)convertView.getTag();
		}
		String command = getItem(position).getCommand();

		// Rows are numbered from 1, so position 2 reads "3. " followed by the command; the image
		// view is left as the layout defines it.
		viewHolder.commandView.setText(position + 1 + ". " + command);
		
		return convertView;
	}
}
