package com.weltatia.ks.library.pl2303;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.weltatia.ks.utils.Logger;

import java.io.IOException;

/**
 * Opens a USB serial port, keeps reading it and reports what arrives, and a read failure, to a
 * SerialListener. Writing goes to the port directly.
 */
public class SerialSocket implements SerialInputOutputManager.Listener {

    private SerialListener listener;
    private UsbSerialPort serialPort;
    private SerialInputOutputManager ioManager;

    public SerialSocket() {
    }

    /**
     * Opens the port on the given connection with baudRate, 8 data bits, 1 stop bit, no parity,
     * and DTR and RTS set, then starts reading.
     */
    public void connect(Context context, SerialListener listener, UsbDeviceConnection connection,
                        UsbSerialPort serialPort, int baudRate) throws IOException {
        // A non-null serialPort means connected, so a second connect throws instead of opening
        // another port over the first.
        if (this.serialPort != null) {
            throw new IOException("Already connected");
        }
        this.listener = listener;
        serialPort.open(connection);
        // The field is set only after open succeeds, so a failed open leaves the socket
        // unconnected and connect can be tried again.
        this.serialPort = serialPort;
        serialPort.setParameters(baudRate, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
        serialPort.setDTR(true);
        serialPort.setRTS(true);

        ioManager = new SerialInputOutputManager(serialPort, this);
        ioManager.start();
    }

    public void disconnect() {
        // The listener is cleared before the reader stops, so data or errors that arrive during
        // shutdown are dropped, not reported after disconnect.
        listener = null;
        if (ioManager != null) {
            ioManager.stop();
            ioManager = null;
        }
        if (serialPort != null) {
            // Each step is caught on its own, so a failure lowering DTR/RTS still lets the port
            // close and be reset to null.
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
        // Read once into a local, since disconnect may clear the field from another thread between
        // the null check and the call.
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
