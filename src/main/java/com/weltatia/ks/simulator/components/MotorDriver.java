/*
 * Simulates a dual-channel motor driver that turns pin voltages into motor terminal voltages and
 * reports each change to the shared stateListener. setPinValue stores a voltage for a named pin
 * and then reruns updateOutputState. That method checks the DC supply, the ENA/ENB enables and the
 * IN1–IN4 direction inputs. Channel A (IN1, IN2, ENA) drives motors 1 and 3 together, and channel
 * B (IN3, IN4, ENB) drives motors 2 and 4, each through setMotorDirection or releaseMotor.
 * validateVoltage keeps invalidPins in step with the over-voltage reports sent to the listener,
 * and each channel's outcome is kept in statusENA and statusENB.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.MotorDriverView;
import com.weltatia.ks.utils.Logger;

import java.util.LinkedList;

public class MotorDriver extends BaseComponentDevice {
    /**
     * Exact level the DC pin must carry for the driver to be powered; as a mutable static,
     * changing it affects every driver at its next update.
     */
    public static double DC_THRESHOLD = 5;
    /**
     * Exact high level for ENA, ENB and the IN pins, and also the upper bound an IN pin may carry
     * before it is flagged as over-voltage.
     */
    public static double LOGIC_THRESHOLD = 5;


    private MotorDriverView view;
    /**
     * Recomputed on each updateOutputState; true only when DC equals DC_THRESHOLD and the DC
     * ground equals GND.groundVoltage.
     */
    private boolean dcEnabled = false;
    private boolean enaEnabled = false;
    private boolean enbEnabled = false;
    private double in1Voltage;
    private double in2Voltage;
    private double in3Voltage;
    private double in4Voltage;
    private double enaVoltage;
    private double enbVoltage;
    /**
     * Motor terminal voltages are outputs: only setMotorDirection, releaseMotor and resetState
     * write them, never setPinValue.
     */
    private double motor1AVoltage;
    private double motor1BVoltage;
    private double motor2AVoltage;
    private double motor2BVoltage;
    private double motor3AVoltage;
    private double motor3BVoltage;
    private double motor4AVoltage;
    private double motor4BVoltage;
    private double dcVoltage;
    private double mtpVoltage;
    private double dcGndVoltage;
    private double mtpGndVoltage;

    /**
     * Result of the last update per channel: 1 forward, 2 reverse, 0 stop, -2 both inputs high or
     * another unmatched pair, -3 an IN pin out of range; channel B records -1 instead of 0 when it
     * is not enabled.
     */
    private int statusENA = 0, statusENB = 0;

    private LinkedList<String> invalidPins = new LinkedList<>(); /* pins currently reported as over-voltage */
    /**
     * Names passed to addCircuitStartPin, kept in call order with duplicates, and emptied only by
     * resetState.
     */
    private LinkedList<String> pendingPins = new LinkedList<>();

    /**
     * Sets the type code and title in the base class fields, then builds the view and passes this
     * driver to it.
     */
    public MotorDriver(Context context) {
        super(context);
        type = 21;
        title = "MDRIVER";
        view = new MotorDriverView(context, this);
    }

    // The notify flag is not used: changes are always reported to the listener
    private void releaseMotor(int motorNo, boolean notify) {
        // Drops both terminals of the chosen motor to 0 and reports only the terminals that were
        // not already 0, so repeated stops send no events; motor numbers other than 1 to 4 do
        // nothing.
        double prevVoltage;
        double prevVoltageB;
        switch (motorNo) {
            case 1:
                prevVoltage = motor1AVoltage;
                prevVoltageB = motor1BVoltage;
                motor1BVoltage = motor1AVoltage = 0;

                if (0 != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT1A", prevVoltage, 0);
                if (motor1BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT1B", prevVoltageB, motor1BVoltage);
                break;
            case 2:
                prevVoltage = motor2AVoltage;
                prevVoltageB = motor2BVoltage;
                motor2BVoltage = motor2AVoltage = 0;
                if (0 != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT2A", prevVoltage, 0);
                if (motor2BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT2B", prevVoltageB, motor2BVoltage);
                break;
            case 3:
                prevVoltage = motor3AVoltage;
                prevVoltageB = motor3BVoltage;
                motor3BVoltage = motor3AVoltage = 0;
                if (0 != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT3A", prevVoltage, 0);
                if (motor3BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT3B", prevVoltageB, motor3BVoltage);
                break;
            case 4:
                prevVoltage = motor4AVoltage;
                prevVoltageB = motor4BVoltage;
                motor4BVoltage = motor4AVoltage = 0;
                if (0 != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT4A", prevVoltage, 0);
                if (motor4BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT4B", prevVoltageB, motor4BVoltage);
                break;
            default:
                break;
        }
    }

    /**
     * Forward (true) puts the MTP supply on terminal A and the MTP ground on terminal B, and
     * reverse swaps them: with MTP at 12 and its ground at 0, forward gives A=12, B=0 and reverse
     * gives A=0, B=12. An event fires only for a terminal whose voltage changed, and unknown motor
     * numbers are ignored.
     */
    private void setMotorDirection(int motorNo, boolean direction) {
        double prevVoltage;
        double prevVoltageB;
        switch (motorNo) {
            case 1:
                prevVoltage = motor1AVoltage;
                prevVoltageB = motor1BVoltage;
                if (direction) {
                    motor1AVoltage = getmMTPPin();
                    motor1BVoltage = getmMTP_GNDPin();
                } else {
                    motor1AVoltage = getmMTP_GNDPin();
                    motor1BVoltage = getmMTPPin();
                }
                if (motor1AVoltage != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT1A", prevVoltage, motor1AVoltage);
                if (motor1BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT1B", prevVoltageB, motor1BVoltage);
                break;
            case 2:
                prevVoltage = motor2AVoltage;
                prevVoltageB = motor2BVoltage;
                if (direction) {
                    motor2AVoltage = getmMTPPin();
                    motor2BVoltage = getmMTP_GNDPin();
                } else {
                    motor2AVoltage = getmMTP_GNDPin();
                    motor2BVoltage = getmMTPPin();
                }
                if (motor2AVoltage != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT2A", prevVoltage, motor2AVoltage);
                if (motor2BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT2B", prevVoltageB, motor2BVoltage);
                break;
            case 3:
                prevVoltage = motor3AVoltage;
                prevVoltageB = motor3BVoltage;
                if (direction) {
                    motor3AVoltage = getmMTPPin();
                    motor3BVoltage = getmMTP_GNDPin();
                } else {
                    motor3AVoltage = getmMTP_GNDPin();
                    motor3BVoltage = getmMTPPin();
                }
                if (motor3AVoltage != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT3A", prevVoltage, motor3AVoltage);
                if (motor3BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT3B", prevVoltageB, motor3BVoltage);
                break;
            case 4:
                prevVoltage = motor4AVoltage;
                prevVoltageB = motor4BVoltage;
                if (direction) {
                    motor4AVoltage = getmMTPPin();
                    motor4BVoltage = getmMTP_GNDPin();
                } else {
                    motor4AVoltage = getmMTP_GNDPin();
                    motor4BVoltage = getmMTPPin();
                }
                if (motor4AVoltage != prevVoltage)
                    stateListener.onValueChanged(this, "MDRIVER-MT4A", prevVoltage, motor4AVoltage);
                if (motor4BVoltage != prevVoltageB)
                    stateListener.onValueChanged(this, "MDRIVER-MT4B", prevVoltageB, motor4BVoltage);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when minVoltage <= voltage <= maxVoltage. Above the maximum, the pin is
     * added to invalidPins and reported once as false. At or below the maximum, a flagged pin is
     * removed and reported as true, even when the voltage is under the minimum and the result is
     * false. With min and max both 5, only exactly 5 passes; 12 flags the pin, and 3 just returns
     * false.
     */
    private boolean validateVoltage(double voltage, double minVoltage, double maxVoltage, String pinName) {
        boolean valid = true;
        if (voltage > maxVoltage) {
            // The contains check limits over-voltage reports to one event per pin until the pin
            // clears.
            if (!invalidPins.contains(pinName)) {
                invalidPins.add(pinName);
                stateListener.onPinStateChanged(this, pinName, false);
            }
            valid = false;
        } else if (!(voltage < minVoltage)) {
            if (invalidPins.contains(pinName)) {
                invalidPins.remove(pinName);
                stateListener.onPinStateChanged(this, pinName, true);
            }
        } else {
            if (invalidPins.contains(pinName)) {
                invalidPins.remove(pinName);
                stateListener.onPinStateChanged(this, pinName, true);
            }
            valid = false;
        }

        Logger.debug("MotorDriver", "validateVoltageValue: " + pinName + "=" + valid);

        return valid;
    }

    @Override
    public void resetState() {
        // Only pendingPins and the voltages are reset; invalidPins, the enable flags and
        // statusENA/ENB keep their values until the next updateOutputState.
        pendingPins.clear();

        // all pins back to the unconnected value
        mtpVoltage = dcVoltage = mtpGndVoltage = dcGndVoltage = enbVoltage = enaVoltage = in4Voltage = in3Voltage = in2Voltage = in1Voltage = motor4BVoltage = motor4AVoltage = motor3BVoltage = motor3AVoltage = motor2BVoltage = motor2AVoltage = motor1BVoltage = motor1AVoltage = -2.147483648E09;
    }

    /**
     * Evaluates the supply first because both channels need dcEnabled, handles channel A fully
     * before channel B, and refreshes the view last so it shows the new statuses and terminal
     * voltages.
     */
    @Override
    void updateOutputState() {
        String pinName;
        Logger.debug("MotorDriver", "toggle[" + title + "]: mDCPin=" + dcVoltage + ";mDC_GNDPin=" + dcGndVoltage);

        pinName = "MDRIVER-DC";
        // DC must be exactly DC_THRESHOLD: with the default 5, a 5 V supply enables the driver,
        // 4.9 V disables it without flagging, and 12 V also flags MDRIVER-DC; the ground pin must
        // equal GND.groundVoltage.
        if (validateVoltage(getmDCPin(), DC_THRESHOLD, DC_THRESHOLD, pinName) && getmDC_GNDPin() == GND.groundVoltage) {
            dcEnabled = true;
        } else {
            dcEnabled = false;
        }

        pinName = "MDRIVER-ENA";
        // ENA enables channel A only at exactly LOGIC_THRESHOLD; any other value disables it, and
        // values above it flag MDRIVER-ENA.
        if (validateVoltage(getmENAPin(), LOGIC_THRESHOLD, LOGIC_THRESHOLD, pinName)) {
            Logger.debug("MotorDriver", "Motor Driver ENA enabled");
            enaEnabled = true;
        } else {
            Logger.debug("MotorDriver", "Motor Driver ENA disabled");
            enaEnabled = false;
        }

        pinName = "MDRIVER-IN1";
        // Each IN pin must lie between GND.groundVoltage and LOGIC_THRESHOLD inclusive. IN2 is
        // checked only when IN1 passes, and either failure stops motors 1 and 3 with status -3
        // whatever the enables are.
        if (!validateVoltage(getmIN1Pin(), GND.groundVoltage, LOGIC_THRESHOLD, pinName)) {
            Logger.debug("MotorDriver", "combination of IN1, IN2 : invalid IN1");
            statusENA = -3;
            releaseMotor(1, false);
            releaseMotor(3, false);
        } else if (!validateVoltage(getmIN2Pin(), GND.groundVoltage, LOGIC_THRESHOLD, "MDRIVER-IN2")) {
            Logger.debug("MotorDriver", "combination of IN1, IN2 : invalid IN2");
            statusENA = -3;
            releaseMotor(1, false);
            releaseMotor(3, false);
        } else if (dcEnabled && enaEnabled) {
            if ((getmIN1Pin() == GND.groundVoltage || getmIN1Pin() == DC.defaultAnodePin) && getmIN2Pin() == LOGIC_THRESHOLD) {
                Logger.debug("MotorDriver", "combination of IN1, IN2 : 0v, 5v        --> motor reverse");
                statusENA = 2;
                setMotorDirection(1, false);
                setMotorDirection(3, false);
            } else if ((getmIN2Pin() == GND.groundVoltage || getmIN2Pin() == DC.defaultAnodePin) && getmIN1Pin() == LOGIC_THRESHOLD) {
                Logger.debug("MotorDriver", "combination of IN1, IN2 : 5v, 0v        --> motor forwards");
                statusENA = 1;
                setMotorDirection(1, true);
                setMotorDirection(3, true);
            } else if ((getmIN1Pin() == GND.groundVoltage || getmIN1Pin() == DC.defaultAnodePin)
                    && (getmIN2Pin() == GND.groundVoltage || getmIN2Pin() == DC.defaultAnodePin)) {
                Logger.debug("MotorDriver", "combination of IN1, IN2 : 0v, 0v        --> motor stop");
                statusENA = 0;
                releaseMotor(1, false);
                releaseMotor(3, false);
            } else {
                Logger.debug("MotorDriver", "combination of IN1, IN2 : 5v, 5v        --> motor driver burn");
                statusENA = -2;
                releaseMotor(1, true);
                releaseMotor(3, true);

                // Rechecks the inputs against GND.defaultPin to DC.defaultAnodePin, so an input
                // above DC.defaultAnodePin is added to invalidPins and reported; the return values
                // are not used.
                validateVoltage(getmIN1Pin(), GND.defaultPin, DC.defaultAnodePin, "MDRIVER-IN1");
                validateVoltage(getmIN2Pin(), GND.defaultPin, DC.defaultAnodePin, "MDRIVER-IN2");
            }
        } else {
            Logger.debug("MotorDriver", "ENA=0V    --> motor stop");
            statusENA = 0;
            releaseMotor(1, false);
            releaseMotor(3, false);
        }

        // Channel B repeats channel A's steps with IN3, IN4 and ENB for motors 2 and 4, reading
        // the dcEnabled value set earlier in this same update.
        pinName = "MDRIVER-ENB";
        if (validateVoltage(getmENBPin(), LOGIC_THRESHOLD, LOGIC_THRESHOLD, pinName)) {
            Logger.debug("MotorDriver", "Motor Driver ENB enabled");
            enbEnabled = true;
        } else {
            Logger.debug("MotorDriver", "Motor Driver ENB disabled");
            enbEnabled = false;
        }

        pinName = "MDRIVER-IN3";
        if (!validateVoltage(getmIN3Pin(), GND.groundVoltage, LOGIC_THRESHOLD, pinName)) {
            Logger.debug("MotorDriver", "combination of IN3, IN4 : invalid IN3");
            statusENB = -3;
            releaseMotor(2, false);
            releaseMotor(4, false);
        } else if (!validateVoltage(getmIN4Pin(), GND.groundVoltage, LOGIC_THRESHOLD, "MDRIVER-IN4")) {
            Logger.debug("MotorDriver", "combination of IN3, IN4 : invalid IN4");
            statusENB = -3;
            releaseMotor(2, false);
            releaseMotor(4, false);
        } else if (dcEnabled && enbEnabled) {
            if ((getmIN3Pin() == GND.groundVoltage || getmIN3Pin() == DC.defaultAnodePin) && getmIN4Pin() == LOGIC_THRESHOLD) {
                Logger.debug("MotorDriver", "combination of IN3, IN4 : 0v, 5v        --> motor reverse");
                statusENB = 2;
                setMotorDirection(2, false);
                setMotorDirection(4, false);
            } else if ((getmIN4Pin() == GND.groundVoltage || getmIN4Pin() == DC.defaultAnodePin) && getmIN3Pin() == LOGIC_THRESHOLD) {
                Logger.debug("MotorDriver", "combination of IN3, IN4 : 5v, 0v        --> motor forwards");
                statusENB = 1;
                setMotorDirection(2, true);
                setMotorDirection(4, true);
            } else if ((getmIN3Pin() == GND.groundVoltage || getmIN3Pin() == DC.defaultAnodePin)
                    && (getmIN4Pin() == GND.groundVoltage || getmIN4Pin() == DC.defaultAnodePin)) {
                Logger.debug("MotorDriver", "combination of IN3, IN4 : 0v, 0v        --> motor stop");
                statusENB = 0;
                releaseMotor(2, false);
                releaseMotor(4, false);
            } else {
                Logger.debug("MotorDriver", "combination of IN3, IN4 : 5v, 5v        --> motor driver burn");
                statusENB = -2;
                releaseMotor(2, true);
                releaseMotor(4, true);

                validateVoltage(getmIN3Pin(), GND.defaultPin, DC.defaultAnodePin, "MDRIVER-IN3");
                validateVoltage(getmIN4Pin(), GND.defaultPin, DC.defaultAnodePin, "MDRIVER-IN4");
            }
        } else {
            Logger.debug("MotorDriver", "ENB=0V    --> motor stop");
            // getStatusENB then returns -1 here, rather than the 0 used for a 0 V/0 V stop.
            statusENB = -1;
            releaseMotor(2, false);
            releaseMotor(4, false);
        }

        refreshView();
        // Supply voltages are formatted to one decimal with String.format, which uses the default
        // locale; the two ground values are appended unformatted.
        getView().setDetailInfo("mDCPin=" + String.format("%.01f", dcVoltage) + ";mDC_GNDPin=" + dcGndVoltage + "\nmMTPPin=" + String.format("%.01f", mtpVoltage) + ";mMTP_GNDPin=" + mtpGndVoltage);
    }


    /**
     * Only records the name; it does not trigger updateOutputState.
     */
    public void addCircuitStartPin(String pinName) {
        Logger.debug("MotorDriver", "addMotorCircuitStartPin: pinName=" + pinName);
        pendingPins.add(pinName);
    }

    /**
     * Stores the voltage of a named pin and then recomputes all outputs; unknown names return
     * early without an update. DC and MTP accept only values >= 0, and their grounds only <= 0. A
     * rejected value leaves the stored voltage as is but still runs updateOutputState, e.g.
     * setPinValue("MDRIVER-DC", -1).
     */
    public void setPinValue(String pinName, double value) {
        double prevVoltage = value;

        switch (pinName) {
            case "MDRIVER-DC":
                Logger.debug("MotorDriver", "setPinValue: mDCPin=" + this.dcVoltage + ";value=" + value);
                if (value >= 0) {
                    prevVoltage = this.dcVoltage;
                    this.dcVoltage = value;
                    // An accepted supply value is reported under the paired ground pin name with
                    // its old and new voltage, and the ground pins report under their supply pin
                    // the same way.
                    stateListener.onValueChanged(this, "MDRIVER-GND", prevVoltage, value);
                }
                break;
            case "MDRIVER-GND":
                Logger.debug("MotorDriver", "setPinValue: mDC_GNDPin=" + this.dcGndVoltage + ";value=" + value);
                if (value <= 0) {
                    prevVoltage = this.dcGndVoltage;
                    this.dcGndVoltage = value;
                    stateListener.onValueChanged(this, "MDRIVER-DC", prevVoltage, value);
                }
                break;
            case "MDRIVER-MTP":
                Logger.debug("MotorDriver", "setPinValue: mMTPPin=" + this.mtpVoltage + ";value=" + value);
                if (value >= 0) {
                    prevVoltage = this.mtpVoltage;
                    this.mtpVoltage = value;

                    stateListener.onValueChanged(this, "MDRIVER-2GND", prevVoltage, value);
                }
                break;
            case "MDRIVER-2GND":
                Logger.debug("MotorDriver", "setPinValue: mMTP_GNDPin=" + this.mtpGndVoltage + ";value=" + value);
                if (value <= 0) {
                    prevVoltage = this.mtpGndVoltage;
                    this.mtpGndVoltage = value;
                    stateListener.onValueChanged(this, "MDRIVER-MTP", prevVoltage, value);
                }
                break;
            // Enable and IN pins are stored without a sign check; updateOutputState's validation
            // decides how they act.
            case "MDRIVER-ENA":
                Logger.debug("MotorDriver", "setPinValue: mENAPin=" + this.enaVoltage + ";value=" + value);
                enaVoltage = value;
                break;
            case "MDRIVER-ENB":
                Logger.debug("MotorDriver", "setPinValue: mENBPin=" + this.enbVoltage + ";value=" + value);
                enbVoltage = value;
                break;
            case "MDRIVER-IN1":
                Logger.debug("MotorDriver", "setPinValue: mIN1Pin=" + this.in1Voltage + ";value=" + value);
                in1Voltage = value;
                break;
            case "MDRIVER-IN2":
                Logger.debug("MotorDriver", "setPinValue: mIN2Pin=" + this.in2Voltage + ";value=" + value);
                in2Voltage = value;
                break;
            case "MDRIVER-IN3":
                Logger.debug("MotorDriver", "setPinValue: mIN3Pin=" + this.in3Voltage + ";value=" + value);
                in3Voltage = value;
                break;
            case "MDRIVER-IN4":
                Logger.debug("MotorDriver", "setPinValue: mIN4Pin=" + this.in4Voltage + ";value=" + value);
                in4Voltage = value;
                break;
            default:
                return;
        }
        updateOutputState();
    }

    @Override
    public MotorDriverView getView() {
        return view;
    }

    @Override
    public String getDescription() {
        return "This motor driver is usually used to control the speed and direction of 4 small DC motors (between 4.5V to 36V). Motor 1 and 3 are connected in parallel and controlled by pins IN1, IN2 and ENA. Pins IN1 and IN2 are used to control the motor direction while pin ENA is used to control the motor speed. The total current consumed by motors 1 and 3 must be below 600mA. The same concept also applies to motors 2 and 4.";
    }

    @Override
    public String getName() {
        return "Motor Driver";
    }

    public int getStatusENA() {
        return statusENA;
    }

    public int getStatusENB() {
        return statusENB;
    }

    public double getmDCPin() {
        return dcVoltage;
    }

    public double getmDC_GNDPin() {
        return dcGndVoltage;
    }

    public double getmENAPin() {
        return enaVoltage;
    }

    public double getmENBPin() {
        return enbVoltage;
    }

    public double getmIN1Pin() {
        return in1Voltage;
    }

    public double getmIN2Pin() {
        return in2Voltage;
    }

    public double getmIN3Pin() {
        return in3Voltage;
    }

    public double getmIN4Pin() {
        return in4Voltage;
    }

    public double getmMTPPin() {
        return mtpVoltage;
    }

    public double getmMTP_GNDPin() {
        return mtpGndVoltage;
    }
}
