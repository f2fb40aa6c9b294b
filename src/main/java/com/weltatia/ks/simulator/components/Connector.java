/*
 * A three-pin junction. A value set on one pin is passed on to the other two as listener events,
 * but only for pin pairs recorded as wired inside the connector. Each wiring is stored as an "a_b"
 * string, and lookups accept either order. The updating flag makes any nested setPinValue call on
 * this connector during propagation, such as one caused by a listener, be logged and ignored. Each
 * forwarded value combines the new value with the third pin's value, taking the larger for
 * positive values and the more negative for negative ones.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.ConnectorView;
import com.weltatia.ks.utils.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Connector joins three pins and passes values between internally wired pins
 */
public class Connector extends BaseComponent {
    private ConnectorView connectorView;
    /**
     * The last value received on each pin, used when combining values for the other two.
     */
    private double pin1Value = 0, pin2Value = 0, pin3Value = 0;
    private boolean updating = false;

    /**
     * Keeps insertion order and drops exact duplicates; with connector id 42, a key looks like
     * "42_Connector-No1_42_Connector-No2".
     */
    private Set<String> internalWirings = new LinkedHashSet<>();

    public Connector(Context context) {
        super(context);
        type = 7;
        title = "CONNECTOR";

        connectorView = new ConnectorView(context, this);
    }

    /**
     * Extract the given value and return the min/max value of two given numbers
     *
     * @param value     input value
     * @param anotherValue another value
     * @param min       extract then min value if is TRUE else the max value of two numbers
     * @return the min/max value of two given numbers based on the min param
     */
    private double clampByDirection(double value, double anotherValue, boolean min) {
        if (min) {
            double first = value > 0 ? 0 : value;
            double second = anotherValue > 0 ? 0 : anotherValue;
            return Math.min(first, second);
        } else {
            double first = value < 0 ? 0 : value;
            double second = anotherValue < 0 ? 0 : anotherValue;
            return Math.max(first, second);
        }
    }

    public ConnectorView getView() {
        return connectorView;
    }

    public String getName() {
        return "Connector";
    }

    public String getDescription() {
        return "Connector is used to join multiple components or modules together to form a circuit.";
    }

    public void resetState() {
        pin1Value = 0;
        pin2Value = 0;
        pin3Value = 0;
    }

    /**
     * A pair stored in one order does not block the reverse order, which is stored as a separate
     * string.
     */
    public void addInternalWiring(String pinId1, String pinId2) {
        String wiring = pinId1 + "_" + pinId2;
        if (!internalWirings.contains(wiring)) {
            Logger.debug("Connector", "addInternalWiring: " + wiring);
            internalWirings.add(pinId1 + "_" + pinId2);
        }
    }

    /**
     * Matches by prefix and suffix, so "A_B" is found for (A, B) and for (B, A).
     */
    public boolean checkInternalWiring(String pinId1, String pinId2) {
        for (String wiring : internalWirings) {
            if (wiring.startsWith(pinId1) && wiring.endsWith(pinId2)) {
                Logger.debug("Connector", "checkInternalWiring TRUE: pinID1=" + pinId1 + ";pinID2=" + pinId2);
                return true;
            } else if (wiring.startsWith(pinId2) && wiring.endsWith(pinId1)) {
                Logger.debug("Connector", "checkInternalWiring TRUE: pinID1=" + pinId1 + ";pinID2=" + pinId2);
                return true;
            }
        }
        Logger.debug("Connector", "checkInternalWiring FALSE: pinID1=" + pinId1 + ";pinID2=" + pinId2);

        return false;
    }

    /**
     * Removes only the string in the order given; a pair stored the other way round stays.
     */
    public void removeInternalWiring(String pinId1, String pinId2) {
        String wiring = pinId1 + "_" + pinId2;
        Logger.debug("Connector", "removeInternalWiring: "+ wiring);
        internalWirings.remove(wiring);
    }

    /**
     * Keys are built as the connector id, "_", then the pin name, so wirings must have been added
     * in that same form to be found.
     */
    public boolean checkWiringWithId(String pinName1, String pinName2) {
        return checkInternalWiring(id + "_" + pinName1, id + "_" + pinName2);
    }

    public int getInternalWiringCount() {
        return internalWirings.size();
    }

    public void clearInternalWirings() {
        internalWirings.clear();
    }

