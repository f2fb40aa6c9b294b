package com.weltatia.ks.m4;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltatia.ks.customizabletasks.R;

/**
 * Shows the crash report that M4Application's uncaught-exception handler passes in the "error"
 * extra. It runs in a new task, since the crashed process is killed right after starting it.
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        TextView errorText = findViewById(R.id.error_text);
        // With no "error" extra this passes null, which TextView shows as empty text.
        errorText.setText(getIntent().getStringExtra("error"));
    }
}
