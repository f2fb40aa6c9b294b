/*
 * Base for powered devices in a series circuit. Each device adds itself to its own
 * serialDeviceList, so the device count starts at one. turnOff clears the state, recomputes the
 * output and removes the detail text.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.utils.Logger;

/**
 * Base class for devices that take part in a serial circuit
 */
public abstract class BaseComponentDevice extends BaseComponent {

    BaseComponentDevice(Context context) {
        super(context);
        // setListSerialDevice replaces this list, so callers must include this device to keep the
        // count at one or more.
        serialDeviceList.add(this);
    }

    abstract void updateOutputState();

    public boolean isDevice() {
        return true;
    }

    /**
     * The order matters: resetState restores the default pin voltages before updateOutputState
     * works out the output from them.
     */
    public void turnOff() {
        Logger.debug("BaseComponentDevice", "[" + title + "] turnOff");
        resetState();
        updateOutputState();
        getView().setDetailInfo(null);
    }
}
