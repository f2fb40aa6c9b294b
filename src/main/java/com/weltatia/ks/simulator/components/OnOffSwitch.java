/*
 * Simulates a switch that passes a voltage from one terminal to the other only while closed.
 * setPinValue stores the incoming value and forwards it, or 0 when open, to the listener under the
 * opposite pin. toggle flips the state, updates the view and calls onComponentPowered. setEnable
 * connects clicks on the view to toggle, or disconnects them.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.View;

import com.weltatia.ks.simulator.view.OnOffSwitchView;
import com.weltatia.ks.utils.Logger;

public class OnOffSwitch extends BaseComponent {

  private OnOffSwitchView view;
  private boolean closed = false;
  private double pinNo1Value = 0, pinNo2Value = 0;

  public OnOffSwitch(Context context) {
    super(context);
    type = 5;
    title = "SPST";
    // Create view
    view = new OnOffSwitchView(context, this);
  }

  @Override
  public void resetState() {
    // Only the stored values are cleared; the open/closed state survives a reset.
    pinNo1Value = 0;
    pinNo2Value = 0;
  }

  public void setPinValue(String pinName, double value) {
    Logger.debug("OnOffSwitch", "[" + title + "] setPinValue: pinName=" + pinName + ";value=" + value);
    double pinValue;
    // While the switch is open, the far side always receives 0: 5 V on No1 forwards 0 to No2 when
    // open and 5 when closed.
    if (!closed) {
      pinValue = 0;
    } else {
      pinValue = value;
    }
    // Unknown pin names are ignored; the previous value passed is this side's stored value.
    switch (pinName) {
      case "OnOffSwitch-No1":
        double prevValue = pinNo1Value;
        pinNo1Value = value;
        stateListener.onValueChanged(this, "OnOffSwitch-No2", prevValue, pinValue);
        break;
      case "OnOffSwitch" + "-No2":
        prevValue = pinNo2Value;
        pinNo2Value = value;
        stateListener.onValueChanged(this, "OnOffSwitch-No1", prevValue, pinValue);
        break;
    }
  }

  public void toggle() {
    Logger.debug("OnOffSwitch", "[" + title + "] mPinNo1=" + pinNo1Value + ";mPinNo2=" + pinNo2Value);
    closed = !closed;
    view.toggle();
    // Flipping does not resend pinNo1Value or pinNo2Value itself; only onComponentPowered is
    // called.
    stateListener.onComponentPowered(this);
  }

  public void setEnable(boolean isEnabled) {
    if (isEnabled) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toggle();
        }
      });
    } else {
      view.setOnClickListener(null);
    }
  }

  @Override
  public OnOffSwitchView getView() {
    return view;
  }

  @Override
  public void reset() {
    setEnable(true);
  }

  @Override
  public String getDescription() {
    return "Single pole single throw (SPST) switch has no polarity. It can be either completely close or completely open. Click the SPST switch to toggle its state during a simulation.";
  }

  @Override
  public String getName() {
    return "SPST Switch";
  }

  public boolean isClosed() {
    return closed;
  }
}
