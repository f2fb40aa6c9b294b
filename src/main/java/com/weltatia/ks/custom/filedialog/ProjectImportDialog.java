/*
 * Opens one .txt file from a folder. The constructor sets the extension filter, and createDialog
 * builds the dialog with the folder path as its title. Open reports resolveFile(fileName) through
 * notifyFileSelected, and Cancel calls notifyCancelled. The list's click handler keeps exactly one
 * file marked as selected and enables Open.
 */
package com.weltatia.ks.custom.filedialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * Single file open picker for .txt files in one folder; Open reports the selected file.
 */
public class ProjectImportDialog extends FileDialog {

	public ProjectImportDialog(Activity activity, File initialDir) {
		super(activity, initialDir, 0, false);
		this.setFileEndsWith(".txt");
	}

	@Override
	protected MaterialDialog createDialog() {
		String title = "Operating Folder:\n" + currentFolder.getPath();
		materialDialog = new MaterialDialog.Builder(activity).
				title(title).
				customView(dialogView, false).
				positiveText("Open").
				negativeText("Cancel")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dlg) {
						super.onPositive(dlg);
						// fileName is set only by an item click, and Open stays disabled until one
						// happens, so this is the clicked file.
						notifyFileSelected(resolveFile(fileName));
					}

					@Override
					public void onNegative(MaterialDialog dlg) {
						super.onNegative(dlg);
						notifyCancelled();
					}
				}).build();
		// The adapter exists before this dialog, so the dialog is handed to it here.
		filesAdapter.setMaterialDialog(materialDialog);
		// Open stays disabled until a file is selected.
		materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				for (int idx = 0; idx < files.size(); idx++) {
					// Clears every other file's mark, so exactly one is selected. For example,
					// clicking position 2 after position 0 unmarks 0.
					files.get(idx).setSelected(idx == position);
				}
				fileName = files.get(position).getFileName();
				// Redraws the rows so the highlight or check box follows the new selection.
				filesAdapter.notifyDataSetChanged();
				materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
			}
		});
		return materialDialog;
	}
}
