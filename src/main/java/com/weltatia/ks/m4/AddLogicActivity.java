/*
 * Lets the user pick commands from six fixed groups in an expandable list and queue them for the
 * logic program. A tap only selects a command, showing it in a label with an info button. The OK
 * menu action or a long press appends the command and its group to the static pendingCommands and
 * pendingGroups queues. A command is refused if it is missing from the enabled-command setting; in
 * temporary login mode that check is skipped, but cloud commands are refused. Leaving by back, the
 * toolbar arrow or a cancelled find screen saves the queue through savePendingCommands, while
 * choosing an example from the info dialog discards it.
 */
package com.weltatia.ks.m4;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.adapter.ExpandableListAdapter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.CommandData;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.CommandObj;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.EvaluateLogic;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * An activity that chooses commands of the selected group
 */
public class AddLogicActivity extends AppCompatActivity {
	/**
	 * The two queues run in parallel: index i of each describes the same command, so they are
	 * always appended together and cleared together. Being static, they outlive a single activity
	 * instance until savePendingCommands or an example result clears them.
	 */
	public static ArrayList<String> pendingCommands = new ArrayList<>();
	public static ArrayList<String> pendingGroups = new ArrayList<>();
	private ExpandableListAdapter logicAdapter;
	private LogicData logicData;
	/**
	 * Stays -1 when no position was passed; savePendingCommands then appends to the end instead of
	 * inserting.
	 */
	private int listPosition = -1;
	private ExpandableListView listView;
	private TextView selectedText;
	private ImageView infoButton;
	private Button findButton;
	/**
	 * Rebuilt on each onCreate from the LIST_COMMAND_ENABLE setting; a command not listed here can
	 * only be selected in temporary login mode.
	 */
	public static List<String> enabledCommands;
	/**
	 * An empty string means no current selection; the info listener and the OK action test for it.
	 */
	private String selectedCommand = "";
	private String selectedGroup = "";

	/**
	 * When true, the enabled-list check is skipped, but cloud commands are refused.
	 */
	boolean isTemporaryLogin = false;

