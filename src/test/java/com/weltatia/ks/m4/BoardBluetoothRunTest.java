/*
 * Robolectric tests that run a short program against the board returned by pairBluetoothBoard and
 * check what the board receives over Bluetooth. Each test pairs the board, sets the program, and
 * then starts MainActivity through startRun, which answers the Bluetooth reminder and picks the
 * board. Assertions read the board's digital outputs, servo values and the lines sent to it. The
 * activity's menu stop item is used to end a run.
 */
package com.weltatia.ks.m4;

import static com.weltatia.ks.m4.BoardTestSupport.click;
import static com.weltatia.ks.m4.BoardTestSupport.pairBluetoothBoard;
import static com.weltatia.ks.m4.BoardTestSupport.pickBoard;
import static com.weltatia.ks.m4.BoardTestSupport.setProgram;
import static com.weltatia.ks.m4.BoardTestSupport.waitForDialog;
import static com.weltatia.ks.m4.BoardTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.board.ProjectBoardStandIn;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BoardBluetoothRunTest {

    private ProjectBoardStandIn board;

    /**
     * Launches MainActivity in default run mode, confirms that the reminder's positive button
     * reads "Run", presses it, and picks the board, so pairing and setProgram must already be
     * done.
     */
    private MainActivity startRun() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("runMode", Constants.flagDefault);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MaterialDialog reminder = waitForDialogNow("Bluetooth mode is enabled");
        assertEquals("Run", reminder.getActionButton(DialogAction.POSITIVE).getText().toString());
        click(reminder, DialogAction.POSITIVE);
        pickBoard(activity);
        return activity;
    }

    /**
     * Any exception from waitForDialog is rethrown as an AssertionError, so startRun needs no
     * throws clause.
     */
    private static MaterialDialog waitForDialogNow(String text) {
        try {
            return waitForDialog(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void runSetsDout1ReadsCDin1AndStopsTheBoard() throws Exception {
        // Passes true, whereas the refused-board test passes false.
        board = pairBluetoothBoard(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The first bonded device is the board paired just above; a second bonded device is added
        // beside it so the end of the test can show that stopping unbonds only the controller.
        final BluetoothDevice controller = adapter.getBondedDevices().iterator().next();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:CC:DD");
        for (BluetoothDevice device : new BluetoothDevice[] {controller, headset}) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(device).setCreatedBond(true);
        }
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(controller, headset)));
        // Din1 high makes the C_Din1 = 1 branch turn Dout2 on, and Ain2 at 700 exceeds the 600
        // threshold, so Servo3_Var receives Value1.
        board.setDin(1, true);
        board.setAin(2, 700);
        setProgram("Dout1 = On", "Read_Controller", "If C_Din1 = 1", "Dout2 = On", "End If",
                "Value1 = 90.5", "If C_Ain2 > 600", "Servo3_Var = Value1", "End If");
        final MainActivity activity = startRun();

        // The download-mode prompt follows board selection and is accepted here.
        click(waitForDialog("switched to the download mode"), DialogAction.POSITIVE);
        // Setting servo 3 is the program's last step, and Value1 of 90.5 is expected to arrive as
        // 90; waiting for it lets the earlier outputs be asserted directly.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.getServo(3) == 90;
            }
        });
        assertTrue(board.isDoutOn(1));
        assertTrue(board.isDoutOn(2));
        assertTrue(board.getLines().contains("RECTR"));
        // The servo command must be the final line sent.
        assertEquals("SC090", board.getLines().get(board.getLines().size() - 1));

        // After stop, Dout1 must drop and the controller must lose its bond while the headset
        // stays bonded.
        shadowOf(activity).clickMenuItem(R.id.action_stop);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return board.isStopped();
            }
        });
        assertFalse(board.isDoutOn(1));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.getBondState() == BluetoothDevice.BOND_NONE;
            }
        });
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());
    }

    @Test
    public void boardWithAWrongCheckCodeIsRefused() throws Exception {
        board = pairBluetoothBoard(false);
        setProgram("Dout1 = On");
        startRun();

        waitForDialog("The project board is not responding");
        // With the check code refused, the second line received starts with "QC", and "D1111" is
        // never sent, so Dout1 stays off.
        assertTrue(board.getLines().get(1).startsWith("QC"));
        assertFalse(board.isDoutOn(1));
        assertFalse(board.getLines().contains("D1111"));
    }
}
