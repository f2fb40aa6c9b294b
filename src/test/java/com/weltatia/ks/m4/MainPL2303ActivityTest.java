/*
 * Runs the USB serial path under Robolectric, from the home screen's Run button to a board
 * answering on the other end of the cable. runFromHomeOverUsb attaches an adapter through the
 * shadowed UsbManager, binds SerialService, saves the program and checks that Run starts
 * MainPL2303Activity. BoardUsbManager records the connection the app opens. boardOnTheLine joins a
 * ProjectBoardStandIn to that recorded connection, so it only works after the app has opened the
 * device. The first two tests confirm the app's prompts and wait for what the board receives. The
 * last test drives SerialService alone and checks that data arriving while no screen is attached
 * is delivered, in order, once one attaches.
 */
package com.weltatia.ks.m4;

import static com.weltatia.ks.m4.BoardTestSupport.click;
import static com.weltatia.ks.m4.BoardTestSupport.setProgram;
import static com.weltatia.ks.m4.BoardTestSupport.waitForDialog;
import static com.weltatia.ks.m4.BoardTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.afollestad.materialdialogs.DialogAction;
import com.weltatia.ks.board.ProjectBoardStandIn;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.library.pl2303.SerialListener;
import com.weltatia.ks.library.pl2303.SerialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainPL2303ActivityTest.BoardUsbManager.class)
public class MainPL2303ActivityTest {

    /** Keeps the connection the app opens, so the board can sit on its other end. */
    @Implements(UsbManager.class)
    public static class BoardUsbManager extends ShadowUsbManager {
        /**
         * Static, so it holds the most recent connection opened in the process and stays null
         * until openDevice runs; boardOnTheLine reads whatever is stored here at the time it is
         * called.
         */
        static UsbDeviceConnection opened;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Takes the shadow's own connection and stores that same object, so the board is
            // attached to exactly the connection the app reads from and writes to.
            opened = super.openDevice(device);
            return opened;
        }
    }

    private ProjectBoardStandIn board;

    /** A USB serial adapter; Robolectric's UsbRequest fills its whole buffer, so IN packets are one byte. */
    private static UsbDevice serialAdapter() {
        // Address 0x81 has bit 7 set, which USB uses for device-to-host, so this is the IN
        // endpoint; 0x02 has it clear and is the OUT endpoint, with 64-byte packets.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        // A single vendor-specific interface that carries both bulk endpoints, in the device's
        // only configuration.
        UsbInterface serial = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        serial.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 0);
        configuration.setInterfaces(new Parcelable[]{serial});
        // The serial reader returns "1", the same serial number passed to the builder, whenever
        // the device's serial is asked for.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x067B, 0x2303, 0, 0, 0, "Board", "USB-Serial",
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** Attaches the USB adapter and presses Run on the home screen with this program. */
    private static void runFromHomeOverUsb(String... program) {
        Application app = RuntimeEnvironment.getApplication();
        // Passing true gives the app permission for the device up front, so opening it needs no
        // permission prompt.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(serialAdapter(), true);
        SerialService service = Robolectric.setupService(SerialService.class);
        // Without this, the activity's bindService would not reach this service instance, and the
        // serial link would have no connection to use.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class), service.onBind(null));
        // The program is saved before LogicActivity is created, because the home screen reads the
        // saved program when it starts.
        setProgram(program);

        LogicActivity home = Robolectric.setupActivity(LogicActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_run_logic);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainPL2303Activity.class.getName(), intent.getComponent().getClassName());
        // The run screen is built from the same intent Run produced, so it gets every extra the
        // home screen put in.
        Robolectric.buildActivity(MainPL2303Activity.class, intent).setup();
    }

    /** Puts the board on the other end of the connection the app opened. */
    private static ProjectBoardStandIn boardOnTheLine(boolean genuine) {
        // This fails if no device has been opened yet, so callers confirm the app's USB prompt
        // before they attach the board.
        final ShadowUsbDeviceConnection line = shadowOf(BoardUsbManager.opened);
        // The board reads what the app wrote from the outgoing stream, and each reply it writes is
        // pushed into the connection's incoming data for the app to read.
        return new ProjectBoardStandIn(line.getOutgoingDataStream(), new OutputStream() {
            @Override
            public void write(int b) {
                // A single-byte write is forwarded as a one-byte array.
                line.writeIncomingData(new byte[]{(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Copies exactly len bytes starting at off, so bytes outside that range in the
                // board's buffer never reach the app.
                line.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
            }
        }, genuine);
    }

    @Test
    public void homeRunsTheProgramOnAnAttachedUsbBoard() throws Exception {
        runFromHomeOverUsb("Dout2 = On", "Servo3 = 60", "Read_Controller", "If C_Din1 = 1", "Dout6 = On", "End If",
                "Pulse2 = 40");

        click(waitForDialog("USB mode is enabled"), DialogAction.POSITIVE);
        board = boardOnTheLine(true);
        // DIN1 is set high before the board starts, so its first input report already has it on
        // for the program's "If C_Din1 = 1" line.
        board.setDin(1, true);
        board.start();

        click(waitForDialog("switched to the download mode"), DialogAction.POSITIVE);
        // Waits until the board has logged "T2040"; only then are the line order and the D6111
        // line checked.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.getLines().contains("T2040");
            }
        });
        // Index 1 is the board's second received line; the refused-download test expects "DT" in
        // the same place.
        assertTrue(board.getLines().get(1).startsWith("RT"));
        // The board's input frame reaches the app a byte at a time.
        assertTrue(board.getLines().contains("D6111"));
    }

    @Test
    public void refusedDownloadAnswerLeavesNoProgressDialogOverTheFailure() throws Exception {
        runFromHomeOverUsb("Dout1 = On", "Timer = 2 sec", "Dout1 = Off", "Goto = 1");

        // This prompt is answered with its neutral button rather than the positive one.
        click(waitForDialog("press the 'Download' button"), DialogAction.NEUTRAL);
        board = boardOnTheLine(false);
        board.start();

        waitForDialog("The project board is not responding");
        assertTrue(board.getLines().get(1).startsWith("DT"));
        // Every dialog shown during the test is checked, so a progress dialog still showing behind
        // the failure dialog fails the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void dataKeptWhileStoppedReachesTheScreenBeforeNewerData() {
        // Created directly and never bound, so the test calls the service's listener methods
        // itself.
        SerialService service = Robolectric.setupService(SerialService.class);
        final StringBuilder received = new StringBuilder();
        SerialListener screen = new SerialListener() {
            @Override
            public void onNewData(byte[] data) {
                received.append(new String(data));
            }

            @Override
            public void onConnectError(Exception e) {
            }

            @Override
            public void onRunError(Exception e) {
            }

            @Override
            public void onConnect() {
            }
        };
        service.connect(screen, "Connected");
        // After detach, incoming data must be kept instead of being handed to the listener.
        service.detach();
        service.onNewData("ZM1".getBytes());
        // Runs the main looper while detached, so anything the service posts at this point would
        // already reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
        service.onNewData("23\r\n".getBytes());
        // Reattaching must hand over the kept "ZM1" before the newer "23\r\n"; a dropped, repeated
        // or reordered chunk changes the string compared below.
        service.attach(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ZM123\r\n", received.toString());
    }
}
