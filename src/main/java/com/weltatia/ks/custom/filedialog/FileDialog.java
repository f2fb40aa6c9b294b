/*
 * Base for file-choosing dialogs: it lists the readable files in one folder whose paths end with
 * one of the given suffixes, and it reports the user's choice to registered listeners. show clears
 * the shared files list, loads initialDir into it, inflates the view and list adapter, then asks
 * the subclass's createDialog to build and return the MaterialDialog; the base createDialog only
 * returns the materialDialog field. Subclasses read currentFolder, files, listView, fileNameEdit
 * and fileName, and call the notify methods, which deliver each event to a copy of the listener
 * list.
 */
package com.weltatia.ks.custom.filedialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.weltatia.ks.adapter.FilesAdapter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.FileObj;
import com.weltatia.ks.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class FileDialog {

	public interface FileDialogListener {
		public void onCancelled();
		public void onFileSelected(File file);
		public void onFilesSelected(ArrayList<File> files);
	}
	
	protected ListView listView;
	protected EditText fileNameEdit;
	protected File currentFolder;
	/**
	 * A regex for a literal pipe, so a filter such as ".txt|.json" holds several suffixes.
	 */
	private String fileEndsWithSeparator = "\\|";
	protected List<FileObj> files = new ArrayList<>();
	protected FilesAdapter filesAdapter;
	protected final Activity activity;
	protected String fileName = "";
	protected String fileEndsWith = "";
	protected View dialogView;
	protected final boolean showFileNameField;
	protected final Integer choiceMode; // 0: single choice, otherwise multiple choice
	protected final File initialDir;
	private ListenerList<FileDialogListener> listeners = new ListenerList<>();
	protected MaterialDialog materialDialog;
	public FileDialog(Activity activity, File initialDir, Integer choiceMode, boolean showFileNameField) {
		this.activity = activity;
		this.choiceMode = choiceMode;
		this.showFileNameField = showFileNameField;
		// A folder that does not exist is swapped for FileUtils.getHomeDir().
		if(!initialDir.exists()) {
			this.initialDir = FileUtils.getHomeDir();
		} else {
			this.initialDir = initialDir;
		}
	}
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this.activity);
		// The file-name layout also supplies fileNameEdit, prefilled from setFileNameDefault;
		// without that layout, fileNameEdit stays null.
		if(this.showFileNameField) {
			dialogView = inflater.inflate(R.layout.list_files_with_custom_file_name, null);
			fileNameEdit = dialogView.findViewById(R.id.edit_text_file_name);
			fileNameEdit.setText(fileName);
		} else {
			dialogView = inflater.inflate(R.layout.list_files, null);
		}
		listView = dialogView.findViewById(com.weltatia.ks.customizabletasks.R.id.lvListFiles);
		// Mode 0 uses the plain item layout with single choice; any other value uses the checkbox
		// layout with multiple choice.
		if(choiceMode.intValue() == 0) {
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			filesAdapter = new FilesAdapter(this.activity, R.layout.file_item, files, materialDialog);
		} else {
			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			filesAdapter = new FilesAdapter(this.activity, R.layout.file_item_with_checkbox, files, materialDialog);
		}
		listView.setAdapter(filesAdapter);
	}
	
	protected File resolveFile(final String fileChosen) {
		// ".." moves up to the parent, which File.getParentFile returns as null when currentFolder
		// has none.
		if (fileChosen.equals("..")) {
			return currentFolder.getParentFile();
		} else {
			return new File(currentFolder, fileChosen);
		}
	}
	
	protected void loadFiles (final File folder, final String filter) {
		this.currentFolder = folder;
		List<FileObj> filesTmp = new ArrayList<>();
			if (folder.exists()) {
				String[] fileList1 = folder.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						File sel = new File(dir, filename);
						// Unreadable entries and all directories are rejected.
						if (!sel.canRead())
							return false;
						if (sel.isFile()) {
							// Matching is on the lowercased full path, and setFileEndsWith also
							// lowercases the filter, so matching ignores case: with ".txt|.json",
							// "/x/Notes.TXT" becomes "/x/notes.txt" and passes, while "/x/a.csv"
							// fails.
							String lowerCaseName = sel.getAbsolutePath().toLowerCase();
							if (filter.isEmpty()) {
								return true;
							}
							String[] fileArray = filter.split(fileEndsWithSeparator);
							for (String fileString : fileArray) {
								if (lowerCaseName.endsWith(fileString)) {
									return true;
								}
							}
							return false;
						} else if (sel.isDirectory()) {
							return false;
						}
						return false;
					}
				});
				// File.list returns null on an I/O error or when the folder is not a directory;
				// the empty array makes the loop below add nothing.
				if (fileList1 == null) {
					fileList1 = new String[0];
				}
				// Sorts names without regard to case, e.g. "b.txt", "A.txt" becomes "A.txt",
				// "b.txt".
				Arrays.sort(fileList1, new Comparator() {
					@Override
					public int compare(Object object1, Object object2) {
						return object1.toString().toLowerCase().compareTo(object2.toString().toLowerCase());
					}
				});
				for (String file : fileList1) {
					// Every listed entry starts unselected.
					filesTmp.add(new FileObj(file, false));
				}
			}
			// Appends rather than replaces; show clears the list first.
			files.addAll(filesTmp);
	}
	public void show () {
		files.clear();
		// loadFiles must run before createDialog, which reads currentFolder for its title, and
		// initView must too, since createDialog uses dialogView, listView and fileNameEdit.
		this.loadFiles(initialDir, fileEndsWith);
		initView();
		MaterialDialog dialog = createDialog();
		dialog.show();
	}
	public void addListener(FileDialogListener listener) {
		listeners.add(listener);
	}
	
	protected MaterialDialog createDialog() {
		return materialDialog;
	}
	
	protected void notifyCancelled() {
		listeners.fire(new ListenerList.FireHandler<FileDialogListener>() {
			@Override
			public void handle(FileDialogListener listener) {
				listener.onCancelled();
			}
		});
	}
	
	protected void notifyFileSelected(final File file) {
		listeners.fire(new ListenerList.FireHandler<FileDialogListener>() {
			@Override
			public void handle(FileDialogListener listener) {
				listener.onFileSelected(file);
			}
		});
	}
	
	protected void notifyFilesSelected(final ArrayList<File> files) {
		listeners.fire(new ListenerList.FireHandler<FileDialogListener>() {
			@Override
			public void handle(FileDialogListener listener) {
				listener.onFilesSelected(files);
			}
		});
	}
	public void setFileEndsWith(String fileEndsWith) {
		// Lowercased so it compares with the lowercased paths in loadFiles.
		this.fileEndsWith = fileEndsWith == null ? fileEndsWith : fileEndsWith.toLowerCase();
	}
	public void setFileNameDefault(String fileName) {
		this.fileName = fileName;
	}
}
