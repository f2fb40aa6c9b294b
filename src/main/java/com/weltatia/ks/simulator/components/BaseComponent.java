/*
 * Holds the state every circuit part shares: id, title, type, screen position, rotation and
 * display density, plus the lists of serial devices that voltage is split across. The state is
 * saved as JSON by toString, in a "Properties" object and a "View" object, and importFromJson
 * restores it, rescaling the position when the screen density has changed. The edit dialog is
 * built by getEditPropertiesView, checked with validateTitle and read back with readTitleFromView.
 * Subclasses supply the view, resetState, name and description. setId, setTitle, setViewRotate,
 * refreshView and importFromJson all call getView(), so a subclass must create its view before any
 * of these runs.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.simulator.listener.ComponentStateListener;
import com.weltatia.ks.simulator.view.BaseComponentView;
import com.weltatia.ks.utils.Logger;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BaseComponent describes a component which can be added into the circuit
 */
public abstract class BaseComponent {

    /**
     * Assigned only in toString, where it is copied from the view's current pin list.
     */
    protected List<PinObj> pinList; // A component may has one or many pin

    protected Context context;
    protected String version = "v1.0";
    protected int type = 0;
    protected int simulatorId = 1;
    /**
     * The default comes from the negated identity hash; importFromJson replaces it only when the
     * saved id is greater than zero.
     */
    protected long id = -hashCode();
    protected String title = "";
    protected float density;
    protected float viewX, viewY;
    protected int viewRotate;

    /**
     * Devices that share the supply in series; its size is the divisor when a device works out its
     * own share of the input voltage.
     */
    protected List<BaseComponent> serialDeviceList = new ArrayList<>();
    /**
     * Devices whose getConsumeVoltageValue is subtracted from the supply before that split.
     */
    protected List<BaseComponent> serialConsumeDeviceList = new ArrayList<>();
    /**
     * The default listener only logs; setStateListener must install a real one for pin and value
     * events to take effect anywhere.
     */
    protected ComponentStateListener stateListener = new ComponentStateListener() {
        @Override
        public void onPinStateChanged(BaseComponent component, String pinName, boolean isValid) {
            Logger.debug("BaseComponent", "OnValidateInput : title=" + component.getTitle() + ";pinName=" + pinName + ";isValid=" + isValid);
        }

        @Override
        public void onComponentPowered(BaseComponent component) {
            Logger.debug("BaseComponent", "OnCircuitChanged : title=" + component.getTitle());
        }

        @Override
        public void onComponentRemoved(BaseComponent component) {
            Logger.debug("BaseComponent", "OnPowerTurnOff : title=" + component.getTitle());
        }

        @Override
        public void onValueChanged(BaseComponent component, String pinName, double oldValue, double newValue) {
            Logger.debug("BaseComponent", "OnVoltageChanged : title=" + component.getTitle() + ";pinName=" + pinName + ";oldValue=" + oldValue + ";newValue=" + newValue);
        }
    };

