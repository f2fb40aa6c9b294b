/*
 * Models a diode as a switch. It stores the IN and GND pin voltages and relays each accepted
 * change to the opposite pin through the state listener. It marks itself conducting when IN is
 * positive and GND equals GND.groundVoltage exactly.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.DiodeView;
import com.weltatia.ks.utils.Logger;

public class Diode extends BaseComponent{

	private boolean conducting = false;

    private double inPin = 0.0d;
    private double gndPin = 0.0d;

    private DiodeView view;

	public Diode(Context context) {
		super(context);
		type = 13;
		title = "D";
        view = new DiodeView(context, this);
	}

    @Override
    public void resetState() {
        inPin = gndPin = 0.0d;
    }
	
	/**
	 * IN accepts only values ≥ 0 and GND only values ≤ 0. A rejected value is neither stored nor
	 * relayed, yet updateState still runs.
	 */
	public void setPinValue(String pinId, double value) {
		switch (pinId) {
		case "Diode-IN":
			Logger.debug("Diode", "setINPin: mINPin=" + inPin + ";value=" + value);
			if (value >= 0) {
				double tmp = inPin;
				inPin = value;

				stateListener.onValueChanged(this, "Diode-GND", tmp,
						value);
			}
			break;
		case "Diode-GND":
			Logger.debug("Diode", "setGNDPin: mGNDPin=" + gndPin + ";value=" + value);
			if (value <= 0) {
				double tmp = gndPin;
				gndPin = value;

				stateListener.onValueChanged(this, "Diode-IN", tmp,
						value);
			}
			break;
		}
		
		updateState();
	}
	
	/**
	 * A fixed 0.7 drop, reported whatever the pin voltages or the conducting state.
	 */
	@Override
	public double getConsumeVoltageValue(){
		return 0.7d;
	}

    public void updateState() {
        Logger.debug("Diode", "toggle [" + title + "] mINPin=" + getINPin() + ";mGNDPin=" + getGNDPin());
        // Any positive input conducts, but a GND of 0.0, the reset value, does not count as
        // grounded.
        if(getINPin() > 0.0d && gndPin == GND.groundVoltage){
            conducting = true;
        }else{
            conducting = false;
        }
		refreshView();
        getView().setDetailInfo(("IN=" + String.format("%.01f", getINPin())) + ";" + ("GND=" + getGNDPin()));
    }

	@Override
	public DiodeView getView() {
		return view;
	}
	
	

	@Override
	public String getName() {
		return "Diode";
	}

    public double getINPin() {
        return inPin;
    }

    public double getGNDPin() {
        return gndPin;
    }

	@Override
	public String getDescription() {
		return "Diode has anode (+) and cathode (-) poles. Under the positive bias case, the diode acts like a closed circuit switch (with a 0.7V drop in voltage). Under the reverse bias case, the diode acts as an open circuit switch.";
	}
}
