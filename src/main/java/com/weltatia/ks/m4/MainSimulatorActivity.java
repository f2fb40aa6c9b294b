/*
 * Runs the circuit simulation screen: components and wires are loaded from the database and placed
 * on a drawing canvas, and the activity then listens to every component's state changes. Each
 * power change rebuilds the list of circuit paths, switches off devices that no longer sit in a
 * powered path, and re-applies cached controller outputs. Each voltage change is routed along the
 * wires on the changed pin to the neighbouring component in the path that holds it. Command
 * strings passed to sendBluetooth are parsed into DOUT, pulse and servo values kept in
 * per-controller arrays, while controller input pins are written into the inherited
 * bluetoothBuffer. The isUpdatingGnd flag is shared state that reverses which neighbour
 * updateComponent picks, so it is set only around ground propagation.
 */
package com.weltatia.ks.m4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatia.ks.custom.filedialog.FileDialog;
import com.weltatia.ks.custom.filedialog.ProjectExportDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.activity.SimulatorActivity;
import com.weltatia.ks.simulator.components.AnalogSensor;
import com.weltatia.ks.simulator.components.BaseCircuit;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.BaseComponentMicroController;
import com.weltatia.ks.simulator.components.Buzzer;
import com.weltatia.ks.simulator.components.CarrotController;
import com.weltatia.ks.simulator.components.Connector;
import com.weltatia.ks.simulator.components.DC;
import com.weltatia.ks.simulator.components.DCMotor;
import com.weltatia.ks.simulator.components.DigitalSensor;
import com.weltatia.ks.simulator.components.Diode;
import com.weltatia.ks.simulator.components.GND;
import com.weltatia.ks.simulator.components.LDRM;
import com.weltatia.ks.simulator.components.LED;
import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.simulator.components.LightBulb;
import com.weltatia.ks.simulator.components.MNCSwitch;
import com.weltatia.ks.simulator.components.MNOSwitch;
import com.weltatia.ks.simulator.components.MotorDriver;
import com.weltatia.ks.simulator.components.OnOffSwitch;
import com.weltatia.ks.simulator.components.RelayM;
import com.weltatia.ks.simulator.components.SaladController;
import com.weltatia.ks.simulator.components.Servo;
import com.weltatia.ks.simulator.components.ToggleSwitch;
import com.weltatia.ks.simulator.constant.ComponentType;
import com.weltatia.ks.simulator.entity.CircuitObj;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.simulator.listener.ComponentStateListener;
import com.weltatia.ks.simulator.view.DrawLineView;
import com.weltatia.ks.simulator.view.HScrollBarView;
import com.weltatia.ks.simulator.view.TwoDScrollView;
import com.weltatia.ks.simulator.view.VScrollBarView;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.DBHelper;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.LogicUtils;
import com.weltatia.ks.utils.SimulatorUtils;
import com.weltatia.ks.utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extends the main activity with the simulator page and acts as the listener for both component
 * state and canvas scrolling. Editing is switched off in initSimulator, so this screen only
 * replays a stored circuit.
 */
public class MainSimulatorActivity extends MainActivity implements ComponentStateListener, TwoDScrollView.ScrollCallbackListener {
    /**
     * Shown whenever invalidPins or failedValidationPins hold at least one entry, and hidden when
     * both are empty.
     */
    TextView notificationText;
    VScrollBarView vScrollBar;
    HScrollBarView hScrollBar;
    DrawLineView drawLineView;
    TwoDScrollView twoDScrollView;
    FloatingActionButton leftFloatingButton,rightFloatingButton;
    RelativeLayout mainPageLayout;
    RelativeLayout simulatorPageLayout;

    /**
     * Both getComponents and getCircuits are called with the argument 1. A circuit that the canvas
     * refuses is deleted through this helper.
     */
    private DBHelper dbHelper = new DBHelper(this);
    /**
     * Replaced by a new list from the database in initSimulator. Every filterByType and
     * findComponentByPin call works over this list.
     */
    private ArrayList<BaseComponent> components = new ArrayList<BaseComponent>();
    private ArrayList<BaseCircuit> circuits = new ArrayList<>();
    /**
     * Filled from the intent extra "listInvalidPin" and possibly null afterwards, which
     * refreshInvalidPinNotification allows for. Entries are full pin ids from which PinObj
     * extracts the owning component and the pin name.
     */
    private ArrayList<String> invalidPins = new ArrayList<String>();
    /**
     * Pin names reported invalid through onPinStateChanged. Entries are added once per invalid
     * report and removed once per valid report.
     */
    private ArrayList<String> failedValidationPins = new ArrayList<>();
    /**
     * Every wired path found by SimulatorUtils.buildAllCircuits. components and pinNames are
     * indexed in parallel, so pinNames.get(i) is the pin at which components.get(i) joins the
     * path. Rebuilt from scratch on each onComponentPowered call.
     */
    private List<CircuitObj> circuitObjs = new ArrayList<CircuitObj>();
    /**
     * While true, updateComponent hands a value to the next component in a path instead of the
     * previous one, and the reverse while false. It is set during GND propagation in
     * applyControllerOutputs and during ground-voltage changes in onValueChanged.
     */
    private boolean isUpdatingGnd = false;

    /**
     * Last commanded outputs for every type-6 controller: two servo angles, two pulse values and
     * six DOUT voltages. sendBluetooth writes them and applyControllerOutputs pushes them back
     * after each circuit rebuild.
     */
    private int[] carrotServoValues = {0, 0};
    private int[] carrotPulseValues = {0, 0};
    private double[] carrotDoutValues = {0,0,0,0,0,0};

    /**
     * The same cache for type-24 controllers, which have four servo slots and eight DOUT slots.
     */
    private int[] saladServoValues = {0, 0, 0, 0};
    private int[] saladPulseValues = {0, 0};
    private double[] saladDoutValues = {0,0,0,0,0,0,0,0};

    /**
     * Renders the wiring canvas to a bitmap and passes it to the shared JPEG sharing helper.
     */
    private void shareScreenshot(){
        Bitmap bitmap = BitmapUtils.viewToBitmap(drawLineView);
        SimulatorActivity.shareBitmapAsJpg(this,bitmap);
    }

