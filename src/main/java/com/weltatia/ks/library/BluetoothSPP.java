package com.weltatia.ks.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.weltatia.ks.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port profile (SPP) link to one Bluetooth device such as the project board. Text goes out
 * as lines; what the device sends back is cut into lines at CR or LF and handed, one line at a
 * time, to the listeners on the main thread.
 */
public class BluetoothSPP {

    /**
     * Called on the main thread, once per non-empty line, without its CR or LF.
     */
    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    /**
     * All three callbacks come on the main thread.
     */
    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceConnectionFailed();

        void onDeviceDisconnected();
    }

    /**
     * Gets the first line received after sendAndWait, or a timeout when none came in time.
     */
    public interface WaitResponseListener {
        void onDataReceived(byte[] data, String message);

        void onTimeout();
    }

    /** Well-known UUID of the serial port profile, which serial modules answer to. */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnDataReceivedListener dataListener;
    private BluetoothConnectionListener connectionListener;
    private WaitResponseListener waitListener;
    private Runnable waitTimeout;

    /**
     * Volatile because send reads it from any thread while the connect thread writes it.
     */
    private volatile int state = BluetoothState.STATE_NONE;
    private boolean secure = true;
    private BluetoothSocket socket;
    private OutputStream output;
    /**
     * The running connect thread, used as the token of the current attempt. Disconnect clears it,
     * and a finishing attempt that no longer matches drops its socket silently.
     */
    private Thread worker;

    public BluetoothSPP(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public int getServiceState() {
        return state;
    }

    /**
     * Prepares the service: drops any earlier connection.
     */
    public void setupService() {
        disconnect();
    }

    /**
     * Makes the service ready to connect. A secure link needs the device to be paired; the
     * insecure one does not.
     */
    public void startService(boolean secure) {
        this.secure = secure;
        // Records the mode only; no server socket is opened, so links are always outgoing.
        state = BluetoothState.STATE_LISTEN;
    }

    public void stopService() {
        disconnect();
        // Set after disconnect, which would otherwise leave the state at listen.
        state = BluetoothState.STATE_NONE;
    }

    /**
     * Stops the service and forgets the listeners; the object is not used afterwards.
     */
    public void destroy() {
        stopService();
        dataListener = null;
        connectionListener = null;
        // Removes a pending timeout, so no onTimeout arrives after destroy.
        cancelWait();
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * Connects to the device whose address DeviceListActivity returned in the result data.
     */
    public void connect(Intent data) {
        // getExtras is null for an intent without extras, which throws here.
        String address = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
        connect(address);
    }

    private synchronized void connect(final String address) {
        // Cancels any running attempt and closes the old socket before the new attempt starts.
        disconnect();
        state = BluetoothState.STATE_CONNECTING;
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        Thread thread = new Thread("BluetoothSPP-connect") {
            @Override
            public void run() {
                BluetoothSocket newSocket = null;
                try {
                    // The secure socket needs pairing; the insecure one connects without it.
                    newSocket = secure ? device.createRfcommSocketToServiceRecord(UUID_SPP)
                            : device.createInsecureRfcommSocketToServiceRecord(UUID_SPP);
                    try {
                        // A running discovery slows the connection down; a missing scan permission
                        // only gets logged.
                        adapter.cancelDiscovery();
                    } catch (SecurityException e) {
                        Logger.error("BluetoothSPP", "cancelDiscovery: " + e);
                    }
                    newSocket.connect();
                } catch (IOException | SecurityException e) {
                    Logger.error("BluetoothSPP", "connect failed: " + e);
                    // Null when socket creation itself failed, which closeQuietly allows.
                    closeQuietly(newSocket);
                    connectionFailed(this);
                    return;
                }
                connected(this, newSocket, device);
            }
        };
        // Daemon, so a read blocked on the socket does not keep the VM from exiting.
        thread.setDaemon(true);
        // Set before start and inside this synchronized method. The thread's own checks lock the
        // same object, so they always see it.
        worker = thread;
        thread.start();
    }

    /**
     * Closes the link. A disconnect asked for here is not reported as a lost connection.
     */
    public synchronized void disconnect() {
        // Clearing the token cancels a running attempt. Closing the socket ends a blocked read,
        // and readLines then reports no disconnect because socket no longer matches.
        worker = null;
        BluetoothSocket old = socket;
        socket = null;
        output = null;
        // Stays NONE when the service was never started.
        if (state != BluetoothState.STATE_NONE) {
            state = BluetoothState.STATE_LISTEN;
        }
        closeQuietly(old);
    }

    /**
     * Sends the text, followed by CR LF when crlf is set; does nothing while not connected.
     */
    public void send(String data, boolean crlf) {
        // Encodes with the platform default charset, UTF-8 on Android.
        send(data.getBytes(), crlf);
    }

    public void send(byte[] data, boolean crlf) {
        // Local copy, since disconnect may clear the field between the check and the write.
        OutputStream out = output;
        if (state != BluetoothState.STATE_CONNECTED || out == null) {
            Logger.error("BluetoothSPP", "send: not connected");
            return;
        }
        try {
            // Locking the stream keeps a line and its CR LF from interleaving with another
            // thread's send.
            synchronized (out) {
                out.write(data);
                if (crlf) {
                    out.write(new byte[]{0x0D, 0x0A});
                }
                out.flush();
            }
        } catch (IOException e) {
            Logger.error("BluetoothSPP", "send failed: " + e);
        }
    }

    /**
     * Sends the text and hands the next received line to the listener instead of the data
     * listener; after timeoutMillis without a line the listener gets onTimeout. Only one of the
     * two is called.
     */
    public void sendAndWait(String data, boolean crlf, int timeoutMillis, final WaitResponseListener listener) {
        // A wait still pending is dropped without calling its listener.
        cancelWait();
        waitListener = listener;
        waitTimeout = new Runnable() {
            @Override
            public void run() {
                // Fires only if this listener still waits; a received line or a newer sendAndWait
                // has cleared or replaced it.
                if (waitListener == listener) {
                    waitListener = null;
                    listener.onTimeout();
                }
            }
        };
        // Posted before sending. When not connected, the send is skipped and the listener still
        // gets onTimeout.
        mainHandler.postDelayed(waitTimeout, timeoutMillis);
        send(data, crlf);
    }

    private void cancelWait() {
        if (waitTimeout != null) {
            mainHandler.removeCallbacks(waitTimeout);
        }
        waitTimeout = null;
        waitListener = null;
    }

    /**
     * Reports failure only for the current attempt; a cancelled one stays silent.
     */
    private synchronized void connectionFailed(Thread attempt) {
        if (worker != attempt) {
            return; // cancelled by disconnect
        }
        worker = null;
        state = BluetoothState.STATE_LISTEN;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onDeviceConnectionFailed();
                }
            }
        });
    }

    private void connected(Thread attempt, BluetoothSocket newSocket, BluetoothDevice device) {
        final InputStream input;
        // Checked and published under the lock, so a concurrent disconnect either cancels this
        // attempt or finds and closes its socket.
        synchronized (this) {
            if (worker != attempt) {
                // Cancelled while connecting: the fresh socket is closed and nothing is reported.
                closeQuietly(newSocket);
                return;
            }
            try {
                input = newSocket.getInputStream();
                output = newSocket.getOutputStream();
            } catch (IOException e) {
                closeQuietly(newSocket);
                // The lock is already held here; it is reentrant.
                connectionFailed(attempt);
                return;
            }
            socket = newSocket;
            state = BluetoothState.STATE_CONNECTED;
        }
        String name;
        try {
            // Without the connect permission getName throws, and the listener then gets a null
            // name.
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        final String deviceName = name;
        final String address = device.getAddress();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onDeviceConnected(deviceName, address);
                }
            }
        });
        // Blocks this connect thread until the link ends.
        readLines(attempt, newSocket, input);
    }

    /**
     * Runs on the connect thread until the link ends.
     */
    private void readLines(Thread attempt, BluetoothSocket ownSocket, InputStream input) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        try {
            while (true) {
                int count = input.read(buffer);
                // At end of stream, bytes after the last CR or LF are not delivered.
                if (count < 0) {
                    break;
                }
                for (int i = 0; i < count; i++) {
                    byte b = buffer[i];
                    // Either byte ends a line and empty lines are skipped, so "OK\r\n" gives one
                    // line "OK", not an extra empty one.
                    if (b == 0x0D || b == 0x0A) {
                        if (line.size() > 0) {
                            // toByteArray copies, so reset does not touch the delivered bytes.
                            deliver(line.toByteArray());
                            line.reset();
                        }
                    } else {
                        line.write(b);
                    }
                }
            }
        } catch (IOException e) {
            // Also reached when disconnect closes the socket under a blocked read.
            Logger.debug("BluetoothSPP", "read ended: " + e);
        }
        // Only a link that ended by itself is cleared here and reported as disconnected.
        synchronized (this) {
            if (socket != ownSocket) {
                return; // closed by disconnect
            }
            socket = null;
            output = null;
            worker = null;
            state = BluetoothState.STATE_LISTEN;
        }
        closeQuietly(ownSocket);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onDeviceDisconnected();
                }
            }
        });
    }

    private void deliver(final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decoded with the platform default charset.
                String message = new String(data);
                WaitResponseListener listener = waitListener;
                if (listener != null) {
                    // Removes the timer first, so only one of the two callbacks runs and the
                    // listener may call sendAndWait again.
                    cancelWait();
                    listener.onDataReceived(data, message);
                } else if (dataListener != null) {
                    dataListener.onDataReceived(data, message);
                }
            }
        });
    }

    /**
     * Accepts null; close errors are only logged.
     */
    private static void closeQuietly(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.debug("BluetoothSPP", "close: " + e);
            }
        }
    }
}
