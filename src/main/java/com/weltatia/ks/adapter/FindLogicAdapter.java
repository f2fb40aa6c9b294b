package com.weltatia.ks.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FindLogicAdapter extends BaseAdapter implements Filterable{
	
	private LayoutInflater inflater;

	/**
	 * -1 means no row is selected; getSelectedItem returns null while it holds.
	 */
	private int selectedPosition = -1;

	private boolean isTemporaryLogin = false;
	private List<LogicObj> allLogics = null;
	private List<LogicObj> filteredLogics = null;

	private FindLogicAdapter.RefreshEvent refreshListener;

	public interface RefreshEvent {
		public void onRefresh();
	}
	
	public FindLogicAdapter(Context context, List<LogicObj> logics) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = LayoutInflater.from(context);

		// Both lists start as the same caller-owned list, so before any filter runs, changes to it
		// show up in the adapter without a copy.
		allLogics = logics;
		filteredLogics = logics;
		// Read once at construction, so a later change to the setting is not picked up by this
		// adapter.
		isTemporaryLogin = AppSettings.getEncryptedBoolean(context, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);
	}
	
	/**
	 * Get the (selected) item at position.
	 */
	public LogicObj getSelectedItem() {
		// The position is an index into the filtered list; each filter run clears it.
		if (selectedPosition != -1) {
			return getItem(selectedPosition);
		} else {
			return null;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
	    ItemViewHolder holder;

	    // When convertView is not null, we can reuse it directly, there is no need to re-inflate it. We only inflate a new 
	    // View when the convertView supplied by ListView is null.
	    if (convertView == null) {
	        convertView = inflater.inflate(R.layout.list_item_find_logic, parent, false);
	        
	        // Creates a ViewHolder and store references to the two children views.
	        holder = new ItemViewHolder();
	        holder.commandLabel = convertView.findViewById(R.id.lblCommandName);
	        holder.groupLabel = convertView.findViewById(R.id.lblGroupName);

	        convertView.setTag(holder);
	    } else {
	        // Get the ViewHolder back to get fast access to children views.
	        holder = (ItemViewHolder) convertView.getTag();
	    }

	    String command = getItem(position).getCommand();
	    String group = getItem(position).getGroup();

	    // Put the data in the views.
	    holder.commandLabel.setText(command);
	    holder.groupLabel.setText(group);

		// Read for every row on every bind, so toggling the setting takes effect on the next
		// redraw.
		if (AppSettings.getLogicBoolean(inflater.getContext(), "COMMAND_BACKGROUND_MODE", Boolean.FALSE)) {
			// Bright colors
			if (position == selectedPosition) {
				// The selected row takes precedence over the group colour, and the group is
				// matched only by its first letter, case-sensitively.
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
			if (position == selectedPosition) {
		    	  convertView.setBackgroundColor(Color.parseColor(Constants.colorSteelBlue));
			} else {
	        	convertView.setBackgroundColor(Color.WHITE);
	        }
		}

	    return convertView;
	}
	
	/**
	 * Redraws at once so the selection highlight moves without waiting for a data change.
	 */
	public void setSelectedItem(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	
	class ItemViewHolder {
		TextView commandLabel;
		TextView groupLabel;
	}

	@Override
	public int getCount() {
		return filteredLogics.size();
	}


	@Override
	public LogicObj getItem(int position) {
		return filteredLogics.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so they are not stable across filtering.
		return position;
	}


	@Override
	public Filter getFilter() {
		// A new filter per call; each one reads allLogics, so filters never narrow an earlier
		// result.
		return new LogicFilter();
	}


	private class LogicFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			Logger.debug("NAMNK", "constraint: " + constraint);
			Filter.FilterResults results = new Filter.FilterResults();
			// Words are matched literally and in order, with anything allowed between them
			String patternString = Pattern.quote(constraint.toString().toLowerCase()).replace(" ", "\\E.*\\Q");
			Logger.debug("NAMNK", "patternString: " + patternString);
			// matches() needs the whole string to match, hence the leading and trailing .*; an
			// empty constraint matches every command.
			Pattern pattern = Pattern.compile(".*" + patternString + ".*");
			
			List<LogicObj> DATA = allLogics;
			final int COUNT = DATA.size();
			List<LogicObj> filteredList = new ArrayList<LogicObj>();
			for (int i = 0; i < COUNT; i++) {
				if (pattern.matcher(DATA.get(i).getCommand().toLowerCase()).matches()) {
					filteredList.add(DATA.get(i));
				}
			}
			results.values = filteredList;
			results.count = filteredList.size();
			Logger.debug("NAMNK", "results.count=" + results.count);
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			// Replaces the visible list with a new list; allLogics is left untouched, so clearing
			// the filter restores every item.
			filteredLogics = (ArrayList<LogicObj>) results.values;
			// Positions change with the filter, so no row stays selected.
			selectedPosition = -1;
			notifyDataSetChanged();
			// Runs after notifyDataSetChanged so the listener sees the new count.
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	}

	public void setRefreshEvent(FindLogicAdapter.RefreshEvent event){
		refreshListener = event;
	}

}
