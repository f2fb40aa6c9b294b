package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    @Test
    public void crashReportIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra("error", "Error: java.lang.IllegalStateException: boom");
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        assertEquals("Error: java.lang.IllegalStateException: boom",
                ((TextView) error.findViewById(R.id.error_text)).getText().toString());
    }
}
