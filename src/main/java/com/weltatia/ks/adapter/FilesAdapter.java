package com.weltatia.ks.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.FileObj;
import com.weltatia.ks.utils.Constants;

import java.util.List;

/**
 * Rows of a file dialog: the file name, and its check state either as a check box (layout
 * file_item_with_checkbox) or as a highlighted row (layout file_item).
 */
public class FilesAdapter extends ArrayAdapter<FileObj> {

	private final int layoutRes;
	/**
	 * The dialog the list sits in; FileDialog builds the adapter before the dialog, so the dialog
	 * is handed on later through setMaterialDialog.
	 */
	private MaterialDialog materialDialog;

	public FilesAdapter(Activity activity, int layoutRes, List<FileObj> files, MaterialDialog materialDialog) {
		super(activity, layoutRes, files);
		this.layoutRes = layoutRes;
		this.materialDialog = materialDialog;
	}

	public void setMaterialDialog(MaterialDialog materialDialog) {
		this.materialDialog = materialDialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Every row uses the one layout given to the constructor, so all rows of an adapter
			// show the state the same way.
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		}
		FileObj file = getItem(position);
		TextView nameView = convertView.findViewById(R.id.textViewFileName);
		nameView.setText(file.getFileName());
		CheckBox checkBox = convertView.findViewById(R.id.checkBoxFile);
		// The file_item layout has no check box, so findViewById gives null there and the row
		// colour carries the state instead.
		if (checkBox != null) {
			checkBox.setChecked(file.isSelected());
		} else {
			// TRANSPARENT is set explicitly so a recycled row that was selected loses its
			// highlight.
			convertView.setBackgroundColor(file.isSelected() ? Color.parseColor(Constants.colorSteelBlue) : Color.TRANSPARENT);
		}
		return convertView;
	}
}
