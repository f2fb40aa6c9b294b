/*
 * Simulates a single pole double throw switch whose COM pin is linked to NC while closed is false
 * and to NO while it is true. setPinValue stores a pin's value and passes it to the linked side
 * through the state listener. toggle flips the flag and the view, then reports the switch through
 * onComponentPowered. setEnable attaches or removes the click handler that calls toggle, and reset
 * enables it.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.View;

import com.weltatia.ks.simulator.view.ToggleSwitchView;
import com.weltatia.ks.utils.Logger;

public class ToggleSwitch extends BaseComponent {
	private double pinCOM;
	private double pinNC;
	private double pinNO;
	private boolean closed;

	private ToggleSwitchView view;

	public ToggleSwitch(Context context) {
		super(context);
		pinCOM = 0;
		pinNC = 0;
		pinNO = 0;
		closed = false;
		type = 10;
		title = "SPDT";
		view = new ToggleSwitchView(context, this);
	}

	@Override
	public void resetState() {
		// Only the pin values are cleared; closed is kept, so the switch stays in whatever
		// position it was toggled to.
		pinCOM = 0;
		pinNC = 0;
		pinNO = 0;
	}

	public void setPinValue(String pinName, double value) {
		Logger.debug("ToggleSwitch", "[" + title + "] setPinValue: pinName=" + pinName + ";value=" + value);
		switch (pinName) {
			case "ToggleSwitch-NC":
				double oldNCPin = pinNC;
				pinNC = value;
				// An NC value reaches COM only while the switch is open, and an NO value only
				// while it is closed.
				if (!isClosed()) {
					stateListener.onValueChanged(this, "ToggleSwitch-COM", oldNCPin, value);
				} else {
					// do nothing
				}
				break;
			case "ToggleSwitch-NO":
				double oldNOPin = pinNO;
				pinNO = value;
				if (isClosed()) {
					stateListener.onValueChanged(this, "ToggleSwitch-COM", oldNOPin, value);
				} else {
					// do nothing
				}
				break;
			case "ToggleSwitch-COM":
				double oldCOMPin = pinCOM;
				pinCOM = value;
				// COM's value goes to the linked side and 0 to the other, e.g. COM 5 with closed
				// true sends 5 to NO and 0 to NC; both calls carry the old COM value.
				if (isClosed()) {
					stateListener.onValueChanged(this, "ToggleSwitch-NO", oldCOMPin, value);
					stateListener.onValueChanged(this, "ToggleSwitch-NC", oldCOMPin, 0);
				} else {
					stateListener.onValueChanged(this, "ToggleSwitch-NO", oldCOMPin, 0);
					stateListener.onValueChanged(this, "ToggleSwitch-NC", oldCOMPin, value);
				}
				break;
			default:
				break;
		}
	}
	public void toggle() {
		Logger.debug("ToggleSwitch", "[" + title + "] mPinCOM=" + pinCOM +";mPinNC=" + pinNC + ";mPinNO=" + pinNO);
		closed = !closed;
		view.toggle();

		stateListener.onComponentPowered(this);
	}

	public void setEnable(boolean isEnabled) {
		if (isEnabled) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
		} else {
			// With the listener removed, clicks no longer toggle the switch.
			view.setOnClickListener(null);
		}
	}

	@Override
	public ToggleSwitchView getView() {
		return view;
	}

	@Override
	public void reset() {
		setEnable(true);
	}

	@Override
	public String getDescription() {
		return "Single pole double throw (SPDT) switch has no polarity. It has 3 pins: Common (COM), Normally Closed (NC) and Normally Open (NO) pins. In the default state the COM pin is connected to the NC pin. Click the SPDT switch to toggle its state during a simulation.";
	}

	@Override
	public String getName() {
		return "SPDT Switch";
	}

	public boolean isClosed() {
		return closed;
	}

}
