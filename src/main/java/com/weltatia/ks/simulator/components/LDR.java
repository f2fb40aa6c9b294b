/*
 * Deprecated light sensor that starts from fixed defaults: its colour comes from defaultColor, its
 * output and stored values are set to maxValue, and its pins take the DC and GND default levels.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.LDRView;

@Deprecated
public class LDR extends BaseComponentDevice {
	public static String defaultColor = "#FFA500";
	public static int maxValue = 255;

	private String color = "";
	private double outputValue = 255.0d;
	private double storedValue = 255.0d;
	private double inVoltage = DC.defaultAnodePin;
	private double gndPin = GND.defaultPin;
	private double outVoltage = DC.defaultAnodePin;
	private int numSeries = 1;
	private LDRView view;

	public LDR(Context context) {
		super(context);
		type = 17;
		title = "LDR";
		color = defaultColor;
		storedValue = outputValue = maxValue;
		view = new LDRView(context, this);
	}

	/**
	 * Unlike DCMotor, this adjusts every input, including zero or negative ones, as (inVoltage -
	 * total consumed) / serial count, e.g. (5.0 - 0.7) / 1 = 4.3.
	 */
	public double getINPin() {
		int totalSerial = getTotalSerialDeviceInCircuit();
		double totalConsume = getTotalConsumeVoltageInCircuit();

		return (inVoltage - totalConsume) / totalSerial;
	}

	/**
	 * Puts the three pin voltages back to the shared DC and GND defaults.
	 */
	@Override
	public void resetState() {
		inVoltage = DC.defaultAnodePin;
		gndPin = GND.defaultPin;
		outVoltage = DC.defaultAnodePin;
	}

	/**
	 * A count below 1 falls back to 1.
	 */
	public void setNumSeries(int n) {
		if (n >= 1) {
			numSeries = n;
		} else {
			numSeries = 1;
		}
	}

	@Override
	public LDRView getView() {
		return view;
	}

	@Override
	public void reset() {
		turnOff();
	}

	@Override
	void updateOutputState() {

	}

	public String getColor() {
		return color;
	}

	@Override
	public String getDescription() {
		return "This is sample description";
	}

	public double getGNDPin() {
		return gndPin;
	}

	@Override
	public String getName() {
		return "LDR";
	}

	/**
	 * Truncates the stored double toward zero; 255.0 reports 255.
	 */
	public int getOutput() {
		return (int) outputValue;
	}
}
