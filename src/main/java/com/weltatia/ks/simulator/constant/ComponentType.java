/*
 * Maps integer type codes to new component instances, and component or pin identifier strings to
 * those codes. fromName checks id prefixes in a fixed order and returns -1 when none matches,
 * while create turns a code into an object and returns null for any unknown code. Chaining the two
 * turns a stored name into a component, provided the caller handles both failure values.
 */
package com.weltatia.ks.simulator.constant;

import android.content.Context;

import com.weltatia.ks.simulator.components.AnalogSensor;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.Buzzer;
import com.weltatia.ks.simulator.components.CarrotController;
import com.weltatia.ks.simulator.components.Connector;
import com.weltatia.ks.simulator.components.DC;
import com.weltatia.ks.simulator.components.DCMotor;
import com.weltatia.ks.simulator.components.DigitalSensor;
import com.weltatia.ks.simulator.components.Diode;
import com.weltatia.ks.simulator.components.GND;
import com.weltatia.ks.simulator.components.LDR;
import com.weltatia.ks.simulator.components.LDRM;
import com.weltatia.ks.simulator.components.LED;
import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.simulator.components.Label;
import com.weltatia.ks.simulator.components.LightBulb;
import com.weltatia.ks.simulator.components.MNCSwitch;
import com.weltatia.ks.simulator.components.MNOSwitch;
import com.weltatia.ks.simulator.components.MotorDriver;
import com.weltatia.ks.simulator.components.OnOffSwitch;
import com.weltatia.ks.simulator.components.RelayM;
import com.weltatia.ks.simulator.components.Resistor;
import com.weltatia.ks.simulator.components.SaladController;
import com.weltatia.ks.simulator.components.Servo;
import com.weltatia.ks.simulator.components.ToggleSwitch;

public class ComponentType {
	
	/**
	 * Every code from 1 to 24 builds a new instance; any other code, including 0 and -1, returns
	 * null. The codes match the type each constructor sets, e.g. Servo sets 9, ToggleSwitch 10 and
	 * SaladController 24.
	 */
	public static BaseComponent create(Context context, int type) {
		switch (type) {
		case 1:
			return new DC(context);
		case 2:
			return new GND(context);
		case 3:
			return new LEDM(context);
		case 4:
			return new LDRM(context);
		case 5:
			return new OnOffSwitch(context);
		case 6:
			return new CarrotController(context);
		case 7:
			return new Connector(context);
		case 8:
			return new Label(context);
		case 9:
			return new Servo(context);
		case 11:
			return new Buzzer(context);
		case 10:
			return new ToggleSwitch(context);
		case 12:
			return new LED(context);
		case 17:
			return new LDR(context);
		case 13:
			return new Diode(context);
		case 14:
			return new MNOSwitch(context);
		case 15:
			return new MNCSwitch(context);
		case 16:
			return new Resistor(context);
		case 18:
			return new RelayM(context);
		case 19:
			return new LightBulb(context);
		case 20:
			return new DCMotor(context);
		case 21:
			return new MotorDriver(context);
		case 22:
			return new AnalogSensor(context);
		case 23:
			return new DigitalSensor(context);
		case 24:
			return new SaladController(context);
		default:
			return null;
		}
		
	}
	
	/**
	 * The first matching prefix wins, so the order matters: an id starting with LED gives 3 and
	 * creates an LEDM, while CLED gives 12 and creates an LED; likewise LDR gives 4 and CLDR gives
	 * 17. Pin names resolve to their owner, e.g. Servo-IN gives 9 and ToggleSwitch-COM gives 10. A
	 * null id throws NullPointerException.
	 */
	public static int fromName(String id) {
		if (id.startsWith("DC")) {
			return 1;
		} else if (id.startsWith("GND")) {
			return 2;
		} else if (id.startsWith("LED")) {
			return 3;
		} else if (id.startsWith("LDR")) {
			return 4;
		} else if (id.startsWith("OnOffSwitch")) {
			return 5;
		} else if (id.startsWith("ToggleSwitch")) {
			return 10;
		} else if (id.startsWith("CarrotController")) {
			return 6;
		} else if (id.startsWith("Connector")) {
			return 7;
		} else if (id.startsWith("Servo")) {
			return 9;
		} else if (id.startsWith("Buzzer")) {
			return 11;
		} else if (id.startsWith("CLED")) {
			return 12;
		}
		else if (id.startsWith("Diode")) {
			return 13;
		}  else if (id.startsWith("MNOSwitch")) {
			return 14;
		} else if (id.startsWith("MNCSwitch")) {
			return 15;
		} else if (id.startsWith("Resistor")) {
			return 16;
		} else if (id.startsWith("CLDR")) {
			return 17;
		} else if (id.startsWith("RELAYM")) {
			return 18;
		} else if (id.startsWith("LightBulb")) {
			return 19;
		} else if (id.startsWith("MotorDC")) {
			return 20;
		} 
		else if (id.startsWith("MDRIVER")) {
			return 21;
		} else if (id.startsWith("AS")) {
			return 22;
		} else if (id.startsWith("DS")) {
			return 23;
		} else if (id.startsWith("SaladController")) {
			return 24;
		}
		// -1 marks an unknown id; create has no case for it and returns null.
		return -1;
	}
}
