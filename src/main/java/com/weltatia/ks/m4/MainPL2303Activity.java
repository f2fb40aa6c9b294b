/*
 * Drives the project board over a USB serial port, plugging into MainActivity through its
 * sendBluetooth, sendBluetoothBytes, connectBluetooth and stopLogic hooks. The static start stores
 * the port and launches the activity; connectBluetooth calls openUsbSerial, which asks for USB
 * permission if needed (the receiver registered in onResume reopens on grant), opens the device
 * and calls onConnect. onConnect sends "ok" and, by the runMode bits, runs one of two challenge
 * exchanges that poll the reply buffer every 100 ms and retry on a five-second timeout. Afterwards
 * handleIncomingBytes splits data into lines for bluetoothBuffer to advance the running logic.
 */
package com.weltatia.ks.m4;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.weltatia.ks.custom.dialog.BaseDialog;
import com.weltatia.ks.custom.dialog.ControllerReminder;
import com.weltatia.ks.custom.dialog.ControllerUSBReminder;
import com.weltatia.ks.custom.dialog.DownloadUSBFailedDialog;
import com.weltatia.ks.library.pl2303.SerialListener;
import com.weltatia.ks.library.pl2303.SerialService;
import com.weltatia.ks.library.pl2303.SerialSocket;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.MyID4USB;
import com.weltatia.ks.utils.Utils;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class MainPL2303Activity extends MainActivity implements ServiceConnection, SerialListener {
    /**
     * False = no socket; Pending = opening; True = set by onConnect once the link is treated as
     * up.
     */
    private enum ConnectionState {False, Pending, True}

    private boolean autoConnect = true;

    private BroadcastReceiver usbReceiver;
    private SerialService serialService;
    private SerialSocket serialSocket;

    /**
     * Static, so every instance shares it; writeLine and writeBytesWithTerminator write to it
     * directly, so sending depends only on this being set, not on connectionState.
     */
    private static UsbSerialPort serialPort;
    private ConnectionState connectionState = ConnectionState.False;

    /**
     * While true, incoming text is only piled into received for the verification pollers; they set
     * it false once a full line arrives or retries run out, after which handleIncomingBytes parses
     * lines.
     */
    private boolean collectingAnswer = true;
    /**
     * Reset to empty at the start of each verification attempt so an earlier reply cannot match.
     */
    private String received = "";

    private static int maxRetries = 3; // Số lần thử tối đa
    private int retriesLeft = 0;       // Số lần thử còn lại

    /*
     * Lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the full retry budget; the two failure dialogs reset it again so Try Again
        // gets fresh retries.
        resetRetries();
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("MainPL2303Activity", "onReceive");
                // Both actions are accepted, though the PendingIntent built in openUsbSerial sends
                // only USB_PERMISSION.
                if (intent.getAction().equals("com.weltatia.ks.customizabletasks.GRANT_USB") || intent.getAction().equals("com.weltatia.ks.customizabletasks.USB_PERMISSION")) {
                    synchronized (this) {
                        // The literal key matches UsbManager.EXTRA_PERMISSION_GRANTED, which the
                        // USB manager adds to the permission result.
                        boolean granted = intent.getBooleanExtra("permission", false);
                        Logger.debug("MainPL2303Activity", "EXTRA_PERMISSION_GRANTED=" + granted);
                        if (granted) {  // User accepted our USB permission request
                            // Passing true skips the permission request in openUsbSerial and goes
                            // straight to openDevice.
                            openUsbSerial(true);
                        } else {
                            Logger.debug("MainPL2303Activity", "permission denied for USB");
                            Toast.makeText(MainPL2303Activity.this, "permission denied for USB", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Only a connection that was started needs closing; disconnect also returns early when no
        // socket exists.
        if (connectionState != ConnectionState.False) {
            disconnect();
        }
        // Releases the binding made by bindService in onStart.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so permission results are handled only while
        // the activity is in the foreground.
        unregisterReceiver(usbReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("MainPL2303Activity", "onResume");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.weltatia.ks.customizabletasks.GRANT_USB");
        filter.addAction("com.weltatia.ks.customizabletasks.USB_PERMISSION");
        // The broadcasts come from this app's own PendingIntent, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug("MainPL2303Activity", "onServiceConnected");
        // Stored for openUsbSerial and disconnect, which call connect and disconnect on the
        // service.
        serialService = ((SerialService.SerialBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug("MainPL2303Activity", "onServiceDisconnected");
        serialService = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the service is bound and onServiceConnected fills serialService
        // later; on later starts the existing service is attached to this activity again.
        if (serialService != null) {
            serialService.attach(this);
        } else {
            bindService(new Intent(this, SerialService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        // Across a configuration change the service stays attached so the link survives the
        // restart.
        if (serialService != null && !isChangingConfigurations()) {
            serialService.detach();
        }
        super.onStop();
    }

    /*
     * Serial + UI
     */
    public void openUsbSerial(Boolean permissionGranted) {
        // permissionGranted has three states: null (from connectBluetooth) checks permission and
        // requests it if missing; true (from the receiver) goes straight to openDevice; a non-null
        // false also skips the request, so a missing permission shows up as a null connection and
        // a toast.
        Logger.debug("MainPL2303Activity", "openUsbSerial, port=" + serialPort + ";permissionGranted=" + permissionGranted);
        if (serialPort == null) {
            Logger.debug("MainPL2303Activity", "No serial device.");
            Toast.makeText(this, "No serial device.", Toast.LENGTH_SHORT).show();
            return;
        }

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (permissionGranted == null) {
            Logger.debug("MainPL2303Activity", "permissionGranted == null");
            if (!usbManager.hasPermission(serialPort.getDriver().getDevice())) {
                PendingIntent usbPermissionIntent;
                // From Android 12 a PendingIntent must declare mutability, and the USB manager
                // fills in extras, so it is mutable; a mutable one must name its package.
                Intent permissionIntent = new Intent("com.weltatia.ks.customizabletasks.USB_PERMISSION").setPackage(getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    usbPermissionIntent = PendingIntent.getBroadcast(this, 0, permissionIntent, PendingIntent.FLAG_MUTABLE);
                } else {
                    usbPermissionIntent = PendingIntent.getBroadcast(this, 0, permissionIntent, 0);
                }
                // Returns here; the flow resumes in usbReceiver.onReceive, which calls
                // openUsbSerial(true) on grant.
                usbManager.requestPermission(serialPort.getDriver().getDevice(), usbPermissionIntent);
                return;
            }
        }

        // openDevice returns null on failure; the hasPermission check below only chooses which
        // message to show.
        UsbDeviceConnection usbConnection = usbManager.openDevice(serialPort.getDriver().getDevice());
        if (usbConnection == null) {
            Logger.debug("MainPL2303Activity", "connection == null");
            if (!usbManager.hasPermission(serialPort.getDriver().getDevice())) {
                Toast.makeText(this, "connection failed: permission denied", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "connection failed: open failed", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Cancelling the progress dialog tears the link down through disconnect.
        Utils.showProgressDialog(this, "Connecting to project board", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                disconnect();
            }
        });

        // Set before connecting so that onDestroy calls disconnect if the activity dies mid-setup.
        connectionState = ConnectionState.Pending;
        try {
            serialSocket = new SerialSocket();
            // If the service is not bound yet, serialService is null and the resulting exception
            // lands in the catch below.
            serialService.connect(this, "Connected");
            serialSocket.connect(this, serialService, usbConnection, serialPort, 9200);
            // onConnect here starts the link: it marks state True, sends "ok", and begins
            // verification.
            onConnect(); // bat dau connect luon vao day
        } catch (Exception e) {
            // Any setup exception goes to onConnectError, which shows a toast and calls
            // disconnect.
            onConnectError(e);
        }
    }

    private void disconnect() {
        // Already disconnected: nothing left to close
        if (serialSocket == null) {
            return;
        }
        // Marked False first so the state reads as disconnected while the service and socket
        // close.
        connectionState = ConnectionState.False;
        serialService.disconnect();
        serialSocket.disconnect();
        serialSocket = null;
        // stopLogic sends STOPC and posts another disconnect; that later call returns at the null
        // check because serialSocket is now null.
        stopLogic();
    }

    // The port is kept static so the started activity can open it
    static void start(Context context, UsbSerialPort port, boolean alternateMode) {
        serialPort = port;
        Intent intent = new Intent(context, MainPL2303Activity.class);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // alternateMode stores flagFifth, which onConnect tests to choose startBluetoothVerify
        // over verifyController.
        if (alternateMode) {
            intent.putExtra("runMode", Constants.flagFifth);
        } else {
            intent.putExtra("runMode", Constants.flagDefault);
        }
        context.startActivity(intent);
    }

    private void handleIncomingBytes(byte[] data) {
        // Decoded with the platform default charset. Chunks may split a line, so they are
        // appended until a newline arrives.
        String msg = new String(data);
        // While collecting, lines are not split; the pollers test contains("\n") and startsWith on
        // the raw buffer.
        if (collectingAnswer) {
            received += msg;
        } else { //  not collecting answer
            // Outside verification, each whole line, CR stripped, is matched as a reply; the rest
            // waits for its line end.
            received += msg;
            int end;
            // Example: received "OK\r\nAB" yields msg "OK" and leaves "AB" buffered until its
            // newline arrives.
            while ((end = received.indexOf('\n')) >= 0) {
                msg = received.substring(0, end).replace("\r", "");
                received = received.substring(end + 1);
                // A true result from setFrame marks a usable frame; only then, and only if the
                // logic is waiting on the controller, does execution move on, e.g. from
                // currentLogicIndex 3 to executeCommand(4, "").
                if (bluetoothBuffer.setFrame(msg)) {
                    if (awaitingControllerReply) {
                        awaitingControllerReply = false;
                        executeCommand(currentLogicIndex + 1, "");
                    }
                }
            }
        }
    }

    private void writeLine(String message) { // Command
        if (serialPort != null) {
            String msg = message;
            try {
                // Each command gets CRLF and is encoded with the platform default charset; 10000
                // is the write timeout in milliseconds.
                byte[] data = (msg + "\r\n").getBytes();
                serialPort.write(data, 10000);
            } catch (Exception e) {
                Logger.error("MainPL2303Activity", "writeDataToSerial: " + Utils.getStackTraceString(e));
                e.printStackTrace();
            }
        }
    }

    private void writeBytesWithTerminator(byte[] sendBytes) { // Byte
        if (serialPort != null) {
            try {
                // Two extra slots hold the CR and LF terminator; e.g. {0x41, 0x42} becomes {0x41,
                // 0x42, 0x0D, 0x0A} with length 4.
                int length = sendBytes.length + 2;
                byte[] bytes = new byte[length];
                for (int i = 0; i < sendBytes.length; i++) {
                    bytes[i] = sendBytes[i];
                }
                bytes[length - 1] = 0xA;
                bytes[length - 2] = 0xD;
                Logger.debug("MainPL2303Activity", "sendBytes=" + Arrays.toString(bytes) + "; length=" + length);
                serialPort.write(bytes, 10000);
            } catch (Exception e) {
                Logger.error("MainPL2303Activity", "writeDataToSerial: " + Utils.getStackTraceString(e));
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a new id from generateDtId and waits for a reply that starts with buildCheckedId("ZM",
     * id); a match leads to downloadCommands, and a mismatch or spent retries to the download
     * failure dialog.
     */
    private void startBluetoothVerify() {
        collectingAnswer = true;
        received = "";
        encryptedCode = MyID4USB.generateDtId();
        sendBluetooth(encryptedCode);
        Logger.debug("MainPL2303Activity", "encryptedCode: " + encryptedCode);

        final String result = MyID4USB.buildCheckedId("ZM", encryptedCode);
        // Each retry calls this method again, which captures a new startTime and Handler, so every
        // attempt gets its own five seconds.
        final long startTime = System.currentTimeMillis();
        // new Handler() binds to the current thread's looper, the main one when reached from
        // onConnect's posted runnable.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 5000) {
                    if (retriesLeft > 0) {
                        // With maxRetries 3, retriesLeft 3, 2 and 1 show "Retry: 1", "Retry: 2"
                        // and "Retry: 3"; once retriesLeft is 0 the next timeout fails.
                        showToast("Retry: " + (maxRetries - retriesLeft + 1));
                        retriesLeft--;
                        startBluetoothVerify();
                    } else {
                        collectingAnswer = false;
                        Utils.dismissProgressDialog();
                        showDownloadFailed();
                    }
                } else {
                    // A newline ends the reply; only the start of the buffer is compared, so text
                    // after the expected prefix does not matter.
                    if (received.contains("\n")) {
                        collectingAnswer = false;
                        Logger.debug("MainPL2303Activity", "Answer m9 received   : " + received);
                        if (received.startsWith(result)) {
                            downloadCommands();
                        } else {
                            Utils.dismissProgressDialog();
                            showDownloadFailed();
                        }
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Same exchange as startBluetoothVerify, but with generateRtId and "ZK". Success shows
     * Connected and calls showVerifyResult(false); failure shows the connect failure dialog.
     * Unlike the download path, the progress dialog is dismissed before the prefix check.
     */
    private void verifyController() {
        collectingAnswer = true;
        received = "";
        encryptedCode = MyID4USB.generateRtId();
        sendBluetooth(encryptedCode);
        Logger.debug("MainPL2303Activity", "encryptedCode: " + encryptedCode);

        final String result = MyID4USB.buildCheckedId("ZK", encryptedCode);
        final long startTime = System.currentTimeMillis();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 5000) {
                    if (retriesLeft > 0) {
                        showToast("Retry: " + (maxRetries - retriesLeft + 1));
                        retriesLeft--;
                        verifyController();
                    } else {
                        collectingAnswer = false;
                        Utils.dismissProgressDialog();
                        showConnectFailure();
                    }
                } else {
                    if (received.contains("\n")) {
                        collectingAnswer = false;
                        Utils.dismissProgressDialog();
                        if (received.startsWith(result)) {
                            showToast("Connected");
                            showVerifyResult(false);
                        } else {
                            showConnectFailure();
                        }
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    @Override
    protected void sendBluetooth(String id) {
        // Routes MainActivity's outgoing text to the serial port as a CRLF-terminated line.
        writeLine(id);
    }

    @Override
    protected void sendBluetoothBytes(byte[] bytes) {
        writeBytesWithTerminator(bytes);
    }

    protected void showConnectFailure() {
        // Refills retriesLeft so Try Again starts with the full budget.
        resetRetries();
        DownloadUSBFailedDialog dialog = new DownloadUSBFailedDialog(this);
        dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                // OK stops the board and, through stopLogic, closes the USB link.
                stopLogic();
            }
        });
        dialog.setActionButtonTryAgain(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                // Try Again repeats only the controller check over the already open link; it does
                // not reconnect.
                Utils.showProgress(MainPL2303Activity.this, "Connecting to project board");
                verifyController();
            }
        });
        dialog.showNonCancelable();
    }

    @Override
    protected void showDownloadFailed() {
        // Refills retriesLeft so Try Again below starts with the full budget.
        resetRetries();
        DownloadUSBFailedDialog dialog = new DownloadUSBFailedDialog(this);
        dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                stopLogic();
            }
        });
        dialog.setActionButtonTryAgain(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                Utils.showProgress(MainPL2303Activity.this, "Connecting to project board");
                // Try Again repeats only the download check over the existing link.
                startBluetoothVerify();
            }
        });
        dialog.showNonCancelable();
    }

    @Override
    protected void connectBluetooth() {
        // Passing null makes openUsbSerial check, and if needed request, USB permission first.
        openUsbSerial(null);
    }

    @Override
    protected void stopLogic() {
        // Send signal to controle board to stop play
        sendBluetooth("STOPC");
        // The disconnect is delayed one second so STOPC is written before the link closes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        }, 1000);
        // Waiting on a private object that no code notifies acts as an 1100 ms pause before
        // super.stopLogic runs.
        Object lock = new Object();
        synchronized (lock) {
            try {
                lock.wait(1100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.stopLogic();
    }


    /*
     * Toast
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /*
     * Serial + UI
     */
    @Override
    public void onConnectError(Exception e) {
        Logger.error("MainPL2303Activity", "onSerialConnectError: " + Utils.getStackTraceString(e));
        showToast("Disconnect with project board");
        // disconnect returns at once if the socket was never created.
        disconnect();
    }

    @Override
    public void onRunError(Exception e) {
        Logger.error("MainPL2303Activity", "onSerialIoError: " + Utils.getStackTraceString(e));
        // I/O errors during the run close the link with only a log entry, no toast.
        disconnect();
    }

    @Override
    public void onNewData(byte[] data) {
        handleIncomingBytes(data);
    }

    @Override
    public void onConnect() {
        connectionState = ConnectionState.True;
        sendBluetooth("ok");
        // Verification is posted on the main looper so its Handler and toasts run there; the
        // flagFifth bit in runMode picks the download check, otherwise the controller check runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if ((runMode & Constants.flagFifth) == Constants.flagFifth) {
                    startBluetoothVerify();
                } else {
                    verifyController();
                }
            }
        }, 5);
    }

    public void resetRetries() {
        retriesLeft = maxRetries;
    }

    @Override
    protected ControllerReminder createControllerReminder() {
        // Gives MainActivity the USB variant of the controller reminder dialog.
        return new ControllerUSBReminder(this);
    }
}
