/*
 * Checks that downloading a four-line program sends one binary frame per program line to a paired
 * board. BoardTestSupport pairs a ProjectBoardStandIn and stores the program. MainActivity then
 * starts in default run mode, and its reminder dialog is answered with the Download button.
 * pickBoard answers the device-list request that follows, and the test waits for the completion
 * dialog before reading what the board recorded.
 */
package com.weltatia.ks.m4;

import static com.weltatia.ks.m4.BoardTestSupport.click;
import static com.weltatia.ks.m4.BoardTestSupport.pairBluetoothBoard;
import static com.weltatia.ks.m4.BoardTestSupport.pickBoard;
import static com.weltatia.ks.m4.BoardTestSupport.setProgram;
import static com.weltatia.ks.m4.BoardTestSupport.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.board.ProjectBoardStandIn;
import com.weltatia.ks.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardDownloadTest {

    private ProjectBoardStandIn board;

    @Test
    public void downloadSendsTheProgramFramesToTheBoard() throws Exception {
        // The board is paired and started before the activity is built, so it is already on the
        // shared socket when the app connects; true is passed as the genuine flag.
        board = pairBluetoothBoard(true);
        setProgram("Dout1 = On", "Timer = 2 sec", "Dout1 = Off", "Goto = 1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("runMode", Constants.flagDefault);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        MaterialDialog reminder = waitForDialog("press the 'Download' button");
        assertEquals("Run", reminder.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Download", reminder.getActionButton(DialogAction.NEUTRAL).getText().toString());
        // NEUTRAL is the Download button checked just above; pressing it has to start an activity
        // for result, because pickBoard reads that request next.
        click(reminder, DialogAction.NEUTRAL);
        pickBoard(activity);

        waitForDialog("Download is completed");
        assertTrue(board.isDownloadComplete());
        // The second recorded line, at index 1, must start with "DL".
        assertTrue(board.getLines().get(1).startsWith("DL"));
        List<byte[]> frames = board.getDownloadedFrames();
        // One frame for each of the four program lines, compared below in program order.
        assertEquals(4, frames.size());
        assertArrayEquals(new byte[]{'D', 'X', 1, 'X', 1}, frames.get(0));
        assertArrayEquals(new byte[]{'T', 'X', 'S', 0, 2}, frames.get(1));
        assertArrayEquals(new byte[]{'D', 'X', 1, 'X', 0}, frames.get(2));
        assertArrayEquals(new byte[]{'G', 'T', 'X', 1, 'X'}, frames.get(3));
    }
}
