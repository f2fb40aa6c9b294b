/*
 * Simulates an analog sensor whose output voltage follows a user-set resistance, scaled to the
 * input voltage and divided by numSeries. setPinVoltage stores AS-IN or AS-GND, limits the
 * resistance and always ends with updateOutputState. That method picks one of three states
 * (over-voltage, powered, off), sends the listener the old and new AS-OUT value and turns touch
 * control on or off through setEnable. Touch on the view's plus and minus pins changes the
 * resistance, one step per tap or repeatedly while a long press lasts, and lifting the finger
 * recomputes the output.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.weltatia.ks.simulator.view.AnalogSensorView;
import com.weltatia.ks.simulator.view.LDRMInternalView;
import com.weltatia.ks.utils.Logger;

public class AnalogSensor extends LDRM {
    private AnalogSensorView sensorView;

    public AnalogSensor(Context context) {
        super(context);

        // The type and title identify this component; the title also appears in debug output.
        type = 22;
        title = "AS";
        sensorView = new AnalogSensorView(context, this);
    }

    @Override
    public AnalogSensorView getView() {
        return sensorView;
    }

    @Override
    public LDRMInternalView getInternalView() {
        // Returns null because this component has no internal view, only sensorView.
        return null;
    }

    @Override
    public String getName() {
        return "Analog Sensor";
    }

    @Override
    public String getDescription() {
        return "Analog sensor will produce continuous output (e.g. 0V to 5V). Example: the moisture sensor will produce voltage ranging from 0V to 5V which reflects the different levels of moisture detected.";
    }

    /**
     * A long press on a pin sets increasing or decreasing, which AutoRepeatRunnable acts on until
     * the finger lifts. A single tap changes the resistance by one step.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            Logger.debug("AnalogSensor", "onLongPress");
            // These are raw screen coordinates, so the pin hit tests compare against screen
            // positions.
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();

            if (sensorView.isPlusPinHit(x, y)) {
                increasing = true;
            } else if (sensorView.isMinusPinHit(x, y)) {
                decreasing = true;
            }

            // The runnable is posted even when neither pin was hit, in which case both flags keep
            // their values.
            handler.post(new AutoRepeatRunnable());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.debug("AnalogSensor", "onSingleTapUp");
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();

            if (sensorView.isPlusPinHit(x, y)) {
                increaseResistance();
                // A tap recomputes the output at once; a long press waits until the finger lifts
                // (see setEnable).
                updateOutputState();
            } else if (sensorView.isMinusPinHit(x, y)) {
                decreaseResistance();
                updateOutputState();
            }

            return true;
        }
    }

    @Override
    public void turnOff() {
        // Sends AS-IN the same true flag that the powered branch of updateOutputState sends and
        // clears inputConnected. This resets the listener's pin state before the superclass shuts
        // down and the component is reported removed.
        stateListener.onPinStateChanged(this, "AS-IN", true);
        inputConnected = false;

        super.turnOff();

        stateListener.onComponentRemoved(this);
    }

    @Override
    public void updateOutputState() {
        Logger.debug("AnalogSensor", "toggle[" + title + "]: mINPin=" + getINPin() + ";mGNDPin=" + getGNDPin());

        double resistValue;

        // Input above maxVoltage counts as invalid: the view is flagged, and the output and touch
        // control are switched off.
        if (getINPin() > maxVoltage) {
            sensorView.setValidVoltage(false);
            sensorView.setColor(offColor);

            //notify the listener only once about the AS-IN pin state
            if (!inputConnected) {
                stateListener.onPinStateChanged(this, "AS-IN", false);
                inputConnected = true;
            }

            // The listener gets the previous outVoltage and the new value, so the field is
            // assigned only after the call.
            stateListener.onValueChanged(this, "AS-OUT", outVoltage, 0);
            outVoltage = 0;

            setEnable(false);
        } else if ((getINPin() >= minVoltage) && (gndVoltage == GND.groundVoltage)) {
            sensorView.setValidVoltage(true);
            sensorView.setColor(color);

            // Maps resistance onto the voltage range and caps it at maxVoltage. For example,
            // resistance 500 with maxResistanceValue 1000 and maxVoltage 5 gives 2.5 V, and with
            // numSeries 2 the output is 1.25 V.
            resistValue = resistance * maxVoltage / maxResistanceValue;
            resistValue = (resistValue > maxVoltage) ? maxVoltage : resistValue;

            Logger.debug("AnalogSensor", "toggle[" + title + "]: convertedValue=" + resistValue);

            if (inputConnected) {
                stateListener.onPinStateChanged(this, "AS-IN", true);
                inputConnected = false;
            }

            //notify to other modules so they can calculate accordingly
            stateListener.onValueChanged(this, "AS-OUT", outVoltage, resistValue / numSeries);
            outVoltage = resistValue / numSeries;

            setEnable(true);

        } else {
            // The input is not over the limit here, so the view stays marked valid but shows
            // offColor.
            sensorView.setValidVoltage(true);
            sensorView.setColor(offColor);

            stateListener.onValueChanged(this, "AS-OUT", outVoltage, 0);
            outVoltage = 0;

            setEnable(false);
        }

        refreshView();

        // IN and OUT are formatted to one decimal; GND is shown unformatted.
        getView().setDetailInfo("IN=" + String.format("%.01f", getINPin()) + ";GND=" + getGNDPin() + ";OUT=" + String.format("%.01f", outVoltage));
    }

    //use this function when we need to provide UI for user interactions
    @Override
    public void setEnable(boolean flag) {
        if (flag) {
            // Each enable call installs a new detector and touch listener, replacing the previous
            // touch listener.
            final GestureDetector gestureDetector = new GestureDetector(context, new AnalogSensor.TouchGestureListener());
            sensorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);

                    // On lift or cancel, an active repeat direction is cleared and the output is
                    // recomputed once with the final resistance.
                    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        if (increasing) {
                            increasing = false;
                            updateOutputState();
                        }
                    }

                    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        if (decreasing) {
                            decreasing = false;
                            updateOutputState();
                        }
                    }

                    return true;
                }
            });
        } else {
            // Clearing both flags and removing the touch listener leaves nothing to keep
            // AutoRepeatRunnable changing the resistance.
            increasing = false;
            decreasing = false;

            sensorView.setOnTouchListener(null);
        }
    }

    @Override
    public void setPinVoltage(String pinLabel, double value) {
        switch (pinLabel) {
            case "AS-IN": {
                Logger.debug("AnalogSensor", "setINPin: mINPin=" + inVoltage + ";value=" + value);

                // Negative input is ignored, but the output is still recomputed at the end.
                if (value >= 0) {
                    double oldValue = inVoltage;

                    inVoltage = value;

                    if (value > 0) {
                        // The input limits the reachable resistance: at 2.5 V with maxVoltage 5
                        // and maxResistanceValue 1000, maxResistance becomes 500 and any higher
                        // resistance is cut to 500. A zero input leaves both unchanged.
                        maxResistance = getINPin() * maxResistanceValue / maxVoltage;

                        resistance = (resistance > maxResistance) ? maxResistance : resistance;
                    }

                    if (checkPinConnected("AS-OUT")) {
                        stateListener.onValueChanged(this, "AS-GND", oldValue, value);
                    }
                }

                break;
            }
            case "AS-GND": {
                Logger.debug("AnalogSensor", "setGNDPin: mGNDPin=" + gndVoltage + ";value=" + value);

                // Only zero or negative ground voltages are stored.
                if (value <= 0) {
                    double oldValue = gndVoltage;

                    gndVoltage = value;

                    stateListener.onValueChanged(this, "AS-IN", oldValue, value);
                }

                break;
            }
        }

        // Runs for every label, including unknown labels and rejected values.
        updateOutputState();
    }
}