    /**
     * A negative value first clears all three stored pins. The sign then decides whether values
     * are combined toward the minimum or the maximum before they are forwarded.
     */
    public void setPinValue(String pinName, double newValue) {
        Logger.debug("Connector", "[" + title + "] setPinValue: pinName=" + pinName + ";value=" + newValue);

        if (!updating) {
            updating = true;
            Logger.debug("Connector", "[" + title + "] Before: mPinNo1=" + pin1Value + ";mPinNo2:" + pin2Value + ";mPinNo3=" + pin3Value);
            //Step 1: reset the mPinNo1=mPinNo2=mPinNo3 if value < 0
            if (newValue < 0) {
                pin1Value = 0;
                pin2Value = 0;
                pin3Value = 0;
            }

            //Step 2: store the new pin value and pass the combined values to the wired pins
            boolean isCheckMin = newValue < 0;
            switch (pinName) {
                case "Connector-No1":
                    // Each target pin gets the combination of the pin being set and the other pin
                    // that is not the target. Setting No1 to 5 while No3 is 0 sends newValue2 =
                    // clampByDirection(5, 0) = 5 to No2, if No1 and No2 are wired.
                    double oldValue2 = clampByDirection(pin1Value, pin3Value, isCheckMin);
                    double newValue2 = clampByDirection(newValue, pin3Value, isCheckMin);

                    double oldValue3 = clampByDirection(pin1Value, pin2Value, isCheckMin);
                    double newValue3 = clampByDirection(newValue, pin2Value, isCheckMin);
                    Logger.debug("Connector", "[" + title + "] oldValue2=" + oldValue2 + ";newValue2=" + newValue2);
                    Logger.debug("Connector", "[" + title + "] oldValue3=" + oldValue3 + ";newValue3=" + newValue3);

                    pin1Value = newValue;
                    Logger.debug("Connector", "[" + title + "] After: mPinNo1=" + pin1Value + ";mPinNo2:" + pin2Value + ";mPinNo3=" + pin3Value);

                    // When the set pin and the third pin are both 0, a 0 is sent whether or not
                    // the pins are wired, so a cleared pin is always passed on.
                    if (newValue == 0 && pin3Value == 0) {
                        stateListener.onValueChanged(this, "Connector-No2", oldValue2, 0);
                    } else if (checkWiringWithId("Connector-No1", "Connector-No2")){
                        stateListener.onValueChanged(this, "Connector-No2", oldValue2, newValue2);
                    }

                    if (newValue == 0 && pin2Value == 0) {
                        stateListener.onValueChanged(this, "Connector-No3", oldValue3, 0);
                    } else if (checkWiringWithId("Connector-No1", "Connector-No3")){
                        stateListener.onValueChanged(this, "Connector-No3", oldValue3, newValue3);
                    }
                break;
                case "Connector-No2":
                    // The variables are reused: here oldValue2 and newValue2 belong to target No1,
                    // and oldValue3 and newValue3 to target No3.
                    oldValue2 = clampByDirection(pin2Value, pin3Value, isCheckMin);
                    newValue2 = clampByDirection(newValue, pin3Value, isCheckMin);

                    oldValue3 = clampByDirection(pin1Value, pin2Value, isCheckMin);
                    newValue3 = clampByDirection(pin1Value, newValue, isCheckMin);
                    Logger.debug("Connector", "[" + title + "] oldValue1=" + oldValue2 + ";newValue1=" + newValue2);
                    Logger.debug("Connector", "[" + title + "] oldValue3=" + oldValue3 + ";newValue3=" + newValue3);

                    pin2Value = newValue;
                    Logger.debug("Connector", "[" + title + "] After: mPinNo1=" + pin1Value + ";mPinNo2:" + pin2Value + ";mPinNo3=" + pin3Value);

                    if (newValue == 0 && pin3Value == 0) {
                        stateListener.onValueChanged(this, "Connector-No1", oldValue2, 0);
                    } else if (checkWiringWithId("Connector-No2", "Connector-No1")){
                        stateListener.onValueChanged(this, "Connector-No1", oldValue2, newValue2);
                    }

                    if (newValue == 0 && pin1Value == 0) {
                        stateListener.onValueChanged(this, "Connector-No3", oldValue3, 0);
                    } else if (checkWiringWithId("Connector-No2", "Connector-No3")){
                        stateListener.onValueChanged(this, "Connector-No3", oldValue3, newValue3);
                    }
                break;
                case "Connector-No3":
                    // Here oldValue2 and newValue2 belong to target No1 (paired with No2), and
                    // oldValue3 and newValue3 to target No2 (paired with No1).
                    oldValue2 = clampByDirection(pin2Value, pin3Value, isCheckMin);
                    newValue2 = clampByDirection(pin2Value, newValue, isCheckMin);

                    oldValue3 = clampByDirection(pin1Value, pin3Value, isCheckMin);
                    newValue3 = clampByDirection(pin1Value, newValue, isCheckMin);
                    Logger.debug("Connector", "[" + title + "] oldValue1=" + oldValue2 + ";newValue1=" + newValue2);
                    Logger.debug("Connector", "[" + title + "] oldValue2=" + oldValue3 + ";newValue2=" + newValue3);

                    pin3Value = newValue;
                    Logger.debug("Connector", "[" + title + "] After: mPinNo1=" + pin1Value + ";mPinNo2:" + pin2Value + ";mPinNo3=" + pin3Value);
                    if (newValue == 0 && pin2Value == 0) {
                        stateListener.onValueChanged(this, "Connector-No1", oldValue2, 0);
                    } else if (checkWiringWithId("Connector-No3", "Connector-No1")){
                        stateListener.onValueChanged(this, "Connector-No1", oldValue2, newValue2);
                    }

                    if (newValue == 0 && pin1Value == 0) {
                        stateListener.onValueChanged(this, "Connector-No2", oldValue3, 0);
                    } else if (checkWiringWithId("Connector-No3", "Connector-No2")){
                        stateListener.onValueChanged(this, "Connector-No2", oldValue3, newValue3);
                    }
                break;
            }

            // Cleared only after both targets have been notified, so events raised by those
            // notifications cannot re-enter this method.
            updating = false;
        } else {
            Logger.debug("Connector", "isUpdating");
        }
    }

}
