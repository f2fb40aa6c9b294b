/*
 * Simulates a DC motor that turns when one pin sits inside the [minVoltage, maxVoltage] window and
 * the other equals GND.groundVoltage exactly. setPinValue stores a pin and has the listener carry
 * the old and new value to the opposite pin. It then calls updateOutputState, which picks view
 * mode 1 when No1 drives, 2 when No2 drives and 0 otherwise. An overvoltage reports the pin as
 * faulty once through onPinStateChanged, and recovery reports both pins healthy once. The window
 * is saved in the "Properties" JSON as mMinVoltage and mMaxVoltage.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.view.DCMotorView;
import com.weltatia.ks.utils.Logger;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DCMotor extends BaseComponentDevice {

	public static double defaultMinVoltage = 4.5d;
	public static double defaultMaxVoltage = 6.0d;

	/**
	 * True between the single fault report and the single recovery report, so repeated updates
	 * don't send the same state to the listener again.
	 */
	private boolean faultReported = false;

	private double pinNo1 = 0.0d;
	private double pinNo2 = 0.0d;

	private double minVoltage;
	private double maxVoltage;

	private DCMotorView view;

	public DCMotor(Context context) {
		super(context);
		type = 20;
		title = "MOTOR";
		minVoltage = defaultMinVoltage;
		maxVoltage = defaultMaxVoltage;
		view = new DCMotorView(context, this);
	}

	@Override
	public void populateEditView(View v){
		super.populateEditView(v);
		EditText editText = v.findViewById(R.id.input_minimum_voltage);
		editText.setText(minVoltage + "");
		editText = v.findViewById(R.id.input_maximum_voltage);
		editText.setText(maxVoltage + "");
	}
	
	@Override
	public void importFromJson(String json) {
		super.importFromJson(json);
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject devProps = jsonObj.getJSONObject("Properties");
			// A missing key keeps the current value, so JSON without a window leaves the defaults
			// set in the constructor.
			if(devProps.has("mMinVoltage"))
				minVoltage = devProps.getDouble("mMinVoltage");
			if(devProps.has("mMaxVoltage"))
				maxVoltage = devProps.getDouble("mMaxVoltage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A positive voltage is shared across the circuit as (raw - total consumed) / serial device
	 * count. For example, 5.0 with a total consumption of 0.7 and two serial devices gives (5.0 -
	 * 0.7) / 2 = 2.15. Zero and negative values pass through unchanged, so a grounded pin still
	 * equals GND.groundVoltage exactly.
	 */
	public double getPinNo1() {
		if(pinNo1 > 0){
			int totalSerial = getTotalSerialDeviceInCircuit();
			double totalConsume = getTotalConsumeVoltageInCircuit();
			
			return (pinNo1 - totalConsume) / totalSerial;
		} else {
			return pinNo1;
		}
	}

	public double getPinNo2() {
		if(pinNo2 > 0){
			int totalSerial = getTotalSerialDeviceInCircuit();
			double totalConsume = getTotalConsumeVoltageInCircuit();
			
			return (pinNo2 - totalConsume) / totalSerial;
		} else {
			return pinNo2;
		}
	}
	
	@Override
	public void readTitleFromView(View v){
		super.readTitleFromView(v);
		EditText editText = v.findViewById(R.id.input_minimum_voltage);
		// Parsing throws on blank or non-numeric text, so validateTitle has to succeed first.
		minVoltage = Double.valueOf(editText.getText().toString());
		
		editText = v.findViewById(R.id.input_maximum_voltage);
		maxVoltage = Double.valueOf(editText.getText().toString());
	}
	
	@Override
	public boolean validateTitle(View v){
		boolean ret = super.validateTitle(v);
		TextInputLayout textInputLayout = v.findViewById(R.id.layout_input_minimum_voltage);
		EditText edMinimumVoltage = v.findViewById(R.id.input_minimum_voltage);
		if(edMinimumVoltage.getText().toString().isEmpty()){
			textInputLayout.setError("This field can not be blank");
			ret = false;
		} else {
			textInputLayout.setErrorEnabled(false);
		}
		
		textInputLayout = v.findViewById(R.id.layout_input_maximum_voltage);
		EditText edMaximumVoltage = v.findViewById(R.id.input_maximum_voltage);
		if(edMaximumVoltage.getText().toString().isEmpty()){
			textInputLayout.setError("This field can not be blank");
			ret = false;
		} else {
			textInputLayout.setErrorEnabled(false);
		}

		// The range check runs only when both fields are filled. Equal values pass, and the error
		// appears under the maximum field.
		if(ret){
			if(Double.valueOf(edMinimumVoltage.getText().toString()) > Double.valueOf(edMaximumVoltage.getText().toString())){
				textInputLayout.setError("Maximum Voltage must be greater than or equal Minimum Voltage");
				ret = false;
			}else {
				textInputLayout.setErrorEnabled(false);
			}			
		}
		
		return ret;
	}
	
	@Override
	public void updateOutputState() {
		Logger.debug("DCMotor", "toggle [" + title + "] mMinVoltage="
				+ minVoltage + ";mMaxVoltage=" + maxVoltage + ";mPinNo1="
				+ getPinNo1() + ";mPinNo2=" + getPinNo2());

		// The driving cases are tested before the overvoltage cases, and No1 before No2. With a
		// window of 4.5–6.0, No1 = 5.0 and No2 = -1.0 gives mode 1, while No1 = 7.0 falls to the
		// fault branch and mode 0.
		if (getPinNo1() >= minVoltage && getPinNo1() <= maxVoltage
				&& getPinNo2() == GND.groundVoltage) {
			clearReportedFault();
			getView().setMode(1);
		} else if (getPinNo2() >= minVoltage && getPinNo2() <= maxVoltage
				&& getPinNo1() == GND.groundVoltage) {
			clearReportedFault();
			getView().setMode(2);
		} else if (getPinNo1() > maxVoltage) {
			if (!faultReported) {
				stateListener.onPinStateChanged(this, "MotorDC-NO1", false);
				faultReported = true;
			}
			getView().setMode(0);
		} else if (getPinNo2() > maxVoltage) {
			if (!faultReported) {
				stateListener.onPinStateChanged(this, "MotorDC-NO2", false);
				faultReported = true;
			}
			getView().setMode(0);
		} else {
			if (faultReported) {
				stateListener
						.onPinStateChanged(this, "MotorDC-NO1", true);
				stateListener
						.onPinStateChanged(this, "MotorDC-NO2", true);
				faultReported = false;
			}

			getView().setMode(0);
		}
		refreshView();
		
		// %.01f prints each effective pin voltage with one decimal, e.g. "No1=5.0;No2=-1.0".
		getView().setDetailInfo(("No1=" + String.format("%.01f", getPinNo1())) + ";" + ("No2=" + String.format("%.01f", getPinNo2())));
	}

	/**
	 * Sends one healthy report per pin only while a fault is outstanding, then rearms the flag for
	 * the next fault.
	 */
	private void clearReportedFault() {
		if (faultReported) {
			stateListener.onPinStateChanged(this, "MotorDC-NO1", true);
			stateListener.onPinStateChanged(this, "MotorDC-NO2", true);
			faultReported = false;
		}
	}

	/**
	 * Each known pin id stores the raw value and forwards the old and new values under the
	 * opposite pin id. An unknown id changes nothing, but the output is still recomputed.
	 */
	public void setPinValue(String pinId, double value) {
		Logger.debug("DCMotor", "mTitle=" + title + "; setPinValue: mPinNo1="
				+ pinNo1 + "; mPinNo2=" + pinNo2 + ";value=" + value);
		switch (pinId) {
		case "MotorDC-NO1":
			Logger.debug("DCMotor", "setPinNo1: mPinNo1=" + pinNo1 + ";value="
					+ value);
			double tmpValue = pinNo1;
			pinNo1 = value;
			stateListener.onValueChanged(this, "MotorDC-NO2", tmpValue, value);
			break;
		case "MotorDC-NO2":
			Logger.debug("DCMotor", "setPinNo2: mPinNo2=" + pinNo2 + ";value="
					+ value);
			tmpValue = pinNo2;
			pinNo2 = value;
			stateListener.onValueChanged(this, "MotorDC-NO1", tmpValue, value);
			break;
		}

		updateOutputState();
	}

	@Override
	public void resetState() {
		// Clears both raw pin voltages; the window and faultReported keep their values.
		pinNo1 = pinNo2 = 0.0d;
	}

	@Override
	public String toString(){
		String jsonStr = super.toString();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONObject devProps = jsonObj.getJSONObject("Properties");
			devProps.put("mMinVoltage", minVoltage);
			devProps.put("mMaxVoltage", maxVoltage);
			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonStr;
	}
	
	@Override
	public DCMotorView getView() {
		return view;
	}

	@Override
	public void reset() {
		turnOff();
	}

	@Override
	public String getDescription() {
		return "DC motor turns electricity into mechanical rotation when operating voltage is supplied";
	}

	@Override
	public int getEditViewLayoutID() {
		return R.layout.simulator_dialog_edit_dc_motor_properties;
	}

	@Override
	public String getName() {
		return "DC Motor";
	}

}
