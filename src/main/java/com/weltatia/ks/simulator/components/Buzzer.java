/*
 * Simulates a buzzer in a series circuit. setPinValue stores the voltage on IN or GND, and each
 * call reruns updateOutputState. That method turns the view on when this buzzer's share of the
 * input is 3 V to 24 V and GND is at ground voltage. Going above 24 V reports the IN pin as
 * invalid once, tracked by overVoltageTripped, and the pin is reported valid again when the
 * voltage drops.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.view.BuzzerView;
import com.weltatia.ks.utils.Logger;

public class Buzzer extends BaseComponentDevice {
    private BuzzerView buzzerView;

    public static double minVoltage = 3;
    public static double maxVoltage = 24;
    private double inPinVoltage = DC.defaultAnodePin;
    private double gndPinVoltage = GND.defaultPin;
    /**
     * Ensures the invalid and valid events fire once for each change, not on every update.
     */
    private boolean overVoltageTripped = false;

    public Buzzer(Context context) {
        super(context);
        type = 11;
        title = "BUZZER";

        buzzerView = new BuzzerView(context, this);
    }

    /**
     * The supply minus the voltage consumed by the other devices, split evenly across the devices
     * in series. With IN at 12, 2 consumed and 2 devices, the result is (12 - 2) / 2 = 5. It
     * depends on the device count being one or more.
     */
    public double getINPin() {
        int totalSerialDevice = getTotalSerialDeviceInCircuit();
        double totalConsumeVoltage = getTotalConsumeVoltageInCircuit();

        double inPinVoltage = this.inPinVoltage - totalConsumeVoltage;
        return inPinVoltage / totalSerialDevice;
    }

    public double getGNDPin() {
        return gndPinVoltage;
    }

    /**
     * Going through turnOff also recomputes the output and clears the detail text, which
     * resetState alone does not do.
     */
    public void reset() {
        turnOff();
    }

    public void resetState() {
        inPinVoltage = DC.defaultAnodePin;
        gndPinVoltage = GND.defaultPin;
    }

    public void updateOutputState() {
        Logger.debug("Buzzer", "[" + title + "] mVoltage=" + minVoltage + ";mINPin=" + getINPin() + ";mGNDPin=" + getGNDPin());
        // The voltage range is checked before the ground, so an over-voltage is seen only once GND
        // is at ground.
        if (getINPin() >= minVoltage && gndPinVoltage == GND.groundVoltage) {
            if (getINPin() > maxVoltage) {
                if (!overVoltageTripped) {
                    stateListener.onPinStateChanged(this, "Buzzer-IN", false);
                    overVoltageTripped = true;
                }
                buzzerView.setTurnOn(false);
            } else {
                if (overVoltageTripped) {
                    stateListener.onPinStateChanged(this, "Buzzer-IN", true);
                    overVoltageTripped = false;
                }
                buzzerView.setTurnOn(true);
            }
        } else {
            if (overVoltageTripped) {
                stateListener.onPinStateChanged(this, "Buzzer-IN", true);
                overVoltageTripped = false;
            }
            buzzerView.setTurnOn(false);
        }
        refreshView();
        // IN is printed with one decimal, so 5 gives "IN=5.0;GND=" followed by the ground value.
        getView().setDetailInfo("IN=" + String.format("%.01f", getINPin()) + ";GND=" + getGNDPin());
    }

    /**
     * IN takes only values of zero or more, and GND only values of zero or less; other values and
     * unknown pin names leave the voltages unchanged, but the output is still recomputed.
     */
    public void setPinValue(String pinName, double newValue) {
        switch (pinName) {
            case "Buzzer-IN":
                Logger.debug("Buzzer", "setINPin: mINPin=" + inPinVoltage + ";value=" + newValue);
                if (newValue >= 0) {
                    double oldValue = inPinVoltage;
                    inPinVoltage = newValue;
                    stateListener.onValueChanged(this, "Buzzer-GND", oldValue, newValue);
                }
                break;
            case "Buzzer-GND":
                Logger.debug("Buzzer", "setGNDPin: mGNDPin=" + this.gndPinVoltage + ";value=" + newValue);
                if (newValue <= 0) {
                    double oldValue = this.gndPinVoltage;
                    this.gndPinVoltage = newValue;
                    stateListener.onValueChanged(this, "Buzzer-IN", oldValue, newValue);
                }
                break;
        }

        updateOutputState();
    }

    public BuzzerView getView () {
        return buzzerView;
    }

    public String getDescription() {
        return "A buzzer is an electrical device that is used to make a buzzing sound. The operating voltage of the buzzer is from 3V to 24V.";
    }

    public String getName() {
        return "Buzzer";
    }

    @Override
    public int getEditViewLayoutID() {
        return R.layout.simulator_dialog_edit_buzzer_properties;
    }

}
