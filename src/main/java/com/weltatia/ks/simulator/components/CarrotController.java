/*
 * A concrete board with 4 DIN, 5 AIN, 2 PULSE, 2 SERVO and 6 DOUT pins, whose arrays are sized so
 * that pin numbers 1 to N map to indices 0 to N-1. Trip flags exist only for DIN and AIN, and the
 * DOUT and PULSE divisors start at 1.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.CarrotControllerView;

public class CarrotController extends BaseComponentMicroController {

    private CarrotControllerView carrotView;

    public CarrotController(Context context) {
        super(context);

        //Initialize the dinVals, ainVals
        dinValues = new int[]{0, 0, 0, 0};
        ainValues = new int[]{0, 0, 0, 0, 0};
        pulseValues = new int[]{0, 0};
        servoValues = new int[]{0, 0};
        doutValues = new double[]{0, 0, 0, 0, 0, 0};

        dinTripped = new boolean[]{false, false, false, false};
        ainTripped = new boolean[]{false, false, false, false, false};
        doutDivisors = new int[]{1, 1, 1, 1, 1, 1};
        pulseDivisors = new int[]{1, 1};

        type = 6;
        title = "CARROT";

        carrotView = new CarrotControllerView(context, this);
    }

    public CarrotControllerView getView () {
        return carrotView;
    }

    /**
     * Cleared first so that repeated calls don't add duplicates; only DIN and AIN pins are listed.
     */
    public void initNotInCircuitPinList() {
        notInCircuitPinList.clear();
        notInCircuitPinList.add("CarrotController-DIN1");
        notInCircuitPinList.add("CarrotController-DIN2");
        notInCircuitPinList.add("CarrotController-DIN3");
        notInCircuitPinList.add("CarrotController-DIN4");

        notInCircuitPinList.add("CarrotController-AIN1");
        notInCircuitPinList.add("CarrotController-AIN2");
        notInCircuitPinList.add("CarrotController-AIN3");
        notInCircuitPinList.add("CarrotController-AIN4");
        notInCircuitPinList.add("CarrotController-AIN5");
    }

    public String getDescription() {
        return "The Carrot project board has 6 units of digital output(DOUT), 4 units of digital input (DIN), 5 units of analog input (AIN), 2 units of pulse output (PULSE) and 2 units of servo output (SERVO).";
    }

    public String getName() {
        return "Carrot Project Board";
    }

    /**
     * Only the values are zeroed; trip flags and divisors keep their current state.
     */
    public void resetState() {
        dinValues[3] = 0;
        dinValues[2] = 0;
        dinValues[1] = 0;
        dinValues[0] = 0;

        ainValues[4] = 0;
        ainValues[3] = 0;
        ainValues[2] = 0;
        ainValues[1] = 0;
        ainValues[0] = 0;

        pulseValues[1] = 0;
        pulseValues[0] = 0;

        servoValues[1] = 0;
        servoValues[0] = 0;

        doutValues[5] = 0;
        doutValues[4] = 0;
        doutValues[3] = 0;
        doutValues[2] = 0;
        doutValues[1] = 0;
        doutValues[0] = 0;
    }
}
