package com.weltatia.ks.library;

/**
 * Constants shared by BluetoothSPP, DeviceListActivity and their callers.
 */
public class BluetoothState {
    /** No connection. */
    public static final int STATE_NONE = 0;
    /** Ready to connect to a device. */
    public static final int STATE_LISTEN = 1;
    /** An outgoing connection is being opened. */
    public static final int STATE_CONNECTING = 2;
    /** Connected to a device. */
    public static final int STATE_CONNECTED = 3;

    /** Result extra of DeviceListActivity: the MAC address of the chosen device. */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
}
