/*
 * Models a microcontroller project board in the simulator. The constructor sizes the channel
 * arrays, sets type code 24 and the title, and builds the view, which is handed this instance.
 * resetState zeroes the value arrays in place, and initPinNames refills the name list with the
 * board's four digital and four analog input pins.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.SaladControllerView;

public class SaladController extends BaseComponentMicroController{

	private SaladControllerView view;

	
	public SaladController(Context context) {
		super(context);
		// Array lengths follow the board's channels: four DIN, four AIN, two PULSE, four SERVO and
		// eight DOUT; the view is created only after all of them are set.
		dinValues = new int[]{0, 0, 0, 0};
		ainValues = new int[]{0, 0, 0, 0};
		pulseValues = new int[]{0, 0};
		servoValues = new int[]{0, 0, 0, 0};
		doutValues = new double[] {0, 0, 0, 0, 0, 0, 0, 0};
		dinTripped = new boolean[]{false, false, false, false};
		ainTripped = new boolean[]{false, false, false, false};
		doutDivisors = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
		pulseDivisors = new int[]{1, 1};
		// ComponentType.create maps code 24 back to this class, and fromName gives 24 for any id
		// starting with SaladController.
		type = 24;
		title = "Salad/RekaPro";
		view = new SaladControllerView(context, this);
	}

	@Override
	public void resetState() {
		// Writes into the existing arrays rather than replacing them; the tripped flags and
		// divisors keep their values.
		dinValues[3] = 0;
		dinValues[2] = 0;
		dinValues[1] = 0; 
		dinValues[0] = 0;
		ainValues[3] = 0; 
		ainValues[2] = 0;
		ainValues[1] = 0; 
		ainValues[0] = 0;
		pulseValues[1] = 0;
		pulseValues[0] = 0;
		servoValues[3] = 0;
		servoValues[2] = 0;
		servoValues[1] = 0;
		servoValues[0] = 0;
		doutValues[7] = 0;
		doutValues[6] = 0;
		doutValues[5] = 0;
		doutValues[4] = 0;
		doutValues[3] = 0;
		doutValues[2] = 0;
		doutValues[1] = 0;
		doutValues[0] = 0;			
	}
	
	public void initPinNames() {
		// Clearing first keeps repeated calls from adding duplicate names; only DIN and AIN pins
		// are listed, no output pins.
		notInCircuitPinList.clear();
		
		
		notInCircuitPinList.add("SaladController-DIN1");
		notInCircuitPinList.add("SaladController-DIN2");
		notInCircuitPinList.add("SaladController-DIN3");
		notInCircuitPinList.add("SaladController-DIN4");
		
		notInCircuitPinList.add("SaladController-AIN1");
		notInCircuitPinList.add("SaladController-AIN2");
		notInCircuitPinList.add("SaladController-AIN3");
		notInCircuitPinList.add("SaladController-AIN4");
	}
	
	@Override
	public SaladControllerView getView() {
		return view;
	}

	@Override
	public String getDescription() {
		return "The Salad/RekaPro project board has 8 units of digital output(DOUT), 4 units of digital input (DIN), 4 units of analog input (AIN), 2 units of pulse output (PULSE) and 4 units of servo output (SERVO).";
	}

	@Override
	public String getName() {
		return "Salad/RekaPro Project Board";
	}
}
