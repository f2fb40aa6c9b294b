/*
 * Turns the inherited LDRM sensor into a two-state sensor whose output factor is 0 or 1.
 * setPinVoltage receives pin voltages, forwards each change across to the other side, and then
 * calls updateOutputState. That method sets the view colour, pushes the new DS-OUT voltage through
 * the state listener, and enables tapping only while the sensor is powered. A tap on the plus pin
 * flips the factor and recomputes the output at once.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.weltatia.ks.simulator.view.DigitalSensorView;
import com.weltatia.ks.simulator.view.LDRMInternalView;
import com.weltatia.ks.utils.Logger;

public class DigitalSensor extends LDRM {

	/**
	 * Gesture callback installed by setEnable(true); raw screen coordinates are used for the
	 * plus-pin hit test.
	 */
	private class TapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			Logger.debug("DigitalSensor", "onSingleTapUp");
			final int pressX = (int) event.getRawX();
			final int pressY = (int) event.getRawY();
			if (getView().isPlusPinHit(pressX, pressY)) {
				increaseResistance();
				updateOutputState();
			}
			return true;
		}

	}

	/**
	 * Logic factor multiplied into the input voltage; setPinVoltage can lower it to maxOutput.
	 */
	protected double output = 1.0d;
	protected double maxOutput = 1.0d;
	private DigitalSensorView view2;

	public DigitalSensor(Context context) {
		super(context);
		type = 23;
		title = "DS";
		view2 = new DigitalSensorView(context, this);
	}

	@Override
	public DigitalSensorView getView() {
		return view2;
	}
	
	/**
	 * Reports DS-IN healthy and clears the flag before the base shutdown, and announces the
	 * removal only after it.
	 */
	@Override
	public void turnOff() {
		stateListener.onPinStateChanged(this,
				"DS-IN", true);
		inputConnected = false;
		super.turnOff();
		stateListener.onComponentRemoved(this);
	}

	@Override
	public void updateOutputState() {
		Logger.debug("DigitalSensor", "toggle[" + title + "]: mINPin="
				+ getINPin() + ";mGNDPin=" + getGNDPin());

		// Overvoltage: DS-IN is flagged once, the output drops to 0 and taps are disabled.
		if (getINPin() > LDRM.maxVoltage) {
			view2.setValidVoltage(false);
			view2.setColor(LDRM.offColor);

			if (!inputConnected) {
				stateListener.onPinStateChanged(this,
						"DS-IN", false);
				inputConnected = true;
			}
			// tell the output reduce the voltage
			stateListener.onValueChanged(this, "DS-OUT", outVoltage, 0.0d);
			outVoltage = 0.0d;
			setEnable(false);

		} else if (getINPin() >= LDRM.minVoltage
				&& gndVoltage == GND.groundVoltage) {

			view2.setValidVoltage(true);
			view2.setColor(color);

			// With IN = 5.0, output 1 and numSeries 1, the listener sees OUT move from its old
			// value to 5.0; with output 0 it moves to 0.0.
			double lVoltage = output * getINPin();
			Logger.debug("DigitalSensor", "toggle[" + title
					+ "]: convertedValue=" + lVoltage);

			if (inputConnected) {
				stateListener.onPinStateChanged(this,
						"DS-IN", true);
				inputConnected = false;

			}
			// tell the output up the voltage

			stateListener.onValueChanged(this, "DS-OUT",
					outVoltage, lVoltage / numSeries);
			outVoltage = lVoltage / numSeries;
			setEnable(true);
		} else { // input voltage too low or ground not connected

			view2.setValidVoltage(true);
			view2.setColor(LDRM.offColor);
			// tell the output reduce the voltage
			stateListener.onValueChanged(this, "DS-OUT", outVoltage, 0.0d);
			outVoltage = 0.0d;
			setEnable(false);
		}
		refreshView();
		getView().setDetailInfo(("IN=" + String.format("%.01f", getINPin())) + ";" + ("GND=" + getGNDPin()) + ";" + ("OUT=" + String.format("%.01f", outVoltage)));
	}

	/**
	 * Each enable builds a new GestureDetector; disabling removes the touch listener, so taps do
	 * nothing.
	 */
	@Override
	public void setEnable(boolean enable) {
		if (enable) {
			final GestureDetector detector = new GestureDetector(context,
					new TapListener());

			getView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Here, the argument we pass to the onTouch() method is a
					// MotionEvent.
					// This is the same event you’d receive in onTouchEvent().
					detector.onTouchEvent(event);
					return true;
				}
			});
		} else {
			getView().setOnTouchListener(null);
		}
	}

	@Override
	public String getName() {
		return "Digital Sensor";
	}

	@Override
	public int getOutput() {
		// The cast truncates toward zero, so a capped fraction such as 0.5 reports 0.
		return (int) output;
	}

	@Override
	public LDRMInternalView getInternalView() {
		return null;
	}

	@Override
	public void increaseResistance() {
		// toggles the logic output between 0 and 1
		if (output > 0)
			output = 0d;
		else
			output = 1d;
	}

	@Override
	public void setPinVoltage(String pinId, double value) {
		switch (pinId) {
		case "DS-IN":
			Logger.debug("DigitalSensor", "setINPin: mINPin=" + inVoltage
					+ ";value=" + value);
			// A negative IN value is ignored, but the output is still recomputed below.
			if (value >= 0) {
				double tmp = inVoltage;
				inVoltage = value;
				if (value > 0) {
					// Caps the logic factor in proportion to the input, as IN ×
					// LDRM.maxResistanceValue / LDRM.maxVoltage, and only for a positive input.
					maxOutput = getINPin() * LDRM.maxResistanceValue
							/ LDRM.maxVoltage;
					if (output > maxOutput)
						output = maxOutput;
				}

				// The change is forwarded to DS-GND only when DS-OUT is wired to something.
				if (checkPinConnected("DS-OUT")) {
					stateListener.onValueChanged(this,
							"DS-GND", tmp, value);
				}
			}
			break;
		case "DS-GND":
			Logger.debug("DigitalSensor", "setGNDPin: mGNDPin=" + gndVoltage
					+ ";value=" + value);
			// Only zero or negative values are accepted as a ground level.
			if (value <= 0) {
				double tmp = gndVoltage;
				gndVoltage = value;

				stateListener.onValueChanged(this, "DS-IN",
						tmp, value);
			}
			break;
		}

		updateOutputState();
	}
	
	@Override
	public String getDescription() {
		return "Digital sensor will produce logic output 0 or 1 (e.g. 0V or 5V). Example: when obstacle is detected, the obstacle sensor will output logic 0 (0V), otherwise it will output logic 1 (5V).";
	}
}
