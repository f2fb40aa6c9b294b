package com.weltatia.ks.simulator.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.MainSimulatorActivity;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.simulator.view.BaseComponentView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import java.time.Duration;

/**
 * Drives the Edit Circuit page the way a user does: picks parts in AddComponentActivity, drags
 * wires between pins, and presses Run.
 */
public class CircuitEditor {
    /**
     * Kept so that startedSimulation can pause and stop the editor.
     */
    public final ActivityController<SimulatorActivity> controller;
    public final SimulatorActivity editor;

    CircuitEditor(ActivityController<SimulatorActivity> controller) {
        this.controller = controller;
        this.editor = controller.get();
    }

    public static CircuitEditor open() {
        // setup() runs the editor through create, start and resume before any touch is sent.
        CircuitEditor circuitEditor = new CircuitEditor(Robolectric.buildActivity(SimulatorActivity.class).setup());
        idle();
        return circuitEditor;
    }

    public static void idle() {
        // Moves the looper clock on by 700 ms, so delayed tasks due within that time run too, not
        // just the ones due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /**
     * Lets the editor's wiring check run: it runs at most once per 500 ms of wall-clock time, so
     * real time has to pass as well as the looper's.
     */
    public static void awaitValidation() {
        try {
            // 600 ms is more than the 500 ms wall-clock gap the wiring check waits between runs.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Opens Add Component, touches the list at (x, y) and long-presses the row of that type. */
    public BaseComponent add(int type, int x, int y) {
        shadowOf(editor).clickMenuItem(R.id.action_add_component);
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picker is not started for real, so it is built from the intent the editor sent.
        AddComponentActivity picker = Robolectric.buildActivity(AddComponentActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.lvListComponents);
        int row = 0;
        // There is no bound on this loop, so the type must be one of the listed parts.
        while (((BaseComponent) list.getAdapter().getItem(row)).getType() != type) {
            row++;
        }
        long now = SystemClock.uptimeMillis();
        // Sent before the long press, so the picker has seen the touch at (x, y) when the row is
        // chosen. Tests rely on parts landing apart by these coordinates.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        // The listener is called directly, with the row as both position and id. No long-press
        // wait is needed.
        longClick.onItemLongClick(list, null, row, row);
        // The picker's result is handed back to the editor by hand, because the activities are not
        // linked.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // A newly added part is always last in the editor's list.
        return editor.components.get(editor.components.size() - 1);
    }

    /** Screen position of a pin of a part on the canvas. */
    public PointF pin(BaseComponent component, String pinName) {
        BaseComponentView view = component.getView();
        // Pin ids are the part's id and the pin name joined by an underscore, the same form as
        // invalidPinIds.
        PinObj pin = view.findPin(component.getId() + "_" + pinName);
        // Measured against the decor view, which is the frame touch() dispatches into.
        return view.getPinPosition(pin, editor.getWindow().getDecorView());
    }

    /** Drags a wire from one pin to another. */
    public void wire(BaseComponent from, String fromPin, BaseComponent to, String toPin) {
        PointF start = pin(from, fromPin);
        PointF end = pin(to, toPin);
        drag(start.x, start.y, end.x, end.y);
    }

    /** Presses at one screen point, moves halfway, then to the other point, and lets go there. */
    public void drag(float fromX, float fromY, float toX, float toY) {
        // Every event of one gesture shares the same down time.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Moves through the midpoint before reaching the end pin.
        touch(down, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(down, MotionEvent.ACTION_MOVE, toX, toY);
        touch(down, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /** Taps the body of a part, away from its pins, and returns the quick menu it opens. */
    public ViewGroup tapForQuickMenu(BaseComponent component) {
        int[] at = new int[2];
        ImageView icon = component.getView().findViewById(R.id.img_view_icon);
        icon.getLocationOnScreen(at);
        // 70% across and halfway down lands on the body, away from the pins, so the tap opens the
        // menu instead of starting a wire.
        float x = at[0] + icon.getWidth() * 0.7f;
        float y = at[1] + icon.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        idle();
        // The quick menu is a popup window, so its content is fetched from the latest popup.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the entry with this title in a quick menu. */
    public static void pick(ViewGroup quickMenu, String title) {
        for (int i = 0; i < quickMenu.getChildCount(); i++) {
            View entry = quickMenu.getChildAt(i);
            // Titles must match exactly. Entries that are not TextViews are skipped.
            if (entry instanceof TextView && title.equals(((TextView) entry).getText().toString())) {
                entry.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the quick menu");
    }

    void touch(long downTime, int action, float x, float y) {
        // Event time is now, and the event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        editor.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses Run and opens the simulation it starts. */
    public MainSimulatorActivity run() {
        shadowOf(editor).clickMenuItem(R.id.action_run);
        idle();
        return startedSimulation();
    }

    /** Opens the simulation the editor started; the editor pauses as it would on screen. */
    public MainSimulatorActivity startedSimulation() {
        Intent started = shadowOf(editor).getNextStartedActivity();
        // Stopping the editor first lets it run its pause and stop code, as it would when the
        // simulation covers it.
        controller.pause().stop();
        MainSimulatorActivity simulation = Robolectric.buildActivity(MainSimulatorActivity.class, started).setup().get();
        idle();
        return simulation;
    }

    /** The colour the LED module's lamp is drawn in (needs native graphics). */
    public static int lampColor(LEDM led) {
        ImageView icon = led.getView().findViewById(R.id.img_view_icon);
        float scale = led.getView().getResources().getDisplayMetrics().density;
        // (80, 30) is in dp and scaled to pixels, for example (160, 60) at density 2. Forcing
        // alpha to full lets the pixel be compared with an opaque parsed colour.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel((int) (80 * scale), (int) (30 * scale)) | 0xFF000000;
    }

    /** The n-th part of the given kind drawn on a canvas. */
    public static <T extends BaseComponent> T part(Activity activity, Class<T> kind, int n) {
        // Children are searched in draw order. n counts from 0 among parts of this kind only.
        ViewGroup canvas = activity.findViewById(R.id.dlvDrawLine);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            View child = canvas.getChildAt(i);
            if (child instanceof BaseComponentView && kind.isInstance(((BaseComponentView) child).getBaseComponent())) {
                // Post-decrement, so the match returned is the one found after n skipped matches.
                if (n-- == 0) {
                    return kind.cast(((BaseComponentView) child).getBaseComponent());
                }
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " on the canvas");
    }
}
