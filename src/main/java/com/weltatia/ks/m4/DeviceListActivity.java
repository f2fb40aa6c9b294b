/*
 * Shows a tappable list of Bluetooth devices. Paired devices load in onCreate, and a search
 * started from the button adds each device the system reports through a broadcast receiver. Each
 * row's text goes to listAdapter and its address goes to addresses at the same index, so a tapped
 * position maps straight to an address for chooseDevice. Discovery is cancelled before a new
 * search, when a device is chosen and on destroy.
 */
package com.weltatia.ks.m4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltatia.ks.custom.dialog.BluetoothSearchCompletedReminder;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.library.BluetoothState;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices, and those a search finds, to pick the project board. The
 * result is RESULT_OK with the chosen device's address under BluetoothState.EXTRA_DEVICE_ADDRESS,
 * or RESULT_CANCELED when the user goes back.
 */
public class DeviceListActivity extends AppCompatActivity {

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> listAdapter;
    /**
     * Kept in step with listAdapter's rows, because addDevice appends to both together; it also
     * serves as the duplicate check.
     */
    private final ArrayList<String> addresses = new ArrayList<>();
    private Button searchButton;
    /**
     * Created and registered on the first search and reused for later ones; null means nothing is
     * registered.
     */
    private BroadcastReceiver discoveryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first, so that leaving by back, or any finish other than chooseDevice, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.list_devices);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseDevice(addresses.get(position));
            }
        });

        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // Without a Bluetooth adapter the list stays empty and the search button does nothing.
        if (bluetoothAdapter != null) {
            try {
                Set<BluetoothDevice> paired = bluetoothAdapter.getBondedDevices();
                if (paired != null) {
                    for (BluetoothDevice device : paired) {
                        addDevice(device);
                    }
                }
            } catch (SecurityException e) {
                // Newer Android releases throw this without the Bluetooth connect permission; the
                // paired list is then skipped and only logged.
                Logger.error("DeviceListActivity", Utils.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the search is cancelled, so the finished broadcast that
        // the cancel may cause no longer reaches this activity.
        if (discoveryReceiver != null) {
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
        cancelSearch();
        super.onDestroy();
    }

    private void addDevice(BluetoothDevice device) {
        if (device == null || addresses.contains(device.getAddress())) {
            return;
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // A name that can't be read is shown like a missing one: the row holds only the
            // address.
            name = null;
        }
        addresses.add(device.getAddress());
        // The row is the name, a line break, then the address, or just the address when there is
        // no name.
        listAdapter.add((name == null ? "" : name + "\n") + device.getAddress());
    }

    private void chooseDevice(String address) {
        cancelSearch();
        Intent result = new Intent();
        result.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, address);
        setResult(RESULT_OK, result);
        finish();
    }

    private void startSearch() {
        if (bluetoothAdapter == null) {
            return;
        }
        if (discoveryReceiver == null) {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        // addDevice drops a null extra and any device already listed.
                        addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                        // Re-enables the button that a successful startDiscovery disabled.
                        searchButton.setEnabled(true);
                        new BluetoothSearchCompletedReminder(DeviceListActivity.this).showCancelable();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // The export flag constants exist from Android 13 on, so older releases use the
            // two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(discoveryReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(discoveryReceiver, filter);
            }
        }
        try {
            // A running search is stopped first. The button is disabled only when startDiscovery
            // reports that it started, so a refused start leaves the button usable.
            cancelSearch();
            if (bluetoothAdapter.startDiscovery()) {
                searchButton.setEnabled(false);
            }
        } catch (SecurityException e) {
            Logger.error("DeviceListActivity", Utils.getStackTraceString(e));
        }
    }

    private void cancelSearch() {
        if (bluetoothAdapter == null) {
            return;
        }
        try {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            Logger.error("DeviceListActivity", Utils.getStackTraceString(e));
        }
    }

    /**
     * Removes the pairing with the device (BluetoothDevice.removeBond is hidden, so it is called
     * through reflection).
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            // Any failure, from the method lookup to the call, is only logged, and the caller gets
            // no result.
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Logger.error("DeviceListActivity", "unpairDevice: " + e);
        }
    }
}
