/*
 * A simulated push switch is open at rest and closed while pressed. setPinValue stores the raw
 * voltage of one pin and sends it to the listener as the other pin's value when closed, or 0 when
 * open. Touch handling installed by setEnable(true) sets the closed flag, and publishState then
 * refreshes the view and calls onComponentPowered so the circuit can pass values again with the
 * new state.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.weltatia.ks.simulator.view.MNOSwitchView;
import com.weltatia.ks.utils.Logger;

public class MNOSwitch extends BaseComponent {


    /**
     * Starts open, so before any press every forwarded value is 0.
     */
    private boolean closed = false;
    private double pinNo1Value = 0;
    private double pinNo2Value = 0;
    private MNOSwitchView view;

    public MNOSwitch(Context context) {
        super(context);
        type = 14;
        title = "MNO";
        view = new MNOSwitchView(context, this);
    }

    @Override
    public void resetState() {
        pinNo1Value = 0;
        pinNo2Value = 0;
    }

    public void setPinValue(String pinName, double v) {
        Logger.debug("MNOSwitch", "[" + title + "] setPinValue: pinName=" + pinName + ";value=" + v);
        // Worked out before the pin is identified, so an unknown pin name computes a value but
        // reports nothing.
        double newResultState;
        if (closed) {
            newResultState = v;
        } else {
            newResultState = 0;
        }
        switch (pinName) {
            case "MNOSwitch-No2":
                double oldPinNo2 = pinNo2Value;
                pinNo2Value = v;
                // Pin 2's voltage is reported under pin 1's name, with pin 2's previous raw value
                // as the old value.
                stateListener.onValueChanged(this, "MNOSwitch-No1", oldPinNo2, newResultState);
                break;
            case "MNOSwitch-No1":
                double oldPinNo1 = pinNo1Value;
                pinNo1Value = v;
                stateListener.onValueChanged(this, "MNOSwitch-No2", oldPinNo1, newResultState);
                break;
        }
    }

    public void publishState() {
        Logger.debug("MNOSwitch", "[" + title + "] mPinNo1=" + pinNo1Value + ";mPinNo2=" + pinNo2Value);
        view.refreshState();
        stateListener.onComponentPowered(this);
    }

    public void setEnable(boolean enable) {
        if (enable) {
            // Each enable installs a new listener that replaces the previous one.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();
                    // The mask drops the pointer-index bits, so multi-touch actions still match
                    // these cases.
                    switch (action & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                            Log.d("MNOSwitch", "onTouchEvent: ACTION_DOWN");
                            // Pressing closes the switch, so the next setPinValue passes its
                            // voltage through.
                            closed = true;
                            publishState();
                            break;
                        // Outside and cancel fall through to the release handling
                        case MotionEvent.ACTION_OUTSIDE:
                            Log.d("MNOSwitch", "onTouchEvent: ACTION_OUTSIDE");
                        case MotionEvent.ACTION_CANCEL:
                            Log.d("MNOSwitch", "onTouchEvent: ACTION_CANCEL");
                        case MotionEvent.ACTION_UP:
                            Log.d("MNOSwitch", "onTouchEvent: ACTION_UP");
                            // Outside and cancel share this release path, so an interrupted press
                            // also opens the switch again.
                            closed = false;
                            publishState();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Not consuming moves lets the view's own handling receive them.
                            return false;
                        default:
                            break;
                    }
                    // Consuming the other events keeps the rest of the gesture, including the
                    // release, coming to this listener.
                    return true;
                }
            });
        } else {
            // Removing the listener freezes the switch in its current state, even mid-press.
            view.setOnTouchListener(null);
        }
    }
    @Override
    public MNOSwitchView getView() {
        return view;
    }

    @Override
    public void reset() {
        // Only restores touch handling; the closed flag and pin values stay as they are.
        setEnable(true);
    }


    @Override
    public String getDescription() {
        return "Momentary normally open (MNO) switch has no polarity. It will be fully closed when the switch is pressed and fully open when the switch is released. Press the switch to change its state during a simulation.";
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public String getName() {
        return "Momentary Normally Open Switch";
    }
}
