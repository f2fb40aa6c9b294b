/*
 * Walks the circuit editor end to end under Robolectric. It covers opening it from the home
 * screen, building and running a circuit, the part quick menu, and exporting, importing, sharing
 * and deleting circuit files. It also covers replaying recorded edits, previewing, touches on
 * overlapping or dragged parts, and adding a part by long-press in the picker. Most tests drive
 * the editor through CircuitEditor, which advances the main looper 700 ms after each step. They
 * read results from the editor's components and circuits lists, the DBHelper store, files in the
 * simulator directory, or intents the editor starts. Dialog steps click a button on the latest
 * MaterialDialog reached through ShadowDialog.
 */
package com.weltatia.ks.simulator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.LogicActivity;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.m4.MainSimulatorActivity;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.simulator.components.OnOffSwitch;
import com.weltatia.ks.utils.DBHelper;
import com.weltatia.ks.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w600dp-h900dp")
public class SimulatorActivityTest {

    @Before
    public void emptyProgram() {
        // The program list is shared in memory; these circuits run with an empty program.
        new LogicData(RuntimeEnvironment.getApplication()).clear();
    }

    /**
     * Casts the most recent dialog, so a ClassCastException here means the step just taken showed
     * some other kind of dialog.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Native graphics are needed so lampColor can read pixels from the LED bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circuitBuiltInEditorLightsLedWhenSwitchCloses() {
        LogicActivity home = Robolectric.setupActivity(LogicActivity.class);
        // Only checks that the home screen's menu starts SimulatorActivity; the circuit below is
        // built in a separately opened editor, not in the started one.
        shadowOf(home).clickMenuItem(R.id.action_simulator);
        assertEquals(SimulatorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent spst = editor.add(5, 350, 100);
        BaseComponent led = editor.add(3, 350, 350);
        BaseComponent gnd = editor.add(2, 100, 450);
        // A switch of type 5 sits between the supply and the LED, so the LED has no supply until
        // the switch is clicked in the simulation.
        editor.wire(dc, "DC-Anode", spst, "OnOffSwitch-No1");
        editor.wire(spst, "OnOffSwitch-No2", led, "LED-IN");
        editor.wire(led, "LED-GND", gnd, "GND-Cathode");
        assertEquals(3, editor.editor.circuits.size());
        // The undo_paste item removes the last wire, taking the count from 3 to 2, and redo brings
        // it back to 3.
        shadowOf(editor.editor).clickMenuItem(R.id.action_undo_paste);
        assertEquals(2, editor.editor.circuits.size());
        shadowOf(editor.editor).clickMenuItem(R.id.action_redo);
        assertEquals(3, editor.editor.circuits.size());

        MainSimulatorActivity simulation = editor.run();
        LEDM lamp = CircuitEditor.part(simulation, LEDM.class, 0);
        // Before the switch closes, the LED's info text is hidden and its lamp is drawn in the off
        // colour.
        assertEquals(View.GONE, lamp.getView().infoView.getVisibility());
        assertEquals(Color.parseColor(LEDM.offColor), CircuitEditor.lampColor(lamp));

        // Clicking the switch's view in the running simulation closes it; idling lets the
        // recomputed values reach the views.
        CircuitEditor.part(simulation, OnOffSwitch.class, 0).getView().performClick();
        CircuitEditor.idle();
        // A single LED across the whole supply shows IN=5.0, the value that two LEDs in series
        // split as 2.5 each.
        assertEquals("IN=5.0;GND=-1.0", lamp.getView().infoView.getText().toString());
        assertEquals(View.VISIBLE, lamp.getView().infoView.getVisibility());
        assertEquals(Color.parseColor(LEDM.onColor), CircuitEditor.lampColor(lamp));
    }

    @Test
    public void quickMenuRotatesDuplicatesEditsAndDeletesPart() {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent led = editor.add(3, 200, 150);

        // tapForQuickMenu taps the part's body away from its pins and returns the popup's content
        // view.
        ViewGroup menu = editor.tapForQuickMenu(led);
        CircuitEditor.pick(menu, "Rotate");
        // One Rotate turns the part by 90.
        assertEquals(90, led.getView().getRotate());
        // The same menu view is used again for Duplicate; the copy is appended second and titled
        // LEDM2.
        CircuitEditor.pick(menu, "Duplicate");
        assertEquals(2, editor.editor.components.size());
        assertEquals("LEDM2", editor.editor.components.get(1).getTitle());

        // Edit opens a dialog whose title field renames the original LED.
        CircuitEditor.pick(editor.tapForQuickMenu(led), "Edit");
        ((EditText) latestDialog().findViewById(R.id.input_title)).setText("Lamp");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Lamp", led.getTitle());

        CircuitEditor.pick(editor.tapForQuickMenu(led), "Delete");
        assertEquals(1, editor.editor.components.size());
        // Delete must also reach the DBHelper store: reading it with the argument 1 now gives one
        // stored component.
        assertEquals(1, new DBHelper(editor.editor).getComponents(editor.editor, 1).size());
    }

    @Test
    public void exportedCircuitFileImportsBackIntoEditorAndStore() throws Exception {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent led = editor.add(3, 350, 200);
        BaseComponent gnd = editor.add(2, 100, 400);
        editor.wire(dc, "DC-Anode", led, "LED-IN");
        editor.wire(led, "LED-GND", gnd, "GND-Cathode");

        // Export asks for a file name; lamp becomes lamp.sim in FileUtils.getSimulatorDir().
        shadowOf(editor.editor).clickMenuItem(R.id.action_export_circuit);
        ((EditText) latestDialog().findViewById(R.id.edit_text_file_name)).setText("lamp");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        File file = new File(FileUtils.getSimulatorDir(), "lamp.sim");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // The file's first line must equal Config.simulatorFileFormat.
            assertEquals(com.weltatia.ks.utils.Config.simulatorFileFormat, reader.readLine());
        }

        // Clearing needs a confirmation click before it empties the components.
        shadowOf(editor.editor).clickMenuItem(R.id.action_clear_circuit);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        CircuitEditor.idle();
        assertTrue(editor.editor.components.isEmpty());

        shadowOf(editor.editor).clickMenuItem(R.id.action_import_circuit);
        ListView files = latestDialog().findViewById(R.id.lvListFiles);
        // Picks the first file listed, then confirms the import.
        shadowOf(files).performItemClick(0);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        CircuitEditor.idle();

        // The import restores both the in-memory lists and the store: 3 parts and 2 wires in each.
        assertEquals(3, editor.editor.components.size());
        assertEquals(2, editor.editor.circuits.size());
        DBHelper store = new DBHelper(editor.editor);
        assertEquals(3, store.getComponents(editor.editor, 1).size());
        assertEquals(2, store.getCircuits(editor.editor, 1).size());

        shadowOf(editor.editor).clickMenuItem(R.id.action_share_circuit);
        // Sharing starts a chooser whose EXTRA_INTENT is a plain-text ACTION_SEND carrying the
        // exported file as its stream.
        Intent share = shadowOf(editor.editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/lamp.sim"));

        shadowOf(editor.editor).clickMenuItem(R.id.action_delete_circuit);
        shadowOf((ListView) latestDialog().findViewById(R.id.lvListFiles)).performItemClick(0);
        // Deleting needs two positive clicks after the file is picked, and the file must then be
        // gone from disk.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(!file.exists());
    }

    @Test
    public void deletedPartLeavesNoWireInExportedFile() throws Exception {
        CircuitEditor editor = CircuitEditor.open();
        BaseComponent dc = editor.add(1, 100, 100);
        BaseComponent led = editor.add(3, 350, 200);
        BaseComponent gnd = editor.add(2, 100, 400);
        editor.wire(dc, "DC-Anode", led, "LED-IN");
        editor.wire(led, "LED-GND", gnd, "GND-Cathode");
        // The LED is deleted while still wired at both pins, before anything is exported.
        CircuitEditor.pick(editor.tapForQuickMenu(led), "Delete");

        shadowOf(editor.editor).clickMenuItem(R.id.action_export_circuit);
        ((EditText) latestDialog().findViewById(R.id.edit_text_file_name)).setText("unwired");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        String file = new String(Files.readAllBytes(new File(FileUtils.getSimulatorDir(), "unwired.sim").toPath()));
        // The file must contain no line that begins with 4 followed by a tab.
        assertFalse(file.contains("\n4\t"));
    }

    @Test
    public void replayRebuildsRecordedEditsStepByStep() {
        // debugFlag is static and outlives this test, so the finally block resets it whatever the
        // outcome.
        com.weltatia.ks.utils.Config.debugFlag = true;
        try {
            CircuitEditor editor = CircuitEditor.open();
            shadowOf(editor.editor).clickMenuItem(R.id.action_clear_circuit);
            latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
            // Clears, adds parts of types 1 and 2, then undoes the second, so the recorded edits
            // end with one part.
            editor.add(1, 100, 100);
            editor.add(2, 350, 100);
            shadowOf(editor.editor).clickMenuItem(R.id.action_undo_paste);

            shadowOf(editor.editor).clickMenuItem(R.id.action_replay);
            Intent started = shadowOf(editor.editor).getNextStartedActivity();
            SimulatorReplayActivity replay = Robolectric.buildActivity(SimulatorReplayActivity.class, started).setup().get();
            // Six idle rounds of 700 ms give the replay 4.2 s of looper time to play back each
            // recorded step.
            for (int i = 0; i < 6; i++) {
                CircuitEditor.idle();
            }
            assertEquals("RePlay Completed!", ShadowToast.getTextOfLatestToast());
            // The replay reproduces the undo as well, so only the type 1 part remains.
            assertEquals(1, replay.components.size());
            assertEquals(1, replay.components.get(0).getType());
        } finally {
            com.weltatia.ks.utils.Config.debugFlag = false;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsCircuitPicture() {
        CircuitEditor editor = CircuitEditor.open();
        editor.add(1, 100, 100);

        shadowOf(editor.editor).clickMenuItem(R.id.action_preview);
        Intent started = shadowOf(editor.editor).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        com.weltatia.ks.simulator.view.TouchImageView image = preview.findViewById(R.id.imvPreview);
        // The preview image must be more than 40 px wide; the test runs with native graphics so
        // the picture is actually drawn.
        assertTrue(image.getDrawable().getIntrinsicWidth() > 40);
    }

    @Test
    public void touchingAPartKeepsOverlappingPartsInDrawOrder() {
        CircuitEditor editor = CircuitEditor.open();
        // Scrolling to the origin fixes where the canvas sits on screen before the hand-made
        // touches below.
        editor.editor.scrollView.scrollTo(0, 0);
        BaseComponent led = editor.add(3, 100, 300);
        BaseComponent dc = editor.add(1, 300, 300);
        BaseComponent gnd = editor.add(2, 330, 320);
        // Touching the LED brings it to the front.
        editor.tapForQuickMenu(led);

        // A point where the ground symbol, added last, lies over the DC source.
        int[] at = new int[2];
        // This point, 25 px right of and 6 px below the ground part's corner, lies where the
        // ground part overlaps the DC part added 30 px left of and 20 px above it.
        gnd.getView().getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        editor.touch(down, MotionEvent.ACTION_DOWN, at[0] + 25, at[1] + 6);
        editor.touch(down, MotionEvent.ACTION_UP, at[0] + 25, at[1] + 6);
        CircuitEditor.idle();
        // The popup opened by that tap belongs to whichever part took the touch, and Delete
        // removes that part.
        CircuitEditor.pick((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Delete");

        // The ground part went and the DC part stayed, so touching the LED earlier did not change
        // the order of the other two.
        assertTrue(editor.editor.components.contains(dc));
        assertFalse(editor.editor.components.contains(gnd));
    }

    @Test
    public void dragHeldAtCanvasEdgeEndsWhenFingerLiftsOffPart() {
        CircuitEditor editor = CircuitEditor.open();
        editor.editor.scrollView.scrollTo(0, 0);
        BaseComponent led = editor.add(3, 100, 300);
        View part = led.getView();
        float startY = part.getY();
        int[] at = new int[2];
        part.getLocationOnScreen(at);
        // Presses inside the part's body, 70% across and 70% down, away from its pins.
        float x = at[0] + part.getWidth() * 0.7f;
        float y = at[1] + part.getHeight() * 0.7f;

        long down = SystemClock.uptimeMillis();
        editor.touch(down, MotionEvent.ACTION_DOWN, x, y);
        editor.touch(down, MotionEvent.ACTION_MOVE, x, y + 10);
        // The first 10 px move is applied and idled before the finger leaves the part.
        CircuitEditor.idle();
        // Further left than the canvas allows: the part stays at the edge, the finger leaves it.
        editor.touch(down, MotionEvent.ACTION_MOVE, at[0] - 30, y + 10);
        editor.touch(down, MotionEvent.ACTION_UP, at[0] - 30, y + 10);
        CircuitEditor.idle();
        // The part must end 10 px below where it started, within 0.5 px, and lifting the finger
        // off the part must still end the drag.
        assertEquals(startY + 10, part.getY(), 0.5f);

        // Undo reverts the whole drag as one move: the part returns to startY and is not removed.
        shadowOf(editor.editor).clickMenuItem(R.id.action_undo_paste);
        CircuitEditor.idle();
        assertEquals(1, editor.editor.components.size());
        assertEquals(startY, part.getY(), 0.5f);
    }

    /**
     * Native graphics are needed to render the circuit image that is shared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingAfterClearingUsesDefaultFileNames() {
        CircuitEditor editor = CircuitEditor.open();
        // The circuit is cleared first, and the shares below are expected to use the names
        // image.jpg and circuit.sim.
        shadowOf(editor.editor).clickMenuItem(R.id.action_clear_circuit);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        editor.add(1, 100, 100);

        shadowOf(editor.editor).clickMenuItem(R.id.action_share_image);
        Intent share = shadowOf(editor.editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image share is typed image/jpg.
        assertEquals("image/jpg", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/image.jpg"));

        shadowOf(editor.editor).clickMenuItem(R.id.action_share_circuit);
        share = shadowOf(editor.editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/circuit.sim"));
    }

    @Test
    public void longPressAddsPartWithoutOpeningItsWiring() {
        CircuitEditor editor = CircuitEditor.open();
        // Opens the picker by hand, as CircuitEditor.add does, but presses a real list row instead
        // of calling the long-click listener directly.
        shadowOf(editor.editor).clickMenuItem(R.id.action_add_component);
        Intent request = shadowOf(editor.editor).getNextStartedActivityForResult().intent;
        AddComponentActivity picker = Robolectric.buildActivity(AddComponentActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.lvListComponents);
        // The LED module, which also has an internal wiring view for a plain tap.
        int row = 0;
        // Looks for the row whose item has type 3.
        while (((BaseComponent) list.getAdapter().getItem(row)).getType() != 3) {
            row++;
        }
        // Selecting the row and idling lays it out so getChildAt can find its view, at the row
        // index minus the first visible position.
        list.setSelection(row);
        CircuitEditor.idle();
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;

        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for 2 s of looper time lets the list's long-press fire before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        CircuitEditor.idle();
        // The long-press adds the part and returns to the editor: the picker finishes and no
        // dialog is opened.
        assertTrue(picker.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
