/*
 * Sends a string from the launching intent to a Bluetooth controller, then closes. onCreate stores
 * the sendData extra and, unless is_running is true, creates a BluetoothSPP helper. It asks to
 * enable Bluetooth if needed (request 385), then starts the service and opens DeviceListActivity
 * (request 384). When a device is picked, onActivityResult connects to it. On connection the
 * pending data is sent, and the helper is disconnected, stopped and destroyed before the activity
 * finishes.
 */
package com.weltatia.ks.m4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.library.BluetoothSPP;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.BitmapUtils;

public class ProjectBoardActivity extends AppCompatActivity {

    /**
     * Static, shared by all instances; reassigned by each onCreate that passes the is_running
     * check, and used by the result callbacks.
     */
    private static BluetoothSPP bluetooth;
    private static String pendingData = "";

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable searchViewDrawable = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        Drawable searchViewWrappedDrawable = DrawableCompat.wrap(searchViewDrawable);
        if (searchViewDrawable!= null &&searchViewWrappedDrawable!= null) {
            searchViewDrawable.mutate();
            DrawableCompat.setTint(searchViewWrappedDrawable, 0xFF000000);
        }
        toolbar.setTitleTextColor(0xFF000000);
        toolbar.setBackgroundColor(Color.parseColor("#FFA500"));
        toolbar.setOverflowIcon(searchViewWrappedDrawable);
        setTitle("Home");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 384 is DeviceListActivity's request code; the listener is set before connect so every
        // connection outcome reaches it.
        if (requestCode == 384) {
            if (resultCode == Activity.RESULT_OK) {
                bluetooth.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
                    @Override
                    public void onDeviceConnected(String name, String address) {
                        //send info to controller here before quit the activity
                        bluetooth.send(pendingData, true);
                        bluetooth.disconnect();
                        bluetooth.stopService();
                        bluetooth.destroy();
                        finish();
                    }

                    @Override
                    public void onDeviceConnectionFailed() {
                        Toast.makeText(getApplicationContext(), "Unable to connect to bluetooth device", Toast.LENGTH_SHORT).show();
                        bluetooth.stopService();
                        bluetooth.destroy();
                        finish();
                    }

                    @Override
                    public void onDeviceDisconnected() {
                        Toast.makeText(getApplicationContext(), "Disconnect with bluetooth device", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                // Passes DeviceListActivity's result intent, which carries the chosen device, to
                // the helper.
                bluetooth.connect(data);
            }
        } else if (requestCode == 385) {
            // 385 returns from the system enable-Bluetooth request; on success the same setup as
            // onCreate's enabled branch runs, and a refusal closes the activity.
            if (resultCode == Activity.RESULT_OK) {
                bluetooth.setupService();
                bluetooth.startService(true);
                startActivityForResult(new Intent(getApplicationContext(), DeviceListActivity.class), 384);
            } else {
                Toast.makeText(getApplicationContext(), "Bluetooth is not enabled", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("M4", "MainActivity:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        // getExtras() must be non-null, so the activity has to be started with an intent carrying
        // extras.
        pendingData = getIntent().getExtras().getString("sendData");
        // When is_running is true nothing is set up, and the activity only shows its toolbar and
        // menu.
        if (!isProgramRunning()) {
            bluetooth = new BluetoothSPP(this);
            if (!bluetooth.isBluetoothAvailable()) {
                Toast.makeText(getApplicationContext(), "Bluetooth is not available", Toast.LENGTH_SHORT).show();
                // Without an adapter the activity stays open but makes no connection attempt.
                return;
            }

            if (!bluetooth.isBluetoothEnabled()) {
                // This is the action string of BluetoothAdapter.ACTION_REQUEST_ENABLE; its result
                // comes back as request 385.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(intent, 385);
            } else {
                bluetooth.setupService();
                bluetooth.startService(true);
                startActivityForResult(new Intent(getApplicationContext(), DeviceListActivity.class), 384);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // One flag per menu position; only items 1 and 8 are enabled. menu_main must hold at least
        // nine items, or getItem throws.
        boolean[] enabled = {false, true, false, false, false, false, false, false, true};
        for (int i = 0; i < 9; i++) {
            MenuItem item = menu.getItem(i);
            SpannableString s = new SpannableString(item.getTitle().toString());
            if (enabled[i]) {
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                item.setTitle(s);
                item.setEnabled(true);
            } else {
                // Disable menu item
                s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
                item.setTitle(s);
                item.setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stop closes the activity; every item still falls through to the default handling in
        // super.
        if (item.getItemId() == R.id.action_stop) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        Log.d("M4", "MainActivity:onResume");
        super.onResume();
    }

    private boolean isProgramRunning() {
        // Defaults to false when unset; M4Application clears it after a crash.
        return AppSettings.getLogicBoolean(this, "is_running", Boolean.FALSE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
