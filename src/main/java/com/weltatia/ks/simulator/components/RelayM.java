/*
 * Simulates a relay module whose coil is energized when its DC supply, ground and IN pins sit at
 * the required levels, and whose contacts link OUT1 with OUT3 only while energized and OUT2 with
 * OUT4 at all times. setPinValue stores a pin voltage, forwards contact voltages to the listener
 * and then reruns updateOutputState. updateOutputState reports coil changes through
 * onComponentPowered and over-voltage on DC or IN through onPinStateChanged.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.RelayMView;
import com.weltatia.ks.utils.Logger;

public class RelayM extends BaseComponentDevice {
  public static double SUPPLY_VOLTAGE = 5;
  // pins above this voltage are reported as over-voltage
  public static double HIGH_THRESHOLD = 5;

  private RelayMView view;
  /**
   * Record whether DC and IN were last reported as over-voltage, so each crossing of
   * HIGH_THRESHOLD sends one event.
   */
  private boolean inPinHigh = false, dcPinHigh = false;
  private double inPin = DC.defaultAnodePin, gndPin = GND.defaultPin, dcPin = DC.defaultAnodePin;
  private double out1Voltage = 0, out2Voltage = 0, out3Voltage = 0, out4Voltage = 0;
  /**
   * Changed only by updateOutputState; resetState leaves it and the over-voltage flags as they
   * are.
   */
  private boolean energized = false;

  public RelayM(Context context) {
    super(context);
    type = 18;
    title = "RELAYM";
    view = new RelayMView(context, this);
  }

  @Override
  public void resetState() {
    inPin = DC.defaultAnodePin;
    gndPin = GND.defaultPin;
    dcPin = DC.defaultAnodePin;
    out1Voltage = 0;
    out2Voltage = 0;
    out3Voltage = 0;
    out4Voltage = 0;
  }

  @Override
  public void updateOutputState() {
    Logger.debug("RelayM", "toggle [" + title + "] mVoltage=" + SUPPLY_VOLTAGE + ";mINPin=" + getINPin() + ";mGNDPin=" + getGNDPin() + ";mDCPin=" + getDCPin() + ";serialDevice=" + serialDeviceList.size());

    // Nothing is recomputed unless the view reports the 5V, IN and GND pins valid; otherwise the
    // last energized state stays.
    if (getView().isPinValid("5V") && getView().isPinValid("IN") && getView().isPinValid("GND")) {
      // Energizing needs exact equality: with SUPPLY_VOLTAGE 5, DC=5 and IN=5 with ground at
      // GND.groundVoltage energize, while IN=4.9 or DC=6 de-energize. The listener hears only
      // transitions.
      if (getDCPin() == SUPPLY_VOLTAGE && gndPin == GND.groundVoltage && getINPin() == SUPPLY_VOLTAGE) {
        if (!energized) {
          energized = true;
          stateListener.onComponentPowered(this);
        }
      } else if (energized) {
        energized = false;
        stateListener.onComponentPowered(this);
      }

      // DC and IN above HIGH_THRESHOLD are reported false once, and reported true once when they
      // come back down.
      if (getDCPin() > HIGH_THRESHOLD) {
        if (!dcPinHigh) {
          stateListener.onPinStateChanged(this, "RELAYM-DC", false);
          dcPinHigh = true;
        }
      } else if (dcPinHigh) {
        stateListener.onPinStateChanged(this, "RELAYM-DC", true);
        dcPinHigh = false;
      }

      if (getINPin() > HIGH_THRESHOLD) {
        if (!inPinHigh) {
          stateListener.onPinStateChanged(this, "RELAYM-IN", false);
          inPinHigh = true;
        }
      } else if (inPinHigh) {
        stateListener.onPinStateChanged(this, "RELAYM-IN", true);
        inPinHigh = false;
      }

      refreshView();
      getView().setDetailInfo("IN=" + String.format("%.01f", getINPin()) + ";GND=" + String.format("%.01f", getGNDPin()) + ";DC=" + String.format("%.01f", getDCPin()));
    } else {
      Logger.debug("RelayM", "Invalid detected");
    }
  }

  public void setPinValue(String pinName, double value) {
    // The supply accepts only values >= 0 and the ground only <= 0; rejected values are dropped,
    // but the outputs are still recomputed.
    double prevValue = value;
    switch (pinName) {
      case "RELAYM-DC":
        Logger.debug("RelayM", "setDCPin: mDCPin=" + this.dcPin + ";value=" + value);
        if (value >= 0) {
          prevValue = this.dcPin;
          this.dcPin = value;
          stateListener.onValueChanged(this, "RELAYM-GND", prevValue, value);
        }
        break;
      case "RELAYM-GND":
        Logger.debug("RelayM", "setGNDPin: mGNDPin=" + this.gndPin + ";value=" + value);
        if (value <= 0) {
          prevValue = this.gndPin;
          this.gndPin = value;
          stateListener.onValueChanged(this, "RELAYM-DC", prevValue, value);
        }
        break;
      case "RELAYM-IN":
        Logger.debug("RelayM", "setInPin: mINPin=" + this.inPin + ";value=" + value);
        this.inPin = value;
        break;
      case "RELAYM-OUT1":
        prevValue = out1Voltage;
        this.out1Voltage = value;
        // OUT1 and OUT3 are forwarded only while energized, using the energized state from before
        // this call's update.
        if (isEnergized())
          stateListener.onValueChanged(this, "RELAYM-OUT3", prevValue, value);
        break;
      case "RELAYM-OUT2":
        prevValue = out2Voltage;
        this.out2Voltage = value;
        // OUT2 and OUT4 are forwarded whatever the coil state.
        stateListener.onValueChanged(this, "RELAYM-OUT4", prevValue, value);
        break;
      case "RELAYM-OUT3":
        prevValue = out3Voltage;
        this.out3Voltage = value;
        if (isEnergized())
          stateListener.onValueChanged(this, "RELAYM-OUT1", prevValue, value);
        break;
      case "RELAYM-OUT4":
        prevValue = out4Voltage;
        this.out4Voltage = value;
        stateListener.onValueChanged(this, "RELAYM-OUT2", prevValue, value);
        break;
    }
    updateOutputState();
  }

  @Override
  public RelayMView getView() {
    return view;
  }

  public double getDCPin() {
    return dcPin;
  }

  @Override
  public String getDescription() {
    return "The operating voltage of the relay module is 5V. It allows Microcontroller to turn on or off a circuit (load) which requires operating voltage larger than 5VDC or operating current larger than 20mA";
  }

  public double getGNDPin() {
    return gndPin;
  }

  public double getINPin() {
    return inPin;
  }

  @Override
  public String getName() {
    return "Relay Module";
  }

  public boolean isEnergized() {
    return energized;
  }

  public static String COLOR_OFF = "#9E9E9E";

  public static String COLOR_ON = "#FF0000";
}
