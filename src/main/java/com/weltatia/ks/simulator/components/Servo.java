/*
 * Simulates a servo motor as a circuit device with IN, GND and SIG pin values. setPinValue stores
 * a value that is within its allowed range, reports IN and GND changes to the state listener under
 * the opposite pin's name, and then always reruns updateOutputState. That method derives the
 * effective IN voltage from the circuit, decides whether the view shows the servo running,
 * notifies the listener when the turnedOn flag flips, and refreshes the view. resetState restores
 * the pin defaults but leaves turnedOn unchanged.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.ServoView;
import com.weltatia.ks.utils.Logger;

public class Servo extends BaseComponentDevice {
	private double pinIN;
	private double pinGND;
	private int pinSIG;
	private ServoView view;
	private boolean turnedOn = false;
	/**
	 * These limits are static and public, so a change applies to every Servo; updateOutputState
	 * compares the effective IN voltage against them.
	 */
	public static double minVoltage = 4.5, maxVoltage = 6.0;
	public static int initialSignal = 0;

	public Servo(Context context) {
		super(context);
		pinIN =  DC.defaultAnodePin;
		pinGND = GND.defaultPin;
		pinSIG = initialSignal;
		type = 9;
		title = "SERVO";
		view = new ServoView(context, this);
	}

	public double getINPin() {
		// Subtracts the voltage used elsewhere in the circuit and splits the rest over the serial
		// devices, e.g. 9 V in, 3 V consumed and one serial device gives 6.0 V, which is inside
		// both limits.
		return (pinIN - getTotalConsumeVoltageInCircuit())/getTotalSerialDeviceInCircuit();
	}

	@Override
	public void resetState() {
		pinIN =  DC.defaultAnodePin;
		pinGND = GND.defaultPin;
		pinSIG = initialSignal;
	}

	@Override
	public void updateOutputState() {
		Logger.debug("Servo", "toggle[" + title + "]: mINPin=" + getINPin() +";mGNDPin=" + getGNDPin());
		
		// The view shows the servo on only for an effective voltage from 4.5 to 6.0 V inclusive,
		// and only when GND is exactly at ground voltage.
		if (getINPin() >= minVoltage  && pinGND == GND.groundVoltage) {
			if (getINPin() > maxVoltage) {
				// turnedOn is set only in this over-voltage branch; the listener hears false when
				// entering it and true when leaving it, and repeated calls in the same state send
				// nothing.
				if (turnedOn) {
					// do nothing
				} else {
					stateListener.onPinStateChanged(this, "Servo-IN", false);
					turnedOn = true;
				}
				view.setIsTurnOn(false);
			} else {
				if (turnedOn) {
					stateListener.onPinStateChanged(this, "Servo-IN", true);
					turnedOn = false;
				} else {
					// do nothing
				}
				view.setIsTurnOn(true);
			}
		} else {
			if (turnedOn) {
				stateListener.onPinStateChanged(this, "Servo-IN", true);
				turnedOn = false;
			} else {
				// do nothing
			}
			view.setIsTurnOn(false);
		}
		refreshView();
		// IN is shown with one decimal, e.g. 6.0.
		getView().setDetailInfo("IN=" + String.format("%.01f", getINPin()) + ";GND=" + getGNDPin() + ";SIG=" + getSIGPin());
	}

	public double getGNDPin() {
		return pinGND;

	}

	public int getSIGPin() {
		return pinSIG;

	}

	public void setPinValue(String pinName, double value) {
		switch (pinName) {
			case "Servo-IN":
				Logger.debug("Servo", "setINPin: mINPin=" + pinIN +";value=" + value);
				// Negative IN values are ignored; an accepted one is reported under Servo-GND with
				// the old and new IN value.
				if (value >= 0) {
					double oldINPin = pinIN;
					pinIN = value;
					stateListener.onValueChanged(this, "Servo-GND", oldINPin, value);
				}
				break;
			case "Servo-GND":
				Logger.debug("Servo", "setGNDPin: mGNDPin=" + pinGND +";value=" + value);
				if (value <= 0) {
					double oldGNDPin = pinGND;
					pinGND = value;
					stateListener.onValueChanged(this, "Servo-IN", oldGNDPin, value);
				}
				break;
			case "Servo-SIG":
				Logger.debug("Servo", "setSIGPin: mSIGPin=" + pinSIG +";value=" + value);
				// SIG is kept between 0 and 180 and truncated, so 90.7 becomes 90; a value out of
				// range is dropped, but updateOutputState still runs.
				if (value >= 0 && value <= 180) {
					pinSIG = (int)value;
				}
				break;
			default:
				break;
		}
		updateOutputState();
	}
	@Override
	public ServoView getView() {
		return view;
	}

	@Override
	public void reset() {
		turnOff();
	}

	@Override
	public String getDescription() {
		return "The operating voltage of the servo motor is from 4.5 V to 6.0 V. It is controlled by setting the pulse width. It can rotate its shaft from a minimum degree of 0 to a maximum degree of 180 (depending on its specification).";
	}

	@Override
	public String getName() {
		return "Servo Motor";
	}
}
