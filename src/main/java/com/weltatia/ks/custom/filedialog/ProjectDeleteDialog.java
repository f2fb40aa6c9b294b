package com.weltatia.ks.custom.filedialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.weltatia.ks.entity.FileObj;

import java.io.File;
import java.util.ArrayList;

import s0.b_2;
import s0.f_2;

/**
 * Multi select picker of .txt files in one folder, with delete behind a confirmation.
 */
public class ProjectDeleteDialog extends FileDialog {
	private String prefix = "";
	public ProjectDeleteDialog(Activity activity, File initialDir) {
		super(activity, initialDir, 1, false);
		this.setFileEndsWith(".txt");
	}

	@Override
	protected f_2 createDialog() {

		String title = "Operating Folder:\n" + currentFolder.getPath();
		materialDialog = new f_2.e_2(activity).
				w(title).
				j(dialogView, false).
				t("Delete").
				m("Cancel").
				o("Select All").
				a(false)
				.c(new f_2.f_3() {
					@Override
					public void b(f_2 dlg) {
						// The ProjectDeleteDialog listener fires no cancel event, so cancelling
						// never reaches listeners.
						super.b(dlg);
						materialDialog.dismiss();
					}

					@Override
					public void c(f_2 dlg) {
						super.c(dlg);

						for(FileObj file : files) {
							file.setSelected(true);
						}
						filesAdapter.notifyDataSetChanged();
						// "Select All" enables Delete even when the folder is empty; the confirmed
						// run then reports an empty list.
						materialDialog.e(b_2.POSITIVE).setEnabled(true);
					}

					@Override
					public void d(f_2 dlg) {
						super.d(dlg);
						// The picker closes before confirming, so cancelling the confirmation
						// leaves neither dialog open.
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
				}).b();
		filesAdapter.setMaterialDialog(materialDialog);
		// Delete stays disabled until at least one file is selected.
		materialDialog.e(b_2.POSITIVE).setEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) { 
				
				FileObj o = (FileObj) files.get(position);
				boolean selected = o.isSelected();
				
				files.get(position).setSelected(selected ? false : true);
				
				filesAdapter.notifyDataSetChanged();
				int fileCheckCount = 0;
				for(int idx=0; idx<files.size(); idx++) {
					if(files.get(idx).isSelected() ) {
						fileCheckCount++;
					}
				}
				
				if(fileCheckCount > 0) {
					materialDialog.e(b_2.POSITIVE).setEnabled(true);
				} else {
					materialDialog.e(b_2.POSITIVE).setEnabled(false);
				}
			}
		
		});
		return materialDialog;
	}
}
