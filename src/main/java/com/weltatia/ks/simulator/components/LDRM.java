/*
 * Simulates a light-dependent resistor module whose output voltage is its resistance scaled to 0–5
 * V. Plus and minus buttons on the view change that resistance. Voltages arrive through
 * setPinVoltage, which may lower the resistance ceiling. Every change then reaches
 * updateOutputState, which chooses between overvoltage, active and off, reports pin and value
 * changes to stateListener, and repaints. A tap steps the resistance once. A long press starts a
 * 50 ms repeat on the shared handler until touch-up or cancel clears the increasing or decreasing
 * flag, and setEnable installs or removes that touch handling.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.weltatia.ks.simulator.view.LDRMInternalView;
import com.weltatia.ks.simulator.view.LDRMView;
import com.weltatia.ks.utils.Logger;

public class LDRM extends BaseComponentDevice{
	
	public static String offColor = "#9E9E9E";
	public static String onColor = "#FFA500";
	/**
	 * With both bounds at 5 as declared, only an IN reading of exactly 5 reaches the active branch
	 * of updateOutputState; above it is overvoltage, below it is off.
	 */
	public static double maxVoltage = 5;
	public static double minVoltage = 5;
	public static int maxResistanceValue = 255;
	
	protected String color = "";
	protected double resistance = 255;
	/**
	 * Ceiling for increaseResistance, lowered by setPinVoltage to the share of 255 that the
	 * current IN reading allows.
	 */
	protected double maxResistance = 255;

	/**
	 * Edge flag for the LDR-IN pin state: set after overvoltage has been reported as false,
	 * cleared after recovery has been reported as true, so each transition is sent once.
	 */
	protected boolean inputConnected = false;
	
	protected double inVoltage = DC.defaultAnodePin;
	protected double gndVoltage = GND.defaultPin;
	protected double outVoltage = DC.defaultAnodePin;
	
	/**
	 * Divisor for the output voltage; setNumSeries keeps it at 1 or more.
	 */
	protected int numSeries = 1;
	
	protected boolean increasing = false;
	protected boolean decreasing = false;
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the LDRM, and
	 * the repeat runnables run there.
	 */
	protected Handler handler = new Handler();
	
	private LDRMView view;
	
	public LDRM(Context context) {
		super(context);
		type = 4;
		title = "LDRM";
		color = onColor;
		resistance = maxResistanceValue;
		maxResistance = maxResistanceValue;
		
		view = new LDRMView(context, this);
	}
	
	public String getColor() {
		return color;
	}
	
	@Override
	public String getName() {
		return "LDR Module";
	}
	
	@Override
	public String getDescription() {
		return "Light dependent resistor (LDR) module is a brightness sensor. " +
				"The output voltage would increase with a reduction in the brightness of the environment.";
	}
	
	@Override
	public void reset() {
		turnOff();
		// Re-enables touch handling after turnOff, so the buttons work on a reset module.
		setEnable(true);
	}
	
	public double getINPin() {
		// This local count from the circuit, not the numSeries field, divides the remaining
		// voltage here.
		int numSeries = getTotalSerialDeviceInCircuit();
		
		double totalVoltage = getTotalConsumeVoltageInCircuit();
		
		// Example: 9 V in, 4 V consumed by other devices and 1 series device gives 5 V.
		return (inVoltage - totalVoltage) / numSeries;
	}
	
	@Override
	public void resetState() {
		
		inVoltage = DC.defaultAnodePin;
		gndVoltage = GND.defaultPin;
		outVoltage = DC.defaultAnodePin;
	}
	
	@Override
	public void turnOff() {
		
		// Reports the pin back to its normal state before the flag is cleared and the base class
		// turns the device off.
		stateListener.onPinStateChanged(this, "LDR-IN", true);
		inputConnected = false;
		super.turnOff();
		stateListener.onComponentRemoved(this);
	}
	
	@Override
	public void updateOutputState() {
		Logger.debug("LDRM", "toggle[" + title +"]: mINPin=" + getINPin() + ";mGNDPin=" + getGNDPin());
		
		if(getINPin() > maxVoltage) {	// INPin
			
			view.setValidVoltage(false);
			view.setColor(offColor);
			
			if(!inputConnected) {
				stateListener.onPinStateChanged(this, "LDR-IN", false);
				inputConnected = true;
			}
			
			// The listener gets the old output before outVoltage is set, so it sees the change
			// from the previous value to 0.
			stateListener.onValueChanged(this, "LDR-OUT", outVoltage, 0);
			
			outVoltage = 0;
			
			setEnable(false);
		} else {
			
			if(getINPin() >= minVoltage && gndVoltage == GND.groundVoltage) {	// INPin >= minVoltage && GNDPin = groundVoltage
				view.setValidVoltage(true);
				view.setColor(color);
				
				/*
				 * The output voltage would increase with a reduction in the brightness of the environment
				 */
				double convertedValue = this.resistance * maxVoltage / maxResistanceValue;
				// Example: resistance 102 gives 102 * 5 / 255 = 2.0 V; the clamp only acts if
				// resistance exceeds 255.
				if(convertedValue > maxVoltage) {
					convertedValue = maxVoltage;
				}
				Logger.debug("LDRM", "toggle[" + title +"]: convertedValue=" + convertedValue);
				
				if(inputConnected) {
					stateListener.onPinStateChanged(this, "LDR-IN", true);
					inputConnected = false;
				}
				
				// With numSeries 2, the 2.0 V above is reported and stored as 1.0 V.
				stateListener.onValueChanged(this, "LDR-OUT", outVoltage, convertedValue / numSeries);
				
				outVoltage = convertedValue / numSeries;
				
				setEnable(true);
			} else {		// INPin < minVoltage || GNDPin != groundVoltage
				view.setValidVoltage(true);
				view.setColor(offColor);
				
				stateListener.onValueChanged(this, "LDR-OUT", outVoltage, 0);
				
				outVoltage = 0;
				
				setEnable(false);
			}
		}
		refreshView();
		getView().setDetailInfo( "IN=" + String.format("%.01f", getINPin()) + ";" +
								"GND=" + getGNDPin() + ";" +
								"OUT=" + String.format("%.01f", outVoltage) );
	}
	
	
	/**
	 * Steps down by 1 with a floor of 0 and repaints, leaving the output voltage for
	 * updateOutputState.
	 */
	public void decreaseResistance() {
		if((resistance - 1) >= 0) {
			resistance --;
			refreshView();
		}
	}
	
	public void increaseResistance() {
		// Steps up by 1 while below maxResistance; the caller recomputes the output.
		if(resistance < maxResistance) {
			resistance ++;
			refreshView();
		}
	}
	
	
	/**
	 * Each call with true builds a new GestureDetector and replaces any earlier touch listener.
	 */
	public void setEnable(boolean enable) {
		if(enable) {
			final GestureDetector gestureDetector = new GestureDetector(context,
					new GestureHandler() );
			this.view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent( event );
					// Touch-up or cancel ends a long-press repeat and recomputes the output once
					// with the final resistance.
					if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
						if( increasing ) {
							increasing = false;
							updateOutputState();
						}
					}
					if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
						if( decreasing ) {
							decreasing = false;
							updateOutputState();
						}
					}
					return true;
				}
			});
		} else {
			// Clearing both flags makes the next queued AutoRepeatRunnable do nothing, which ends
			// the chain.
			increasing = false;
			decreasing = false;
			this.view.setOnTouchListener(null);
		}
	}
	
	public void setNumSeries(int numSeries) {
		// Zero or negative counts become 1, so the output division stays defined.
		if(numSeries >= 1) {
			this.numSeries = numSeries;
		} else {
			this.numSeries = 1;
		}
	}
	
	
	public void setPinVoltage(String pinName, double voltage) {
		
		switch (pinName) {
		case "LDR-IN":
			Logger.debug("LDRM", "setINPin: mINPin=" + inVoltage + ";value=" + voltage);
			// Negative IN values are ignored, but updateOutputState still runs below.
			if(voltage >= 0) {
				double prevVoltage = this.inVoltage;
				inVoltage = voltage;
				
				if(voltage > 0) {
					// Example: an IN reading of 4 V gives 4 * 255 / 5 = 204, so a resistance of
					// 255 is cut to 204. A zero voltage leaves the ceiling as it was.
					maxResistance = ( getINPin() * maxResistanceValue ) / maxVoltage;
	
					if(this.resistance > maxResistance) {
						this.resistance = maxResistance;
					}
				}
				
				// The previous and new IN voltages are forwarded under the LDR-GND name, but only
				// while LDR-OUT is wired.
				if(checkPinConnected("LDR-OUT")) {
					stateListener.onValueChanged(this, "LDR-GND", prevVoltage, voltage);
				}
			}
			break;
			
		case "LDR-GND":
			Logger.debug("LDRM", "setGNDPin: mGNDPin=" + gndVoltage + ";value=" + voltage);
			// Only zero or negative GND voltages are accepted.
			if(voltage <= 0) {
				double prevVoltage = this.gndVoltage;
				gndVoltage = voltage;
				stateListener.onValueChanged(this, "LDR-IN", prevVoltage, voltage);
			}
			break;
		}
		updateOutputState();
	}
	
	public int getOutput() {
		// Truncates any fractional resistance left by the maxResistance clamp.
		return (int)resistance;
	}
	
	public double getGNDPin() {
		return gndVoltage;
	}
	
	@Override
	public LDRMInternalView getInternalView() {
		return new LDRMInternalView(context, this);
	}
	
	@Override
	public LDRMView getView() {
		return view;
	}
	
	
	/**
	 * Each run moves the resistance one step and queues a fresh instance 50 ms later while a flag
	 * is set; once both flags are false it queues nothing. A full 0 to 255 sweep takes about 12.75
	 * s.
	 */
	class AutoRepeatRunnable implements Runnable {

		@Override
		public void run() {
			if(increasing) {
				increaseResistance();
				handler.postDelayed( new AutoRepeatRunnable(), 50 );
			} else if(decreasing) { 
				decreaseResistance();
				handler.postDelayed( new AutoRepeatRunnable(), 50 );
			}			
		}
		
	}
	
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		
		@Override 
		public boolean onSingleTapUp(MotionEvent event) {
			Logger.debug("LDRM", "onSingleTapUp");
			
			// Raw screen coordinates, which the view's hit tests receive.
			int x = (int) event.getRawX(), y = (int) event.getRawY();
			
			if(view.isPlusPinHit(x, y) ) { // mPlusButton
                increaseResistance();
                updateOutputState();
			} else if(view.isMinusPinHit(x, y) ) {
				decreaseResistance();
				updateOutputState();
			}
			return true;
		}
		
		
		@Override 
		public void onLongPress(MotionEvent event) {
			Logger.debug("LDRM", "onLongPress");
			
			int x = (int) event.getRawX(), y = (int) event.getRawY();
			
			if(view.isPlusPinHit(x, y) ) {	// mPlusButton
				increasing = true;
			} else if(view.isMinusPinHit(x, y) ) {
				decreasing = true;
			}
			
			// Posted even when neither button is hit; with both flags false, that run ends at
			// once.
			handler.post( new AutoRepeatRunnable() );
		}
	}
}