    /**
     * True when the component belongs to a path that starts at a microcontroller and ends at a
     * type-9 component, the type that updateComponent casts to Servo. With isIndexOf set, the
     * component must sit after the first position; otherwise any position counts.
     */
    private boolean isGndCircuitActive(BaseComponent component, boolean isIndexOf) {
        for (CircuitObj circuitObj : circuitObjs) {
            // Assumes every path holds at least one component, because get(0) and get(idxLast) run
            // unguarded.
            int idxLast = circuitObj.components.size() - 1;

            if (circuitObj.components.get(0).isMicroController() && circuitObj.components.get(idxLast).getType() == 9) {
                if (isIndexOf) {
                    if (circuitObj.indexOfComponent(component) > 0)
                        return true;
                } else {
                    if (circuitObj.containsComponent(component))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts a path as powering when its first component is a supply or sensor type, a
     * microcontroller not driving a servo, or a motor driver at both ends. With isIndexOf, a
     * component only counts when it is powered by the path rather than starting it; for example, a
     * path of DC, LED and GND gives true for the LED but false for the DC.
     */
    private boolean isComponentInValidCircuit(BaseComponent component, boolean isIndexOf) {
        for (CircuitObj circuitObj : circuitObjs) {
            int idxLast = circuitObj.components.size() - 1;

            if (circuitObj.components.get(0).getType() == 1
                    || (circuitObj.components.get(0).isMicroController() && circuitObj.components.get(idxLast).getType() != 9) //MICRO_CONTROLLER not ending at SERVO
                    || circuitObj.components.get(0).getType() == 4 //LDR
                    || circuitObj.components.get(0).getType() == 22 //AS
                    || circuitObj.components.get(0).getType() == 23 //DS
                    || (circuitObj.components.get(0).getType() == 21 && circuitObj.components.get(idxLast).getType() == 21) //MD
            ) {
                // indexOfComponent returns 0 for the path's own source, so the "> 0" test leaves
                // out components that only start the path.
                if (isIndexOf) {
                    if (circuitObj.indexOfComponent(component) > 0)
                        return true;
                } else {
                    if (circuitObj.containsComponent(component))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * A type-18 relay, cast to RelayM in updateComponent, works only if some path reaches it at an
     * IN pin and some path, possibly a different one, reaches it at a DC pin.
     */
    private boolean isRelayCircuitValid(BaseComponent component) {
        boolean isINPinConnected = false, isDCPinConnected = false;

        for (CircuitObj circuitObj : circuitObjs) {
            int idxRelay = circuitObj.indexOfComponent(component);

            // Paths that start at the relay itself are skipped. The pin name at the relay's index
            // shows which relay pin the path enters through.
            if (idxRelay > 0) {
                String pinStart = circuitObj.pinNames.get(idxRelay);

                if (pinStart.contains("RELAYM-IN")) {
                    Logger.debug("MainSimulatorActivity", "isRelayCircuitValid: isINPinConnected");
                    isINPinConnected = true;
                }
                else if (pinStart.contains("RELAYM-DC")) {
                    Logger.debug("MainSimulatorActivity", "isRelayCircuitValid: isDCPinConnected");
                    isDCPinConnected = true;
                }
            }
        }

        // Both flags must be set; for example, a relay wired only on its DC side returns false and
        // is turned off in onComponentPowered.
        return isINPinConnected && isDCPinConnected;
    }

    /**
     * idx is 0-based and must lie in 0..5, the size of carrotDoutValues. Only the cache is
     * written; the controller sees the value on the next applyControllerOutputs or through the
     * caller's own setDout call.
     */
    public void setCarrotControllerDout(int idx, double value) {
        Logger.debug("MainSimulatorActivity", "setCarrotControllerDout: idx=" + idx + "; value=" + value);
        carrotDoutValues[idx] = value;
    }

    /**
     * idx must lie in 0..7, the size of saladDoutValues.
     */
    public void setSaladControllerDout(int idx, double value) {
        Logger.debug("MainSimulatorActivity", "setTomatoControllerDout: idx=" + idx + "; value=" + value);
        saladDoutValues[idx] = value;
    }

    /**
     * Re-drives the whole canvas after a circuit rebuild. Ground is propagated first, then supply
     * voltage, and then each controller receives its cached pulse, servo and DOUT values, so
     * outputs survive the turnOff and reset calls made during the rebuild.
     */
    protected void applyControllerOutputs() {
        BaseComponent comp;

        // Raised only while GND components propagate, so that each updateComponent call they cause
        // walks paths toward the next component. It is lowered again before the DC step.
        isUpdatingGnd = true;
        List<BaseComponent> gndComponents = SimulatorUtils.filterByType(components, 2);

        for (BaseComponent b : gndComponents) {
            GND gnd = (GND) b;
            gnd.propagateCathode();
        }

        isUpdatingGnd = false;

        // Type 1 components are cast to DC and push their supply voltage along their wires after
        // ground levels are in place.
        List<BaseComponent> dcComponents = SimulatorUtils.filterByType(components, 1);
        for (BaseComponent c : dcComponents) {
            DC dc = (DC) c;
            dc.propagateVoltage();
        }

        // Every type-6 controller gets the same cached values, so two such controllers on one
        // canvas mirror each other.
        List<BaseComponent> carrotControllerList = SimulatorUtils.filterByType(components, 6);

        for (BaseComponent b : carrotControllerList) {
            comp = b;
            CarrotController carrotController = (CarrotController) comp;

            carrotController.setPulseValue("CarrotController-PULSE1", carrotPulseValues[0]);
            carrotController.setPulseValue("CarrotController-PULSE2", carrotPulseValues[1]);

            carrotController.setServoValue("CarrotController-SERVO1", carrotServoValues[0]);
            carrotController.setServoValue("CarrotController-SERVO2", carrotServoValues[1]);

            carrotController.setDoutValue("CarrotController-DOUT1", carrotDoutValues[0]);
            carrotController.setDoutValue("CarrotController-DOUT2", carrotDoutValues[1]);
            carrotController.setDoutValue("CarrotController-DOUT3", carrotDoutValues[2]);
            carrotController.setDoutValue("CarrotController-DOUT4", carrotDoutValues[3]);
            carrotController.setDoutValue("CarrotController-DOUT5", carrotDoutValues[4]);
            carrotController.setDoutValue("CarrotController-DOUT6", carrotDoutValues[5]);
        }

        // Type 24 controllers take four servo values and eight DOUT values in index order: cache
        // slot k goes to pin number k+1.
        List<BaseComponent> saladControllerList = SimulatorUtils.filterByType(components, 24);

        for (BaseComponent b : saladControllerList) {
            comp = b;
            SaladController saladController = (SaladController) comp;
            saladController.setPulseValue("SaladController-PULSE1", saladPulseValues[0]);
            saladController.setPulseValue("SaladController-PULSE2", saladPulseValues[1]);

            saladController.setServoValue("SaladController-SERVO1", saladServoValues[0]);
            saladController.setServoValue("SaladController-SERVO2", saladServoValues[1]);
            saladController.setServoValue("SaladController-SERVO3", saladServoValues[2]);
            saladController.setServoValue("SaladController-SERVO4", saladServoValues[3]);

            saladController.setDoutValue("SaladController-DOUT1", saladDoutValues[0]);
            saladController.setDoutValue("SaladController-DOUT2", saladDoutValues[1]);
            saladController.setDoutValue("SaladController-DOUT3", saladDoutValues[2]);
            saladController.setDoutValue("SaladController-DOUT4", saladDoutValues[3]);
            saladController.setDoutValue("SaladController-DOUT5", saladDoutValues[4]);
            saladController.setDoutValue("SaladController-DOUT6", saladDoutValues[5]);
            saladController.setDoutValue("SaladController-DOUT7", saladDoutValues[6]);
            saladController.setDoutValue("SaladController-DOUT8", saladDoutValues[7]);
        }
    }

    /**
     * Copies a controller input level into bluetoothBuffer, the inherited buffer read by the logic
     * side. Pins that are neither DIN nor AIN, and numbered pins with no case below, are ignored.
     */
    protected void applyInputValue(String pinStart, double currentValue) {

        boolean isDinPinMatched = Utils.matchesRegex("^.*-DIN([0-9]*)", pinStart);

        if (isDinPinMatched) {
            // Only exactly 1.0 gives "1"; for example, 5.0 and 0.5 both give "0".
            String dinValue = currentValue == 1 ? "1" : "0";

            switch (pinStart)
            {
                case "CarrotController-DIN1":
                case "SaladController-DIN1":
                {
                    bluetoothBuffer.setDin1(dinValue);
                    break;
                }
                case "CarrotController-DIN2":
                case "SaladController-DIN2":
                {
                    bluetoothBuffer.setDin2(dinValue);
                    break;
                }
                case "CarrotController-DIN3":
                case "SaladController-DIN3":
                {
                    bluetoothBuffer.setDin3(dinValue);
                    break;
                }
                case "CarrotController-DIN4":
                case "SaladController-DIN4":
                {
                    bluetoothBuffer.setDin4(dinValue);
                    break;
                }
                default:
                    break;
            }
        } else {
            boolean isAinPinMatched = Utils.matchesRegex("^.*-AIN([0-9]*)", pinStart);

            if (isAinPinMatched) {
                // The voltage is truncated and zero-padded to three digits; for example, 7.9
                // becomes "007" and 123.4 becomes "123".
                String ainValue = String.format("%03d", (int)currentValue);

                switch (pinStart)
                {
                    case "CarrotController-AIN1":
                    case "SaladController-AIN1":
                    {
                        bluetoothBuffer.setAin1(ainValue);
                        break;
                    }
                    case "CarrotController-AIN2":
                    case "SaladController-AIN2":
                    {
                        bluetoothBuffer.setAin2(ainValue);
                        break;
                    }
                    case "CarrotController-AIN3":
                    case "SaladController-AIN3":
                    {
                        bluetoothBuffer.setAin3(ainValue);
                        break;
                    }
                    case "CarrotController-AIN4":
                    case "SaladController-AIN4":
                    {
                        bluetoothBuffer.setAin4(ainValue);
                        break;
                    }
                    // Only the carrot controller has a fifth analog input, so
                    // "SaladController-AIN5" falls through to default.
                    case "CarrotController-AIN5":
                    {
                        bluetoothBuffer.setAin5(ainValue);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Finds the component at the far end of one wire from fromComponent and writes newValue onto
     * its pin. The neighbour is searched only inside paths in circuitObjs that contain
     * fromComponent, and it must have the id encoded in endPin. How the value is applied depends
     * on the type read from the end pin's name and, for LEDs and motor drivers, on which pin sent
     * it. oldValue is only passed through.
     */
    public void updateComponent(BaseComponent fromComponent, String startPin, String endPin,
                                double oldValue, double newValue) {

        Logger.debug("MainSimulatorActivity", "updateComponent : srcPin=" + startPin + ";targetPin=" + endPin + ";newValue=" + newValue);

        BaseComponent endComponent = null;

        // endPin carries the id of the component that owns the pin; the neighbour found below must
        // have this id, so a wire to a component in no shared path finds nothing.
        long targetCompId = Long.valueOf(PinObj.extractViewId(endPin));

        String pinStart = "";

        for (CircuitObj circuitObj : circuitObjs) {
            if (!circuitObj.components.contains(fromComponent))
                continue;

            // Holds the first pin of the last path examined, and after the loop it feeds
            // startPinName, which the motor-driver case uses to detect pulse-driven paths.
            pinStart = circuitObj.pinNames.get(0);

            // These bound the fallback scan when the motor-driver branch does not widen them; a
            // component that appears twice in a path is searched between its first and last
            // occurrence.
            int idxFirst = circuitObj.components.indexOf(fromComponent);
            int idxLast  = circuitObj.components.lastIndexOf(fromComponent);

            Logger.debug("MainSimulatorActivity", "updateComponent : startPin=" + pinStart + ";idxFirst=" + idxFirst + ";idxLast=" + idxLast);
            // A microcontroller starts one path per output pin, so only the path whose first pin
            // is the wire's source pin is used; otherwise a DOUT change could leak into paths
            // driven by other pins.
            if (fromComponent.isMicroController() && !pinStart.equals(startPin))
                continue;

            // Paths driven by a motor driver are filtered by the driver's enable state. Each
            // output pin pair maps to a status value, 1 for the A pins and 2 for the B pins.
            if (circuitObj.components.get(0) instanceof MotorDriver) {
                boolean isMT1A, isMT2A, isMT1B, isMT2B;

                // Pins 1 and 3 share the ENA status and pins 2 and 4 share ENB; for example, a
                // path starting at "MDRIVER-MT3B" is active only when getStatusENA() returns 2.
                isMT1A = pinStart.contains("MDRIVER-MT1A") || pinStart.contains("MDRIVER-MT3A");
                isMT2A = pinStart.contains("MDRIVER-MT2A") || pinStart.contains("MDRIVER-MT4A");
                isMT1B = pinStart.contains("MDRIVER-MT1B") || pinStart.contains("MDRIVER-MT3B");
                isMT2B = pinStart.contains("MDRIVER-MT2B") || pinStart.contains("MDRIVER-MT4B");

                // Entered when the path's output pin matches the current enable status, or when
                // the path starts at a pin that is none of the eight motor outputs.
                if (!((isMT1A && ((MotorDriver) circuitObj.components.get(0)).getStatusENA() != 1)
                        || (isMT2A  && ((MotorDriver) circuitObj.components.get(0)).getStatusENB() != 1)
                        || (isMT1B  && ((MotorDriver) circuitObj.components.get(0)).getStatusENA() != 2)
                        || (isMT2B  && ((MotorDriver) circuitObj.components.get(0)).getStatusENB() != 2)
                )) {
                    if ((isMT1A && ((MotorDriver) circuitObj.components.get(0)).getStatusENA() == 1)
                            || (isMT2A  && ((MotorDriver) circuitObj.components.get(0)).getStatusENB() == 1)
                            || (isMT1B  && ((MotorDriver) circuitObj.components.get(0)).getStatusENA() == 2)
                            || (isMT2B  && ((MotorDriver) circuitObj.components.get(0)).getStatusENB() == 2)

                    ) {
                        idxFirst = 0;
                        idxLast = circuitObj.components.size() - 1;

                        // Forward scan over the whole path. Outside ground updates the previous
                        // component is taken; during ground updates the next one is taken.
                        for (int i = idxFirst; i <= idxLast; i++) {

                            if (circuitObj.components.get(i).getId() == fromComponent.getId()) {
                                //DCx -> startPinIdx -> EndPin: (idx-1) ->  idx
                                if ((i > 0 && !isUpdatingGnd) && circuitObj.components.get(i - 1).getId() == targetCompId)  {
                                    endComponent = circuitObj.components.get(i - 1);
                                    Logger.debug("MainSimulatorActivity", "1. DC ====> GND");
                                    break;
                                }

                                //DCx <- (idx+1) <- startPinIdx -> EndPin
                                if (i < (circuitObj.components.size() - 1) && isUpdatingGnd) {
                                    if (circuitObj.components.get(i + 1).getId() == targetCompId) {
                                        endComponent = circuitObj.components.get(i + 1);
                                        Logger.debug("MainSimulatorActivity", "1. DC <==== GND");
                                        break;
                                    }
                                }
                            }
                        }
                        // The fallback scan below reruns over the whole path if nothing was found
                        // here.
                        idxFirst = 0;//keep find it too
                        idxLast = circuitObj.components.size() - 1;//keep find it too
                    }
                } else {
                    // Reached when the enable status does not match the path's output pin. The
                    // same neighbour rules are applied scanning from the end, so a component
                    // appearing twice resolves at its later position.
                    idxFirst = 0;
                    idxLast = circuitObj.components.size() - 1;

                    for (int i = idxLast; i >= idxFirst; i--) {

                        if (circuitObj.components.get(i).getId() == fromComponent.getId()) {
                            //DCx -> startPinIdx -> EndPin: (idx-1) ->  idx
                            if ((i > 0 && !isUpdatingGnd) && circuitObj.components.get(i - 1).getId() == targetCompId)  {
                                endComponent = circuitObj.components.get(i - 1);
                                Logger.debug("MainSimulatorActivity", "1. DC ====> GND");
                                break;
                            }

                            //DCx <- (idx+1) <- startPinIdx -> EndPin
                            if (i < (circuitObj.components.size() - 1) && isUpdatingGnd) {
                                if (circuitObj.components.get(i + 1).getId() == targetCompId) {
                                    endComponent = circuitObj.components.get(i + 1);
                                    Logger.debug("MainSimulatorActivity", "1. DC <==== GND");
                                    break;
                                }
                            }
                        }
                    }
                    idxFirst = 0;//keep find it too
                    idxLast = circuitObj.components.size() - 1;//keep find it too
                }
            }

            // Default routing with the directions reversed relative to the motor-driver scans: a
            // ground update looks at the previous component and any other update at the next one.
            // For example, in a path of DC (id 5), LED (id 8) and GND (id 9), a DC change aimed at
            // id 8 finds the LED at index 1.
            if (endComponent == null) {
                for (int i = idxFirst; i <= idxLast; i++) {
                    if (circuitObj.components.get(i).getId() == fromComponent.getId()) {

                        //DCx -> startPinIdx -> EndPin: (idx-1) ->  idx
                        if ((i > 0 && isUpdatingGnd) && circuitObj.components.get(i - 1).getId() == targetCompId) {
                            endComponent = circuitObj.components.get(i - 1);
                            Logger.debug("MainSimulatorActivity", "2. DC <==== GND");
                            break;
                        }

                        //DCx <- (idx+1) <- startPinIdx -> EndPin
                        if (i < (circuitObj.components.size() - 1)) {

                            // Computed only for the debug log below; it does not affect routing.
                            boolean isUpdateGND = isUpdatingGnd;
                            Logger.debug("MainSimulatorActivity", "idxFirst: isUpdateGND=" + isUpdateGND
                                    + "; listComponent.get(" + (i + 1) + ") = " + circuitObj.components.get(i + 1).getId());
                        }

                        if ((i < (circuitObj.components.size() - 1) && !isUpdatingGnd)) {
                            if (circuitObj.components.get(i + 1).getId() == targetCompId) {
                                endComponent = circuitObj.components.get(i + 1);
                                Logger.debug("MainSimulatorActivity", "2. DC ====> GND");
                                break;
                            }
                        }
                    }
                }
            }

            // otherwise try the next circuit containing this component
            if (endComponent != null)
                break;
        }

        // Pin ids are converted to bare pin names; the switch below keys on the end pin's name
        // rather than on the found component's own type.
        String startPinName = PinObj.extractPinName(pinStart);
        String fromPinName = PinObj.extractPinName(startPin);
        String endPinName = PinObj.extractPinName(endPin);

        // If the name maps to a type with no case, or the cast below disagrees with the component
        // actually found, the value is dropped or the cast throws.
        int componentType = ComponentType.fromName(endPinName);

        if (endComponent != null) {
            Logger.debug("MainSimulatorActivity", "targetComponent: " + endComponent.getTitle() + "; targetComponentType:" +
                    componentType + "; targetPinName:" + endPinName + "; startPinName:" + startPinName);

            // Each case casts to the class matching the type code and forwards newValue to the
            // named pin.
            switch (componentType) {
                case 3: {
                    Logger.debug("MainSimulatorActivity", "end component: LEDM; targetPin: " + endPinName);
                    LEDM ledm = (LEDM) endComponent;

                    // A PULSE source sends a brightness. For example, 128.6 sets brightness 128
                    // and drives the pin at the controller reference voltage, while 0 restores
                    // full brightness with the pin at 0 V.
                    if (Utils.matchesRegex("^.*-PULSE([0-9]*)", fromPinName)) {
                        if (newValue == 0) {
                            ledm.setBrightness(LEDM.maxBrightness);
                            ledm.setPinVoltage(endPinName, 0);
                        } else {
                            ledm.setBrightness((int)newValue);
                            ledm.setPinVoltage(endPinName, BaseComponentMicroController.referenceVoltage);
                        }
                    } else if (fromPinName.startsWith("LED")) {

                        // An LED-to-LED wire copies the source LED's brightness along with the
                        // voltage, so a dimmed chain stays dimmed.
                        LEDM ledmFrom = (LEDM) fromComponent;
                        ledm.setBrightness(ledmFrom.getBrightness());
                        ledm.setPinVoltage(endPinName, newValue);
                    }
                    else
                    {
                        ledm.setBrightness(LEDM.maxBrightness);
                        ledm.setPinVoltage(endPinName, newValue);
                    }
                    break;
                }
                case 4: {
                    Logger.debug("MainSimulatorActivity", "end component: LDRM; targetPin: " + endPinName);
                    LDRM ldrm = (LDRM) endComponent;
                    ldrm.setPinVoltage(endPinName, newValue);
                    break;
                }
                case 5: {
                    Logger.debug("MainSimulatorActivity", "end component: ON_OFF_SWITCH; targetPin: " + endPinName);
                    OnOffSwitch onoffSwitch = (OnOffSwitch) endComponent;
                    onoffSwitch.setPinValue(endPinName, newValue);
                    break;
                }
                case 24:
                case 6: {
                    Logger.debug("MainSimulatorActivity", "end component: MICRO_CONTROLLER; targetPin: " + endPinName);
                    BaseComponentMicroController microController = (BaseComponentMicroController) endComponent;

                    // Controller inputs accept values only from sources that are not LED, CLED,
                    // Buzzer or Servo pins; for LDR, AS and DS sources only their OUT pin passes.
                    // A component's passive pins therefore cannot drive a controller input.
                    if ((!fromPinName.startsWith("LED")
                            && !fromPinName.startsWith("CLED")
                            && !fromPinName.startsWith("Buzzer")
                            && !fromPinName.startsWith("Servo")
                            && (!fromPinName.startsWith("LDR") || Utils.matchesRegex("LDR-OUT", fromPinName))
                            && (!fromPinName.startsWith("AS") || Utils.matchesRegex("AS-OUT", fromPinName))
                            && (!fromPinName.startsWith("DS") || Utils.matchesRegex("DS-OUT", fromPinName))
                    )) {

                        // A DIN end pin receives a digital level and an AIN end pin an analog one;
                        // any other controller pin ignores the value.
                        if (Utils.matchesRegex("^.*-DIN([0-9]*)", endPinName))
                            microController.setDinVoltage(endPinName, newValue);
                        else if (Utils.matchesRegex("^.*-AIN([0-9]*)", endPinName))
                            microController.setAinVoltage(endPinName, newValue);
                    }
                    break;
                }
                case 7: {
                    Logger.debug("MainSimulatorActivity", "end component: CONNECTOR; targetPin: " + endPinName);
                    Connector connector = (Connector) endComponent;
                    connector.setPinValue(endPinName, newValue);

                    break;
                }

                case 9: {
                    Logger.debug("MainSimulatorActivity", "end component: SERVO; targetPin: " + endPinName);
                    Servo servo = (Servo) endComponent;
                    servo.setPinValue(endPinName, newValue);
                    break;
                }

                case 10: {
                    Logger.debug("MainSimulatorActivity", "end component: TOGGLE_SWITCH; targetPin: " + endPinName);
                    ToggleSwitch toggleSwitch = (ToggleSwitch) endComponent;
                    toggleSwitch.setPinValue(endPinName, newValue);
                    break;
                }

                case 11: {
                    Logger.debug("MainSimulatorActivity", "end component: BUZZER; targetPin: " + endPinName);
                    Buzzer buzzer = (Buzzer) endComponent;
                    buzzer.setPinValue(endPinName, newValue);
                    break;
                }

                case 12: {
                    Logger.debug("MainSimulatorActivity", "end component: LED; targetPin: " + endPinName);
                    LED led = (LED) endComponent;

                    // Same brightness rules as the LEDM case, except that brightness is copied
                    // only from a source pin starting with "CLED".
                    if (Utils.matchesRegex("^.*-PULSE([0-9]*)", fromPinName)) {
                        if (newValue == 0) {
                            led.setBrightness(LED.maxBrightness);
                            led.setPinVoltage(endPinName, 0);
                        } else {
                            led.setBrightness((int)newValue);
                            led.setPinVoltage(endPinName, BaseComponentMicroController.referenceVoltage);
                        }
                    }
                    else if (fromPinName.startsWith("CLED")) {
                        // Assumes any "CLED" pin belongs to an LED instance; another type would
                        // make this cast throw.
                        LED ledFrom = (LED) fromComponent;
                        led.setBrightness(ledFrom.getBrightness());
                        led.setPinVoltage(endPinName, newValue);
                    } else {
                        led.setBrightness(LED.maxBrightness);
                        led.setPinVoltage(endPinName, newValue);
                    }
                    break;
                }

                case 13: {
                    Logger.debug("MainSimulatorActivity", "end component: TYPE_DIODE; targetPin: " + endPinName);
                    Diode diode = (Diode) endComponent;
                    diode.setPinValue(endPinName, newValue);
                    break;
                }

                case 14: {
                    Logger.debug("MainSimulatorActivity", "end component: MNO_SWITCH; targetPin: " + endPinName);
                    MNOSwitch mnoSwitch = (MNOSwitch) endComponent;
                    mnoSwitch.setPinValue(endPinName, newValue);
                    break;
                }

                case 15: {
                    Logger.debug("MainSimulatorActivity", "end component: MNC_SWITCH; targetPin: " + endPinName);
                    MNCSwitch mncSwitch = (MNCSwitch) endComponent;
                    mncSwitch.setPinValue(endPinName, newValue);
                    break;
                }

                case 18: {
                    Logger.debug("MainSimulatorActivity", "end component: RELAY; targetPin: " + endPinName);
                    RelayM relay = (RelayM) endComponent;
                    relay.setPinValue(endPinName, newValue);
                    break;
                }

                case 19: {
                    Logger.debug("MainSimulatorActivity", "end component: LIGHT_BULB; targetPin: " + endPinName);
                    LightBulb lb = (LightBulb) endComponent;
                    lb.setPinValue(endPinName, newValue);
                    break;
                }

                case 20: {
                    Logger.debug("MainSimulatorActivity", "end component: DC_MOTOR; targetPin: " + endPinName);
                    DCMotor dcMotor = (DCMotor) endComponent;
                    dcMotor.setPinValue(endPinName, newValue);
                    break;
                }

                case 21: {
                    Logger.debug("MainSimulatorActivity", "end component: MOTOR_DRIVER; targetPin: " + endPinName);

                    // The pulse test uses the path's first pin, not the wire's source pin, so a
                    // motor driver anywhere along a PULSE path sees a logic level: 0 stays 0 and
                    // any other frequency becomes LOGIC_THRESHOLD.
                    if (Utils.matchesRegex("^.*-PULSE([0-9]*)", startPinName)) {
                        if (newValue == 0) {
                            ((MotorDriver) endComponent).setPinValue(endPinName, 0);
                        } else {
                            ((MotorDriver) endComponent).setPinValue(
                                    endPinName,
                                    MotorDriver.LOGIC_THRESHOLD
                            );
                        }
                    } else {
                        ((MotorDriver) endComponent).setPinValue(endPinName, newValue);
                    }

                    break;
                }

                case 22: {
                    Logger.debug("MainSimulatorActivity", "end component: ANALOG_SENSOR; targetPin: " + endPinName);
                    AnalogSensor as = (AnalogSensor) endComponent;
                    as.setPinVoltage(endPinName, newValue);
                    break;
                }

                case 23: {
                    Logger.debug("MainSimulatorActivity", "end component: DIGITAL_SENSOR; targetPin: " + endPinName);
                    DigitalSensor ds = (DigitalSensor) endComponent;
                    ds.setPinVoltage(endPinName, newValue);
                    break;
                }

                default: {
                    break;
                }

            }
        } else {
            Logger.debug("MainSimulatorActivity", "end component: NULL");
        }
    }

    /**
     * Marks every pin in invalidPins on its component's view and shows the warning text. Pins in
     * failedValidationPins only keep the text visible, because onPinStateChanged updates their
     * icons itself.
     */
    protected void refreshInvalidPinNotification() {

        // The text is hidden only when both lists are null or empty.
        if (invalidPins == null || invalidPins.size() == 0)
            if (failedValidationPins == null || failedValidationPins.size() == 0) {
                notificationText.setVisibility(View.GONE);
                return;
            }

        // Pins whose component is no longer on the canvas are skipped without error.
        if (invalidPins != null)
        for (String pinID : invalidPins) {
            Logger.debug("MainSimulatorActivity", "listInvalidPin: pinID = " + pinID);
            String pinName = PinObj.extractPinName(pinID);
            BaseComponent component = SimulatorUtils.findComponentByPin(components, pinID);

            if (component != null) {
                component.getView().setIsValidPin(pinName,false);
                component.getView().refreshIcon();
            }
        }

        notificationText.setVisibility(View.VISIBLE);
        notificationText.setText("Invalid wiring is detected");
    }

    /**
     * Applies an outgoing command string to every simulated microcontroller. "D" plus pin digit
     * plus "111" or "000" sets a DOUT high or low, "T1"/"T2" plus digits set a pulse value, and
     * "SA" to "SD" plus digits set a servo angle. Each command also updates the carrot or salad
     * cache so later rebuilds restore it.
     */
    @Override
    protected void sendBluetooth(String cmd) {

        Logger.debug("MainSimulatorActivity","sendBluetoothData: " + cmd);

        String pinNumber = "";
        boolean isHigh = false;
        String servoPinNumber = "";
        int servoDegree = 0;
        String pulsePinNumber = "";
        int pulseFrequency = 0;

        // An unknown string leaves pinNumber empty, so the DOUT branch below is never entered for
        // it.
        switch (cmd)
        {
            case "D1000":
                pinNumber = "-DOUT1";
                isHigh = false;
                break;
            case "D1111":
                pinNumber = "-DOUT1";
                isHigh = true;
                break;
            case "D2000":
                pinNumber = "-DOUT2";
                isHigh = false;
                break;
            case "D2111":
                pinNumber = "-DOUT2";
                isHigh = true;
                break;
            case "D3000":
                pinNumber = "-DOUT3";
                isHigh = false;
                break;
            case "D3111":
                pinNumber = "-DOUT3";
                isHigh = true;
                break;
            case "D4000":
                pinNumber = "-DOUT4";
                isHigh = false;
                break;
            case "D4111":
                pinNumber = "-DOUT4";
                isHigh = true;
                break;
            case "D5000":
                pinNumber = "-DOUT5";
                isHigh = false;
                break;
            case "D5111":
                pinNumber = "-DOUT5";
                isHigh = true;
                break;
            case "D6000":
                pinNumber = "-DOUT6";
                isHigh = false;
                break;
            case "D6111":
                pinNumber = "-DOUT6";
                isHigh = true;
                break;
            case "D7000":
                pinNumber = "-DOUT7";
                isHigh = false;
                break;
            case "D7111":
                pinNumber = "-DOUT7";
                isHigh = true;
                break;
            case "D8000":
                pinNumber = "-DOUT8";
                isHigh = false;
                break;
            case "D8111":
                pinNumber = "-DOUT8";
                isHigh = true;
                break;
        }

        // Every occurrence of the two-letter prefix is removed before parsing; for example,
        // "T1250" gives 250 and "SB090" gives 90. Text that is not a number after removal makes
        // Integer.valueOf throw.
        if (cmd.startsWith("T1"))
        {
            pulsePinNumber = "-PULSE1";
            pulseFrequency = Integer.valueOf(cmd.replace("T1",""));
        } else if (cmd.startsWith("T2")) {
            pulsePinNumber = "-PULSE2";
            pulseFrequency = Integer.valueOf(cmd.replace("T2",""));
        } else if (cmd.startsWith("SA")) {
            servoPinNumber = "-SERVO1";
            servoDegree = Integer.valueOf(cmd.replace("SA",""));
        } else  if (cmd.startsWith("SB")) {
            servoPinNumber = "-SERVO2";
            servoDegree = Integer.valueOf(cmd.replace("SB",""));
        } else  if (cmd.startsWith("SC")) {
            servoPinNumber = "-SERVO3";
            servoDegree = Integer.valueOf(cmd.replace("SC",""));
        } else  if (cmd.startsWith("SD")) {
            servoPinNumber = "-SERVO4";
            servoDegree = Integer.valueOf(cmd.replace("SD",""));
        }

        final String bareDoutPin = pinNumber, barePulsePin = pulsePinNumber, bareServoPin = servoPinNumber;

        // Non-controller components are skipped. Only one of the three pin strings is non-empty
        // for a given command, and the DOUT check runs first.
        for (BaseComponent comp : components)
        {
            if (comp.isMicroController())
            {
                BaseComponentMicroController microController = (BaseComponentMicroController)comp;
                pinNumber = bareDoutPin;
                pulsePinNumber = barePulsePin;
                servoPinNumber = bareServoPin;

                // The pin strings at this point are unprefixed, such as "-DOUT3", and the
                // controller prefix is added per type before the call.
                if (Utils.matchesRegex("^.*-DOUT([0-9]*)", pinNumber))
                {
                    if (isHigh)
                    {
                        // The extracted index goes into the cached DOUT arrays; a carrot
                        // controller, with six DOUT pins, skips DOUT7 and DOUT8.
                        int dout = BaseComponentMicroController.extractPinIndex(pinNumber, "^.*-DOUT([0-9]*)");

                        if (comp.getType() == 6) {
                            if (dout >= carrotDoutValues.length)
                                continue;
                            setCarrotControllerDout(dout, BaseComponentMicroController.highLevelVoltage);
                            // The controller prefix is prepended to the shared string, which is
                            // reset to the bare pin at the start of each loop iteration.
                            pinNumber = "CarrotController" + pinNumber;
                        }
                        else if (comp.getType() == 24) {
                            setSaladControllerDout(dout, BaseComponentMicroController.highLevelVoltage);
                            pinNumber = "SaladController" + pinNumber;
                        }

                        microController.setDoutHigh(pinNumber);
                    }
                    else
                    {
                        int dout = BaseComponentMicroController.extractPinIndex(pinNumber, "^.*-DOUT([0-9]*)");

                        if (comp.getType() == 6) {
                            if (dout >= carrotDoutValues.length)
                                continue;
                            setCarrotControllerDout(dout, 0);
                            pinNumber = "CarrotController" + pinNumber;
                        }
                        else if (comp.getType() == 24) {
                            setSaladControllerDout(dout, 0);
                            pinNumber = "SaladController" + pinNumber;
                        }

                        microController.setDoutLow(pinNumber);
                    }
                }
                else if (Utils.matchesRegex("^.*-PULSE([0-9]*)", pulsePinNumber))
                {
                    // The index is used directly to address the two-slot pulse arrays, so it must
                    // come out as 0 or 1 for either controller type.
                    int pulse = BaseComponentMicroController.extractPinIndex(pulsePinNumber, "^.*-PULSE([0-9]*)");

                    if (comp.getType() == 6) {
                        // Only the cache differs by type; both controllers then receive the same
                        // prefixed setPulseValue call.
                        carrotPulseValues[pulse] = pulseFrequency;
                        pulsePinNumber = "CarrotController" + pulsePinNumber;
                    }
                    else if (comp.getType() == 24) {
                        saladPulseValues[pulse] = pulseFrequency;
                        pulsePinNumber = "SaladController" + pulsePinNumber;
                    }

                    microController.setPulseValue(pulsePinNumber, pulseFrequency);
                }
                else if (Utils.matchesRegex("^.*-SERVO([0-9]*)", servoPinNumber))
                {
                    // Carrot controllers hold two servo slots, so SERVO3 and SERVO4 skip them
                    // entirely; salad controllers hold four.
                    int servo = BaseComponentMicroController.extractPinIndex(servoPinNumber, "^.*-SERVO([0-9]*)");

                    if (comp.getType() == 6) {
                        if (servo >= carrotServoValues.length)
                            continue;
                        carrotServoValues[servo] = servoDegree;
                        servoPinNumber = "CarrotController" + servoPinNumber;
                    }
                    else if (comp.getType() == 24) {
                        saladServoValues[servo] = servoDegree;
                        servoPinNumber = "SaladController" + servoPinNumber;
                    }

                    microController.setServoValue(servoPinNumber, servoDegree);
                }
            }
        }
    }

    /**
     * Records the pin's validity, updates that pin's icon at once and refreshes the warning text.
     */
    @Override
    public void onPinStateChanged(BaseComponent component, String pinName, boolean isValid) {

        Logger.debug("MainSimulatorActivity","OnValidateInput : title=" + component.getTitle() + ";pinName=" + pinName + ";isValid=" + isValid);

        // ArrayList.remove drops only one occurrence, so a pin reported invalid twice needs two
        // valid reports before it leaves the list.
        if (isValid)
            failedValidationPins.remove(pinName);
        else
            failedValidationPins.add(pinName);

        component.getView().setIsValidPin(pinName, isValid);
        component.getView().refreshIcon();
        refreshInvalidPinNotification();
    }

    /**
     * Shows both scrollbars at the new offsets and starts their fade-out, each call to
     * Utils.fadeOut using 1000 as its argument.
     */
    @Override
    public void onScrollChanged(int l, int t) {
        vScrollBar.setVisibility(View.VISIBLE);
        vScrollBar.setmCurrentScrollY(t);
        vScrollBar.invalidate();
        Utils.fadeOut(vScrollBar,1000);
        hScrollBar.setVisibility(View.VISIBLE);
        hScrollBar.setmCurrentScrollX(l);
        hScrollBar.invalidate();
        Utils.fadeOut(hScrollBar,1000);
    }

    /**
     * Lets the user save the canvas as a JPEG inside the simulator directory. The default name is
     * the currently opened simulator file name with its extension changed to ".jpg".
     */
    @Override
    protected void exportImage() {

        File file = FileUtils.getSimulatorDir();

        // A newly created directory is passed to the media scanner so that it becomes visible to
        // other apps.
        if (!file.exists())
        {
            file.mkdirs();
            MediaScannerConnection.scanFile(this,new String[] { file.toString() },null,null);
        }

        // The bitmap is captured before the dialog opens, so the saved image shows the canvas as
        // it was when export was chosen.
        final Bitmap bitmap = BitmapUtils.viewToBitmap(drawLineView);
        String fileName = AppSettings.getLogicString(this,"OPENED_SIMULATOR","").replace(Config.simulatorFileExtension, ".jpg");
        FileDialog fileDialog = new ProjectExportDialog(this,file,fileName);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addListener(new FileDialog.FileDialogListener()
        {
            @Override
            public void onFileSelected(File fileSelected)
            {
                try {
                    FileOutputStream ostream = new FileOutputStream(fileSelected);
                    // Quality 50 of 100 is used for the JPEG encoding. A failure while writing is
                    // only printed and the dialog gives no error.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, ostream);
                    ostream.close();
                    // Scanning the written file makes it visible to gallery and file apps.
                    MediaScannerConnection.scanFile(MainSimulatorActivity.this,new String[] { fileSelected.toString() },null,null);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled()
            {
            }

            @Override
            public void onFilesSelected(ArrayList<File> files)
            {
            }
        });
        fileDialog.show();
    }

    /**
     * Shows the simulator page and wires the page-switch buttons and scroll callbacks. It restores
     * the saved scroll position after the first layout, then loads the circuit and either shows
     * the verify result or runs the logic.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Replaces the empty list with the intent extra, which may be null when the key is absent.
        if (extras != null)
            invalidPins  = extras.getStringArrayList("listInvalidPin");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mainPageLayout = findViewById(R.id.mainPage);
        simulatorPageLayout = findViewById(R.id.simulatorPage);
        leftFloatingButton = findViewById(R.id.floating_action_left);
        rightFloatingButton = findViewById(R.id.floating_action_right);
        // The main page and the simulator page share one layout; only one of them is visible at a
        // time.
        mainPageLayout.setVisibility(View.GONE);
        simulatorPageLayout.setVisibility(View.VISIBLE);
        setTitle("Simulation");

        // The right button switches to the home page and the left button back to the simulator,
        // renaming the title each time.
        rightFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitle("Home");
                mainPageLayout.setVisibility(View.VISIBLE);
                simulatorPageLayout.setVisibility(View.GONE);
            }
        });

        leftFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitle("Simulation");
                simulatorPageLayout.setVisibility(View.VISIBLE);
                mainPageLayout.setVisibility(View.GONE);
            }
        });

        notificationText = findViewById(R.id.tvNotification);
        vScrollBar = findViewById(R.id.vScrollBarView);
        hScrollBar = findViewById(R.id.hScrollBarView);
        drawLineView = findViewById(R.id.dlvDrawLine);
        drawLineView.setWillNotDraw(false);

        twoDScrollView = findViewById(R.id.twoDScrollView);
        twoDScrollView.setmScrollCallbackListener(this);

        // The canvas size is known only after layout, so scroll restoration waits for the first
        // pass with a non-zero width.
        drawLineView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Logger.debug("MainSimulatorActivity","onGlobalLayout");
                        // Passes with zero width are ignored and the listener stays registered for
                        // the next layout.
                        if(drawLineView.getWidth() != 0)
                        {
                            String scrollPos = AppSettings.getLogicString(MainSimulatorActivity.this, "cur_scroll", "");
                            vScrollBar.setmHeightScrollView(drawLineView.getHeight());
                            hScrollBar.setmWidthScrollView(drawLineView.getWidth());

                            // "cur_scroll" is read as "x-y"; for example, "120-340" scrolls to x
                            // 120, y 340 and sets both scrollbars to match.
                            String[] results = scrollPos.split("-");
                            twoDScrollView.scrollTo(Integer.parseInt(results[0]),Integer.parseInt(results[1]));
                            vScrollBar.setmCurrentScrollY(Integer.parseInt(results[1]));
                            vScrollBar.invalidate();
                            hScrollBar.setmCurrentScrollX(Integer.parseInt(results[0]));
                            hScrollBar.invalidate();

                            // Removing the listener after the first successful pass means later
                            // layouts do not reset the user's scroll.
                            drawLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            vScrollBar.setVisibility(View.INVISIBLE);
                            hScrollBar.setVisibility(View.INVISIBLE);
                        }
                    }

                });
        // Must run after drawLineView is found, because components and circuits are attached to
        // it.
        initSimulator();


        // showVerifyResult here calls onBluetoothConnected; otherwise the logic is started
        // directly with executeLogic.
        if (LogicUtils.hasControllerCommand(this)) {
            showVerifyResult(false);
        } else {
            executeLogic();
        }
    }

    /**
     * Inflates the shared simulator menu, hides the editing actions and greys out every entry that
     * this read-only screen does not support.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_simulator, menu);

        menu.findItem(R.id.action_undo_paste).setVisible(false);
        menu.findItem(R.id.action_redo).setVisible(false);
        menu.findItem(R.id.action_add_component).setVisible(false);

        // One flag per menu position, in inflation order; only positions 4, 10 and 11 stay
        // enabled. Hidden items still count toward these positions.
        boolean [] itemStates =  new boolean[] {
                false,
                false,
                false,
                false,
                true,
                false,
                false,
                false,
                false,
                false,
                true,
                true,
        };

        // Assumes the menu resource holds at least twelve items; getItem throws for a missing
        // position.
        for (int i = 0; i <12; i++) {
            MenuItem item = menu.getItem(i);
            SpannableString spanString = new SpannableString(item.getTitle().toString());

            if (!itemStates[i]) {
                spanString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spanString.length(), 0);
                item.setTitle(spanString);
                item.setEnabled(false);
            }
        }

        // The replay action appears only when Config.debugFlag is set.
        if (!Config.debugFlag)
            menu.findItem(R.id.action_replay).setVisible(false);

        return true;
    }

    /**
     * Handles screenshot sharing and still passes every item to the parent, including the share
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share_image)
            shareScreenshot();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds every path from the current wiring, then turns off powered devices that lost their
     * source and relays missing an IN or DC connection. It zeroes controller inputs that are in no
     * path and finally re-applies controller outputs. It is synchronized because component
     * callbacks re-enter it and it clears circuitObjs.
     */
    @Override
    public synchronized void onComponentPowered(BaseComponent srcComponent) {
        long startMs = System.currentTimeMillis();
        Logger.debug("MainSimulatorActivity","CircuitChanged");
        // Cleared and refilled in place so that other methods keep reading the same list object.
        circuitObjs.clear();
        circuitObjs.addAll(SimulatorUtils.buildAllCircuits(components,false));

        //Stop powered device if there is no DC to power them
        //Reset controller input if there is no input to power them
        for (BaseComponent b : components) {
            BaseComponent component = b;
            // A device must sit after the first position of a powering path; otherwise it is
            // switched off and the later checks in this loop are skipped for it.
            if (component.isDevice() && !isComponentInValidCircuit(component, true)) {
                component.turnOff();
                continue;
            } else if (component.getType() == 18 && !isRelayCircuitValid(component)) {
                component.turnOff();
                continue;
            }

            if (component.isMicroController()) {
                BaseComponentMicroController microController = (BaseComponentMicroController)component;

                // An input pin with no wire is forced to 0 both on the controller and in
                // bluetoothBuffer, so an unplugged sensor does not leave its last reading behind.
                for (String pinName : microController.getNotInCircuitPinList()) {
                    Logger.debug("MainSimulatorActivity", "Reset NotInCircuitPin: " + pinName);

                    if (Utils.matchesRegex("^.*-AIN([0-9]*)", pinName)) {
                        microController.setAinVoltage(pinName, 0);
                        applyInputValue(pinName,0);
                    } else if (Utils.matchesRegex("^.*-DIN([0-9]*)", pinName)) {
                        microController.setDinVoltage(pinName, 0);
                        applyInputValue(pinName,0);
                    }
                }

            } else if (component.getType() == 21) {
                for (CircuitObj circuitObj : circuitObjs) {
                    long DCComp = circuitObj.components.get(0).getId();
                    long mdComp = component.getId();
                }
            }
        }

        // Runs after all turnOff calls so that controller outputs and supply voltages are
        // re-applied to the surviving paths.
        applyControllerOutputs();
        long execMs = System.currentTimeMillis() - startMs;
        // The elapsed milliseconds are divided by 1000 with integer division, so 1500 ms logs as
        // 1.
        Logger.debug("MainSimulatorActivity","CircuitChanged END: " +  (execMs/1000));
    }

    /**
     * Removes every path that the deleted component started and switches off the devices that path
     * powered. Paths in which it sits at a later position are left in place.
     */
    @Override
    public void onComponentRemoved(BaseComponent srcComponent) {

        // An explicit iterator is used because paths are removed while the list is being walked;
        // removing through the list inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<CircuitObj> it = circuitObjs.iterator();

        while (it.hasNext()) {
            CircuitObj co = it.next();
            int idx = co.indexOfComponent(srcComponent);

            // Index 0 means the removed component was the path's source.
            if (idx == 0) {
                Logger.debug("MainSimulatorActivity","onPowerTurnOff: title=" + srcComponent.getTitle());

                for (int i = 1; i < co.components.size(); i++) {
                    BaseComponent component = co.components.get(i);

                    if (component.isDevice())
                        component.turnOff();
                }

                it.remove();
            }
        }
    }

    /**
     * Loads the stored components and wires into the canvas, discards wires that the canvas
     * rejects, and then runs a full power pass. Components are attached and given this activity as
     * listener before any circuit is added.
     */
    protected void initSimulator() {

        drawLineView.setEditMode(false);

        // The old list is emptied before being replaced by the newly loaded one.
        components.clear();
        components = dbHelper.getComponents(this, 1);

        for (BaseComponent component : components) {
            float posX = component.getViewX();
            float posY = component.getViewY();

            // Each view is placed at its saved canvas coordinates.
            component.getView().setParent(drawLineView, posX, posY);

            Logger.debug("MainSimulatorActivity","Added Component: "
                    + component.getId() + " - " + component.getTitle() + " - ["
                    + component.getViewX() + "," + component.getViewY() + "]"
            );

            // Each component starts from its reset state; the power pass below then sets the live
            // values.
            component.reset();
            component.setStateListener(this);
        }

        // A circuit that addCircuit refuses is deleted from the database, so it will not load
        // again next time.
        circuits = dbHelper.getCircuits(this, 1);
        for (BaseCircuit c : circuits)
        {
            c.setCircle_radius(drawLineView.circleRadius);
            c.rebuildPaths();

            if (drawLineView.addCircuit(c))
                Logger.debug("MainSimulatorActivity","Added BaseCircuit: " + c.getId() + " - " + c.getName());
            else {
                Logger.debug("MainSimulatorActivity","Deleted Invalid BaseCircuit: " + c.toString());
                dbHelper.deleteCircuit(c.getId());
            }
        }

        // Marks pins from the intent extra before the first power pass runs.
        refreshInvalidPinNotification();
        // A null source is passed because the rebuild does not depend on which component triggered
        // it.
        onComponentPowered(null);

        Logger.debug("MainSimulatorActivity","initSimulator COMPLETED");
    }

    /**
     * Forwards a pin's new value along every wire attached to that pin. Components in no powering
     * or servo-driving path are ignored, and controller input pins update only bluetoothBuffer.
     */
    @Override
    public void onValueChanged(BaseComponent component, String pinName,
                               double oldVal, double newVal) {

        // Both checks accept any position in the path, including the component that starts it.
        if (!isComponentInValidCircuit(component,false)) {
            if (!isGndCircuitActive(component,false)) {
                Logger.debug("MainSimulatorActivity", "OnVoltageChanged : IGNORE " + component.getTitle()
                        + ";pinName=" + pinName
                        + ";oldValue=" + oldVal
                        + ";newValue=" + newVal);

                return;
            }
        }

        Logger.debug("MainSimulatorActivity", "OnVoltageChanged : title="
                + component.getTitle() + ";pinName=" + pinName
                + ";oldValue=" + oldVal + ";newValue=" + newVal);

        // Input pins of a controller end the propagation here; their values reach the logic only
        // through the buffer.
        if (component.isMicroController()) {
            if (Utils.matchesRegex("^.*-AIN([0-9]*)", pinName) || Utils.matchesRegex("^.*-DIN([0-9]*)", pinName)) {
                applyInputValue(pinName,newVal);
                return;
            }
        }

        // A change to ground voltage reverses the neighbour direction in updateComponent for the
        // wires handled below.
        if (newVal == GND.groundVoltage) {
            Logger.debug("MainSimulatorActivity", "isUpdateGND = true");
            isUpdatingGnd = true;
        }

        // Wire ends are stored as component id, underscore and pin name; for example, id 12 with
        // pin P gives "12_P".
        String pinId = component.getId() + "_" + pinName;

        for (BaseCircuit circuit : component.getView().getmListCircuits()) {

            String pinStart = circuit.getIdPinStart();
            String pinEnd = circuit.getIdPinEnd();

            // The matching end becomes the source pin and the other end the target, so a wire
            // works in either direction.
            if (pinStart.equals(pinId)) {
                Logger.debug("MainSimulatorActivity", "Circuit: 1 - " + circuit.getName());
                updateComponent(component, pinStart, pinEnd, oldVal, newVal);
            } else if (pinEnd.equals(pinId)) {
                Logger.debug("MainSimulatorActivity", "Circuit: 2 - " + circuit.getName());
                updateComponent(component, pinEnd, pinStart, oldVal, newVal);
            }
        }

        // Reset afterward so that later non-ground updates route in the normal direction.
        if (newVal == GND.groundVoltage) {
            Logger.debug("MainSimulatorActivity", "isUpdateGND = false");
            isUpdatingGnd = false;
        }
    }

    /**
     * Ignores the result flag and always continues as though a connection was made.
     */
    @Override
    protected void showVerifyResult(boolean success) {
        onBluetoothConnected();
    }

}
