/*
 * Simulates a plain LED with an anode pin (CLED-IN), a cathode pin (CLED-GND) and a user-chosen
 * color. setPinVoltage stores each accepted voltage and echoes the change to stateListener under
 * the opposite pin name. updateOutputState then chooses between burnt, lit and off, and reports
 * only transitions into and out of the burnt state. populateEditView must run before
 * readTitleFromView because both use the colorAdapter field. The color is also written by toString
 * and read back by importFromJson.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.weltatia.ks.custom.HorizontalListView;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.adapter.HorizontalColorAdapter;
import com.weltatia.ks.simulator.view.LEDView;
import com.weltatia.ks.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LED extends BaseComponentDevice {
	
	public static String offColor = "#9E9E9E";
	public static String onColor = "#FF0000";
	public static double maxVoltage = 2.5;
	/**
	 * With equal bounds, only an IN reading of exactly 2.5 lights the LED in its color; higher
	 * readings count as burnt.
	 */
	public static double minVoltage = 2.5;
	public static int maxBrightness = 100;
	
	private String color = "";
	/**
	 * Set while the burnt state holds, so the false and true pin reports for CLED-IN are each sent
	 * once per change.
	 */
	private boolean ledOn = false;
	private int brightness = 100;
	
	private double inVoltage = DC.defaultAnodePin;
	private double gndVoltage = GND.defaultPin;
	
	private LEDView view;
	
	HorizontalColorAdapter colorAdapter;
	
	public LED(Context context) {
		super(context);
		type = 12;
		title = "LED";
		color = onColor;
		view = new LEDView(context, this);
	}
	
	public String getColor() {
		return color;
	}
	
	@Override
	public String getName() {
		return "LED";
	}
	
	@Override
	public String getDescription() {
		return "LED has anode (+) and cathode (-) poles. The operating voltage " +
				"for the LED is 2.5VDC. Above 2.5VDC the LED will be damaged.";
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

		// Example: 5 V in, 0 V consumed elsewhere and 2 series devices gives 2.5 V per device.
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
		Logger.debug("LED", "toggle [" + title +"] mVoltage=" + minVoltage + 
				";mINPin=" + getINPin() + ";mGNDPin=" + getGNDPin() + ";mBrightness=" + brightness );
		
		if(getINPin() >= minVoltage && gndVoltage == GND.groundVoltage) {				// INPin >= minVoltage and GNDPin = groundVoltage
			// Burnt state: grey at full brightness, with a single false report on CLED-IN.
			if(getINPin() > maxVoltage) {
				//LED terminal is broken
				if(!ledOn) {
					// LED onState changed
					stateListener.onPinStateChanged(this, "CLED-IN", false);
					ledOn = true;
				}
				view.setColor(offColor);
				
				view.setBrightness(maxBrightness);
			} else {			
				// Coming back from burnt reports true once, then shows the chosen color and
				// brightness.
				if(ledOn) {
					// LED onState changed
					stateListener.onPinStateChanged(this, "CLED-IN", true);
					ledOn = false;
				}
				view.setColor(color);
				
				view.setBrightness(brightness);
			}
		} else {	//  mINPin < mVoltage || mGNDPin != groundVoltage
			// Leaving the burnt state through low voltage or a floating GND also reports the
			// recovery.
			if(ledOn) { 	// LED onState changed
				stateListener.onPinStateChanged(this, "CLED-IN", true);
				ledOn = false;
			}
			view.setColor(offColor);
			
			view.setBrightness(maxBrightness);
		}
		
		refreshView();
		getView().setDetailInfo( "IN=" + String.format("%.01f", getINPin()) + ";" +
				"GND=" + getGNDPin() );
	}
	
	
	public void setPinVoltage(String pinName, double voltage) {
		
		switch (pinName) {
		case "CLED-GND":
			Logger.debug("LED", "setGNDPin: mGNDPin=" + gndVoltage + ";value=" + voltage);
			// Only zero or negative GND voltages are accepted; the recompute below runs either
			// way.
			if(voltage <= 0) {
				double prevVoltage = this.gndVoltage;
				gndVoltage = voltage;
				// Pin names are swapped in the notification: a GND change is reported against
				// CLED-IN and an IN change against CLED-GND.
				stateListener.onValueChanged(this, "CLED-IN", prevVoltage, voltage);
			}
			break;

		case "CLED-IN":
			Logger.debug("LED", "setINPin: mINPin=" + inVoltage + ";value=" + voltage);
			if(voltage >= 0) {
				double prevVoltage = this.inVoltage;
				inVoltage = voltage;
				stateListener.onValueChanged(this, "CLED-GND", prevVoltage, voltage);
			}
			break;
		}
		
		updateOutputState();
	}	
	
	@Override
	public int getEditViewLayoutID() {
		return R.layout.simulator_dialog_edit_led_properties;
	}
	
	@Override
	public void populateEditView(View editView) {
		super.populateEditView(editView);
		
		// Color
		HorizontalListView lvColor = editView.findViewById(R.id.lv_color);
		// Kept in a field because readTitleFromView later reads the selection from it.
		colorAdapter = new HorizontalColorAdapter(context, getPinColors());
		colorAdapter.setSelectedColor(color);
		
		lvColor.setAdapter(colorAdapter);
		
		lvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a color only marks it in the adapter; the LED changes when
				// readTitleFromView applies it.
				String selectedItem = colorAdapter.getItem(position).toString();
				colorAdapter.setSelectedColor(selectedItem);
				colorAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void readTitleFromView(View editView) {
		super.readTitleFromView(editView);
		
		// Needs populateEditView to have run first, since colorAdapter is only created there.
		setColor(colorAdapter.getSelectedColor());
	}

	public void setBrightness(int brightness) {
		// Pushed to the view at once; updateOutputState uses this value only when the LED is lit.
		this.brightness = brightness;
		view.setBrightness(brightness);
	}
	
	public void setColor(String color) {
		this.color = color;
		view.setColor(color);
	}
	
	@Override
	public String toString() {
		// Starts from the base JSON and adds mColor under Properties; if parsing fails, the base
		// string is returned unchanged.
		String exportJson = super.toString();
		try {
			JSONObject componentObject = new JSONObject(exportJson);
			
			JSONObject propertiesObject = componentObject.getJSONObject("Properties");
			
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
			
			
			// A missing mColor throws JSONException here, which keeps the previous color and skips
			// refreshIcon.
			setColor( propertiesObject.getString("mColor") );
				
			getView().refreshIcon();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public LEDView getView() {
		return view;
	}
}
