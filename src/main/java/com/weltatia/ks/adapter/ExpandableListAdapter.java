/*
 * Backs a two-level list: groupNames orders the groups, groupDescriptions is read by the same
 * index, and children maps each group name to its commands. getGroupView and getChildView both
 * colour rows through setBackground. setBackground reads the background-mode setting on every
 * call, so a change shows on the next redraw. setSelectedChild stores one group/child pair and
 * redraws, and only the child matching both indexes is painted as selected.
 */
package com.weltatia.ks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Constants;

import java.util.HashMap;
import java.util.List;

/**
 * The command groups of the add screen, each with its description, and their commands as
 * children. Commands outside the account's enabled list are grey. Ids are the positions, so a
 * long click's id decodes as a packed position.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<String> groupNames;
	/**
	 * Read by the same index as groupNames, so it needs at least as many entries.
	 */
	private final List<String> groupDescriptions;
	/**
	 * Keyed by group name; every name in groupNames needs an entry, since the child count and
	 * child lookups go through it.
	 */
	private final HashMap<String, List<String>> children;
	/**
	 * A command is black only when this list holds an equal string.
	 */
	private final List<String> enabledCommands;
	private int selectedGroup = -1;
	private int selectedChild = -1;

	public ExpandableListAdapter(Context context, List<String> groupNames, List<String> groupDescriptions,
			HashMap<String, List<String>> children, List<String> enabledCommands) {
		this.context = context;
		this.groupNames = groupNames;
		this.groupDescriptions = groupDescriptions;
		this.children = children;
		this.enabledCommands = enabledCommands;
	}

	/**
	 * Highlights one child; (-1, -1) clears the highlight.
	 */
	public void setSelectedChild(int groupPosition, int childPosition) {
		selectedGroup = groupPosition;
		selectedChild = childPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group's name is the key into children, so two groups with the same name share one
		// child list.
		return children.get(groupNames.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return children.get(groupNames.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so they are unique only within their group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions and change when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.lblListHeader)).setText(getGroup(groupPosition));
		TextView description = convertView.findViewById(R.id.lblListDescription);
		description.setText(groupDescriptions.get(groupPosition));
		// Visibility is set on every bind, so the description always shows and the info button
		// never does, whatever the layout's defaults are.
		description.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.imageButtonInfo).setVisibility(View.GONE);
		// Groups are never drawn as selected; only children can be highlighted.
		setBackground(convertView, getGroup(groupPosition), false);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_add_logic, parent, false);
		}
		String command = getChild(groupPosition, childPosition);
		TextView item = convertView.findViewById(R.id.lblListItem);
		item.setText(command);
		// Set on every bind because a recycled row would otherwise keep the colour of the command
		// it showed before.
		item.setTextColor(enabledCommands.contains(command) ? Color.BLACK : Color.GRAY);
		setBackground(convertView, getGroup(groupPosition),
				groupPosition == selectedGroup && childPosition == selectedChild);
		return convertView;
	}

	/**
	 * Same colours as the program list: in bright mode each group has its colour, picked by the
	 * first letter of its name; a selected command is steel blue.
	 */
	private void setBackground(View view, String group, boolean selected) {
		if (selected) {
			view.setBackgroundColor(Color.parseColor(Constants.colorSteelBlue));
		} else if (!AppSettings.getLogicBoolean(context, "COMMAND_BACKGROUND_MODE", Boolean.FALSE)) {
			view.setBackgroundColor(Color.WHITE);
		} else if (group.startsWith("V")) {
			view.setBackgroundResource(R.drawable.list_item_background_bright_purple);
		} else if (group.startsWith("C")) {
			view.setBackgroundResource(R.drawable.list_item_background_bright_green);
		} else if (group.startsWith("D")) {
			view.setBackgroundResource(R.drawable.list_item_background_bright_pink);
		} else if (group.startsWith("G")) {
			view.setBackgroundResource(R.drawable.list_item_background_bright_blue);
		} else if (group.startsWith("P")) {
			view.setBackgroundResource(R.drawable.list_item_background_bright_orange);
		} else {
			view.setBackgroundResource(R.drawable.list_item_background_bright_yellow);
		}
	}
}
