/*
 * Catches crashes and keeps a two-second delay timer for the app. From onCreate, uncaught
 * exceptions on threads without their own handler go to reportCrash. reportCrash builds a text
 * report of the stack trace, the thread and the device build fields, then logs it. It then clears
 * the stored is_running flag, opens ErrorActivity with the report and ends the process.
 * startDelayTimer sets the public delayPassed flag two seconds later on a Timer thread, and
 * stopDelayTimer cancels any pending task and clears the flag.
 */
package com.weltatia.ks.m4;

import android.content.Intent;
import android.os.Build;
import android.os.Process;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

public class M4Application extends MultiDexApplication {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Timer timer;
    /**
     * Set true by the timer task once delayMillis has elapsed; stopDelayTimer puts it back to
     * false.
     */
    public boolean delayPassed;
    private final long delayMillis = 2000;
    private TimerTask timerTask;

    private void reportCrash(Thread thread, Throwable error) {
        error.printStackTrace();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        error.printStackTrace(printWriter);
        StringBuilder message = new StringBuilder();
        message.append("Error: " + writer.toString());
        message.append("\r\n");
        message.append("Thread: " + thread.toString());
        message.append("\r\n");
        message.append("Brand: " + Build.BRAND);
        message.append("\r\n");
        message.append("Device: " + Build.DEVICE);
        message.append("\r\n");
        message.append("Model: " + Build.MODEL);
        message.append("\r\n");
        message.append("Id: " + Build.ID);
        message.append("\r\n");
        message.append("Product: " + Build.PRODUCT);
        message.append("\r\n");
        message.append("\n**Firmware**\n");
        message.append("SDK: " + Build.VERSION.SDK);
        message.append("\r\n");
        message.append("Release: " + Build.VERSION.RELEASE);
        message.append("\r\n");
        message.append("Incremental: " + Build.VERSION.INCREMENTAL);
        message.append("\r\n");
        message.append("AppID: " + Config.productCode);
        message.append("\r\n");
        Logger.error("M4Application", message.toString());

        // Clears is_running so screens that read it, such as ProjectBoardActivity, do not treat
        // the program as still running after the crash.
        AppSettings.putLogicBoolean(this, "is_running", Boolean.FALSE);

        Intent intent = new Intent(this, ErrorActivity.class);
        // NEW_TASK is needed because the activity is started from the Application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("error", message.toString());
        startActivity(intent);

        // The report activity is started before the process is killed; System.exit with status 10
        // follows in case killProcess returns.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    public void startDelayTimer() {
        // Each call replaces timer and timerTask, so stopDelayTimer cancels only the most recent
        // pair.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                delayPassed = true;
            }
        };
        timer.schedule(timerTask, delayMillis);
    }

    public void stopDelayTimer() {
        // The null checks let stopDelayTimer run before any startDelayTimer call.
        if (timerTask != null) timerTask.cancel();
        if (timer != null) timer.cancel();
        delayPassed = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                reportCrash(thread, error);
            }

        });
    }

}
