/*
 * File chooser with an editable name field and Update, Cancel and Delete buttons. Clicking list
 * entries toggles their selection and writes the selected names, joined by commas, into the field.
 * Editing the field stores its text in fileName and enables Update only while that text is
 * non-empty. Update reports a File made from that text through onFileSelected, and Delete reports
 * onCancelled.
 */
package com.weltatia.ks.custom.filedialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.weltatia.ks.entity.FileObj;

import java.io.File;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class LogicEditDialog extends FileDialog {

	public LogicEditDialog(Activity activity, File initialDir, Integer choiceMode, String fileEndsWith, String fileName) {
		super(activity, initialDir, choiceMode, true);
		this.setFileEndsWith(fileEndsWith);
		this.setFileNameDefault(fileName);
	}

	@Override
	protected MaterialDialog createDialog() {
		String title = "Operating Folder:\n" + currentFolder.getPath();
		materialDialog = new MaterialDialog.Builder(activity).title(title).customView(dialogView, false).positiveText("Update").negativeText("Cancel").neutralText("Delete")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onNeutral(MaterialDialog dlg) {
						super.onNeutral(dlg);
						notifyCancelled();
					}

					@Override
					public void onPositive(MaterialDialog dlg) {
						super.onPositive(dlg);
						notifyFileSelected(new File(fileName));
					}

					@Override
					public void onNegative(MaterialDialog dlg) {
						super.onNegative(dlg);
					}
				}).build();

		// Asks for the soft keyboard to show when the dialog opens.
		materialDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Update starts enabled even when the default name is empty; the text watcher only
		// re-checks it after the field changes.
		materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {

				FileObj o = files.get(position);
				boolean selected = o.isSelected();

				// In single-choice mode, selecting an entry first clears all the others;
				// deselecting only toggles that entry off.
				if (choiceMode.intValue() == 0 && !selected) {
					for (int idx = 0; idx < files.size(); idx++) {
						files.get(idx).setSelected(false);
					}
				}
				files.get(position).setSelected(selected ? false : true);

				filesAdapter.notifyDataSetChanged();


				// Joins the selected names with commas and trims the trailing one, e.g. a.txt and
				// b.txt selected gives "a.txt,b.txt"; with none selected the field becomes empty.
				String filePrueftTmp = "";
				// +멀티 체크 아이템 유동 반영 단 텍스트박스 히든시 동기화 하기 위함
				for (int idx = 0; idx < files.size(); idx++) {
					if (files.get(idx).isSelected()) {
						filePrueftTmp = filePrueftTmp + files.get(idx).getFileName() + ",";
					}
				}
				if (!filePrueftTmp.isEmpty()) {
					filePrueftTmp = filePrueftTmp.substring(0, filePrueftTmp.length() - 1);
				}
				// setText fires afterTextChanged, which copies the text into fileName and updates
				// the Update button.
				fileNameEdit.setText(filePrueftTmp);
			}

		});

		fileNameEdit.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Long-pressing the field deselects every entry whose name differs from fileName;
				// in multiple mode a joined name like "a.txt,b.txt" matches no entry, so every
				// selection is cleared.
				for (int idx = 0; idx < files.size(); idx++) {
					if (files.get(idx).isSelected()) {
						if (!files.get(idx).getFileName().equals(fileName)) {
							// 파일 아이템 클릭시 체크를 해제 함
							files.get(idx).setSelected(false);
						}
					}
				}
				filesAdapter.notifyDataSetChanged();
				// Returning false lets the text field's default long-press handling continue.
				return false;
			}
		});

		fileNameEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int idx = 0; idx < files.size(); idx++) {
					if (files.get(idx).isSelected()) {
						if (!files.get(idx).getFileName().equals(fileName)) {
							files.get(idx).setSelected(false);
						}
					}
				}
				filesAdapter.notifyDataSetChanged();
			}
		});

		/*
			Edit박스 변경이 이루어질때 기존에 목록을 초기화 한다
			 */
		fileNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}


			@Override
			public void afterTextChanged(Editable s) {
				fileName = s.toString();
				if (fileName.length() == 0) {
					materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
				} else {
					materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
				}
				// Only single mode deselects here; in multiple mode the comma-joined text written
				// by a list click would match no entry and clear the selection just made.
				if(choiceMode.intValue() == 0) {
					for (int idx = 0; idx < files.size(); idx++) {
						if (files.get(idx).isSelected()) {
							if (!files.get(idx).getFileName().equals(fileName)) {
								// 파일 아이템 클릭시 체크를 해제 함
								files.get(idx).setSelected(false);
							}
						}
					}
				filesAdapter.notifyDataSetChanged();
				}
			}
		});
		return materialDialog;
	}
}
