/*
 * Shows a filterable list of ExampleObj rows, each with its title and id. The constructor makes
 * filteredExamples the same list as allExamples, and getCount, getItem and getView read only
 * filteredExamples. The filter from getFilter builds a new list from allExamples. Its
 * publishResults then swaps that list in and clears the highlight. setSelectedItem highlights a
 * position in whichever list is current. The temporary-login flag is read once when the adapter is
 * built.
 */
package com.weltatia.ks.adapter;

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
import com.weltatia.ks.entity.ExampleObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rows of the example list: title and id. Examples outside the account's enabled list are grey
 * unless the login is temporary. The filter matches words in order against id and title, as
 * FindLogicAdapter does for commands.
 */
public class ExampleListAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final List<ExampleObj> allExamples;
	private List<ExampleObj> filteredExamples;
	private final List<String> enabledIds;
	private final boolean isTemporaryLogin;
	/**
	 * An index into filteredExamples, not allExamples; -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;

	public ExampleListAdapter(Context context, List<ExampleObj> examples, List<String> enabledIds) {
		inflater = LayoutInflater.from(context);
		allExamples = examples;
		filteredExamples = examples;
		this.enabledIds = enabledIds;
		// Read only here, so a later change to the setting shows only in a newly built adapter.
		isTemporaryLogin = AppSettings.getEncryptedBoolean(context, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);
	}

	public void setSelectedItem(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredExamples.size();
	}

	@Override
	public ExampleObj getItem(int position) {
		return filteredExamples.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, so the same example gets a different id
		// after the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_find_logic, parent, false);
		}
		ExampleObj example = getItem(position);
		TextView titleView = convertView.findViewById(R.id.lblCommandName);
		titleView.setText(example.getTitle());
		// A temporary login shows every row black; otherwise the row is black only when enabledIds
		// holds an equal id string.
		titleView.setTextColor(enabledIds.contains(example.getId()) || isTemporaryLogin ? Color.BLACK : Color.GRAY);
		((TextView) convertView.findViewById(R.id.lblGroupName)).setText(example.getId());
		convertView.setBackgroundColor(position == selectedPosition
				? Color.parseColor(Constants.colorSteelBlue) : Color.WHITE);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Each space in the query becomes a gap that matches any text. For example, "LED
				// blink" becomes "\Qled\E.*\Qblink\E", so "led" must appear somewhere before
				// "blink". An empty query becomes "\Q\E", which matches every example.
				String patternString = Pattern.quote(constraint.toString().toLowerCase()).replace(" ", "\\E.*\\Q");
				// The pattern is wrapped in ".*" on both sides because matches() must cover the
				// whole text, so the words may sit anywhere in it.
				Pattern pattern = Pattern.compile(".*" + patternString + ".*");
				List<ExampleObj> filtered = new ArrayList<>();
				for (ExampleObj example : allExamples) {
					// Id and title are joined with a space, so one query can span both. For
					// example, "a1 led" matches id "A1" with title "LED on". Both the query and
					// the text are lowercased, so case is ignored.
					if (pattern.matcher((example.getId() + " " + example.getTitle()).toLowerCase()).matches()) {
						filtered.add(example);
					}
				}
				FilterResults results = new FilterResults();
				results.values = filtered;
				results.count = filtered.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter runs performFiltering off the UI thread and publishResults on it, so the
				// list the view reads is only replaced here.
				filteredExamples = (List<ExampleObj>) results.values;
				// Positions change with the filter, so no row stays selected.
				selectedPosition = -1;
				notifyDataSetChanged();
			}
		};
	}
}
