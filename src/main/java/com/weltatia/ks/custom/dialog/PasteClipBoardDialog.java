/*
 * Parses clipboard text into a list of commands and shows them in a non-cancelable dialog, where
 * the user can paste them or dismiss the dialog. The constructor does all parsing up front and
 * fills logicList. The list view built by createPasteView and any caller of getPasteLogicList
 * share that list. Each kept line becomes a LogicObj paired with a group code, and it is marked
 * subscribed when its command key is in the enabled list.
 */
package com.weltatia.ks.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltatia.ks.adapter.LogicListAdapter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.utils.EvaluateLogic;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.LogicUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.afollestad.materialdialogs.MaterialDialog;

public class PasteClipBoardDialog extends BaseDialog {
	private ArrayList<LogicObj> logicList = new ArrayList<>();
	private boolean temporaryLogin = false;
	public PasteClipBoardDialog(Context context, String clipBoardText, boolean temporaryLogin) {
		super(context);
		Logger.debug("BaseDialog", "PasteClipBoardDialog");
		this.temporaryLogin = temporaryLogin;
		try {
			logicList.clear();
			// Enabled command keys, checked below to set each entry's subscribed flag.
			ArrayList<String> enabledLogicList = LogicData.getEnabledCommands(context);
			ArrayList<String> logicLines = new ArrayList<String>();
			BufferedReader bufReader = new BufferedReader(new StringReader(clipBoardText));
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				Logger.debug("BaseDialog", "ClipBoard line: " + line);
				String logicStr = LogicUtils.formatCommandNames(line);
				String CMD = EvaluateLogic.toCommandString(logicStr);
				// Lines for which toCommandString yields "nil" are logged and dropped; for every
				// other line, only its formatted text is kept.
				if(!"nil".equals(CMD)){
					logicLines.add(logicStr);
				}else{
					Logger.debug("BaseDialog", "Import ignore command: " + logicStr);
				}
			}
		    JSONArray importJsonList = new JSONArray(logicLines);
		    // groupJsonList is read at the same index as importJsonList, so entry i of each
		    // belongs to the same command; if it is shorter, getString throws JSONException, which
		    // is caught below and leaves only the commands added before that index.
		    JSONArray groupJsonList =  LogicData.getGroupCodes(context, importJsonList);
			for (int i = 0; i < importJsonList.length(); i++ ){
				String commandStr = importJsonList.getString(i);
				String groupCode = groupJsonList.getString(i);
				LogicObj logicObj = new LogicObj(commandStr , groupCode);
				String logicName = EvaluateLogic.getCommandKey(commandStr);
				// Set subscribed flag from the enabled command list
				if (enabledLogicList.contains(logicName)) {
					logicObj.setSubscribed(true);
				}else{
					logicObj.setSubscribed(false);
				}
				Logger.debug("BaseDialog", "Added logicName: " + logicName);
			    logicList.add(logicObj);
			}
			bufReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The dialog is built even when nothing was parsed; showNonCancelable then declines to
		// show it.
		this.builder.title("Copy commands are detected")
			.customView(createPasteView(), false);
	}
	
	private View createPasteView() {
		Rect displayRectangle = new Rect();
		// The context given to the constructor must be an Activity, or this cast throws.
		Window window = ((Activity) this.context).getWindow();

		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View pasteLogicView = inflater.inflate(R.layout.list_paste_logics, null);
		// The minimum size is 95% of the visible display frame, e.g. a 1080 by 1920 frame gives at
		// least 1026 by 1824 pixels.
		pasteLogicView.setMinimumWidth((int) (displayRectangle.width() * 0.95f));
		pasteLogicView.setMinimumHeight((int) (displayRectangle.height() * 0.95f));
		ListView listView = pasteLogicView.findViewById(R.id.lvListPasteLogic);
		LogicListAdapter filesAdapter = new LogicListAdapter(this.context, R.layout.list_item_logic, logicList, -1);
		filesAdapter.setTemporaryLogin(temporaryLogin);
		filesAdapter.setVisibleCheckbox(false);
		listView.setAdapter(filesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
			}
		});
		return pasteLogicView;
	}
	
	@Override
	public void showNonCancelable() {
		// With no parsed commands the dialog is never shown, so neither button callback can run.
		if (logicList.size() > 0) {
			MaterialDialog dlg = this.builder.build();
			dlg.setCancelable(false);
			dlg.show();
		}
	}
	
	public ArrayList<LogicObj> getPasteLogicList() {
		// Returns the live list, not a copy.
		return logicList;
	}
	
	public void setActionButtonIgnore(BaseDialog.DialogActionButton callback) {
		this.setDeleteButton(R.string.action_close, callback);
	}
	
	public void setActionButtonPaste(BaseDialog.DialogActionButton callback) {
		this.setCloseButton(R.string.action_paste, callback);
	}
}
