/*
 * Builds small circuits through CircuitEditor the way a user would, then checks how the simulation
 * and the editor's wiring check treat them. Each test opens a new editor, adds parts by type
 * number at screen positions and drags wires between named pins. It then either presses Run and
 * reads the parts drawn in the started MainSimulatorActivity, or waits out the throttled wiring
 * check and reads invalidPinIds and the notification. The 600 by 900 dp qualifiers fix the screen
 * the chosen positions are placed on, and native graphics let lampColor read real pixels from the
 * LED drawable. Pin ids have the form component id, underscore, pin name, as CircuitEditor.pin
 * builds them.
 */
package com.weltatia.ks.simulator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.m4.MainSimulatorActivity;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.DCMotor;
import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.simulator.components.ToggleSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The circuit rules the simulation rests on: devices in series share the supply, a device needs
 * its ground side grounded, and wiring against the pin kinds is marked invalid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircuitRulesTest {

    @Before
    public void emptyProgram() {
        // The program list is shared in memory; these circuits run with an empty program.
        new LogicData(RuntimeEnvironment.getApplication()).clear();
    }

    @Test
    public void devicesInSeriesShareTheSupply() {
        CircuitEditor editor = CircuitEditor.open();
        // Types 1, 2 and 3 are wired below through the pins DC-Anode, GND-Cathode, LED-IN and
        // LED-GND; add returns the component appended last.
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent first = editor.add(3, 350, 100);
        BaseComponent second = editor.add(3, 350, 300);
        BaseComponent gnd = editor.add(2, 100, 450);
        editor.wire(dc, "DC-Anode", first, "LED-IN");
        editor.wire(first, "LED-GND", second, "LED-IN");
        // The chain runs supply, LED, LED, ground, so both LEDs sit in one series path.
        editor.wire(second, "LED-GND", gnd, "GND-Cathode");

        MainSimulatorActivity simulation = editor.run();
        // Each LED must show IN=2.5, half of the IN=5.0 a lone LED shows in SimulatorActivityTest,
        // and both must still be lit.
        for (int i = 0; i < 2; i++) {
            LEDM lamp = CircuitEditor.part(simulation, LEDM.class, i);
            assertEquals("IN=2.5;GND=-1.0", lamp.getView().infoView.getText().toString());
            assertEquals(Color.parseColor(LEDM.onColor), CircuitEditor.lampColor(lamp));
        }
    }

    @Test
    public void deviceLightsOnlyWithItsGroundSideGrounded() {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent floating = editor.add(3, 350, 100);
        BaseComponent otherDc = editor.add(1, 100, 300);
        BaseComponent grounded = editor.add(3, 350, 300);
        BaseComponent gnd = editor.add(2, 100, 480);
        // This LED's LED-GND pin is left unwired, so its side of the circuit never reaches ground.
        editor.wire(dc, "DC-Anode", floating, "LED-IN");
        editor.wire(otherDc, "DC-Anode", grounded, "LED-IN");
        editor.wire(grounded, "LED-GND", gnd, "GND-Cathode");

        MainSimulatorActivity simulation = editor.run();
        // Part index follows canvas order, which the test expects to match the order of adding:
        // index 0 is the floating LED, drawn off, and index 1 the grounded one, drawn on.
        assertEquals(Color.parseColor(LEDM.offColor), CircuitEditor.lampColor(CircuitEditor.part(simulation, LEDM.class, 0)));
        assertEquals(Color.parseColor(LEDM.onColor), CircuitEditor.lampColor(CircuitEditor.part(simulation, LEDM.class, 1)));
    }

    @Test
    public void wiringAgainstThePinKindsIsMarkedInvalid() {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent gnd = editor.add(2, 350, 100);
        BaseComponent otherDc = editor.add(1, 100, 350);
        BaseComponent led = editor.add(3, 350, 350);
        // A supply straight into ground, with no device between them.
        editor.wire(dc, "DC-Anode", gnd, "GND-Cathode");
        // A supply into the ground side of an LED.
        editor.wire(otherDc, "DC-Anode", led, "LED-GND");
        // The check runs at most once per 500 ms of wall-clock time, so the wires above are only
        // judged after awaitValidation sleeps 600 ms and drains the looper.
        CircuitEditor.awaitValidation();

        // The reported pin is the one on the receiving end of each bad wire: the ground pin fed
        // straight from a supply and the LED's ground pin fed from a supply.
        assertTrue(editor.editor.invalidPinIds.contains(gnd.getId() + "_GND-Cathode"));
        assertTrue(editor.editor.invalidPinIds.contains(led.getId() + "_LED-GND"));
        TextView notice = editor.editor.findViewById(R.id.tvNotification);
        // The editor itself shows the notice, before anything is run.
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Invalid wiring is detected", notice.getText().toString());
    }

    @Test
    public void toggleSwitchNeverJoinsItsNoAndNcPins() {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent connector = editor.add(7, 350, 100);
        BaseComponent toggle = editor.add(10, 350, 300);
        BaseComponent gnd = editor.add(2, 100, 480);
        BaseComponent led = editor.add(3, 100, 300);
        // The connector's pins No1, No2 and No3 link the supply to both the toggle switch and the
        // LED.
        editor.wire(dc, "DC-Anode", connector, "Connector-No1");
        // NO and NC are never joined, so this is no circuit in either switch state.
        editor.wire(connector, "Connector-No2", toggle, "ToggleSwitch-NO");
        editor.wire(toggle, "ToggleSwitch-NC", gnd, "GND-Cathode");
        // A supply into the ground side of an LED, through the connector.
        editor.wire(connector, "Connector-No3", led, "LED-GND");
        CircuitEditor.awaitValidation();

        // All four drawn wires stay in circuits even though the path from NO to NC can never
        // conduct.
        assertEquals(4, editor.editor.circuits.size());
        // The supply still reaches the LED's ground pin through the connector, so that pin is
        // flagged.
        assertTrue(editor.editor.invalidPinIds.contains(led.getId() + "_LED-GND"));
    }

    @Test
    public void motorBackInRangeClearsItsOverVoltageNotice() {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent motor = editor.add(20, 350, 100);
        BaseComponent toggle = editor.add(10, 350, 300);
        BaseComponent led = editor.add(3, 100, 300);
        BaseComponent gnd = editor.add(2, 350, 500);
        BaseComponent otherGnd = editor.add(2, 100, 500);
        editor.wire(dc, "DC-Anode", motor, "MotorDC-NO1");
        // The motor's second pin goes to the switch's common pin, so the switch chooses between
        // two paths to ground.
        editor.wire(motor, "MotorDC-NO2", toggle, "ToggleSwitch-COM");
        // NC puts the LED in series with the motor; NO grounds the motor alone, over its maximum.
        editor.wire(toggle, "ToggleSwitch-NC", led, "LED-IN");
        editor.wire(led, "LED-GND", otherGnd, "GND-Cathode");
        editor.wire(toggle, "ToggleSwitch-NO", gnd, "GND-Cathode");
        // Edit on the motor's quick menu opens a dialog whose minimum and maximum voltages are set
        // to 2.0 and 4.0 before it is saved.
        CircuitEditor.pick(editor.tapForQuickMenu(motor), "Edit");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_minimum_voltage)).setText("2.0");
        ((EditText) dialog.findViewById(R.id.input_maximum_voltage)).setText("4.0");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Run comes after the edit, so the simulation starts with the new limits.
        MainSimulatorActivity simulation = editor.run();
        TextView notice = simulation.findViewById(R.id.tvNotification);
        DCMotor running = CircuitEditor.part(simulation, DCMotor.class, 0);
        // In the starting switch position the motor shares the supply with the LED: No1=2.5,
        // inside the 2.0 to 4.0 range.
        assertEquals("No1=2.5;No2=-1.0", running.getView().infoView.getText().toString());
        ToggleSwitch spdt = CircuitEditor.part(simulation, ToggleSwitch.class, 0);
        // One click moves the switch to the other path, where the motor alone gets 5.0, above its
        // 4.0 maximum, and the notice appears.
        spdt.getView().performClick();
        CircuitEditor.idle();
        assertEquals("No1=5.0;No2=-1.0", running.getView().infoView.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());

        // Clicking back returns the motor to 2.5, and the notice must be hidden again (GONE)
        // rather than left over from the previous state.
        spdt.getView().performClick();
        CircuitEditor.idle();
        assertEquals("No1=2.5;No2=-1.0", running.getView().infoView.getText().toString());
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void wireEndDroppedOnAUsedPinGoesBackWithoutAJunction() {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent led = editor.add(3, 350, 200);
        BaseComponent gnd = editor.add(2, 100, 400);
        editor.wire(dc, "DC-Anode", led, "LED-IN");
        editor.wire(led, "LED-GND", gnd, "GND-Cathode");

        // Drags the supply end of the first wire onto the ground pin, which the second wire uses,
        // letting go just above the pin's centre, on the end of the second wire.
        PointF from = editor.pin(dc, "DC-Anode");
        PointF to = editor.pin(gnd, "GND-Cathode");
        // Letting go 3 px above the ground pin's centre lands the dragged end on the end of the
        // second wire rather than on the pin's centre.
        editor.drag(from.x, from.y, to.x, to.y - 3);

        // Still 3 components and 2 wires: no junction part was added and no wire was merged or
        // lost.
        assertEquals(3, editor.editor.components.size());
        assertEquals(2, editor.editor.circuits.size());
        // The first wire still starts at the supply pin, so the dragged end went back to where it
        // was.
        assertEquals(dc.getId() + "_DC-Anode", editor.editor.circuits.get(0).getIdPinStart());
    }

    @Test
    public void wireBetweenTwoLeftPinsRunsInStraightLegs() {
        CircuitEditor editor = CircuitEditor.open();
        // Both parts have type 4, with the start part right of and above the end part, and both
        // wire ends use LDR-IN.
        BaseComponent upper = editor.add(4, 350, 100);
        BaseComponent lower = editor.add(4, 100, 400);
        // Both pins face left only, and the start pin is right of and above the end's part.
        editor.wire(upper, "LDR-IN", lower, "LDR-IN");

        // getListPoints gives the wire's corner points in order, from start to end.
        List<PointF> points = editor.editor.circuits.get(0).getListPoints();
        for (int i = 1; i < points.size(); i++) {
            PointF a = points.get(i - 1);
            PointF b = points.get(i);
            // Each consecutive pair of points must share an x or a y, so every leg is purely
            // horizontal or vertical; the comparison is exact float equality.
            assertTrue("leg " + i + " " + a + " to " + b, a.x == b.x || a.y == b.y);
        }
    }
}
