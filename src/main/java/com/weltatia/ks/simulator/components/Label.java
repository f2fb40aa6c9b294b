/*
 * Represents a free text note on the circuit canvas that holds its text, size and color and has no
 * pins or voltages. populateEditView fills the edit dialog, validateTitle checks it, and
 * readTitleFromView reads it back, clamping the size and applying the color chosen in the adapter
 * created earlier. toString writes mLabel, mTextsize and mColor into the Properties object.
 * importFromJson reads the same keys back and then refreshes the icon.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.weltatia.ks.custom.HorizontalListView;
import com.weltatia.ks.custom.inputfilter.MinMaxInputFilter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.adapter.HorizontalColorAdapter;
import com.weltatia.ks.simulator.view.LabelView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class Label extends BaseComponent {
	
	private String label = "Text";

	/**
	 * The input filter caps typing at this value, while minTextSize is enforced only on validation
	 * and read-back.
	 */
	public static int maxTextSize = 60;
	public static int minTextSize = 10;
	public static int defaultTextSize = 20;
	public static String defaultColor = "#000000";
	
	HorizontalColorAdapter colorAdapter;
	
	private String color = defaultColor;
	private int textSize = defaultTextSize;
	
	private LabelView view;
	
	public Label(Context context) {
		super(context);
		type = 8;
		title = "Text";
		
		view = new LabelView(context, this);
	}
	
	@Override
	public String getName() {
		return "Text";
	}
	
	@Override
	public String getDescription() {
		return "Text is used to add descriptions for a circuit design, e.g. title, circuit details, date, " +
				"designer \u2019s name and comments.";
	}
	
	@Override
	public int getEditViewLayoutID() {
		return R.layout.simulator_dialog_edit_label_properties;
	}
	
	@Override
	public void populateEditView(View editView) {
		EditText editTitle = editView.findViewById(R.id.input_title);
		// The dialog's title field edits the label text, not the component title.
		editTitle.setText(this.label);
		
		EditText editTextSize = editView.findViewById(R.id.input_text_size);
		editTextSize.setText("" + this.textSize);
		// Accepts 1 to 60 while typing, so values 1 to 9 can be entered and are caught later by
		// validation.
		editTextSize.setFilters(new InputFilter[] { new MinMaxInputFilter(1, maxTextSize) });
		
		// Color
		HorizontalListView lvColor = editView.findViewById(R.id.lv_color);

		colorAdapter = new HorizontalColorAdapter(context, getPinColors());
		colorAdapter.setSelectedColor(this.color);
		
		lvColor.setAdapter(colorAdapter);
		
		lvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selectedItem = colorAdapter.getItem(position).toString();
				colorAdapter.setSelectedColor(selectedItem);
				colorAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void importFromJson(String jsonString) {
		super.importFromJson(jsonString);
		try {
			JSONObject componentObject = new JSONObject(jsonString);
			JSONObject propertiesObject = componentObject.getJSONObject("Properties");
			
			// Keys are read in order; the first missing one throws and leaves the later properties
			// unchanged.
			setLabel(propertiesObject.getString("mLabel"));
			setTextsize(propertiesObject.getInt("mTextsize"));
			setColor(propertiesObject.getString("mColor"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even when parsing failed, so the icon shows whatever was applied.
		getView().refreshIcon();
	}
	
	@Override
	public void readTitleFromView(View editView) {		
		setLabel( ((EditText) editView.findViewById(R.id.input_title)).getText().toString() );
		
		// Integer.valueOf throws NumberFormatException on an empty field, so validateTitle is
		// expected to pass first.
		int textSize = Integer.valueOf( ((EditText) editView.findViewById(R.id.input_text_size)).getText().toString() );
		
		// Example: a typed 5 is raised to 10.
		if(textSize < minTextSize) {
			textSize = minTextSize;
		}
		
		setTextsize(textSize);
		
		setColor(this.colorAdapter.getSelectedColor());
	}
	
	@Override
	public boolean validateTitle(View editView) {
		boolean valid = super.validateTitle(editView);
		
		TextInputLayout textInputLayout = editView.findViewById(R.id.layout_input_text_size);
		EditText input = editView.findViewById(R.id.input_text_size);
		
		// A text size error returns false at once, overriding the base result; otherwise the base
		// result decides.
		if(input.getText().toString().isEmpty()) {
			textInputLayout.setError("This field can not be blank");
			return false;
		} else {
			if(Integer.valueOf(input.getText().toString()) < minTextSize) {
				textInputLayout.setError("Value must be greater than " + minTextSize);
				return false;
			}
				
			// Clears an error left from an earlier attempt.
			textInputLayout.setErrorEnabled(false);
		}
		
		return valid;
	}
	
	
	public void setColor(String color) {
		this.color = color;
		view.setColor(color);
	}
	
	/**
	 * Nothing to restore, as Label keeps no voltage state.
	 */
	@Override
	public void resetState() {

	}
	
	@Override
	public String toString() {
		String exportJson = super.toString();
		try {
			JSONObject componentObject = new JSONObject(exportJson);
			JSONObject propertiesObject = componentObject.getJSONObject("Properties");
			// These keys match the ones importFromJson reads.
			propertiesObject.put("mLabel", this.label);
			propertiesObject.put("mTextsize", this.textSize);
			propertiesObject.put("mColor", this.color);
			return componentObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return exportJson;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		// Stores the text only; unlike setTextsize and setColor, it does not push the value to the
		// view.
		this.label = label;
	}
	
	public int getTextsize() {
		return textSize;
	}
	
	public void setTextsize(int textsize) {
		this.textSize = textsize;
		view.setTextsize(textsize);
	}
	
	@Override
	public LabelView getView() {
		return view;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
}
