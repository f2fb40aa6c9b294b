/*
 * Models a DC supply that holds one user-set voltage. toString stores it in the "Properties" JSON
 * object under mVoltage, and importFromJson reads it back. The edit dialog runs populateEditView
 * to fill the field, validateTitle to reject a blank entry, then readTitleFromView to parse it.
 * propagateVoltage pushes voltage / numSeries onto the anode through the state listener.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.view.DCView;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DC extends BaseComponent {

	public static double defaultVoltage = 5.0d;
	public static double defaultAnodePin = 0.0d;

	private double voltage;

	private double anodePin = 0.0d;

	private DCView view;

	/**
	 * Divisor for the propagated voltage; setNumSeries keeps it at 1 or more, so the division
	 * never hits zero.
	 */
	private int numSeries = 1;

	public DC(Context context) {
		super(context);
		type = 1;
		title = "5V DC";
		voltage = defaultVoltage;
		view = new DCView(context, this);
	}
	
	@Override
	public void populateEditView(View v){
		super.populateEditView(v);
		EditText editText = v.findViewById(R.id.input_voltage);
		editText.setText(voltage + "");
	}
	
	@Override
	public void importFromJson(String json) {
		super.importFromJson(json);
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject devProps = jsonObj.getJSONObject("Properties");
			// getDouble throws JSONException when mVoltage is absent; the catch below then leaves
			// the previous voltage in place.
			voltage = devProps.getDouble("mVoltage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void readTitleFromView(View v){
		super.readTitleFromView(v);
		EditText editText = v.findViewById(R.id.input_voltage);
		// Double.valueOf throws NumberFormatException on blank or non-numeric text, so
		// validateTitle has to pass before this runs.
		voltage = Double.valueOf(editText.getText().toString());
	}
	
	@Override
	public boolean validateTitle(View v){
		boolean ret = super.validateTitle(v);
		EditText editText;
		TextInputLayout textInputLayout = v.findViewById(R.id.layout_input_voltage);

		editText = v.findViewById(R.id.input_voltage);
		if(editText.getText().toString().isEmpty()){
			textInputLayout.setError("This field can not be blank");
			ret = false;
		} else {
			textInputLayout.setErrorEnabled(false);
		}
		
		return ret;
	}

	public void propagateVoltage() {
		// The listener gets the previous anode value and the new one before the field is updated;
		// with voltage 5.0 and numSeries 2 it receives 2.5.
		stateListener.onValueChanged(this, "DC-Anode", anodePin, voltage / numSeries);
		anodePin = voltage / numSeries;
	}

	public void setAnodePin(double anodePin) {
		this.anodePin = anodePin;
	}
	
	public void setNumSeries(int n){
		if(n >= 1){
			numSeries = n;
		} else {
			// A zero or negative count falls back to a single source.
			numSeries = 1;
		}
	}
	
	@Override
	public String toString(){
		String jsonStr = super.toString();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONObject devProps = jsonObj.getJSONObject("Properties");
			devProps.put("mVoltage", voltage);
			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonStr;
	}

	@Override
	public DCView getView() {
		return view;
	}

	@Override
	public void reset() {
		setAnodePin(0.0d);
	}


	@Override
	public String getDescription() {
		return "DC power source (+) is used to turn on a DC component, e.g. LED, Servo and LDR.";
	}

	@Override
	public int getEditViewLayoutID() {
		return R.layout.simulator_dialog_edit_dc_properties;
	}

	@Override
	public String getName() {
		return "DC Power Source";
	}


	@Override
	public void resetState() {
		anodePin = 0.0d;
	}
}
