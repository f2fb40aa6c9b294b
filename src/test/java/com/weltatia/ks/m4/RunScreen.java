package com.weltatia.ks.m4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Constants;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs a program on the run screen the way the home screen starts it: the program is the saved
 * one, the account's command list holds its lines (as after a sign-in), and MainActivity gets
 * runMode = Constants.flagDefault.
 */
final class RunScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    /**
     * The activity comes from the controller, so both always refer to the same screen.
     */
    private RunScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    static void save(String... lines) {
        Context context = RuntimeEnvironment.getApplication();
        // The command list is the lines as a JSON array, the way the account holds them after a
        // sign-in.
        AppSettings.putEncryptedString(context, "LIST_COMMAND_ENABLE", new JSONArray(java.util.Arrays.asList(lines)).toString());
        LogicData data = new LogicData(context);
        // Clearing first makes these lines replace any earlier program rather than add to it.
        data.clear();
        for (String line : lines) {
            data.add(new LogicObj(line, "O"));
        }
    }

    /** Saves the program, starts the run screen and lets it run for a moment. */
    static RunScreen run(String... lines) {
        save(lines);
        return start();
    }

    static RunScreen start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("runMode", Constants.flagDefault);
        return startWith(intent);
    }

    static RunScreen startWith(Intent intent) {
        RunScreen screen = new RunScreen(Robolectric.buildActivity(MainActivity.class, intent).setup());
        // Gives the run 100 ms on the main looper's clock before the caller checks anything.
        idle(100);
        return screen;
    }

    /** Lets the main looper's clock run on. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets other threads work while the main looper keeps running, until done or 20 s pass. */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        // Uses the wall clock, since other threads do the work. Running out of time returns
        // quietly, so callers must assert after this returns.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each pass sleeps 20 ms for the other threads and moves the looper's clock on by 20
            // ms.
            idle(20);
        }
    }

    String lcd() {
        return ((TextView) activity.findViewById(R.id.textViewLCD)).getText().toString();
    }

    /** The activity the run screen started for a result, built and shown. */
    <T extends Activity> ActivityController<T> startedForResult(Class<T> type, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || started.requestCode != requestCode
                || !type.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("Not started: " + type.getSimpleName());
        }
        // deliverResult uses this, so it must follow a successful startedForResult.
        lastStarted = started.intent;
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    Intent lastStarted;

    /** Hands the finished activity's result back to the run screen. */
    void deliverResult(Activity finished) {
        shadowOf(activity).receiveResult(lastStarted, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}
