/*
 * Supplies the ground level. propagateCathode reports the old cathode value and GND.groundVoltage
 * to the state listener, then stores it; reset and resetState return the cathode to 0.0.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.GNDView;

public class GND extends BaseComponent {

	/**
	 * Other components treat a pin as grounded only when it equals this value exactly, so 0.0 does
	 * not count.
	 */
	public static double groundVoltage = -1.0d;
	public static double defaultPin = 0.0d;
	private double cathodePin = 0.0d;

	private GNDView view;

	public GND(Context context) {
		super(context);
		type = 2;
		title = "GND";
		view = new GNDView(context, this);
	}

	public void propagateCathode() {
		stateListener.onValueChanged(this, "GND-Cathode", cathodePin, groundVoltage);
		cathodePin = groundVoltage;
	}

	public void setCathodePin(double cathodePin) {
		this.cathodePin = cathodePin;
	}

	@Override
	public GNDView getView() {
		return view;
	}

	@Override
	public void reset() {
		setCathodePin(0.0d);
	}


	@Override
	public String getDescription() {
		return "Ground (-) is an electrical connection from a component, e.g. LED, Servo and LDR, to the earth.";
	}

	@Override
	public String getName() {
		return "Ground";
	}


	@Override
	public void resetState() {
		cathodePin = 0.0d;
	}
}
