/*
 * Save-as chooser for .txt files: a single-choice list of existing files plus a name field
 * prefilled with the default name. Tapping an entry selects only that entry and copies its name
 * into the field; editing the field keeps a selection only while the entry's name equals the text.
 * Save appends the extension if needed, builds the File in currentFolder and reports it through
 * onFileSelected, asking first for confirmation when that file already exists.
 */
package com.weltatia.ks.custom.filedialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import java.io.File;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ProjectExportDialog  extends FileDialog {

	public ProjectExportDialog(Activity activity, File initialDir, String fileName) {
		// Choice mode 0 gives single selection, and true adds the name field.
		super(activity, initialDir, 0, true);
		this.setFileNameDefault(fileName);
		this.setFileEndsWith(".txt");
	}

	@Override
	protected MaterialDialog createDialog() {
		String title = "Operating Folder:\n" + currentFolder.getPath();
		materialDialog = new MaterialDialog.Builder(activity).
				title(title).
				customView(dialogView, false).
				positiveText("Save").
				negativeText("Cancel")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dlg) {
						super.onPositive(dlg);
						// The suffix check is case-sensitive and changes fileName itself: "report"
						// becomes "report.txt", and "report.TXT" becomes "report.TXT.txt".
						if (! fileName.endsWith(fileEndsWith)) {
							fileName += fileEndsWith;
						}
						final File chosenFile = new File(currentFolder.toString(), fileName);
						// An existing file is reported from the confirmation dialog's Runnable
						// rather than at once.
						if(chosenFile.exists()) {
							ConfirmDialog confirmDialog = new ConfirmDialog();
							confirmDialog.showConfirm(activity, "Confirmation",
									"Do you want to overwrite?",
									"Cancel", "OK", new Runnable(){
										@Override
										public void run() {
											notifyFileSelected(chosenFile);
										}
									});
						} else {
							notifyFileSelected(chosenFile);
						}
					}

					@Override
					public void onNegative(MaterialDialog dlg) {
						super.onNegative(dlg);
					}
				}).build();

		materialDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Save starts enabled only when the default name is non-empty; after that, the text
		// watcher keeps it in step with the field.
		if (fileName.length() == 0) {
			materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
		} else {
			materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) { 
				
				// The name is read first, then every entry is cleared, so exactly one entry ends
				// up selected.
				String filePrueftTmp = files.get(position).getFileName();
				
				for(int idx=0; idx<files.size(); idx++){
					files.get(idx).setSelected(false);
		        }
				files.get(position).setSelected(true);
				
				// The setText below fires afterTextChanged; the text then equals the selected
				// entry's name, so that selection survives.
				filesAdapter.notifyDataSetChanged();
				
				// +멀티 체크 아이템 유동 반영 단 텍스트박스 히든시 동기화 하기 위함
				fileNameEdit.setText(filePrueftTmp);
			}
		
		});
		
		fileNameEdit.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				for(int idx=0;idx<files.size();idx++){
					if(files.get(idx).isSelected()){
						String  logprefix = files.get(idx).getFileName();
						if(logprefix.equals(fileName)){
						}else{
							files.get(idx).setSelected(false);	
						}
						
					}
		        }
				filesAdapter.notifyDataSetChanged();
				// Returning false lets the field's default long-press handling run as well.
				return false;
			}
		});
		
		fileNameEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(int idx=0;idx<files.size();idx++){
					if(files.get(idx).isSelected()){
						String  logprefix = files.get(idx).getFileName();
						if(logprefix.equals(fileName)){
						}else{
							files.get(idx).setSelected(false);	
						}
						
					}
		        }
				filesAdapter.notifyDataSetChanged();
			}
		});
		
		
		/*
		 * Edit박스 변경이 이루어질때 기존에 목록을 초기화 한다 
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
				// fileName follows the field text, and Save reads fileName.
				fileName = s.toString();
	            if (fileName.length() == 0) {
	                materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
	            } else {
	                materialDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
	            }
			   
			   // +멀티 체크 아이템 유동 반영 단 텍스트박스 히든시 동기화 하기 위함
				for(int idx=0;idx<files.size();idx++){
					// Typing any name other than the selected entry's clears that entry, e.g. with
					// "a.txt" selected, deleting one character to leave "a.tx" deselects it.
					if(files.get(idx).isSelected()){
						String  logprefix = files.get(idx).getFileName();
						if(logprefix.equals(fileName)){
						}else{
							files.get(idx).setSelected(false);
						}
						
					}
		        }
			filesAdapter.notifyDataSetChanged();
			}
	    });
		
		// Focuses the name field so the keyboard requested above opens on it.
		fileNameEdit.requestFocus();
		
		return materialDialog;
	}
}
