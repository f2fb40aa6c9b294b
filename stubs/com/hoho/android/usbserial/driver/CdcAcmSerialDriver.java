/*
 * Stand-in driver for usb-serial-for-android (not served by Maven Central): one port on a bulk
 * IN/OUT interface. Line settings and DTR/RTS go out as the USB CDC class requests
 * SET_LINE_CODING (0x20) and SET_CONTROL_LINE_STATE (0x22); data goes out by bulk transfer and is
 * read with a UsbRequest of at most one packet.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {

    private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    private final UsbDevice device;
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new CdcAcmSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    /** The first CDC-data or vendor-specific interface with a bulk IN and a bulk OUT endpoint. */
    static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            int usbClass = usbInterface.getInterfaceClass();
            if ((usbClass == UsbConstants.USB_CLASS_CDC_DATA || usbClass == UsbConstants.USB_CLASS_VENDOR_SPEC)
                    && findEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && findEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    private static UsbEndpoint findEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    private class CdcAcmSerialPort implements UsbSerialPort {
        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private UsbRequest readRequest;
        private int controlLines;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            dataInterface = findDataInterface(device);
            // Only the data interface is claimed here, whereas the library's CDC driver also
            // claims the CDC control interface.
            if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim the data interface");
            }
            readEndpoint = findEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
            writeEndpoint = findEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
            readRequest = new UsbRequest();
            if (!readRequest.initialize(connection, readEndpoint)) {
                connection.releaseInterface(dataInterface);
                throw new IOException("Could not set up reading");
            }
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection open = connection;
            if (open == null) {
                throw new IOException("Already closed");
            }
            connection = null;
            readRequest.close();
            open.releaseInterface(dataInterface);
            open.close();
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            UsbDeviceConnection open = checkOpen();
            int length = Math.min(dest.length, readEndpoint.getMaxPacketSize());
            ByteBuffer buffer = ByteBuffer.wrap(dest, 0, length);
            if (!readRequest.queue(buffer)) {
                throw new IOException("Read failed");
            }
            UsbRequest done;
            try {
                done = timeout > 0 ? open.requestWait(timeout) : open.requestWait();
            } catch (java.util.concurrent.TimeoutException e) {
                readRequest.cancel();
                return 0;
            }
            if (done == null || connection == null) {
                throw new IOException("Connection closed");
            }
            return buffer.position();
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            UsbDeviceConnection open = checkOpen();
            int offset = 0;
            while (offset < src.length) {
                int length = Math.min(src.length - offset, writeEndpoint.getMaxPacketSize());
                int sent = open.bulkTransfer(writeEndpoint, src, offset, length, timeout);
                if (sent <= 0) {
                    throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
                }
                offset += sent;
            }
        }

        /**
         * The values are not checked: any stop-bits value other than STOPBITS_1 is sent as 2 stop
         * bits, and parity and data bits go out as given, whereas the library sends 1.5 stop bits
         * as code 1 and throws IllegalArgumentException for values it does not support.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Line coding: baud rate (4 bytes, little endian), stop bits (0 = 1 bit), parity, data bits.
            byte stopBitsCode = (byte) (stopBits == STOPBITS_1 ? 0 : 2);
            byte[] lineCoding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stopBitsCode, (byte) parity, (byte) dataBits};
            control(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            controlLines = value ? controlLines | 1 : controlLines & ~1;
            control(SET_CONTROL_LINE_STATE, controlLines, null);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            controlLines = value ? controlLines | 2 : controlLines & ~2;
            control(SET_CONTROL_LINE_STATE, controlLines, null);
        }

        private void control(int request, int value, byte[] data) throws IOException {
            // The class requests are addressed to the data interface's number, whereas the library
            // sends them to the CDC control interface.
            int result = checkOpen().controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, request, value,
                    dataInterface.getId(), data, data == null ? 0 : data.length, 5000);
            if (result < 0) {
                throw new IOException("Control request " + request + " failed");
            }
        }

        private UsbDeviceConnection checkOpen() throws IOException {
            UsbDeviceConnection open = connection;
            if (open == null) {
                throw new IOException("Port not open");
            }
            return open;
        }
    }
}
