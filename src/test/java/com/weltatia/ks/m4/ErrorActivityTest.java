/*
 * Checks that an exception escaping a background thread makes the app start ErrorActivity with
 * that exception in its text. A temporary SecurityManager turns the exit that follows into a
 * SecurityException so the test JVM keeps running. The test then builds ErrorActivity from the
 * intent the application started and checks the start of its error text.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    @Test
    public void crashOnAThreadOpensTheCrashScreen() throws InterruptedException {
        // M4Application's handler ends the process with System.exit; the test JVM refuses that.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit from ending the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // join waits until the thread, and with it the uncaught-exception handling, has
            // finished before the started intent is read.
            thread.join();
        } finally {
            // Runs even if join is interrupted, so no later test runs under this manager.
            System.setSecurityManager(null);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ErrorActivity is built from the intent the handler started, so it gets whatever extras
        // that intent carries.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        assertTrue(((TextView) error.findViewById(R.id.error_text)).getText().toString()
                .startsWith("Error: java.lang.IllegalStateException: boom"));
    }
}
