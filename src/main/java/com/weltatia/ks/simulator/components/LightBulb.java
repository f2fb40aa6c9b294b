/*
 * A simulated light bulb keeps a voltage range and a lit color. It shows the lit color when one
 * pin is inside that range and the other pin is at ground, and a grey off color otherwise.
 * setPinValue stores a raw pin voltage, passes it to the listener and then calls
 * updateOutputState. That method reads getPinNo1/getPinNo2, which turn the raw values into this
 * bulb's share using circuit totals from the base class. Range and color are saved under the JSON
 * "Properties" object, and an edit dialog sets them, with populateEditView run before
 * readTitleFromView.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.weltatia.ks.custom.HorizontalListView;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.adapter.HorizontalColorAdapter;
import com.weltatia.ks.simulator.view.LightBulbView;
import com.weltatia.ks.utils.Logger;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class LightBulb extends BaseComponentDevice {

    /**
     * Lit color shown when the bulb is in range; starts as onColor and changes only through
     * setColor.
     */
    private String color;

    public static String offColor = "#9E9E9E";
    public static String onColor = "#FFFF00";
    /**
     * Created once in the constructor; setColor and updateOutputState both paint through it.
     */
    private LightBulbView view;

    /**
     * Starting range for every new bulb; an import keeps these values when its JSON has no range
     * keys.
     */
    public static double defaultMinVoltage = 4.5;
    public static double defaultMaxVoltage = 6.0;

    private double minVoltage;
    private double maxVoltage;
    /**
     * Created only in populateEditView, yet readTitleFromView reads its selection, so the dialog
     * must be populated before it is read.
     */
    HorizontalColorAdapter colorAdapter;
    /**
     * Set on the first over-voltage report so the listener hears one false per episode, not one
     * per update, until a later update clears it.
     */
    private boolean overVoltageWarned = false;
    /**
     * Raw voltages as last set; the getters derive the bulb's actual share from these.
     */
    private double pinNo1Value = 0;
    private double pinNo2Value = 0;
    public LightBulb(Context context) {
        super(context);
        type = 19;
        title = "BULB";
        color = onColor;
        minVoltage = defaultMinVoltage;
        maxVoltage = defaultMaxVoltage;
        view = new LightBulbView(context, this);
    }

    @Override
    public void populateEditView(View dialogView) {
        super.populateEditView(dialogView);
        EditText input_minimum_voltage = dialogView.findViewById(R.id.input_minimum_voltage);
        // Concatenation renders the double as text, e.g. 4.5 becomes "4.5".
        input_minimum_voltage.setText("" + minVoltage);
        EditText input_maximum_voltage = dialogView.findViewById(R.id.input_maximum_voltage);
        input_maximum_voltage.setText("" + maxVoltage);
        HorizontalListView listview = dialogView.findViewById(R.id.lv_color);
        List<String> values = getPinColors();
        colorAdapter = new HorizontalColorAdapter(context, values);
        colorAdapter.setSelectedColor(color);
        listview.setAdapter(colorAdapter);
        // A click only moves the adapter's highlight; the bulb's color changes later, when
        // readTitleFromView calls setColor.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final String item = colorAdapter.getItem(position).toString();
                colorAdapter.setSelectedColor(item);
                colorAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void importFromJson(String propertiesString) {
        // The base class parses the same string for its own fields before the bulb-specific keys
        // are read here.
        super.importFromJson(propertiesString);
        try {
            JSONObject root = new JSONObject(propertiesString);
            JSONObject properties = root.getJSONObject("Properties");
            // Each range key is optional, so JSON without it keeps the current value, e.g. the 4.5
            // and 6.0 defaults.
            if (properties.has("mMinVoltage")) {
                minVoltage = properties.getDouble("mMinVoltage");
            }
            if (properties.has("mMaxVoltage")) {
                maxVoltage = properties.getDouble("mMaxVoltage");
            }
            // mColor is required: if it is absent, getString throws and refreshIcon is skipped,
            // but any range values already read stay applied.
            setColor(properties.getString("mColor"));
            this.getView().refreshIcon();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw value when it is zero or negative; otherwise subtracts the circuit's
     * consumed voltage and splits the rest evenly, e.g. raw 9, consumed 3 and 2 serial devices
     * give (9 - 3) / 2 = 3.0.
     */
    public double getPinNo1() {
        if (pinNo1Value > 0) {
            // Voltage left after the other consumers, shared among the serial devices
            int totalLightBulb = this.getTotalSerialDeviceInCircuit();
            double totalResistor = this.getTotalConsumeVoltageInCircuit();
            return (pinNo1Value - totalResistor) / totalLightBulb;
        }
        return pinNo1Value;
    }

    /**
     * Same derivation as getPinNo1, applied to the second pin's raw value.
     */
    public double getPinNo2() {
        if (pinNo2Value > 0) {
            int totalLightBulb = this.getTotalSerialDeviceInCircuit();
            double totalResistor = this.getTotalConsumeVoltageInCircuit();
            return (pinNo2Value - totalResistor) / totalLightBulb;
        }
        return pinNo2Value;
    }

    @Override
    public void readTitleFromView(View dialogView) {
        super.readTitleFromView(dialogView);
        EditText input_minimum_voltage = dialogView.findViewById(R.id.input_minimum_voltage);
        // Double.valueOf throws on text it cannot parse, so validateTitle is expected to pass
        // before this runs.
        minVoltage = Double.valueOf(input_minimum_voltage.getText().toString());
        EditText input_maximum_voltage = dialogView.findViewById(R.id.input_maximum_voltage);
        maxVoltage = Double.valueOf(input_maximum_voltage.getText().toString());
        setColor(colorAdapter.getSelectedColor());
    }

    @Override
    public boolean validateTitle(View view) {
        // Each empty field sets its own error, so both messages can show at once; a filled field
        // clears any earlier error.
        boolean valid = super.validateTitle(view);
        TextInputLayout textInputLayout_minimum_voltage =
                view.findViewById(R.id.layout_input_minimum_voltage);
        EditText input_minimum_voltage =
                view.findViewById(R.id.input_minimum_voltage);
        if (input_minimum_voltage.getText().toString().isEmpty()) {
            textInputLayout_minimum_voltage.setError("This field can not be blank");
            valid = false;
        } else {
            textInputLayout_minimum_voltage.setErrorEnabled(false);
        }

        TextInputLayout textInputLayout_maximum_voltage =
                view.findViewById(R.id.layout_input_maximum_voltage);
        EditText input_maximum_voltage =
                view.findViewById(R.id.input_maximum_voltage);
        if (input_maximum_voltage.getText().toString().isEmpty()) {
            textInputLayout_maximum_voltage.setError("This field can not be blank");
            valid = false;
        } else {
            textInputLayout_maximum_voltage.setErrorEnabled(false);
        }
        // The order check runs only when both fields are filled, and equal bounds pass, e.g. 5.0
        // and 5.0.
        if (valid) {
            double minVoltage = Double.valueOf(input_minimum_voltage.getText().toString());
            double maxVoltage = Double.valueOf(input_maximum_voltage.getText().toString());
            if (minVoltage > maxVoltage) {
                textInputLayout_maximum_voltage.setError("Maximum Voltage must be greater than or equal Minimum Voltage");
                valid = false;
            } else {
                textInputLayout_maximum_voltage.setErrorEnabled(false);
            }
        }
        return valid;
    }

    @Override
    public void updateOutputState() {
        Logger.debug("LightBulb", "toggle [" + title + "] " +
                "mMinVoltage=" + minVoltage + "; " +
                "mMaxVoltage=" + maxVoltage + ";" +
                "mPinNo1=" + getPinNo1() + ";" +
                "mPinNo2=" + getPinNo2());
        // Forward polarity is checked first, then reverse, then over-voltage on each pin. With the
        // range 4.5–6.0, pin 1 at 5.0 with pin 2 at ground lights the bulb. Pin 1 at 7.0 warns on
        // NO1 and turns the bulb off. Pin 1 at 3.0 reaches the final branch. Ground is matched by
        // exact equality.
        if (getPinNo1() >= minVoltage && getPinNo1() <= maxVoltage && getPinNo2() == GND.groundVoltage) {
            clearOverVoltageWarning();
            getView().setColor(color);
        } else if (getPinNo2() >= minVoltage && getPinNo2() <= maxVoltage && getPinNo1() == GND.groundVoltage) {
            clearOverVoltageWarning();
            getView().setColor(color);
        } else if (getPinNo1() > maxVoltage) {
            // Reports NO1 as false only once until the warning is cleared.
            if (!overVoltageWarned) {
                stateListener.onPinStateChanged(this, "LightBulb-NO1", false);
                overVoltageWarned = true;
            }
            getView().setColor(offColor);
        } else if (getPinNo2() > maxVoltage) {
            if (!overVoltageWarned) {
                stateListener.onPinStateChanged(this, "LightBulb-NO2", false);
                overVoltageWarned = true;
            }
            getView().setColor(offColor);
        } else {
            // Reached when no pin is over the maximum but the bulb is not lit, such as too little
            // voltage or neither pin at ground; a pending warning is cleared here as well.
            if (overVoltageWarned) {
                stateListener.onPinStateChanged(this, "LightBulb-NO1", true);
                stateListener.onPinStateChanged(this, "LightBulb-NO2", true);
                overVoltageWarned = false;
            }
            getView().setColor(offColor);
        }
        refreshView();
        // One decimal place, so 3.333 shows as "3.3".
        getView().setDetailInfo("No1=" + String.format("%.01f", getPinNo1()) + ";" + "No2=" + String.format("%.01f", getPinNo2()));
    }

    /**
     * Reports both pins as true and lowers the flag, only if a warning is pending.
     */
    private void clearOverVoltageWarning() {
        if (overVoltageWarned) {
            stateListener.onPinStateChanged(this, "LightBulb-NO1", true);
            stateListener.onPinStateChanged(this, "LightBulb-NO2", true);
            overVoltageWarned = false;
        }
    }

    /**
     * Each known pin reports the new value under the other pin's name, so the same voltage carries
     * through the bulb. An unknown name skips that report but still re-evaluates the output.
     */
    public void setPinValue(String pinName, double v) {
        switch (pinName) {
            case "LightBulb-NO1":
                Logger.debug("LightBulb", "setPinNo1: mPinNo1=" + pinNo1Value + ";value=" + v);
                double oldValue = pinNo1Value;
                pinNo1Value = v;
                stateListener.onValueChanged(this, "LightBulb-NO2", oldValue, v);
                break;
            case "LightBulb-NO2":
                Logger.debug("LightBulb", "setPinNo2: mPinNo2=" + pinNo2Value + ";value=" + v);
                double oldPinNo2Value = pinNo2Value;
                pinNo2Value = v;
                stateListener.onValueChanged(this, "LightBulb-NO1", oldPinNo2Value, v);
                break;
        }
        updateOutputState();
    }


    /**
     * Updates the stored color and the view together, so an import or a dialog edit shows at once.
     */
    public void setColor(String newColor) {
        this.color = newColor;
        this.view.setColor(newColor);
    }

    @Override
    public String toString() {
        // Adds the bulb's keys to the base JSON. If parsing fails, the base JSON is returned
        // without them.
        String exportJson = super.toString();
        try {
            JSONObject root = new JSONObject(exportJson);
            JSONObject properties = root.getJSONObject("Properties");
            properties.put("mMinVoltage", minVoltage);
            properties.put("mMaxVoltage", maxVoltage);
            properties.put("mColor", color);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return exportJson;
        }
    }

    @Override
    public String getName() {
        return "Light Bulb";
    }

    @Override
    public String getDescription() {
        return "Light bulb turns electricity into light when operating voltage is supplied";
    }

    @Override
    public LightBulbView getView() {
        return view;
    }

    @Override
    public int getEditViewLayoutID() {
        return R.layout.simulator_dialog_edit_light_bulb_properties;
    }

    @Override
    public void resetState() {
        // Clears only the raw voltages; the view keeps its color until the next updateOutputState.
        pinNo2Value = 0;
        pinNo1Value = 0;
    }

    @Override
    public void reset() {
        // Delegates to the base turnOff, leaving the range and color as they are.
        this.turnOff();

    }

    public String getColor() {
        return color;
    }
}
