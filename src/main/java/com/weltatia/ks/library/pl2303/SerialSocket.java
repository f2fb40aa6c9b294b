package com.weltatia.ks.library.pl2303;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.weltatia.ks.utils.Logger;

import java.io.IOException;

/**
 * Opens a USB serial port, keeps reading it and reports what arrives, and a read failure or the
 * device being unplugged, to a SerialListener. Writing goes to the port directly.
 */
public class SerialSocket implements SerialInputOutputManager.Listener {

    private Context context;
    private SerialListener listener;
    private UsbSerialPort serialPort;
    private SerialInputOutputManager ioManager;
    private BroadcastReceiver detachReceiver;

    public SerialSocket() {
    }

    /**
     * Opens the port on the given connection with baudRate, 8 data bits, 1 stop bit, no parity,
     * and DTR and RTS set, then starts reading.
     */
    public void connect(Context context, SerialListener listener, UsbDeviceConnection connection,
                        UsbSerialPort serialPort, int baudRate) throws IOException {
        if (this.serialPort != null) {
            throw new IOException("Already connected");
        }
        this.context = context;
        this.listener = listener;
        serialPort.open(connection);
        this.serialPort = serialPort;
        serialPort.setParameters(baudRate, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
        serialPort.setDTR(true);
        serialPort.setRTS(true);

        final UsbDevice device = serialPort.getDriver().getDevice();
        detachReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UsbDevice detached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (detached != null && detached.getDeviceName().equals(device.getDeviceName())) {
                    onRunError(new IOException("USB device detached"));
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(detachReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(detachReceiver, filter);
        }

        ioManager = new SerialInputOutputManager(serialPort, this);
        ioManager.start();
    }

    public void disconnect() {
        listener = null;
        if (ioManager != null) {
            ioManager.stop();
            ioManager = null;
        }
        if (detachReceiver != null) {
            try {
                context.unregisterReceiver(detachReceiver);
            } catch (IllegalArgumentException e) {
                Logger.debug("SerialSocket", "receiver already gone");
            }
            detachReceiver = null;
        }
        if (serialPort != null) {
            try {
                serialPort.setDTR(false);
                serialPort.setRTS(false);
            } catch (IOException e) {
                Logger.debug("SerialSocket", "control lines: " + e);
            }
            try {
                serialPort.close();
            } catch (IOException e) {
                Logger.debug("SerialSocket", "close: " + e);
            }
            serialPort = null;
        }
    }

    @Override
    public void onNewData(byte[] data) {
        SerialListener current = listener;
        if (current != null) {
            current.onNewData(data);
        }
    }

    @Override
    public void onRunError(Exception e) {
        SerialListener current = listener;
        if (current != null) {
            current.onRunError(e);
        }
    }
}
