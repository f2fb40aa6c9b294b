/*
 * Shared logic for boards with many numbered pins. A pin name such as "X-AIN3" is turned into an
 * array index by a regex, and per-pin value, trip and divisor arrays hold the state. Subclasses
 * allocate those arrays. Each setter converts the input, reports the old and new value to
 * stateListener, and then stores the value. Limits and scaling are static, so one change affects
 * every board.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The BaseComponentMicroController describes the component which has many pin to add into the circuit
 */
public abstract class BaseComponentMicroController extends BaseComponent {
    /**
     * Static fields, shared by every microcontroller instance.
     */
    public static double maxAinVoltage = 5;
    public static double referenceVoltage = 5;
    public static int ainResolution = 255;
    public static double dinThreshold = 5;
    public static double highLevelVoltage = 5;

    protected int[] dinValues;
    protected int[] ainValues;
    protected int[] pulseValues;
    protected int[] servoValues;
    protected double[] doutValues;
    protected boolean[] dinTripped;
    protected boolean[] ainTripped;
    protected int[] doutDivisors;
    protected int[] pulseDivisors;

    /**
     * List of pins not in circuit
     */
    protected List<String> notInCircuitPinList = new ArrayList<>();

    /**
     * The pin arrays are left null here; a subclass must allocate them before any setter runs.
     */
    BaseComponentMicroController(Context context) {
        super(context);
    }

    public void setDoutHigh(String pinName) {
        setDoutValue(pinName, highLevelVoltage);
    }

    public void setDoutLow(String pinName) {
        setDoutValue(pinName, 0);
    }

    /**
     * Group 1 holds the digits after the prefix, and one is taken away to make a 0-based index:
     * "B-AIN3" gives 2. No match gives -1, and the array access that follows then throws. A name
     * with no digits, such as "B-AIN", makes Integer.valueOf throw NumberFormatException.
     */
    public static int extractPinIndex(String pinName, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(pinName);
        if (matcher.find()) {
            return Integer.valueOf(matcher.group(1)) - 1;
        } else {
            return -1;
        }
    }

    /**
     * Negative voltages are ignored. A voltage above maxAinVoltage reports the pin as invalid
     * once, while the trip flag is clear, and forces the value to 0. Otherwise the trip is cleared
     * and the voltage is scaled: 2.5 V gives 255 * 2.5 / 5 = 127.5, which truncates to 127.
     */
    public void setAinVoltage(String pinName, double value) {
        int idx = extractPinIndex(pinName, "^.*-AIN([0-9]*)");
        if (value < 0) {
            //Do nothing
        } else if (value > maxAinVoltage) {
            if (!ainTripped[idx]) {
                stateListener.onPinStateChanged(this, pinName, false);
                ainTripped[idx] = true;
            }
            stateListener.onValueChanged(this, pinName, ainValues[idx], 0);
            ainValues[idx] = 0;
        } else {
            if (ainTripped[idx]) {
                stateListener.onPinStateChanged(this, pinName, true);
                ainTripped[idx] = false;
            }
            int newValue = (int) (ainResolution * value / maxAinVoltage);
            stateListener.onValueChanged(this, pinName, ainValues[idx], newValue);
            ainValues[idx] = newValue;
        }
    }

    /**
     * The same trip handling as setAinVoltage, using dinThreshold. A valid voltage of 1.5 V or
     * more reads as 1: 3.3 V gives 1 and 1.0 V gives 0.
     */
    public void setDinVoltage(String pinName, double value) {
        int idx = extractPinIndex(pinName, "^.*-DIN([0-9]*)");
        if (value < 0) {
            //Do nothing
        } else if (value > dinThreshold) {
            if (!dinTripped[idx]) {
                stateListener.onPinStateChanged(this, pinName, false);
                dinTripped[idx] = true;
            }
            stateListener.onValueChanged(this, pinName, dinValues[idx], 0);
            dinValues[idx] = 0;
        } else {
            if (dinTripped[idx]) {
                stateListener.onPinStateChanged(this, pinName, true);
                dinTripped[idx] = false;
            }
            int newValue = value >= 1.5 ? 1 : 0;
            stateListener.onValueChanged(this, pinName, dinValues[idx], newValue);
            dinValues[idx] = newValue;
        }
    }

    /**
     * The listener gets the value divided by the pin's divisor (5 V with divisor 2 reports 2.5),
     * while doutValues stores the undivided value.
     */
    public void setDoutValue(String pinName, double value) {
        int idx = extractPinIndex(pinName, "^.*-DOUT([0-9]*)");
        double calculatedValue = value / doutDivisors[idx];
        Logger.debug("BaseComponentMicroController", "setDoutPinValue: pinName=" + pinName + ";idx=" + idx + ";calculatedValue=" + calculatedValue + ";mDoutPin=" + doutValues[idx]);
        stateListener.onValueChanged(this, pinName, doutValues[idx], calculatedValue);
        doutValues[idx] = value;
    }

    /**
     * A divisor of zero or less is stored as 1, which keeps setDoutValue and setPulseValue from
     * dividing by zero. Names that match neither PULSE nor DOUT are ignored.
     */
    public void setDivisor(String pinName, int divisor) {
        if (divisor <= 0) {
            divisor = 1;
        }

        if (Utils.matchesRegex("^.*-PULSE([0-9]*)", pinName)) {
            int idx = extractPinIndex(pinName, "^.*-PULSE([0-9]*)");
            pulseDivisors[idx] = divisor;
        } else if (Utils.matchesRegex("^.*-DOUT([0-9]*)", pinName)) {
            int idx = extractPinIndex(pinName, "^.*-DOUT([0-9]*)");
            doutDivisors[idx] = divisor;
        }
    }

    /**
     * Integer division: a value of 255 with divisor 2 stores 127.
     */
    public void setPulseValue(String pinName, int value) {
        int idx = extractPinIndex(pinName, "^.*-PULSE([0-9]*)");
        int newValue = value / pulseDivisors[idx];
        stateListener.onValueChanged(this, pinName, pulseValues[idx], newValue);
        pulseValues[idx] = newValue;
    }

    /**
     * The listener is told only when the servo value actually changes.
     */
    public void setServoValue(String pinName, int value) {
        final int idx = extractPinIndex(pinName, "^.*-SERVO([0-9]*)");
        if (servoValues[idx] != value) {
            stateListener.onValueChanged(this, pinName, servoValues[idx], value);
            servoValues[idx] = value;
        }
    }

    public boolean isMicroController() {
        return true;
    }

    public List<String> getNotInCircuitPinList() {
        return notInCircuitPinList;
    }

    /**
     * Removes the first equal entry; a name that is not in the list is ignored.
     */
    public void removeNotInCircuitPin(String pinName) {
        notInCircuitPinList.remove(pinName);
    }
}
