package com.weltatia.ks.simulator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.m4.MainSimulatorActivity;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.LEDM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent first = editor.add(3, 350, 100);
        BaseComponent second = editor.add(3, 350, 300);
        BaseComponent gnd = editor.add(2, 100, 450);
        editor.wire(dc, "DC-Anode", first, "LED-IN");
        editor.wire(first, "LED-GND", second, "LED-IN");
        editor.wire(second, "LED-GND", gnd, "GND-Cathode");

        MainSimulatorActivity simulation = editor.run();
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
        editor.wire(dc, "DC-Anode", floating, "LED-IN");
        editor.wire(otherDc, "DC-Anode", grounded, "LED-IN");
        editor.wire(grounded, "LED-GND", gnd, "GND-Cathode");

        MainSimulatorActivity simulation = editor.run();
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
        CircuitEditor.awaitValidation();

        assertTrue(editor.editor.invalidPinIds.contains(gnd.getId() + "_GND-Cathode"));
        assertTrue(editor.editor.invalidPinIds.contains(led.getId() + "_LED-GND"));
        TextView notice = editor.editor.findViewById(R.id.tvNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Invalid wiring is detected", notice.getText().toString());
    }
}