	/**
	 * groupNames fixes the display order, groupDescriptions runs parallel to it, and
	 * commandsByGroup maps each name to its commands; loadGroups fills all three.
	 */
	List<String> groupNames;
	List<String> groupDescriptions;
	HashMap<String, List<String>> commandsByGroup;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_logic);
		setupToolbar();

		logicData = new LogicData(this);
		isTemporaryLogin = AppSettings.getEncryptedBoolean(this,
				"IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);

		enabledCommands = new ArrayList<>();
		String jsonStr = AppSettings.getEncryptedString(this,
				"LIST_COMMAND_ENABLE", "");
		// If the stored text does not parse as a JSON array, the exception is logged and
		// enabledCommands stays empty, so outside temporary login every command is refused.
		JSONArray jArray;
		try {
			jArray = new JSONArray(jsonStr);
			for (int j = 0; j < jArray.length(); j++) {
				String enableCommand = jArray.getString(j);
				enabledCommands.add(enableCommand);
			}
		} catch (JSONException e) {
			Logger.error("AddLogicActivity", Utils.getStackTraceString(e));
		}
		try {
			// Without extras, bundle is null and getInt throws a NullPointerException, which is
			// caught and leaves listPosition at -1. With extras but no key, getInt returns 0, so
			// commands go in after row 0.
			Bundle bundle = getIntent().getExtras();
			listPosition = bundle.getInt("listPosition");
		} catch (RuntimeException e) {
			Logger.error("AddLogicActivity", Utils.getStackTraceString(e));
		}

		// The label and the info button stay hidden until a child is selected; both open the same
		// description dialog.
		selectedText = findViewById(R.id.text_view_selected);
		selectedText.setVisibility(View.INVISIBLE);
		selectedText.setOnClickListener(infoClickListener);
		infoButton = findViewById(R.id.imageButtonInfo);
		infoButton.setVisibility(View.INVISIBLE);
		infoButton.setOnClickListener(infoClickListener);
		// Must run before the adapter is built, because it fills the three collections the adapter
		// receives.
		loadGroups();
		logicAdapter = new ExpandableListAdapter(this, groupNames,
				groupDescriptions, commandsByGroup, enabledCommands);

		listView = findViewById(R.id.list_view_logic);
		listView.setAdapter(logicAdapter);
		// The list starts with every group collapsed.
		for (int i = 0; i < logicAdapter.getGroupCount(); i++) {
			listView.collapseGroup(i);
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// get the group header
				String groupName = groupNames.get(groupPosition);
				// get the child info
				String command = commandsByGroup.get(groupName).get(
						childPosition);
				// The checks run in order. A regular user tapping a command outside
				// enabledCommands gets the upgrade message. A temporary user passes that check,
				// but a cloud command then gets the login message. Returning false leaves the
				// click unhandled and sets no selection.
				if (!enabledCommands.contains(command) && !isTemporaryLogin) {
					Toast.makeText(AddLogicActivity.this,
							"Please upgrade your account", Toast.LENGTH_SHORT)
							.show();
					return false;
				}

				if (isTemporaryLogin && EvaluateLogic.isCloudCommand(command)) {
					Toast.makeText(AddLogicActivity.this,
							"Please login to your account", Toast.LENGTH_SHORT)
							.show();
					return false;

				}

				// The adapter highlights this child; a later tap replaces the highlight and the
				// stored selection.
				logicAdapter.setSelectedChild(groupPosition, childPosition);
				selectedCommand = command;
				selectedGroup = groupName;
				selectedText.setVisibility(View.VISIBLE);
				selectedText.setText(selectedCommand);
				infoButton.setVisibility(View.VISIBLE);
				return true;
			}
		});

		// A long press first clears any tapped selection. On a child it then queues the command at
		// once, with the same two checks as a tap.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read as a packed position: its type tells a group header from a child,
				// and the group and child indexes are unpacked from it.
				int itemType = ExpandableListView.getPackedPositionType(id);
				// The selection is cleared before the checks, so even a refused long press drops
				// the earlier selection.
				infoButton.setVisibility(View.INVISIBLE);
				selectedText.setVisibility(View.INVISIBLE);
				selectedText.setText("");
				logicAdapter.setSelectedChild(-1, -1);

				// a long-clicked child is added right away
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int childPosition = ExpandableListView.getPackedPositionChild(id);
					int groupPosition = ExpandableListView.getPackedPositionGroup(id);
					// get the group header
					String groupName = groupNames.get(groupPosition);
					// get the child info
					String command = commandsByGroup.get(groupName).get(
							childPosition);
					if (!enabledCommands.contains(command) && !isTemporaryLogin) {
						Toast.makeText(AddLogicActivity.this,
								"Please upgrade your account", Toast.LENGTH_SHORT)
								.show();
						return false;
					}

					if (isTemporaryLogin && EvaluateLogic.isCloudCommand(command)) {
						Toast.makeText(AddLogicActivity.this,
								"Please login to your account", Toast.LENGTH_SHORT)
								.show();
						return false;

					}

					// The fields are reset to empty right after queuing, so a long press leaves
					// nothing selected for the OK action or the info dialog.
					selectedCommand = command;
					selectedGroup = groupName;
					pendingCommands.add(selectedCommand);
					pendingGroups.add(selectedGroup);
					selectedCommand = "";
					selectedGroup = "";
					Toast.makeText(AddLogicActivity.this, "Command added",
							Toast.LENGTH_SHORT).show();

					return true;
				}
				// A long press on a group header is not consumed.
				return false;
			}
		});
		findButton = findViewById(R.id.btn_find);
		findButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFindCommand(v);
			}
		});
	}

	private View.OnClickListener infoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With nothing selected the click does nothing. The description comes from CommandData
			// under the key derived from the selection. An unknown key shows a Warning dialog with
			// the default text, and its Example button then does nothing.
			if (!selectedCommand.isEmpty()) {
				String commandKey = EvaluateLogic.getCommandKey(selectedCommand);
				HashMap<String, CommandObj> commands = CommandData.get();
				final CommandObj command = commands.get(commandKey);
				String title = "Warning";
				String descriptionStr = "There is no description information";
				if (command != null) {
					title = selectedCommand;
					descriptionStr = command.getDescription();
				}
				new MaterialDialog.Builder(AddLogicActivity.this)
						.title(title)
						.content(descriptionStr).positiveText("Example")
						.negativeText("Cancel")
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								if (command != null) {
									Intent intent = new Intent(AddLogicActivity.this, ExampleListActivity.class);
									// The example list passes the command's examples as a filter.
									intent.putExtra("ExampleFilter", command.getExampleList());
									// Request code 70: a RESULT_OK from the example list means an
									// example replaced the program, so the queue is dropped.
									startActivityForResult(intent, 70);
								}
							}
						}).build().show();

			}
		}
	};

	/**
	 * Flattens the groups into LogicObj pairs of command and group, in group order and then
	 * command order, for the find screen. Every name in groupNames has an entry in commandsByGroup
	 * after loadGroups.
	 */
	private List<LogicObj> buildLogicList(List<String> groupNames, HashMap<String, List<String>> commandsByGroup) {
		List<LogicObj> logicItems = new ArrayList<LogicObj>();
		for (String groupName : groupNames) {
			List<String> commands = commandsByGroup.get(groupName);
			for (String command : commands) {
				logicItems.add(new LogicObj(command, groupName));
			}
		}
		return logicItems;
	}

	/**
	 * The resource arrays are read in a different order from the group names. Only the put calls
	 * at the end decide which array belongs to which group.
	 */
	private void loadGroups() {
		groupNames = new ArrayList<String>();
		groupDescriptions = new ArrayList<String>();
		commandsByGroup = new HashMap<String, List<String>>();
		String commands_array_calculate[] = getResources().getStringArray(
				R.array.logic_array_calculate);
		String commands_array_decide[] = getResources().getStringArray(
				R.array.logic_array_decide);
		String commands_array_graphic[] = getResources().getStringArray(
				R.array.logic_array_graphic);
		String commands_array_phone[] = getResources().getStringArray(
				R.array.logic_array_phone_io);
		String commands_array_board[] = getResources().getStringArray(
				R.array.logic_array_controller_io);
		String commands_array_other[] = getResources().getStringArray(
				R.array.logic_array_other);
		groupNames.add("Variable");
		groupNames.add("Controller I/O");
		groupNames.add("Decision");
		groupNames.add("Graphic Design");
		groupNames.add("Phone I/O");
		groupNames.add("Other");
		
		// The descriptions are added in the same order as groupNames, so description i belongs to
		// group i.
		groupDescriptions.add("To store or present a condition, e.g. Value1=C_Ain1.\n"
				+ "For mathematical calculations, e.g. Value1=Value1+1.");
		groupDescriptions.add("To control accessories connected to the project board, e.g. LED, buzzer, servo motor.");
		groupDescriptions.add("To detect required conditions, e.g. detect date and time, sensor status, SMS content.");
		groupDescriptions.add("To design app's screen, e.g. app title, background color, message, image, button.");
		groupDescriptions.add("To apply the modules in the phone/tablet as a part of the project, e.g. capture photo, send sms, vibrate device.");
		groupDescriptions.add("Other commands which are not related to any groups above.");

		List<String> calculateList = new ArrayList<String>();
		for (int i = 0; i < commands_array_calculate.length; i++) {
			calculateList.add(commands_array_calculate[i]);
		}

		List<String> decideList = new ArrayList<String>();
		for (int i = 0; i < commands_array_decide.length; i++) {
			decideList.add(commands_array_decide[i]);
		}

		List<String> graphicList = new ArrayList<String>();
		for (int i = 0; i < commands_array_graphic.length; i++) {
			graphicList.add(commands_array_graphic[i]);
		}

		List<String> phoneList = new ArrayList<String>();
		for (int i = 0; i < commands_array_phone.length; i++) {
			phoneList.add(commands_array_phone[i]);
		}
		List<String> boardList = new ArrayList<String>();
		for (int i = 0; i < commands_array_board.length; i++) {
			boardList.add(commands_array_board[i]);
		}
		List<String> otherList = new ArrayList<>();
		for (int i = 0; i < commands_array_other.length; i++) {
			otherList.add(commands_array_other[i]);
		}
		// Keys are taken from groupNames by index, so a reordered name list must be matched here.
		// For example, index 1 is "Controller I/O" and receives the controller I/O array, not the
		// decide array.
		commandsByGroup.put(groupNames.get(0), calculateList);
		commandsByGroup.put(groupNames.get(1), boardList);
		commandsByGroup.put(groupNames.get(2), decideList);
		commandsByGroup.put(groupNames.get(3), graphicList);
		commandsByGroup.put(groupNames.get(4), phoneList);
		commandsByGroup.put(groupNames.get(5), otherList);
	}

	@Override
	protected void onDestroy() {
		Log.v("M4", "onDestroy");
		super.onDestroy();
		Utils.forceGc();
	}

	/**
	 * Each item is marked subscribed and enabled. With a position, item i goes to listPosition + i
	 * + 1, so the queue keeps its order right after that row. For example, position 4 with three
	 * commands inserts at 5, 6 and 7 and stores "position" 7, the last inserted row. Without a
	 * position, items are appended and "position" is left unchanged.
	 */
	private void savePendingCommands() {
		int insertIndex;
		LogicObj item;
		for (int i = 0; i < pendingCommands.size(); i++) {
			item = new LogicObj(pendingCommands.get(i), pendingGroups.get(i));
			item.setSubscribed(true);
			item.setEnabled(true);
			if (listPosition != -1) {
				// insert right after the given list position
				insertIndex = listPosition + i + 1;
				logicData.insert(item, insertIndex);
			} else {
				logicData.add(item);
			}
		}

		if (listPosition != -1) {
			AppSettings.putLogicInt(this, "position", listPosition
					+ pendingCommands.size());
		}
		// Clearing both queues stops a later exit from saving the same commands again.
		pendingCommands.clear();
		pendingGroups.clear();
	}

	@Override
	public void onBackPressed() {
		// Back saves the queue instead of discarding it, like the toolbar arrow.
		savePendingCommands();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result for request 70 leaves the activity open with the queue intact.
		if (requestCode == 70
				&& resultCode == RESULT_OK) {
			pendingCommands.clear();
			pendingGroups.clear();
			finish();
		}
		// Request 400 is the find screen. A cancelled result saves the queue and closes; other
		// results leave this screen open.
		if (requestCode == 400 && resultCode == RESULT_CANCELED) {
			savePendingCommands();
			finish();
		}
	}

	/**
	 * Public with a View parameter so it can serve as a click handler. buildLogicList returns an
	 * ArrayList, so the Serializable cast holds.
	 */
	public void onFindCommand(View view) {
		Logger.debug("AddLogicActivity", "onFindCommand");
		Intent intent = new Intent(AddLogicActivity.this,
				FindLogicActivity.class);
		List<LogicObj> listData = buildLogicList(groupNames, commandsByGroup);
		intent.putExtra("listData", (Serializable) listData);
		startActivityForResult(intent, 400);
	}

	private void setupToolbar() {
		Drawable drawable =  BitmapUtils.getDrawableCompat(this,
				R.drawable.ic_arrow_back_black_24dp);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		setTitle("Add Command");
		// The navigation arrow saves the queue and closes, the same path as back.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePendingCommands();
				finish();
			}
		});
	}
	/**
	 * Called when your activity's options menu needs to be created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_logic, menu);

		// The first menu item's icon shows the stored COMMAND_BACKGROUND_MODE flag, using the same
		// two icons the toggle action sets.
		boolean isBackgroundMode = AppSettings.getLogicBoolean(this,
				"COMMAND_BACKGROUND_MODE", Boolean.FALSE);

		if (isBackgroundMode) {
			menu.getItem(0).setIcon(R.drawable.ic_invert_colors_black_24dp);
		} else {
			menu.getItem(0).setIcon(R.drawable.ic_format_color_reset_black_24dp);
		}
		return true;
	}

	/**
	 * Handles the options menu actions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.action_collapse) {
			// groupNames.size() equals the adapter's group count, because the adapter was built
			// from this list.
			for (int i = 0; i < groupNames.size(); i++) {
				listView.collapseGroup(i);
			}
			return true;
		} else if (id == R.id.action_expand) {
			for (int i = 0; i < groupNames.size(); i++) {
				listView.expandGroup(i);
			}
			return true;
		} else if (id == R.id.action_change_background_mode) {
			// Flips the stored flag and swaps the icon to match; notifyDataSetChanged then redraws
			// the rows.
			boolean currentMode = AppSettings.getLogicBoolean(this,
					"COMMAND_BACKGROUND_MODE", Boolean.FALSE);
			boolean newMode = !currentMode;
			if (newMode) {
				item.setIcon(R.drawable.ic_invert_colors_black_24dp);
			} else {
				item.setIcon(R.drawable.ic_format_color_reset_black_24dp);
			}
			AppSettings.putLogicBoolean(this,
					"COMMAND_BACKGROUND_MODE", newMode);
			logicAdapter.notifyDataSetChanged();
		}
		// Queues the current selection like a long press, then clears the label, button and
		// highlight. A second OK then shows the prompt instead of queuing the command twice.
		if (id == R.id.action_ok) {
			if (selectedCommand.equals("")) {
				Toast.makeText(this, "Please select a command",
						Toast.LENGTH_SHORT).show();
			} else {
				pendingCommands.add(selectedCommand);
				pendingGroups.add(selectedGroup);
				selectedCommand = "";
				selectedGroup = "";
				selectedText.setText("");
				selectedText.setVisibility(View.INVISIBLE);
				infoButton.setVisibility(View.INVISIBLE);
				logicAdapter.setSelectedChild(-1, -1);

				Toast.makeText(this, "Command added", Toast.LENGTH_SHORT)
						.show();
			}
			return true;

		}

		return super.onOptionsItemSelected(item);
	}
}
