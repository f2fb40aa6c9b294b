/*
 * Renders LogicObj rows, each with a 1-based number, the command text and a checkbox, and styles
 * every row from the object's flags and a few adapter settings. Selection, checkbox enabled and
 * visible state, and the temporary-login flag are plain fields set through setters and read on
 * each getView call, so a change shows once rows are bound again. Background follows the
 * COMMAND_BACKGROUND_MODE setting and the selection, while strike-through and text color follow
 * the active, missing and compatible flags with the temporary-login flag.
 */
package com.weltatia.ks.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.EvaluateLogic;

import java.util.List;

public class LogicListAdapter extends ArrayAdapter<LogicObj> {

	/**
	 * View type values returned by getItemViewType; they must stay within 0 to getViewTypeCount()
	 * - 1.
	 */
	public static int viewTypeNormal = 0;
	public static int viewTypeSpecial = 1;
	
	class LogicViewHolder {
		TextView commandView;
		CheckBox checkBox;
	}


	private int selectedPosition;
	private boolean enabledCheckbox = true;
	private boolean checkboxVisible = true;

	public boolean temporaryLogin = false;

	public LogicListAdapter(Context context, int resource, List<LogicObj> objects, int selectedPosition) {
		super(context, resource, objects);
		this.selectedPosition = selectedPosition;
	}
	
	@Override
    public int getItemViewType(int position) {
        // Compatible items get type 1 and the rest type 0, so the list only recycles a row into
        // one of the same kind.
        if (getItem(position).isCompatible()) {
        	return viewTypeSpecial;
        } else {
        	return viewTypeNormal;
        }
    }
	
	@Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return.
        return 2;
    }
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		LogicViewHolder viewHolder;
		
		if(convertView == null){
			// This a new view we inflate the new layout
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_logic, parent, false);
		 
			// Now we can fill the layout with the right values
			viewHolder = new LogicViewHolder();
	
			viewHolder.commandView = convertView.findViewById(R.id.textviewCommand);
			viewHolder.checkBox = convertView.findViewById(R.id.checkboxSelected);
			// The checkbox tag is rewritten with the current position in both branches, because a
			// recycled row may still carry the position it was last bound to.
			viewHolder.checkBox.setTag(position);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (LogicViewHolder)convertView.getTag();
			viewHolder.checkBox.setTag(position);
		}
		String group = getItem(position).getGroup();
		String command = getItem(position).getCommand();
		boolean selected = getItem(position).isSelected();
		boolean active = getItem(position).isActive();
		boolean compatible = getItem(position).isCompatible();
		boolean missing = getItem(position).isMissing();

		// Numbering is 1-based: position 0 is shown as "1. " followed by the command.
		viewHolder.commandView.setText(position + 1 + ". " + command);
		viewHolder.checkBox.setChecked(selected);
		viewHolder.checkBox.setEnabled(enabledCheckbox);

		if (checkboxVisible) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		
		// In bright mode the selected row is steel blue and other rows are colored by the first
		// letter of their group, e.g. a group starting with "C" gets the green drawable; any other
		// letter gives white.
		if (AppSettings.getLogicBoolean(getContext(), "COMMAND_BACKGROUND_MODE", Boolean.FALSE)) {
			// Bright colors
			if (position == selectedPosition) {
				convertView.setBackgroundColor(Color.parseColor(Constants.colorSteelBlue));
			} else if (group.startsWith("V")) {
				convertView.setBackgroundResource(R.drawable.list_item_background_bright_purple);
			} else if (group.startsWith("C")) {
				convertView.setBackgroundResource(R.drawable.list_item_background_bright_green);
			} else if (group.startsWith("D")) {
				convertView.setBackgroundResource(R.drawable.list_item_background_bright_pink);
			} else if (group.startsWith("G")) {
				convertView.setBackgroundResource(R.drawable.list_item_background_bright_blue);
			} else if (group.startsWith("P")) {
				convertView.setBackgroundResource(R.drawable.list_item_background_bright_orange);
			} else if (group.startsWith("O")) {
				convertView.setBackgroundResource(R.drawable.list_item_background_bright_yellow);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
		} else {
			// In plain mode a command starting with "~" is pale yellow unless it is the selected
			// row.
			if (position == selectedPosition) {
		    	  convertView.setBackgroundColor(Color.parseColor(Constants.colorSteelBlue));
			} else if (command.startsWith("~")) {
				convertView.setBackgroundColor(Color.parseColor(Constants.colorPaleYellow));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
		}

		boolean isGrayed = false;
		// Inactive or missing rows are struck through; under a temporary login only cloud commands
		// are, and isGrayed records that so the color step below grays just those.
		if (!active || missing) {
			if (!temporaryLogin) {
				viewHolder.commandView.setPaintFlags(viewHolder.commandView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				if (EvaluateLogic.isCloudCommand(command)) {
					viewHolder.commandView.setPaintFlags(viewHolder.commandView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					isGrayed = true;
				}
			}
		} else {
			// Strike-through is cleared explicitly because a recycled view keeps the paint flags
			// set for its previous item.
			if ((viewHolder.commandView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
				viewHolder.commandView.setPaintFlags(viewHolder.commandView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
		
		if (!active || missing) {
			if (!temporaryLogin) {
				viewHolder.commandView.setTextColor(Color.GRAY);
			} else {
				if (isGrayed) {
					viewHolder.commandView.setTextColor(Color.GRAY);
				}
			}
		} else {
			// Active rows are gray when incompatible and black otherwise.
			if (!compatible) {
				viewHolder.commandView.setTextColor(Color.GRAY);
			} else {
				viewHolder.commandView.setTextColor(Color.BLACK);
			}
		}
	 
		return convertView;
	}
	
	public int getSelectedItem() {
		return selectedPosition;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the new highlight shows on the next bind.
	 */
	public void setSelectedItem(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setEnableCheckbox(boolean enabled) {
		this.enabledCheckbox = enabled;
	}
	
	public void setVisibleCheckbox(boolean checkboxVisible) {
		this.checkboxVisible = checkboxVisible;
	}

	public void setTemporaryLogin(boolean temporaryLogin) {
		this.temporaryLogin = temporaryLogin;
	}
}
