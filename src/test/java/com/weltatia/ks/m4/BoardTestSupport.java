/*
 * Helpers shared by the Robolectric tests that drive the run screens against a
 * ProjectBoardStandIn. setProgram stores a program together with an allowed-command list holding
 * the same lines. pairBluetoothBoard bonds a single device and hooks the board to the shadow
 * socket's streams. pickBoard answers the device-list request a screen made, and waitForDialog
 * uses waitUntil to advance the main looper alongside real time until a matching dialog shows.
 * Tests call them in the order pair, set program, start the activity, then pick and wait.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.board.ProjectBoardStandIn;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.utils.AppSettings;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Puts the board stand-in behind Robolectric's Bluetooth socket and drives the run screens. */
final class BoardTestSupport {

    /**
     * Colon-separated hardware address, the form getRemoteDevice needs.
     */
    static final String BOARD_ADDRESS = "00:11:22:33:AA:BB";

    private BoardTestSupport() {
    }

    /** The program, with the account's command list holding its lines as a login stores it. */
    static void setProgram(String... lines) {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the lines as a JSON array under the encrypted key LIST_COMMAND_ENABLE, so every
        // program line is also in the allowed list.
        AppSettings.putEncryptedString(app, "LIST_COMMAND_ENABLE", new JSONArray(Arrays.asList(lines)).toString());
        // openProject gets its own mutable copy of the lines, not the varargs array.
        new LogicData(app).openProject(new ArrayList<>(Arrays.asList(lines)), "");
    }

    /** A paired board; Robolectric gives every device the same socket, so the board sits on it. */
    static ProjectBoardStandIn pairBluetoothBoard(boolean genuine) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both Bluetooth permissions are granted before any adapter call in this method.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(BOARD_ADDRESS);
        shadowOf(device).setName("Board");
        // The bonded set holds only this device, so pickBoard's tap on position 0 lands on it.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The board gets the socket's output sink, where the app's writes arrive, and its input
        // feeder, which supplies what the app reads.
        ProjectBoardStandIn board = new ProjectBoardStandIn(shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder(), genuine);
        board.start();
        return board;
    }

    /** Answers the caller's DeviceListActivity request by tapping the board in the real list. */
    static void pickBoard(Activity caller) {
        ShadowActivity shadow = shadowOf(caller);
        // Takes the request the caller started, so the list is built from the same intent the
        // caller sent.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        ListView devices = list.findViewById(R.id.list_devices);
        // The row view for position 0 comes from the list's own adapter, so the click goes through
        // the real item listener.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // Hands the list's result code and intent back to the caller as the answer to that
        // request, which reaches the caller's onActivityResult.
        shadow.receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives the condition 15000 ms of wall-clock time before failing.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which also ends the loop.
                fail("timed out");
            }
            // Each round moves the looper's clock 10 ms and then sleeps 10 ms, so posted UI work
            // and background threads go forward together. A two-second program Timer, for example,
            // needs about 200 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits until the latest dialog is showing and its texts include the given text. */
    static MaterialDialog waitForDialog(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest dialog is tested; an older dialog still showing with the text
                // does not count.
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof MaterialDialog && latest.isShowing()
                        && texts(latest.getWindow().getDecorView()).contains(text);
            }
        });
        // Reads the latest dialog again after the wait; the cast holds because the condition
        // required a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void click(MaterialDialog dialog, DialogAction which) {
        dialog.getActionButton(which).performClick();
    }

    /**
     * Walks the view tree depth first and joins the text of every TextView, each followed by a
     * newline. Buttons are TextViews, so their labels are included.
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
