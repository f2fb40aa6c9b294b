/*
 * Checks the Bluetooth send path: a paired board is set up, a two-line program is saved, and the
 * home screen's send menu item starts ProjectBoardActivity with the intent it built. After the
 * board is picked, the test waits until the board has both lines and the activity is finishing,
 * then checks the exact text and order.
 */
package com.weltatia.ks.m4;

import static com.weltatia.ks.m4.BoardTestSupport.pairBluetoothBoard;
import static com.weltatia.ks.m4.BoardTestSupport.pickBoard;
import static com.weltatia.ks.m4.BoardTestSupport.setProgram;
import static com.weltatia.ks.m4.BoardTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltatia.ks.board.ProjectBoardStandIn;
import com.weltatia.ks.customizabletasks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProjectBoardActivityTest {

    private ProjectBoardStandIn board;

    @Test
    public void homeSendsTheProgramTextToTheBoardAndCloses() throws Exception {
        // The board is paired before the home screen is created, so it is already there when the
        // board is picked.
        board = pairBluetoothBoard(true);
        setProgram("Dout1 = On", "Goto = 1");
        LogicActivity home = Robolectric.setupActivity(LogicActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_send_to_board);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The activity is built from the intent the home screen started, so it gets the same
        // extras.
        final ProjectBoardActivity activity = Robolectric.buildActivity(ProjectBoardActivity.class, intent).setup().get();

        pickBoard(activity);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold together, since the lines can arrive before the
                // activity starts finishing.
                return board.getLines().size() == 2 && activity.isFinishing();
            }
        });
        // The board must receive the program lines unchanged and in the saved order.
        assertEquals(Arrays.asList("Dout1 = On", "Goto = 1"), board.getLines());
    }
}
