/*
 * Multiple-choice list of .txt files in a folder, for deletion. Delete stays disabled until at
 * least one entry is selected, and Select All marks every entry. Delete closes the dialog and asks
 * for confirmation; on OK it reports the selected entries as Files inside currentFolder through
 * onFilesSelected.
 */
package com.weltatia.ks.custom.filedialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.weltatia.ks.entity.FileObj;

import java.io.File;
import java.util.ArrayList;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ProjectDeleteDialog extends FileDialog {
	private String prefix = "";
	public ProjectDeleteDialog(Activity activity, File initialDir) {
		// Choice mode 1 gives the checkbox layout with multiple selection.
		super(activity, initialDir, 1, false);
		this.setFileEndsWith(".txt");
	}

	@Override
	protected MaterialDialog createDialog() {

		String title = "Operating Folder:\n" + currentFolder.getPath();
		// With autoDismiss off, a button leaves the dialog open unless its callback dismisses it,
		// as Cancel and Delete do; Select All keeps the dialog open.
		materialDialog = new MaterialDialog.Builder(activity).
				title(title).
				customView(dialogView, false).
				positiveText("Delete").
				negativeText("Cancel").
				neutralText("Select All").
				autoDismiss(false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onNegative(MaterialDialog dlg) {
						super.onNegative(dlg);
						materialDialog.dismiss();
					}

					@Override
					public void onNeutral(MaterialDialog dlg) {
						super.onNeutral(dlg);

						for(FileObj file : files) {
							file.setSelected(true);
						}
						filesAdapter.notifyDataSetChanged();
						materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
					}

					@Override
					public void onPositive(MaterialDialog dlg) {
						super.onPositive(dlg);
						materialDialog.dismiss();
						ConfirmDialog confirmDialog = new ConfirmDialog();
							confirmDialog.showConfirm(activity, "Confirmation",
									"Do you want to delete?",
									"Cancel", "OK", new Runnable(){
										@Override
										public void run() {
											ArrayList<File> files1 = new ArrayList<File>();
											for(FileObj file : files) {
												if(file.isSelected()) {
													File confirmFile = new File(currentFolder.toString() ,file.getFileName());
													files1.add(confirmFile);
												}
											}
											notifyFilesSelected(files1);
										}
									});

					}
				}).build();
		// The adapter was created in initView before this dialog was built, so it receives the
		// dialog here.
		filesAdapter.setMaterialDialog(materialDialog);
		materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) { 
				
				FileObj o = files.get(position);
				boolean selected = o.isSelected();
				
				files.get(position).setSelected(selected ? false : true);
				
				filesAdapter.notifyDataSetChanged();
				// Recounts the selections after each toggle, so Delete is enabled exactly when at
				// least one entry is checked.
				int fileCheckCount = 0;
				for(int idx=0; idx<files.size(); idx++) {
					if(files.get(idx).isSelected() ) {
						fileCheckCount++;
					}
				}
				
				if(fileCheckCount > 0) {
					materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
				} else {
					materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
				}
			}
		
		});
		return materialDialog;
	}
}
