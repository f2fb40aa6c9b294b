/*
 * Simulates an LED module with IN and GND pins and a user-chosen color. It lights whenever the IN
 * reading reaches 2.5 V and GND sits at ground, with no upper limit and no pin-state reports.
 * setPinVoltage stores accepted voltages, echoes each change to stateListener under the other
 * pin's name, and recomputes the view through updateOutputState. The color is picked in the edit
 * dialog, applied by readTitleFromView from the adapter that populateEditView created, and saved
 * and restored as mColor in the component JSON.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.weltatia.ks.custom.HorizontalListView;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.adapter.HorizontalColorAdapter;
import com.weltatia.ks.simulator.view.LEDMInternalView;
import com.weltatia.ks.simulator.view.LEDMView;
import com.weltatia.ks.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LEDM extends BaseComponentDevice {
	
	public static String offColor = "#9E9E9E";
	public static String onColor = "#FF0000";
	/**
	 * Only a lower bound exists; unlike LED, this module has no overvoltage state.
	 */
	public static double minVoltage = 2.5;
	public static int maxBrightness = 100;
	
	private String color = "";
	private int brightness = 100;
	
	private double inVoltage = DC.defaultAnodePin;
	private double gndVoltage = GND.defaultPin;
	
	private LEDMView view;
	
	HorizontalColorAdapter colorAdapter;
	
	public LEDM(Context context) {
		super(context);
		type = 3;
		title = "LEDM";
		color = onColor;
		view = new LEDMView(context, this);
	}
	
	public String getColor() {
		return color;
	}
	
	@Override
	public String getName() {
		return "LED Module";
	}
	
	@Override
	public String getDescription() {
		return "The LED module consists of a 1K ohm resistor and an LED. The minimum " +
				"voltage to turn on the LED module is 2.5VDC." + " The"
				+ " resistor is used to protect the LED from being damaged by excessive voltage";
	}
	
	@Override
	public void reset() {
		turnOff();
	}
	
	public int getBrightness() {
		return brightness;
	}
	
	public double getINPin() {
		int numSeries = getTotalSerialDeviceInCircuit();
		
		double totalVoltage = getTotalConsumeVoltageInCircuit();
		
		// Example: 6 V in, 1 V consumed by the rest of the circuit and 2 series devices gives 2.5
		// V, enough to light.
		return (inVoltage - totalVoltage) / numSeries;
	}
	
	public double getGNDPin() {
		return gndVoltage;
	}
	
	@Override
	public void resetState() {
		inVoltage = DC.defaultAnodePin;
		gndVoltage = GND.defaultPin;
	}
	
	@Override
	public void updateOutputState() {
		Logger.debug("LEDM", "toggle [" + title +"] mVoltage=" + minVoltage + 
				";mINPin=" + getINPin() + ";mGNDPin=" + getGNDPin() + ";mBrightness=" + brightness );
		
		// Lighting needs both conditions, so a floating GND keeps the module off even at a high IN
		// reading.
		if(getINPin() >= minVoltage && gndVoltage == GND.groundVoltage) {				// INPin >= minVoltage and GNDPin = groundVoltage
			view.setColor(color);
			view.setBrightness(brightness);
		} else {	//  mINPin < mVoltage || mGNDPin != groundVoltage
			view.setColor(offColor);
			// Off shows grey at full brightness, so the stored brightness is visible only when
			// lit.
			view.setBrightness(maxBrightness);
		}
		
		refreshView();
		getView().setDetailInfo( "IN=" + String.format("%.01f", getINPin()) + ";" +
				"GND=" + getGNDPin() );
	}
	
	
	public void setPinVoltage(String pinName, double voltage) {
		
		switch (pinName) {
		case "LED-GND":
			Logger.debug("LEDM", "setGNDPin: mGNDPin=" + gndVoltage + ";value=" + voltage);
			// Positive GND voltages are ignored, but the recompute still follows.
			if(voltage <= 0) {
				double prevVoltage = this.gndVoltage;
				gndVoltage = voltage;
				// Reported against LED-IN, with the previous and new GND voltage.
				stateListener.onValueChanged(this, "LED-IN", prevVoltage, voltage);
			}
			break;

		case "LED-IN":

			Logger.debug("LEDM", "setINPin: mINPin=" + inVoltage + ";value=" + voltage);
			// Negative IN voltages are ignored; an accepted one is reported against LED-GND.
			if(voltage >= 0) {
				double prevVoltage = this.inVoltage;
				inVoltage = voltage;
				stateListener.onValueChanged(this, "LED-GND", prevVoltage, voltage);
			}
			break;
		}
		
		updateOutputState();
	}	
	
	@Override
	public int getEditViewLayoutID() {
		// Shares the LED edit layout, which provides the lv_color list.
		return R.layout.simulator_dialog_edit_led_properties;
	}
	
	@Override
	public void populateEditView(View editView) {
		super.populateEditView(editView);
		
		// Color
		HorizontalListView lvColor = editView.findViewById(R.id.lv_color);
		// Stored for readTitleFromView, which must run after this method.
		colorAdapter = new HorizontalColorAdapter(context, getPinColors());
		colorAdapter.setSelectedColor(color);
		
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
	public void readTitleFromView(View editView) {
		super.readTitleFromView(editView);
		
		// Applies the color picked in the dialog; picking alone changes nothing on the module.
		setColor(colorAdapter.getSelectedColor());
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
		view.setBrightness(brightness);
	}
	
	public void setColor(String color) {
		this.color = color;
		view.setColor(color);
	}
	
	@Override
	public String toString() {
		String exportJson = super.toString();
		try {
			JSONObject componentObject = new JSONObject(exportJson);
			
			JSONObject propertiesObject = componentObject.getJSONObject("Properties");
			
			// Adds the color beside the base properties; on a parse failure the base JSON is
			// returned without it.
			propertiesObject.put("mColor", this.color);
			
			return componentObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return exportJson;
	}
	
	@Override
	public void importFromJson(String jsonString) {
		super.importFromJson(jsonString);
		
		try {
			JSONObject componentObject = new JSONObject(jsonString);
			
			JSONObject propertiesObject = componentObject.getJSONObject("Properties");

			// A missing mColor throws here, which leaves the color unchanged and skips
			// refreshIcon.
			setColor( propertiesObject.getString("mColor") );
				
			getView().refreshIcon();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public LEDMInternalView getInternalView() {
		// Builds a new internal view on every call instead of reusing one.
		return new LEDMInternalView(context, this);
	}
	
	@Override
	public LEDMView getView() {
		return view;
	}
}