    /**
     * The density read here counts as the current density when importFromJson rescales saved
     * positions.
     */
    BaseComponent(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * A zero-length animation moves the view at once; the new coordinate is also kept in viewX.
     */
    private void animateViewX(float newX) {
        viewX = newX;
        getView().animate().x(newX).setDuration(0).start();
    }

    private void animateViewY(float newY) {
        viewY = newY;
        getView().animate().y(newY).setDuration(0).start();
    }

    public abstract BaseComponentView getView();
    public BaseComponentView getInternalView() {
        return null;
    }

    public abstract String getDescription();

    public Context getContext() {
        return context;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * The layout is inflated with no parent and then filled in by populateEditView, which
     * subclasses can override together with getEditViewLayoutID.
     */
    public View getEditPropertiesView() {
        View view = LayoutInflater.from(context).inflate(getEditViewLayoutID(), null);
        populateEditView(view);

        return view;
    }

    public void populateEditView(View view) {
        EditText editText = view.findViewById(R.id.input_title);
        editText.setText(title);
    }

    public int getEditViewLayoutID() {
        return R.layout.simulator_dialog_edit_properties_default;
    }

    /**
     * A blank title shows an error on the input layout and returns false; any other text clears
     * the error and returns true.
     */
    public boolean validateTitle(View view) {
        boolean valid = true;

        TextInputLayout layoutTitle = view.findViewById(R.id.layout_input_title);
        EditText editText = view.findViewById(R.id.input_title);
        if (editText.getText().toString().isEmpty()) {
            layoutTitle.setError("This field can not be blank");
            valid = false;
        } else {
            layoutTitle.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * Set id: called from importFromJson(String) to restore a saved ID.
     *
     * @param id id
     */
    public void setId(long id) {
        this.id = id;
        getView().setViewId(id);
    }

    public long getId() {
        return id;
    }

    /**
     * Set list serial device
     *
     * @param list list of devices
     */
    public void setListSerialDevice(List<BaseComponent> list) {
        // The list must not be null; its elements are copied, so later changes to the caller's
        // list are not seen here.
        Logger.debug("BaseComponent", "setListSerialDevice: size=" + list.size());
        serialDeviceList.clear();
        serialDeviceList.addAll(list);
    }

    public void setListSerialConsumeDevice(List<BaseComponent> list) {
        serialConsumeDeviceList.clear();
        serialConsumeDeviceList.addAll(list);
    }

    public int getTotalSerialDeviceInCircuit() {
        return serialDeviceList.size();
    }

    /**
     * Adds up getConsumeVoltageValue over the consume list; an empty list gives 0.
     */
    public double getTotalConsumeVoltageInCircuit() {
        double totalConsumeVoltage = 0;
        for (BaseComponent component : serialConsumeDeviceList) {
            totalConsumeVoltage += component.getConsumeVoltageValue();
        }

        return totalConsumeVoltage;
    }

    /**
     * Defaults to 0, so a component that does not override this adds nothing to the consumed
     * total.
     */
    public double getConsumeVoltageValue() {
        return 0;
    }

    public void setStateListener(ComponentStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Subclasses can override reset to do more than resetState; Buzzer, for example, routes it
     * through turnOff.
     */
    public void reset() {
        //Reset component state to default values
        resetState();
    }

    public void turnOff() {
    }

    public abstract void resetState();

    public void refreshView() {
        getView().refreshIcon();
    }

    /**
     * Positions are rescaled by the ratio of current to saved density: mViewX 100 saved at density
     * 2.0 and loaded at 3.0 becomes 150. If mDensity is missing, the ratio is 1. A missing key
     * throws JSONException, which is printed, and the fields set before the failure keep their new
     * values.
     */
    public void importFromJson(String json) {
        Logger.debug("BaseComponent", "fromString = " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);

            // First, read basic information from the Properties object (saved property values)
            JSONObject propertiesJson = jsonObject.getJSONObject("Properties");
            //Import value here, including the basic values
            setType(propertiesJson.getInt("mType"));
            long id = propertiesJson.getLong("mId");
            // A saved id of zero or less leaves the component's current id as it is.
            if (id > 0) {
                setId(id);
            }
            setTitle(propertiesJson.getString("mTitle"));

            // Next, update view information from the View object
            JSONObject viewJson = jsonObject.getJSONObject("View");

            float oldDensity = density;
            // support for json without a saved density
            if (viewJson.has("mDensity")) {
                oldDensity = (float) viewJson.getDouble("mDensity");
            }
            // Multiplying before dividing keeps the position in the current screen's pixels.
            float newX = (float) viewJson.getDouble("mViewX") * density / oldDensity;
            float newY = (float) viewJson.getDouble("mViewY") * density / oldDensity;
            animateViewX(newX);
            animateViewY(newY);
            setViewRotate(viewJson.getInt("mViewRotate"));
            getView().refreshIcon();

            Logger.debug("BaseComponent", "Import " + title + " - [" + viewX + "," + viewY + "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches circuits whose start or end pin has this name and belongs to this component's id.
     */
    public boolean checkPinConnected(String pinName) {
        for (BaseCircuit circuit : getView().getmListCircuits()) {
            if (PinObj.extractPinName(circuit.getIdPinStart()).equals(pinName) && PinObj.extractViewId(circuit.getIdPinStart()).equals(getId() + "")) {
                Logger.debug("BaseComponent", "isConnected2Pin : TRUE");
                return true;
            }

            if (PinObj.extractPinName(circuit.getIdPinEnd()).equals(pinName) && PinObj.extractViewId(circuit.getIdPinEnd()).equals(getId() + "")) {
                Logger.debug("BaseComponent", "isConnected2Pin : TRUE");
                return true;
            }
        }
        Logger.debug("BaseComponent", "isConnected2Pin : FALSE");

        return false;
    }

    public void readTitleFromView(View view) {
        title = ((EditText) view.findViewById(R.id.input_title)).getText().toString();
    }

    /**
     * Position, rotation and pins are first refreshed from the view, so the JSON shows where the
     * view is now rather than the last imported values. mDensity is written so importFromJson can
     * rescale. On JSONException the keys put so far are still returned.
     */
    public String toString() {
        JSONObject outerJson = new JSONObject();

        // Version
        try {
            outerJson.put("mVersion", version);

            // Properties
            JSONObject propertiesJson = new JSONObject();
            propertiesJson.put("mType", type);
            propertiesJson.put("mId", id);
            propertiesJson.put("mTitle", title);
            outerJson.put("Properties", propertiesJson);

            // View
            BaseComponentView view = getView();
            this.viewX = view.getX();
            this.viewY = view.getY();
            this.viewRotate = view.getRotate();
            this.pinList = view.getPinList();

            JSONObject viewJson = new JSONObject();
            viewJson.put("mViewX", viewX);
            viewJson.put("mViewY", viewY);
            viewJson.put("mViewRotate", viewRotate);
            viewJson.put("mDensity", density);
            outerJson.put("View", viewJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return outerJson.toString();
    }

    public float getViewX() {
        return viewX;
    }

    public float getViewY() {
        return viewY;
    }

    public float getViewRotate() {
        return viewRotate;
    }

    public int getType() {
        return type;
    }

    public abstract String getName();

    public int getSimulatorId() {
        return simulatorId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The icon is refreshed because the view shows the title.
     */
    public void setTitle(String title) {
        this.title = title;
        getView().refreshIcon();
    }

    public void setViewRotate(int viewRotate) {
        this.viewRotate = viewRotate;
        getView().setRotate(this.viewRotate);
    }

    /**
     * Private, and called in this class only from importFromJson.
     */
    private void setType(int type) {
        this.type = type;
    }

    /**
     * Returns a new list on each call, with five colours in a fixed order.
     */
    protected List<String> getPinColors() {
        List<String> pinColors = new ArrayList<>();
        pinColors.add("#FF0000");
        pinColors.add("#FFA500");
        pinColors.add("#FFFF00");
        pinColors.add("#66FF33");
        pinColors.add("#0000FF");

        return pinColors;
    }

    public boolean isDevice() {
        return false;
    }

    public boolean isMicroController() {
        return false;
    }
}
