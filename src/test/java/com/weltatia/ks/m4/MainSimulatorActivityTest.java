/*
 * Builds circuits in the simulator's editor through CircuitEditor, runs them, and checks what the
 * simulated board does to the wired parts. The first test saves a one-line program, wires the
 * board's DOUT1 through an LED to ground, and reads the LED's info text once the simulation has
 * run. The second wires a DC source through a switch to DIN1 and checks the DIN1 value held in the
 * shared BluetoothBuffer before and after the switch is clicked. The qualifier fixes the screen at
 * 600 by 900 dp for both tests.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.BluetoothBuffer;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.simulator.activity.CircuitEditor;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.simulator.components.OnOffSwitch;
import com.weltatia.ks.utils.AppSettings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public class MainSimulatorActivityTest {

    @Test
    public void programSettingDout1LightsLedWiredToSimulatedBoard() {
        // The saved program, with its line in the account's command list as after a sign-in.
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.putEncryptedString(context, "LIST_COMMAND_ENABLE", new JSONArray(Collections.singletonList("Dout1 = On")).toString());
        LogicData program = new LogicData(context);
        // Clearing first leaves the saved program with this single line.
        program.clear();
        program.add(new LogicObj("Dout1 = On", "C"));
        // The home screen reads the saved program back before the simulator is opened from it.
        Robolectric.setupActivity(LogicActivity.class);

        CircuitEditor editor = CircuitEditor.open();
        // Each part is placed at the given x and y, and the returned part is what the wiring calls
        // below take.
        BaseComponent board = editor.add(6, 100, 100);
        BaseComponent led = editor.add(3, 400, 150);
        BaseComponent gnd = editor.add(2, 400, 450);
        // Joins the board's DOUT1 to the LED's input and the LED's ground to the ground part's
        // cathode, which closes the loop the LED reading depends on.
        editor.wire(board, "CarrotController-DOUT1", led, "LED-IN");
        editor.wire(led, "LED-GND", gnd, "GND-Cathode");

        MainSimulatorActivity simulation = editor.run();
        // Two idle passes run before the LED is read.
        CircuitEditor.idle();
        CircuitEditor.idle();
        // Looks the LED up in the running simulation (the first LEDM there), not in the editor,
        // because the reading comes from the simulated part.
        LEDM lamp = CircuitEditor.part(simulation, LEDM.class, 0);
        assertEquals("IN=5.0;GND=-1.0", lamp.getView().infoView.getText().toString());
    }

    @Test
    public void closingSwitchWiredToDin1SetsTheProgramsInput() {
        // The saved program is emptied, so it has no controller command and the run prompt below
        // appears.
        new LogicData(RuntimeEnvironment.getApplication()).clear();
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 400, 100);
        BaseComponent spst = editor.add(5, 400, 300);
        BaseComponent board = editor.add(6, 100, 100);
        // DC anode to one switch contact, the other contact to DIN1, so DIN1 sees the source only
        // while the switch is closed.
        editor.wire(dc, "DC-Anode", spst, "OnOffSwitch-No1");
        editor.wire(spst, "OnOffSwitch-No2", board, "CarrotController-DIN1");

        // A board without any controller command in the program asks before running.
        shadowOf(editor.editor).clickMenuItem(R.id.action_run);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the simulation start after the prompt is confirmed, before the started activity is
        // fetched.
        CircuitEditor.idle();
        MainSimulatorActivity simulation = editor.startedSimulation();
        // With the switch open, the shared buffer reports DIN1 as the string "0".
        assertEquals("0", BluetoothBuffer.getInstance().getDin1());

        // Clicking the switch view closes it; the idle that follows lets the change reach the
        // buffer as "1".
        CircuitEditor.part(simulation, OnOffSwitch.class, 0).getView().performClick();
        CircuitEditor.idle();
        assertEquals("1", BluetoothBuffer.getInstance().getDin1());
    }
}
