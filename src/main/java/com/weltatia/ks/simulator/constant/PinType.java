/*
 * Reports whether the flag mask types shares any bit with type.
 */
package com.weltatia.ks.simulator.constant;

public class PinType {
	public static boolean hasBits(int types, int type) {
		return (types & type) != 0;
	}
}
