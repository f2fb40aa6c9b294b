/*
 * Turns a circuit design, a list of placed components joined by wires, into the closed paths
 * current can take and into the set of pins that are wired wrongly, and adds geometry helpers for
 * touch handling on the design canvas. buildAllCircuits and findInvalidPins both pick start pins
 * by component type code, then go wire by wire with getNextPin and findComponentByPin:
 * getListCircuits loops and branches at connectors and toggle switches, while findInvalidPinsFrom
 * recurses and judges each pin it reaches against the start pin's value. The walks keep their
 * state in CircuitObj instances, one holding the current path and one the components already
 * visited. They write results back onto the components: connector internal wirings, motor driver
 * start pins, serial device lists, series counts and controller divisors. findInvalidPins reads
 * the connector wirings that buildAllCircuits records, so its result depends on whether and when a
 * build ran before it.
 */
package com.weltatia.ks.utils;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.weltatia.ks.simulator.components.BaseCircuit;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.BaseComponentMicroController;
import com.weltatia.ks.simulator.components.CarrotController;
import com.weltatia.ks.simulator.components.Connector;
import com.weltatia.ks.simulator.components.DC;
import com.weltatia.ks.simulator.components.GND;
import com.weltatia.ks.simulator.components.LDRM;
import com.weltatia.ks.simulator.components.MNCSwitch;
import com.weltatia.ks.simulator.components.MNOSwitch;
import com.weltatia.ks.simulator.components.MotorDriver;
import com.weltatia.ks.simulator.components.OnOffSwitch;
import com.weltatia.ks.simulator.components.RelayM;
import com.weltatia.ks.simulator.components.SaladController;
import com.weltatia.ks.simulator.components.ToggleSwitch;
import com.weltatia.ks.simulator.constant.PinType;
import com.weltatia.ks.simulator.entity.CircuitObj;
import com.weltatia.ks.simulator.entity.PinObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Only static methods and no fields, so each call works from its arguments and from the state held
 * on the components and CircuitObj instances passed in.
 */
public class SimulatorUtils {

    /**
     * Returns a new list holding, in input order, each component whose getType() equals type; an
     * empty input or no match gives an empty list, and the input list is not changed.
     */
    public static List<BaseComponent> filterByType(List<BaseComponent> componentList, int type) {
        List<BaseComponent> list = new ArrayList<>();
        for (BaseComponent item : componentList) {
            if (item.getType() == type) {
                // The found components will be put in the list
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Build all circuits from a list created by circuit design.
     *
     * @param listComponent for creating circuit. It should be the list of circuit design.
     * @param onlyClosedSwitch true = walk through the switches whatever their state is
     * @return A list of circuits.
     */
    public static List<CircuitObj> buildAllCircuits(List<BaseComponent> listComponent, boolean onlyClosedSwitch) {
        // List for whole circuits in this design
        List<CircuitObj> circuitList = new ArrayList<>();

        //----------- Prepare -----------
        for (BaseComponent component : listComponent) {
            // Prepare pass before any walk. Connector internal wirings are cleared so that the
            // wirings recorded during this build's connector branching start from nothing, and
            // motor drivers get resetState() before addCircuitStartPin is called on them again
            // below. A Connector leaves through continue and skips the motor driver check.
            if (component instanceof Connector) {
                ((Connector) component).clearInternalWirings();
                continue;
            }
            // Runs for every motor driver in the list, whether or not any of its pins are later
            // reached by a walk.
            if (component instanceof MotorDriver) {
                ((MotorDriver) component).resetState();
            }
        }

        //---------- Plot points ----------
        for (BaseComponent component : listComponent) {
            // Create the list of start points
            Map<String, Integer> listStartPoints = new HashMap<>();

            // Start points exist only for the type codes tested here (1, 6, 24, 4, 22, 23, 21,
            // labelled in the comments). Each map entry pairs a pin ID of the form "<component
            // id>_<pin name>" with the start value that later decides which components the walk
            // may pass and where it may end.
            if (component.getType() == 1) {
                // DC
                listStartPoints.put(component.getId() + "_DC-Anode", 1);
            } else if (component.getType() == 6) {
                // Carrot controller
                ((CarrotController) component).initNotInCircuitPinList();
                // Digital Out
                listStartPoints.put(component.getId() + "_CarrotController-DOUT1", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT2", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT3", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT4", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT5", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT6", 32);
                // Pulse
                listStartPoints.put(component.getId() + "_CarrotController-PULSE1", 16);
                listStartPoints.put(component.getId() + "_CarrotController-PULSE2", 16);
                // Servo
                listStartPoints.put(component.getId() + "_CarrotController-SERVO1", 4);
                listStartPoints.put(component.getId() + "_CarrotController-SERVO2", 4);
            } else if (component.getType() == 24) {
                // Salad controller
                ((SaladController) component).initPinNames();
                // Digital Out
                listStartPoints.put(component.getId() + "_SaladController-DOUT1", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT2", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT3", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT4", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT5", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT6", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT7", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT8", 32);
                // Pulse
                listStartPoints.put(component.getId() + "_SaladController-PULSE1", 16);
                listStartPoints.put(component.getId() + "_SaladController-PULSE2", 16);
                // Servo
                listStartPoints.put(component.getId() + "_SaladController-SERVO1", 4);
                listStartPoints.put(component.getId() + "_SaladController-SERVO2", 4);
                listStartPoints.put(component.getId() + "_SaladController-SERVO3", 4);
                listStartPoints.put(component.getId() + "_SaladController-SERVO4", 4);
            } else if (component.getType() == 4) {
                listStartPoints.put(component.getId() + "_LDR-OUT", 4096);
            } else if (component.getType() == 22) {
                listStartPoints.put(component.getId() + "_AS-OUT", 4096);
            } else if (component.getType() == 23) {
                listStartPoints.put(component.getId() + "_DS-OUT", 2049);
            } else if (component.getType() == 21) {
                // Motor driver
                listStartPoints.put(component.getId() + "_MDRIVER-MT1A", 64);
                listStartPoints.put(component.getId() + "_MDRIVER-MT1B", 64);
                listStartPoints.put(component.getId() + "_MDRIVER-MT2A", 128);
                listStartPoints.put(component.getId() + "_MDRIVER-MT2B", 128);
                listStartPoints.put(component.getId() + "_MDRIVER-MT3A", 256);
                listStartPoints.put(component.getId() + "_MDRIVER-MT3B", 256);
                listStartPoints.put(component.getId() + "_MDRIVER-MT4A", 512);
                listStartPoints.put(component.getId() + "_MDRIVER-MT4B", 512);
                listStartPoints.put(component.getId() + "_MDRIVER-IN1", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-IN2", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-IN3", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-IN4", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-ENA", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-ENB", 1024);
            } else {
                // Other types, such as GND, LED or switches, are never walk starts here; they are
                // only reached by walks from the listed types.
                continue;
            }

            // HashMap iteration order is unspecified, so a component's start points are walked in
            // no fixed order; each start gets its own walk and its circuits are appended to
            // circuitList.
            for (Map.Entry<String, Integer> entry : listStartPoints.entrySet()) {
                String startPointID = entry.getKey();
                int pointType = entry.getValue();

                // A fresh CircuitObj as the visited list makes componentCount() zero, which is
                // what lets getListCircuits put a dummy DC in front of walks from motor driver IN
                // and EN pins (value 1024).
                List<CircuitObj> listCircuits = getListCircuits(listComponent, component, startPointID, pointType,
                        new CircuitObj(), onlyClosedSwitch);
                circuitList.addAll(listCircuits);

                //----------- Get serial devices -----------
                if (!PinType.hasBits(pointType, 4)) {
                    // countSeries also stores serial device lists on the components of the
                    // circuits found, so it runs for each start whose value does not match 4 (the
                    // SERVO pins carry 4), even where, as for AS, DS and motor driver pins, the
                    // count itself is not kept.
                    int numSeries = countSeries(listCircuits);

                    // Controllers receive the count through setDivisor keyed by the bare pin name
                    // of this start, so each DOUT or PULSE pin keeps its own count rather than one
                    // per controller.
                    if (component.getType() == 1) {
                        ((DC) component).setNumSeries(numSeries);
                    } else if (component.getType() == 6) {
                        ((CarrotController) component).setDivisor(PinObj.extractPinName(startPointID), numSeries);
                    } else if (component.getType() == 24) {
                        ((SaladController) component).setDivisor(PinObj.extractPinName(startPointID), numSeries);
                    } else if (component.getType() == 4) {
                        ((LDRM) component).setNumSeries(numSeries);
                    }
                }

                // 960 is 64+128+256+512, the start values of the four motor driver MT pin pairs. A
                // motor driver registers an MT start pin only when the walk from that pin produced
                // at least one circuit.
                if (PinType.hasBits(pointType, 960)) {
                    if (component.getType() == 21) {
                        if (listCircuits.size() > 0) {
                            ((MotorDriver) component).addCircuitStartPin(PinObj.extractPinName(startPointID));
                        }
                    } else if (component.getType() == 19) {
                        ((MotorDriver) component).addCircuitStartPin(PinObj.extractPinName(startPointID));
                    }
                }
            } // for listStartPoints
        } // for listComponent

        return circuitList;
    }

    /**
     * Find the invalid pins in the design.
     *
     * @param listComponent the components of the design.
     * @return the IDs of the invalid pins.
     */
    public static Set<String> findInvalidPins(List<BaseComponent> listComponent) {
        // A LinkedHashSet keeps the first-found order and drops repeats, since one pin can be
        // flagged by several walks, or twice within one step, as the controller, relay and motor
        // driver cases can do.
        Set<String> results = new LinkedHashSet<>();

        // Unlike buildAllCircuits, no connector wirings are cleared here, so connectors keep the
        // internal wirings from the last build and the walks follow only those pairs; a connector
        // with none recorded lets every pair through.
        for (BaseComponent component : listComponent) {
            // Create the list of start points
            Map<String, Integer> listStartPoints = new HashMap<>();

            // GND cathodes and controller AIN and DIN pins are start points here as well, so wires
            // are also walked from the ground and input ends, not only from sources and outputs.
            if (component.getType() == 2) {
                // GND
                listStartPoints.put(component.getId() + "_GND-Cathode", 2);
            } else if (component.getType() == 1) {
                // DC
                listStartPoints.put(component.getId() + "_DC-Anode", 1);
            } else if (component.getType() == 6) {
                // Carrot controller
                ((CarrotController) component).initNotInCircuitPinList();
                // Analog In
                listStartPoints.put(component.getId() + "_CarrotController-AIN1", 4096);
                listStartPoints.put(component.getId() + "_CarrotController-AIN2", 4096);
                listStartPoints.put(component.getId() + "_CarrotController-AIN3", 4096);
                listStartPoints.put(component.getId() + "_CarrotController-AIN4", 4096);
                listStartPoints.put(component.getId() + "_CarrotController-AIN5", 4096);
                // Digital In
                listStartPoints.put(component.getId() + "_CarrotController-DIN1", 2048);
                listStartPoints.put(component.getId() + "_CarrotController-DIN2", 2048);
                listStartPoints.put(component.getId() + "_CarrotController-DIN3", 2048);
                listStartPoints.put(component.getId() + "_CarrotController-DIN4", 2048);
                // Digital Out
                listStartPoints.put(component.getId() + "_CarrotController-DOUT1", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT2", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT3", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT4", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT5", 32);
                listStartPoints.put(component.getId() + "_CarrotController-DOUT6", 32);
                // Pulse
                listStartPoints.put(component.getId() + "_CarrotController-PULSE1", 16);
                listStartPoints.put(component.getId() + "_CarrotController-PULSE2", 16);
                // Servo
                listStartPoints.put(component.getId() + "_CarrotController-SERVO1", 4);
                listStartPoints.put(component.getId() + "_CarrotController-SERVO2", 4);
            } else if (component.getType() == 24) {
                // Salad controller
                ((SaladController) component).initPinNames();
                // Analog In
                listStartPoints.put(component.getId() + "_SaladController-AIN1", 4096);
                listStartPoints.put(component.getId() + "_SaladController-AIN2", 4096);
                listStartPoints.put(component.getId() + "_SaladController-AIN3", 4096);
                listStartPoints.put(component.getId() + "_SaladController-AIN4", 4096);
                // Digital In
                listStartPoints.put(component.getId() + "_SaladController-DIN1", 2048);
                listStartPoints.put(component.getId() + "_SaladController-DIN2", 2048);
                listStartPoints.put(component.getId() + "_SaladController-DIN3", 2048);
                listStartPoints.put(component.getId() + "_SaladController-DIN4", 2048);
                // Digital Out
                listStartPoints.put(component.getId() + "_SaladController-DOUT1", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT2", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT3", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT4", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT5", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT6", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT7", 32);
                listStartPoints.put(component.getId() + "_SaladController-DOUT8", 32);
                // Pulse
                listStartPoints.put(component.getId() + "_SaladController-PULSE1", 16);
                listStartPoints.put(component.getId() + "_SaladController-PULSE2", 16);
                // Servo
                listStartPoints.put(component.getId() + "_SaladController-SERVO1", 4);
                listStartPoints.put(component.getId() + "_SaladController-SERVO2", 4);
                listStartPoints.put(component.getId() + "_SaladController-SERVO3", 4);
                listStartPoints.put(component.getId() + "_SaladController-SERVO4", 4);
            } else if (component.getType() == 4) {
                listStartPoints.put(component.getId() + "_LDR-OUT", 4096);
            } else if (component.getType() == 22) {
                listStartPoints.put(component.getId() + "_AS-OUT", 4096);
            } else if (component.getType() == 23) {
                listStartPoints.put(component.getId() + "_DS-OUT", 2049);
            } else if (component.getType() == 21) {
                // Motor driver
                listStartPoints.put(component.getId() + "_MDRIVER-MT1A", 64);
                listStartPoints.put(component.getId() + "_MDRIVER-MT1B", 64);
                listStartPoints.put(component.getId() + "_MDRIVER-MT2A", 128);
                listStartPoints.put(component.getId() + "_MDRIVER-MT2B", 128);
                listStartPoints.put(component.getId() + "_MDRIVER-MT3A", 256);
                listStartPoints.put(component.getId() + "_MDRIVER-MT3B", 256);
                listStartPoints.put(component.getId() + "_MDRIVER-MT4A", 512);
                listStartPoints.put(component.getId() + "_MDRIVER-MT4B", 512);
                listStartPoints.put(component.getId() + "_MDRIVER-IN1", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-IN2", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-IN3", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-IN4", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-ENA", 1024);
                listStartPoints.put(component.getId() + "_MDRIVER-ENB", 1024);
            } else {
                continue;
            }

            for (Map.Entry<String, Integer> entry : listStartPoints.entrySet()) {
                String startPointID = entry.getKey();
                int pointType = entry.getValue();

                Logger.debug("SimulatorUtils", "findInvalidPin: start from " + startPointID);

                // Each start gets a fresh CircuitObj, so components visited from one start pin
                // never block the walk from another.
                List<String> listInvalidComponents = findInvalidPinsFrom(listComponent, component, startPointID, pointType, new CircuitObj());
                results.addAll(listInvalidComponents);
            }
        }

        return results;
    }

    /**
     * Walk from the start pin and collect the IDs of the invalid pins.
     *
     * @param component     the component which has pinID want to check
     * @param pinName       the pinID want to check
     */
    public static List<String> findInvalidPinsFrom(List<BaseComponent> listComponent,
                                                   BaseComponent component, String pinName, int pinType,
                                                   CircuitObj circuit) {
        // Recursive walk: record the current component and pin in circuit, follow the one wire
        // that getNextPin finds, then judge the pin reached by its component type and by pinType,
        // which is passed unchanged to every level. A pin that breaks a rule is added to the
        // result; otherwise the walk continues from the far pin of that component with a clone of
        // circuit, so sibling branches never see each other's components. The list returned
        // gathers the flags of this step and of all branches below it.
        List<String> listInvalidComponents = new ArrayList<>();

        // Add current component to list
        if (component.getType() == 21
                && PinType.hasBits(pinType, 960)) {
            // Motor driver pins are not added to the circuit
        } else {
            // Start pins whose value matches 960 (the MT pins) leave the driver out of circuit, so
            // the walk is not stopped when it comes back to the same driver through the partner MT
            // pin; that is how an MT pair wired to one motor gets judged.
            circuit.addComponent(component, pinName);
        }

        // Get next pin by circuit references
        String nextPinId = getNextPin(component, pinName);

        // An unwired pin ends this branch with nothing flagged.
        if (nextPinId.isEmpty()) {
            // If no reference, it does not connect next component
            Logger.debug("SimulatorUtils", "findInvalidPin: nextPin.isEmpty");
            return listInvalidComponents;
        }

        // Get the next component by ID
        BaseComponent nextComponent = findComponentByPin(listComponent, nextPinId);
        // A pin ID whose view id matches no component in the list ends the branch quietly.
        if (nextComponent == null) {
            // If no component with this ID, do nothing
            Logger.debug("SimulatorUtils", "findInvalidPin: nextComponent == null");
            return listInvalidComponents;
        }

        // Skip the components which are already in this circuit
        if (circuit.containsComponent(nextComponent)) {
            // Reaching a component already on this path ends the branch, which also keeps the
            // recursion from going round a ring of wires forever.
            Logger.debug("SimulatorUtils", "findInvalidPin: contained in ignoreList");
            return listInvalidComponents;
        }

        // Stays empty for cases that judge and stop; cases that continue set it to the pin on the
        // far side of nextComponent.
        String checkPointID = "";
        Logger.debug("SimulatorUtils", "findInvalidPin: nextComponent=" + nextComponent.getTitle() + ";pinID=" + nextPinId + ";pinType=" + pinType);

        // Values tested below are sums of the start values set in findInvalidPins: 49 is 1+16+32
        // (DC anode, PULSE, DOUT), 33 is 1+32, 51 is 1+2+16+32, 993 is 1+32+64+128+256+512, 4097
        // is 4096+1 and 2049 is 2048+1; the value 2 belongs to GND cathode starts.
        switch (nextComponent.getType()) {
            case 2: // GND
                // A walk from a GND start that reaches another GND is not judged. From any other
                // start, reaching GND with nothing counted by countDevices on the path flags the
                // GND pin: a DC anode wired straight to a GND cathode holds only the DC in
                // circuit, and if countDevices gives 0 the cathode is reported.
                if (PinType.hasBits(pinType, 2)) {
                    break;
                }

                // Check if connects with device
                Logger.debug("SimulatorUtils", "findInvalidPin: check whether GND is connected with a device");
                // If no, the GND pin is invalid
                if (countDevices(circuit) == 0) {
                    listInvalidComponents.add(nextPinId);
                }
                break;

            case 1: // DC
                // The mirror of the GND rule: a DC is judged only on walks from a GND start, and
                // its pin is flagged when no counted component lies between.
                if (!PinType.hasBits(pinType, 2)) {
                    break;
                }

                // Check if connects with device
                Logger.debug("SimulatorUtils", "findInvalidPin: check whether DC is connected with a device");
                // If no, the DC pin is invalid
                if (countDevices(circuit) == 0) {
                    listInvalidComponents.add(nextPinId);
                }
                break;

            case 3: { // LED
                // Two-pin parts: an IN pin must be reached from a start that hasBits matches
                // against 49 and a GND pin from a GND start (2); otherwise that pin is flagged and
                // the branch stops. Unlike getListCircuits, both entry sides are accepted here, so
                // a walk from GND goes backwards through the part from GND to IN.
                if (nextPinId.contains("LED-IN") && !PinType.hasBits(pinType, 49)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("LED-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("LED-IN")) {
                    checkPointID = nextComponent.getId() + "_LED-GND";
                } else if (nextPinId.contains("LED-GND")) {
                    checkPointID = nextComponent.getId() + "_LED-IN";
                }

                // Each continuation works on a clone so that components added further along this
                // branch do not appear in the caller's circuit or in sibling branches.
                CircuitObj nextCircuit = circuit.clone();
                List<String> listInvalid = findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, nextCircuit);
                listInvalidComponents.addAll(listInvalid);
                break;
            }

            case 12: // CLED
                if (nextPinId.contains("CLED-IN") && !PinType.hasBits(pinType, 49)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("CLED-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("CLED-IN")) {
                    checkPointID = nextComponent.getId() + "_CLED-GND";
                } else if (nextPinId.contains("CLED-GND")) {
                    checkPointID = nextComponent.getId() + "_CLED-IN";
                }
                // Same rules as the LED case, with the CLED pin names.
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;

            case 13: // Diode
                if (nextPinId.contains("Diode-IN") && !PinType.hasBits(pinType, 49)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("Diode-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("Diode-IN")) {
                    checkPointID = nextComponent.getId() + "_Diode-GND";
                } else if (nextPinId.contains("Diode-GND")) {
                    checkPointID = nextComponent.getId() + "_Diode-IN";
                }
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;

            case 11: // Buzzer
                if (nextPinId.contains("Buzzer-IN") && !PinType.hasBits(pinType, 49)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("Buzzer-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("Buzzer-IN")) {
                    checkPointID = nextComponent.getId() + "_Buzzer-GND";
                } else if (nextPinId.contains("Buzzer-GND")) {
                    checkPointID = nextComponent.getId() + "_Buzzer-IN";
                }
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;

            case 4: // LDR module
                // Sensor modules (LDR, AS, DS) differ from the LED case in two ways: IN must match
                // the DC anode value 1, and reaching an OUT pin ends the branch unjudged; OUT pins
                // are judged by the walks that start from them in findInvalidPins.
                if (nextPinId.contains("LDR-IN") && !PinType.hasBits(pinType, 1)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("LDR-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("LDR-OUT")) {
                    break;
                }
                if (nextPinId.contains("LDR-IN")) {
                    checkPointID = nextComponent.getId() + "_LDR-GND";
                } else if (nextPinId.contains("LDR-GND")) {
                    checkPointID = nextComponent.getId() + "_LDR-IN";
                }

                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;

            case 22: // AS
                if (nextPinId.contains("AS-IN") && !PinType.hasBits(pinType, 1)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("AS-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("AS-OUT")) {
                    break;
                }
                if (nextPinId.contains("AS-IN")) {
                    checkPointID = nextComponent.getId() + "_AS-GND";
                } else if (nextPinId.contains("AS-GND")) {
                    checkPointID = nextComponent.getId() + "_AS-IN";
                }

                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;

            case 23: // DS
                if (nextPinId.contains("DS-IN") && !PinType.hasBits(pinType, 1)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("DS-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("DS-OUT")) {
                    break;
                }
                if (nextPinId.contains("DS-IN")) {
                    checkPointID = nextComponent.getId() + "_DS-GND";
                } else if (nextPinId.contains("DS-GND")) {
                    checkPointID = nextComponent.getId() + "_DS-IN";
                }

                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;

            case 9: // Servo
                // The servo adds a third pin: SIG must be reached from a SERVO start (4). A SIG
                // entry that passes matches neither IN nor GND below, so checkPointID stays empty
                // and the recursive call is given an empty pin.
                if (nextPinId.contains("Servo-IN") && !PinType.hasBits(pinType, 49)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("Servo-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("Servo-SIG") && !PinType.hasBits(pinType, 4)) {
                    listInvalidComponents.add(nextPinId);
                    break;
                }
                if (nextPinId.contains("Servo-IN")) {
                    checkPointID = nextComponent.getId() + "_Servo-GND";
                } else if (nextPinId.contains("Servo-GND")) {
                    checkPointID = nextComponent.getId() + "_Servo-IN";
                }
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;
            // Switches are crossed in either direction with their open or closed state ignored, so
            // pins behind an open switch are still checked.
            case 5: // On/off switch
                if (nextPinId.contains("OnOffSwitch-No1")) {
                    checkPointID = nextComponent.getId() + "_OnOffSwitch-No2";
                } else if (nextPinId.contains("OnOffSwitch-No2")) {
                    checkPointID = nextComponent.getId() + "_OnOffSwitch-No1";
                }
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;
            case 10: // Toggle switch
                // From COM both NC and NO are tried as separate branches, each on its own clone.
                if (nextPinId.contains("ToggleSwitch-COM")) {
                    String[] arr = new String[]{"ToggleSwitch-NC", "ToggleSwitch-NO"};
                    for (String item : arr) {
                        checkPointID = nextComponent.getId() + "_" + item;
                        listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                    }
                    break;
                }
                // Entering at NC or NO continues to COM only.
                checkPointID = nextComponent.getId() + "_ToggleSwitch-COM";
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;
            case 14: // MNO switch
                if (nextPinId.contains("MNOSwitch-No1")) {
                    checkPointID = nextComponent.getId() + "_MNOSwitch-No2";
                } else if (nextPinId.contains("MNOSwitch-No2")) {
                    checkPointID = nextComponent.getId() + "_MNOSwitch-No1";
                }
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;
            case 15: // MNC switch
                if (nextPinId.contains("MNCSwitch-No1")) {
                    checkPointID = nextComponent.getId() + "_MNCSwitch-No2";
                } else if (nextPinId.contains("MNCSwitch-No2")) {
                    checkPointID = nextComponent.getId() + "_MNCSwitch-No1";
                }
                listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                break;
            case 6: // Carrot controller
            case 24: // Salad controller
                Logger.debug("SimulatorUtils", "findInvalidPin: " + nextPinId + ";pinType=" + pinType);
                // Both controller types share these rules. Pins are matched on the bare pin name
                // by regex, so any digits after AIN are accepted. AIN needs a start matching 4097
                // (an analog OUT at 4096 or a DC anode at 1) and is flagged when countDevices
                // finds anything on the path. Trace: LDR-OUT wired straight to AIN1 leaves only
                // the LDR in circuit under pin LDR-OUT, which countDevices skips, so the count is
                // 0 and AIN1 passes.
                if (Utils.matchesRegex("^.*-AIN([0-9]*)", PinObj.extractPinName(nextPinId))) {
                    if (PinType.hasBits(pinType, 4097)) {
                        Logger.debug("SimulatorUtils", "findInvalidPin: check whether CARROT_CONTROLLER is connected with a device");
                        // Valid the circuit path
                        if (countDevices(circuit) > 0) {
                            listInvalidComponents.add(nextPinId);
                        }
                    } else {
                        listInvalidComponents.add(nextPinId);
                    }
                } else if (Utils.matchesRegex("^.*-DIN([0-9]*)", PinObj.extractPinName(nextPinId))) {
                    // DIN follows the same rule with 2049, the start value given to DS-OUT pins.
                    if (PinType.hasBits(pinType, 2049)) {
                        Logger.debug("SimulatorUtils", "findInvalidPin: check whether CARROT_CONTROLLER is connected with a device");
                        // Valid the circuit path
                        if (countDevices(circuit) > 0) {
                            listInvalidComponents.add(nextPinId);
                        }
                    } else {
                        listInvalidComponents.add(nextPinId);
                    }
                } else if ((Utils.matchesRegex("^.*-DOUT([0-9]*)", PinObj.extractPinName(nextPinId))
                            || Utils.matchesRegex("^.*-PULSE([0-9]*)", PinObj.extractPinName(nextPinId))
                            || Utils.matchesRegex("^.*-SERVO([0-9]*)", PinObj.extractPinName(nextPinId)))) {
                    // Output pins reached from a GND start need at least one counted component
                    // between; reached from a motor driver IN or EN start (1024) only DOUT and
                    // PULSE are accepted, with at most one counted component between; any other
                    // start value flags the pin.
                    if (PinType.hasBits(pinType, 2)) {
                        Logger.debug("SimulatorUtils", "findInvalidPin: check whether CARROT_CONTROLLER is connected with a device");
                        // Valid the circuit path
                        if (countDevices(circuit) == 0) {
                            listInvalidComponents.add(nextPinId);
                        }
                    } else if (PinType.hasBits(pinType, 1024)) {
                        // A SERVO pin wired to a motor driver input is flagged here.
                        if (!Utils.matchesRegex("^.*-DOUT([0-9]*)", PinObj.extractPinName(nextPinId))
                                && !Utils.matchesRegex("^.*-PULSE([0-9]*)", PinObj.extractPinName(nextPinId))) {
                            listInvalidComponents.add(nextPinId);
                        }
                        // This check is separate from the one above, so a pin can be added twice;
                        // the set in findInvalidPins removes the repeat.
                        if (countDevices(circuit) > 1) {
                            listInvalidComponents.add(nextPinId);
                        }
                    } else {
                        listInvalidComponents.add(nextPinId);
                    }
                }
                break;
            case 7: // Connector
                // The connector is crossed from the entry pin to each of its other two pins, each
                // in its own branch.
                String[] arr = new String[]{"Connector-No1", "Connector-No2", "Connector-No3"};
                for (String item : arr) {
                    checkPointID = nextComponent.getId() + "_" + item;
                    if (!checkPointID.equals(nextPinId)) {
                        Connector connector = ((Connector) nextComponent);
                        // If empty, meaning do not check
                        // If not empty, only walk within connectedComs
                        if (connector.getInternalWiringCount() == 0 || connector.checkInternalWiring(nextPinId, checkPointID)) {
                            // With no recorded wirings every pair is tried; otherwise only pairs
                            // accepted by checkInternalWiring, which buildAllCircuits records from
                            // connector branches that produced circuits, so running a build first
                            // narrows these walks.
                            listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                        }
                    }
                }
                break;
            case 18: // Relay module
                // Coil-side pins need fixed start values (IN 33, DC 1, GND 2). Any other relay pin
                // is treated as a contact and crossed to its partner whatever the relay state.
                if (nextPinId.contains("RELAYM-IN") && !PinType.hasBits(pinType, 33)) {
                    listInvalidComponents.add(nextPinId);
                } else if (nextPinId.contains("RELAYM-DC") && !PinType.hasBits(pinType, 1)) {
                    listInvalidComponents.add(nextPinId);
                } else if (nextPinId.contains("RELAYM-GND") && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                } else {
                    // OUT1 pairs with OUT3 and OUT2 with OUT4; a relay pin matching none of these
                    // leaves checkPointID empty before the recursive call.
                    if (nextPinId.contains("RELAYM-OUT1")) {
                        checkPointID = nextComponent.getId() + "_RELAYM-OUT3";
                    } else if (nextPinId.contains("RELAYM-OUT2")) {
                        checkPointID = nextComponent.getId() + "_RELAYM-OUT4";
                    } else if (nextPinId.contains("RELAYM-OUT3")) {
                        checkPointID = nextComponent.getId() + "_RELAYM-OUT1";
                    } else if (nextPinId.contains("RELAYM-OUT4")) {
                        checkPointID = nextComponent.getId() + "_RELAYM-OUT2";
                    }
                    listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                }

                // Coil pins must not sit in series with anything: any counted component already on
                // the path flags the pin, even when the value check above passed.
                if (nextPinId.contains("RELAYM-IN") || nextPinId.contains("RELAYM-DC") || nextPinId.contains("RELAYM-GND")) {
                    Logger.debug("SimulatorUtils", "findInvalidPin: check relay module cannot series");
                    if (countDevices(circuit) > 0) {
                        Logger.debug("SimulatorUtils", "findInvalidPin: INVALID : RELAY connect to other device/consumer");
                        listInvalidComponents.add(nextPinId);
                    }
                }
                break;
            case 19: // Light bulb
                // The bulb may be crossed from starts within 993 or backwards from a GND start; a
                // PULSE start (16) or a sensor OUT start flags the entry pin.
                if (PinType.hasBits(pinType, 993)
                        || PinType.hasBits(pinType, 2)) {
                    if (nextPinId.contains("LightBulb-NO1")) {
                        checkPointID = nextComponent.getId() + "_LightBulb-NO2";
                    } else if (nextPinId.contains("LightBulb-NO2")) {
                        checkPointID = nextComponent.getId() + "_LightBulb-NO1";
                    }
                    listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                    break;
                }
                listInvalidComponents.add(nextPinId);
                break;
            case 20: // DC motor
                // The DC motor accepts starts within 33 (DC anode, DOUT), the MT values within
                // 960, or a GND start, and is then crossed NO1 to NO2 or back.
                if (PinType.hasBits(pinType, 33)
                        || PinType.hasBits(pinType, 960)
                        || PinType.hasBits(pinType, 2)) {
                    if (nextPinId.contains("MotorDC-NO1")) {
                        checkPointID = nextComponent.getId() + "_MotorDC-NO2";
                    } else if (nextPinId.contains("MotorDC-NO2")) {
                        checkPointID = nextComponent.getId() + "_MotorDC-NO1";
                    }
                    listInvalidComponents.addAll(findInvalidPinsFrom(listComponent, nextComponent, checkPointID, pinType, circuit.clone()));
                    break;
                }
                listInvalidComponents.add(nextPinId);
                break;
            case 21: // Motor driver
                // Each pin group of the driver has its own start value: DC and MTP need 1, GND and
                // 2GND need 2, inputs need a value within 51, and each MT pair needs its own bit
                // (64, 128, 256 or 512). The driver never continues a walk here; each case only
                // judges.
                if ((nextPinId.contains("MDRIVER-DC")
                        || nextPinId.contains("MDRIVER-MTP"))
                        && !PinType.hasBits(pinType, 1)) {
                    listInvalidComponents.add(nextPinId);
                } else if ((nextPinId.contains("MDRIVER-GND")
                        || nextPinId.contains("MDRIVER-2GND"))
                        && !PinType.hasBits(pinType, 2)) {
                    listInvalidComponents.add(nextPinId);
                } else if ((nextPinId.contains("MDRIVER-IN1")
                        || nextPinId.contains("MDRIVER-IN2")
                        || nextPinId.contains("MDRIVER-IN3")
                        || nextPinId.contains("MDRIVER-IN4")
                        || nextPinId.contains("MDRIVER-ENA")
                        || nextPinId.contains("MDRIVER-ENB"))
                        && !PinType.hasBits(pinType, 51)) {
                    listInvalidComponents.add(nextPinId);
                } else if ((nextPinId.contains("MDRIVER-MT1A")
                        || nextPinId.contains("MDRIVER-MT1B"))
                        && !PinType.hasBits(pinType, 64)) {
                    listInvalidComponents.add(nextPinId);
                } else if ((nextPinId.contains("MDRIVER-MT2A")
                        || nextPinId.contains("MDRIVER-MT2B"))
                        && !PinType.hasBits(pinType, 128)) {
                    listInvalidComponents.add(nextPinId);
                } else if ((nextPinId.contains("MDRIVER-MT3A")
                        || nextPinId.contains("MDRIVER-MT3B"))
                        && !PinType.hasBits(pinType, 256)) {
                    listInvalidComponents.add(nextPinId);
                } else if ((nextPinId.contains("MDRIVER-MT4A")
                        || nextPinId.contains("MDRIVER-MT4B"))
                        && !PinType.hasBits(pinType, 512)) {
                    listInvalidComponents.add(nextPinId);
                }

                // Power, ground and input pins of the driver must be wired directly: any counted
                // component on the path flags them, in addition to any flag from the value check.
                if (nextPinId.contains("MDRIVER-DC") || nextPinId.contains("MDRIVER-MTP")
                        || nextPinId.contains("MDRIVER-GND") || nextPinId.contains("MDRIVER-2GND")
                        || nextPinId.contains("MDRIVER-IN1") || nextPinId.contains("MDRIVER-IN2")
                        || nextPinId.contains("MDRIVER-IN3") || nextPinId.contains("MDRIVER-IN4")
                        || nextPinId.contains("MDRIVER-ENA") || nextPinId.contains("MDRIVER-ENB")) {
                    if (countDevices(circuit) > 0) {
                        Logger.debug("SimulatorUtils", "findInvalidPin: INVALID : MDRIVER connect to other device/consumer");
                        listInvalidComponents.add(nextPinId);
                    }
                }
                // An MT pin must close on exactly one counted component. Trace: MT1A to motor NO1,
                // NO2 back to MT1B gives 1 if the motor is the only counted part, and MT1B passes;
                // a second counted part in series gives 2, and MT1A wired straight to MT1B gives
                // 0, both flagged.
                if (nextPinId.contains("MDRIVER-MT1A") || nextPinId.contains("MDRIVER-MT1B")
                        || nextPinId.contains("MDRIVER-MT2A") || nextPinId.contains("MDRIVER-MT2B")
                        || nextPinId.contains("MDRIVER-MT3A") || nextPinId.contains("MDRIVER-MT3B")
                        || nextPinId.contains("MDRIVER-MT4A") || nextPinId.contains("MDRIVER-MT4B")) {
                    if (countDevices(circuit) != 1) {
                        Logger.debug("SimulatorUtils", "findInvalidPin: INVALID : MT1A, MT1B did not connected to same motor");
                        listInvalidComponents.add(nextPinId);
                    }
                }
                break;
            default:
                break;
        }

        return listInvalidComponents;
    }

    /**
     * Count the number of devices (including consume devices) in the circuit.
     */
    public static int countDevices(CircuitObj circuit) {
        // Walks the parallel lists components and pinNames, which share indices, so entry i's pin
        // is the pin by which component i was recorded. A component counts if isDevice() or it
        // consumes voltage above 0, unless it was recorded at a relay output or at an LDR, AS or
        // DS OUT pin. An empty circuit returns 0.
        int count = 0;
        for (int i = 0; i < circuit.componentCount(); i++) {
            BaseComponent component = circuit.components.get(i);
            String pinName = circuit.pinNames.get(i);

            if (component.isDevice() || component.getConsumeVoltageValue() > 0) {
                // Being a device is not enough: entries recorded at relay contacts or sensor OUT
                // pins are skipped, while the same relay entered at its coil pins does count.
                if (pinName.contains("RELAYM-OUT1")
                        || pinName.contains("RELAYM-OUT3")
                        || pinName.contains("RELAYM-OUT2")
                        || pinName.contains("RELAYM-OUT4")) {
                    Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [FALSE]");
                    continue;
                }

                if (pinName.contains("LDR-OUT")) {
                    Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [FALSE]");
                    continue;
                }

                if (pinName.contains("AS-OUT")) {
                    Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [FALSE]");
                    continue;
                }

                if (pinName.contains("DS-OUT")) {
                    Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [FALSE]");
                    continue;
                }

                Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [TRUE]");
                count++;
            } else if (component.isMicroController()) {
                // A microcontroller that is neither device nor consumer counts only when recorded
                // at an AIN or DIN pin; regexes run on the bare pin name from extractPinName.
                String pinShortName = PinObj.extractPinName(pinName);
                if (Utils.matchesRegex("^.*-AIN([0-9]*)", pinShortName)
                        || Utils.matchesRegex("^.*-DIN([0-9]*)", pinShortName)) {
                    Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [TRUE]");
                    count++;
                } else {
                    Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [FALSE]");
                }
            } else {
                Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + component.getTitle() + ";" + pinName + " [FALSE]");
            }
        }

        Logger.debug("SimulatorUtils", "countDeviceAndConsume: " + count);

        return count;
    }

    /**
     * Returns the components of the first circuit that also appear in every other circuit, kept in
     * the first circuit's order; retainAll compares with equals. Needs at least one circuit since
     * get(0) is read first; countSeries calls it only with two or more.
     */
    private static List<BaseComponent> findCommonComponents (List<CircuitObj> listCircuit) {

        Logger.debug("SimulatorUtils", "findCommon number of circuit = " + listCircuit.size());
        List<BaseComponent> common = new ArrayList<>(listCircuit.get(0).components);
        for (ListIterator iter = listCircuit.listIterator(1); iter.hasNext();){
            CircuitObj item = (CircuitObj) iter.next();
            common.retainAll(item.components);
        }

        return common;
    }

    /**
     * Set the serial devices of the components in the circuits and count the series
     * groups which all circuits share.
     *
     * @param listCircuit the circuits from one start pin
     * @return the number of series
     */
    private static int countSeries(List<CircuitObj> listCircuit) {
        // Counts the series sections shared by every circuit from one start pin and, through
        // setSerialDevices, stores serial device lists on the components as it goes. No circuits
        // gives 0 and one circuit gives 1.
        int numSeries = 0;

        if (listCircuit.size() == 0) {
            Logger.debug("SimulatorUtils", "numSeries = " + numSeries);
            return numSeries;
        }

        if (listCircuit.size() == 1) {
            CircuitObj circuit = listCircuit.get(0);
            // Index 0 is the start component and the last index the end point, so indices 1 to
            // size-2 form the single series group. A single circuit yields 1 whatever it holds.
            int endIndex = circuit.components.size() - 2;
            List<BaseComponent> listSerialDevices = setSerialDevices(circuit, 1, endIndex);
            Logger.debug("SimulatorUtils", "[" + circuit.components.get(1).getTitle() + "]->["+ circuit.components.get(endIndex).getTitle() + "] has " + listSerialDevices.size() + " DEVICE");
            numSeries = 1;
            Logger.debug("SimulatorUtils", "numSeries = " + numSeries);
            return numSeries;
        }

        // If there are multiple circuits, get the common components.
        List<BaseComponent> listCommon = findCommonComponents (listCircuit);
        Logger.debug("SimulatorUtils", "ListCommonCircuit -----------------------------------------");
        // Splits the common components into sections: from is the item at i, to is the next item
        // that is not a device, with devices between skipped. Trace: common = [S, A, L, C, G] with
        // only L a device gives i=1, from=A, to moves past L to C at i=3, i steps back to 2, and
        // the loop's i++ makes it 3, which fails 3 < 3. So one section A..C is checked.
        for (int i = 1; i < listCommon.size()-2; i++) {
            BaseComponent from = listCommon.get(i);

            i++;
            BaseComponent to = listCommon.get(i);
            // Skip the devices to find the end of this section
            while (to.isDevice()) {
                // Stepping back after finding to lets the loop's i++ land on to, so the next
                // section starts where this one ended and consecutive sections share their
                // boundary component.
                to = listCommon.get(++i);
            }
            // retreat the index
            i--;

            int numLedSeries = 0;
            for (CircuitObj circuit : listCircuit) {
                // from and to are located again in each circuit by indexOf, since each circuit can
                // hold other components between them. A circuit adds 1 to numLedSeries when
                // setSerialDevices finds at least one device in its span.
                int indexFrom = circuit.components.indexOf(from);
                int indexTo = circuit.components.indexOf(to);
                List<BaseComponent> listSerialDevices = setSerialDevices(circuit, indexFrom, indexTo);
                Logger.debug("SimulatorUtils", "[" + from.getTitle() + "]->["+ to.getTitle() + "] has " + listSerialDevices.size() + " DEVICE");
                numLedSeries += listSerialDevices.size() > 0 ? 1 : 0;
            }
            Logger.debug("SimulatorUtils", "numLedSeries = " + numLedSeries + "; listCircuit size = " + listCircuit.size());
            // A section adds 1 only when every circuit has a device in it; with 3 circuits of
            // which 2 do, numLedSeries is 2 and nothing is added.
            numSeries += (numLedSeries == listCircuit.size() ? 1 : 0);
        }
        Logger.debug("SimulatorUtils", "ListCommonCircuit -----------------------------------------");

        Logger.debug("SimulatorUtils", "numSeries = " + numSeries);
        return numSeries;
    }

    /**
     * Linear scan for the component whose getId() equals the view id part of pinID; returns the
     * first match, or null when none has that id.
     */
    public static BaseComponent findComponentByPin(List<BaseComponent> listComponent, String pinID) {
        BaseComponent nextComponent = null;
        long viewID = Long.valueOf(PinObj.extractViewId(pinID));

        for (BaseComponent component : listComponent) {
            if (viewID == component.getId()) {
                nextComponent = component;
                break;
            }
        }

        return nextComponent;
    }

    /**
     * Get all circuits from a component and pin to an end point.
     *
     * @param listComponent list of all components for creating circuit.
     * @param onlyClosedSwitch false = open switch will block the current way
     * @return A list of possible circuit from specific component and pin.
     */
    private static List<CircuitObj> getListCircuits(List<BaseComponent> listComponent, BaseComponent startComponent,
                                                    String startPointID, int pinType, CircuitObj ignoreList, boolean onlyClosedSwitch) {
        BaseComponent componentStart = startComponent;
        String currentPinID = startPointID;
        // listResult gathers completed circuits. Each pass follows the wire on currentPinID to the
        // next component; its type case either records it and sets currentPinID to the far pin to
        // keep going, ends the path by adding tmpCircuit to listResult, or leaves currentPinID
        // empty so the loop ends with nothing added. Connectors and, when onlyClosedSwitch is set,
        // toggle switches branch by recursion with a clone of ignoreList. ignoreList is changed in
        // place, and a component already in it stops the walk.
        List<CircuitObj> listResult = new ArrayList<>();

        // Initial a circuit for walking around the possible way.
        CircuitObj tmpCircuit = new CircuitObj();

        Logger.debug("SimulatorUtils", "getListCircuits: startComponent=" + startComponent.getTitle() + ";startPinID=" + startPointID);

        // Check for motor driver: change from current (Internal) -> (External)
        if (PinType.hasBits(pinType, 1024)
                && ignoreList.componentCount() == 0) {
            // Only a top-level walk (empty ignoreList) from a driver IN or EN pin gets a dummy DC
            // at index 0, the entry countSeries treats as the start. Recursive calls receive a
            // non-empty clone and skip this, so the dummy appears once per circuit.
            Logger.debug("SimulatorUtils", "getListCircuits: addDummy DC to first ");
            // Add DC to the first index
            BaseComponent dummyDC = new DC(startComponent.getContext());
            dummyDC.setTitle("Dummy DC");
            tmpCircuit.insertComponent(0, dummyDC, dummyDC.getId() + "_DC-Anode");
        }

        // Add the start component to circuit for walking
        tmpCircuit.addComponent(componentStart, startPointID);

        // Add current component to list
        if (componentStart.getType() == 21
                && PinType.hasBits(pinType, 960)) {
            // Motor driver pins are not added to the ignore list
        } else {
            // For MT start pins the driver is kept out of ignoreList, so the walk is not stopped
            // when it comes back to the driver through the partner MT pin.
            ignoreList.addComponent(componentStart, startPointID);
        }

        // Do while nextPin is not null
        do {
            // Find devices around the current component through pin references which is already linked
            String nextPinID = getNextPin(componentStart, currentPinID);
            // A dead end returns an empty list: every case that adds to listResult also ends the
            // loop, so nothing has been collected when these returns are reached.
            if (nextPinID.isEmpty()) {
                // There are not any circuit reference
                Logger.debug("SimulatorUtils", "getListCircuits: nextPin.isEmpty");
                return listResult;
            }

            // Mapping components list with the next pin
            componentStart = findComponentByPin(listComponent, nextPinID);
            BaseComponent nextComponent = componentStart;
            if (nextComponent == null) {
                // There are not any component with this pin
                Logger.debug("SimulatorUtils", "getListCircuits: nextComponent == null");
                return listResult;
            }

            // Skip the components which are already walked
            if (ignoreList.containsComponent(nextComponent)) {
                // A component already walked, on this path or before the clone this branch
                // received, stops the walk without a circuit, which also ends loops in the wiring.
                Logger.debug("SimulatorUtils", "getListCircuits: ignoreList contain nextComponent");
                return listResult;
            }

            // Cleared before the switch so any case that does not choose a far pin ends the
            // do-while.
            currentPinID = "";

            Logger.debug("SimulatorUtils", "getListCircuits: currentPin=" + nextPinID);

            switch (nextComponent.getType()) {
                case 2: // GND
                    // Reaching GND from a start within 49, or from a driver input start (1024)
                    // whose dummy DC already heads the path, completes the circuit; any other
                    // start ends the walk with no circuit.
                    if (PinType.hasBits(pinType, 49)) {
                        // Add the end component to circuit
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);

                        // Add the circuit to list
                        listResult.add(tmpCircuit);
                        currentPinID = "";
                    } else if (PinType.hasBits(pinType, 1024)) {
                        // Add the end component to circuit
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);

                        // Add the circuit to list
                        listResult.add(tmpCircuit);
                        currentPinID = "";
                    }
                    break;

                case 3: // LED
                    // These parts are only entered at IN and left at GND; entering at GND, or from
                    // a start outside 49, ends the walk with no circuit.
                    if (nextPinID.contains("LED-IN")
                            && PinType.hasBits(pinType, 49)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_LED-GND";
                    }
                    break;

                case 12: // CLED
                    if (nextPinID.contains("CLED-IN")
                            && PinType.hasBits(pinType, 49)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_CLED-GND";
                    }
                    break;

                case 13: // Diode
                    if (nextPinID.contains("Diode-IN")
                            && PinType.hasBits(pinType, 49)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_Diode-GND";
                    }
                    break;

                case 11: // Buzzer
                    if (nextPinID.contains("Buzzer-IN")
                            && PinType.hasBits(pinType, 49)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_Buzzer-GND";
                    }
                    break;

                case 22: // AS
                    // Sensor modules are crossed only from the DC anode value 1, entering at IN.
                    if (nextPinID.contains("AS-IN")
                            && PinType.hasBits(pinType, 1)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_AS-GND";
                    }
                    break;

                case 23: // DS
                    if (nextPinID.contains("DS-IN")
                            && PinType.hasBits(pinType, 1)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_DS-GND";
                    }
                    break;

                case 4: // LDR module
                    if (nextPinID.contains("LDR-IN")
                            && PinType.hasBits(pinType, 1)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_LDR-GND";
                    }
                    break;

                case 9: // Servo
                    // A SIG entry from a SERVO start ends the circuit at the servo; a power entry
                    // at IN continues to its GND pin.
                    if (nextPinID.contains("Servo-SIG")
                            && PinType.hasBits(pinType, 4)) {
                        // Add the end component to circuit
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);

                        // Add the circuit to list
                        listResult.add(tmpCircuit);
                        currentPinID = "";
                    } else if (nextPinID.contains("Servo-IN")
                            && PinType.hasBits(pinType, 49)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        currentPinID = nextComponent.getId()+"_Servo-GND";
                    }
                    break;

                case 7: { // Connector
                    // The connector is left through each other pin in turn by a recursive walk
                    // starting at that pin, with a clone of ignoreList so each branch sees only
                    // components visited up to here.
                    String[] arr = new String[]{"Connector-No1", "Connector-No2", "Connector-No3"};
                    for (String item : arr) {
                        String checkPointID = nextComponent.getId()+"_"+item;
                        if (!checkPointID.equals(nextPinID)) {
                            List<CircuitObj> innerCircuit = getListCircuits(listComponent, nextComponent, checkPointID, pinType, ignoreList.clone(), onlyClosedSwitch);
                            // The entry and exit pair is recorded as an internal wiring only when
                            // its branch reached an end point, and removed otherwise;
                            // findInvalidPinsFrom later follows only recorded pairs. A later walk
                            // through the same connector can change a pair again.
                            if (innerCircuit.size() > 0) {
                                ((Connector) nextComponent).addInternalWiring(nextPinID, checkPointID);
                            } else {
                                ((Connector) nextComponent).removeInternalWiring(nextPinID, checkPointID);
                            }
                            // Each branch circuit begins with the connector at its exit pin, so
                            // prefixing a clone of the path so far gives one full circuit per
                            // branch; the connector is never added at the entry pin.
                            for (CircuitObj obj : innerCircuit) {
                                CircuitObj finalCircuit = tmpCircuit.clone();
                                finalCircuit.addComponents(obj.components, obj.pinNames);
                                listResult.add(finalCircuit);
                            }
                        }
                    }
                    break;
                }

                case 10: { // Toggle switch
                    // When the flag is set the switch state is ignored: from COM both NO and NC are
                    // tried as branches, and from NO or NC only COM is.
                    if (onlyClosedSwitch) {
                        // Walk through every pin linked to the entry pin in some switch state
                        String[] arr = new String[]{"ToggleSwitch-COM", "ToggleSwitch-NO", "ToggleSwitch-NC"};
                        // Each branch is a recursive walk starting at the exit pin, and the switch
                        // is not added at the entry pin, as in the connector case.
                        for (String item : arr) {
                            String checkPointID = nextComponent.getId() + "_" + item;
                            if (!checkPointID.equals(nextPinID)
                                    && (nextPinID.contains("ToggleSwitch-COM") || item.equals("ToggleSwitch-COM"))) {
                                for (CircuitObj obj : getListCircuits(listComponent, nextComponent, checkPointID, pinType, ignoreList.clone(), onlyClosedSwitch)) {
                                    CircuitObj finalCircuit = tmpCircuit.clone();
                                    finalCircuit.addComponents(obj.components, obj.pinNames);
                                    listResult.add(finalCircuit);
                                }
                            }
                        }
                        break;
                    }
                    Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                    tmpCircuit.addComponent(nextComponent, nextPinID);
                    ignoreList.addComponent(nextComponent, nextPinID);

                    // Without the flag the state picks the one link: closed joins COM and NO, open
                    // joins COM and NC. Entering at the unlinked pin, such as NC while closed,
                    // leaves currentPinID empty and ends the walk with the switch already in the
                    // path.
                    if (((ToggleSwitch) nextComponent).isClosed()) {
                        if (nextPinID.contains("ToggleSwitch-COM")) {
                            currentPinID = nextComponent.getId() + "_ToggleSwitch-NO";
                        } else if (nextPinID.contains("ToggleSwitch-NO")) {
                            currentPinID = nextComponent.getId() + "_ToggleSwitch-COM";
                        }
                    } else {
                        if (nextPinID.contains("ToggleSwitch-COM")) {
                            currentPinID = nextComponent.getId() + "_ToggleSwitch-NC";
                        } else if (nextPinID.contains("ToggleSwitch-NC")) {
                            currentPinID = nextComponent.getId() + "_ToggleSwitch-COM";
                        }
                    }
                    break;
                }

                case 6: // Carrot controller
                case 24: // Salad controller
                    // An analog or digital input ends the circuit at the controller, and its bare
                    // pin name is passed to removeNotInCircuitPin. Any other controller pin
                    // reached ends the walk with no circuit.
                    if (Utils.matchesRegex("^.*-AIN([0-9]*)", PinObj.extractPinName(nextPinID))
                            || Utils.matchesRegex("^.*-DIN([0-9]*)", PinObj.extractPinName(nextPinID))) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        ((BaseComponentMicroController) nextComponent).removeNotInCircuitPin(PinObj.extractPinName(nextPinID));
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);
                        listResult.add(tmpCircuit);
                    }
                    break;

                case 18: // Relay module
                    // Coil pins DC and IN lead to the relay's GND pin; entering at GND ends the
                    // walk with no circuit.
                    if (nextPinID.contains("RELAYM-DC")) {
                        if (PinType.hasBits(pinType, 1)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);
                            currentPinID = nextComponent.getId() + "_RELAYM-GND";
                        }
                    } else if (nextPinID.contains("RELAYM-IN")) {
                        if (PinType.hasBits(pinType, 33)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);
                            currentPinID = nextComponent.getId() + "_RELAYM-GND";
                        }
                    } else if (nextPinID.contains("RELAYM-GND")) {
                        break;
                    } else if (nextPinID.contains("RELAYM-OUT2")
                            || nextPinID.contains("RELAYM-OUT4")) {
                        // The OUT2 to OUT4 contact is always passed, OUT1 to OUT3 only while
                        // isEnergized(). Contact pins add the relay to the path but not to
                        // ignoreList, so the relay can still be entered through other pins later
                        // in the same walk.
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        if (nextPinID.contains("RELAYM-OUT2")) {
                            currentPinID = nextComponent.getId() + "_RELAYM-OUT4";
                        } else if (nextPinID.contains("RELAYM-OUT4")) {
                            currentPinID = nextComponent.getId() + "_RELAYM-OUT2";
                        }
                    } else if (nextPinID.contains("RELAYM-OUT1")
                            || nextPinID.contains("RELAYM-OUT3")) {
                        if (((RelayM) nextComponent).isEnergized()) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            if (nextPinID.contains("RELAYM-OUT1")) {
                                currentPinID = nextComponent.getId() + "_RELAYM-OUT3";
                            } else if (nextPinID.contains("RELAYM-OUT3")) {
                                currentPinID = nextComponent.getId() + "_RELAYM-OUT1";
                            }
                        }
                    }
                    break;

                case 5: // On/off switch
                    // With onlyClosedSwitch false an open switch ends the walk; with it true the
                    // switch is always passed, in either direction.
                    if (!onlyClosedSwitch && !((OnOffSwitch)nextComponent).isClosed()) {
                        break;
                    }
                    Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                    tmpCircuit.addComponent(nextComponent, nextPinID);
                    ignoreList.addComponent(nextComponent, nextPinID);

                    if (nextPinID.contains("OnOffSwitch-No1")) {
                        currentPinID = nextComponent.getId() + "_OnOffSwitch-No2";
                    } else if (nextPinID.contains("OnOffSwitch-No2")) {
                        currentPinID = nextComponent.getId() + "_OnOffSwitch-No1";
                    }
                    break;

                case 14: // MNO switch
                    if (!onlyClosedSwitch && !((MNOSwitch) nextComponent).isClosed()) {
                        break;
                    }
                    Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                    tmpCircuit.addComponent(nextComponent, nextPinID);
                    ignoreList.addComponent(nextComponent, nextPinID);

                    if (nextPinID.contains("MNOSwitch-No1")) {
                        currentPinID = nextComponent.getId() + "_MNOSwitch-No2";
                    } else if (nextPinID.contains("MNOSwitch-No2")) {
                        currentPinID = nextComponent.getId() + "_MNOSwitch-No1";
                    }
                    break;

                case 15: // MNC switch
                    if (!onlyClosedSwitch && !((MNCSwitch) nextComponent).isClosed()) {
                        break;
                    }
                    Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                    tmpCircuit.addComponent(nextComponent, nextPinID);
                    ignoreList.addComponent(nextComponent, nextPinID);

                    if (nextPinID.contains("MNCSwitch-No1")) {
                        currentPinID = nextComponent.getId() + "_MNCSwitch-No2";
                    } else if (nextPinID.contains("MNCSwitch-No2")) {
                        currentPinID = nextComponent.getId() + "_MNCSwitch-No1";
                    }
                    break;

                case 19: // Light bulb
                    // The bulb is passed in either direction from starts within 993; a PULSE start
                    // (16) or a sensor OUT start ends the walk here.
                    if (PinType.hasBits(pinType, 993)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);

                        if (nextPinID.contains("LightBulb-NO1")) {
                            currentPinID = nextComponent.getId() + "_LightBulb-NO2";
                        } else if (nextPinID.contains("LightBulb-NO2")) {
                            currentPinID = nextComponent.getId() + "_LightBulb-NO1";
                        }
                    }
                    break;

                case 20: // DC motor
                    // From DC anode or DOUT starts (33) the motor is passed either way; from MT
                    // starts (960) only NO1 to NO2, so entering a motor at NO2 on a driver circuit
                    // ends the walk.
                    if (PinType.hasBits(pinType, 33)) {
                        Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                        tmpCircuit.addComponent(nextComponent, nextPinID);
                        ignoreList.addComponent(nextComponent, nextPinID);

                        if (nextPinID.contains("MotorDC-NO1")) {
                            currentPinID = nextComponent.getId() + "_MotorDC-NO2";
                        } else if (nextPinID.contains("MotorDC-NO2")) {
                            currentPinID = nextComponent.getId() + "_MotorDC-NO1";
                        }
                    } else if (PinType.hasBits(pinType, 960)) {
                        if (nextPinID.contains("MotorDC-NO1")) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent1 " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);

                            currentPinID = nextComponent.getId() + "_MotorDC-NO2";
                            break;
                        }
                    }
                    break;

                case 21: // Motor driver
                    // Power pins lead to the matching ground pin, DC to GND and MTP to 2GND, only
                    // from a start matching 1.
                    if (nextPinID.contains("MDRIVER-DC")
                            || nextPinID.contains("MDRIVER-MTP")) {
                        if (PinType.hasBits(pinType, 1)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);
                            if (nextPinID.contains("MDRIVER-DC")) {
                                currentPinID = nextComponent.getId() + "_MDRIVER-GND";
                            } else if (nextPinID.contains("MDRIVER-MTP")) {
                                currentPinID = nextComponent.getId() + "_MDRIVER-2GND";
                            }
                        }
                    } else if (nextPinID.contains("MDRIVER-IN1")
                            || nextPinID.contains("MDRIVER-IN2")
                            || nextPinID.contains("MDRIVER-IN3")
                            || nextPinID.contains("MDRIVER-IN4")
                            || nextPinID.contains("MDRIVER-ENA")
                            || nextPinID.contains("MDRIVER-ENB")) {
                        // A driver input reached from a start within 49 ends the circuit there,
                        // with a dummy GND appended as its last entry so the path has an end
                        // point.
                        if (PinType.hasBits(pinType, 49)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);

                            Logger.debug("SimulatorUtils", "getListCircuits: addDummy GND");
                            // Add GND to the end of the circuit
                            BaseComponent dummyGND = new GND(nextComponent.getContext());
                            dummyGND.setTitle("Dummy GND");
                            tmpCircuit.addComponent(dummyGND, dummyGND.getId() + "_GND-Cathode");
                            listResult.add(tmpCircuit);

                            currentPinID = "";
                        }
                    }

                    // These MT checks are separate from the chain above but only one can match, as
                    // an MT pin name contains none of the power or input names. An MT pin ends the
                    // circuit only when the start carries that pair's bit, so MT1A to a motor and
                    // back to MT2A gives no circuit.
                    if (nextPinID.contains("MDRIVER-MT1A") || nextPinID.contains("MDRIVER-MT1B")) {
                        if (PinType.hasBits(pinType, 64)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);

                            // Add the circuit to list
                            listResult.add(tmpCircuit);
                            currentPinID = "";
                        }
                    } else if (nextPinID.contains("MDRIVER-MT2A") || nextPinID.contains("MDRIVER-MT2B")) {
                        if (PinType.hasBits(pinType, 128)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);

                            // Add the circuit to list
                            listResult.add(tmpCircuit);
                            currentPinID = "";
                        }
                    } else if (nextPinID.contains("MDRIVER-MT3A") || nextPinID.contains("MDRIVER-MT3B")) {
                        if (PinType.hasBits(pinType, 256)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);

                            // Add the circuit to list
                            listResult.add(tmpCircuit);
                            currentPinID = "";
                        }
                    } else if (nextPinID.contains("MDRIVER-MT4A") || nextPinID.contains("MDRIVER-MT4B")) {
                        if (PinType.hasBits(pinType, 512)) {
                            Logger.debug("SimulatorUtils", "getListCircuits: addComponent " + nextComponent.getTitle());
                            tmpCircuit.addComponent(nextComponent, nextPinID);
                            ignoreList.addComponent(nextComponent, nextPinID);

                            // Add the circuit to list
                            listResult.add(tmpCircuit);
                            currentPinID = "";
                        }
                    }
                    break;

                default:
                    break;
            }
        } while (!currentPinID.isEmpty());

        // Holds the circuit completed by the last case or by its branches, or nothing when the
        // last case ended the walk without one.
        return listResult;
    }

    /**
     * Scans indices startIndex to desIndex inclusive, collecting devices (a relay recorded at an
     * OUT pin excepted) and, separately, every component whose consume voltage is above 0. Each
     * device in the range then gets setListSerialDevice and setListSerialConsumeDevice with those
     * same two lists. Returns the device list, whose size countSeries uses. A startIndex above
     * desIndex, as for a two-entry circuit scanned from 1 to 0, gives empty lists and sets
     * nothing.
     */
    private static List<BaseComponent> setSerialDevices(CircuitObj circuit, int startIndex, int desIndex) {
        List<BaseComponent> listSerialDevice = new ArrayList<>();
        List<BaseComponent> listSerialDeviceAndConsume = new ArrayList<>();

        // Find out serial devices and consume devices list
        for (int i = startIndex; i <= desIndex; i++) {
            if (circuit.components.get(i).isDevice()) {
                // Skip the output pins of relay module
                if (circuit.components.get(i).getType() == 18) {
                    // A relay entered at a contact pin stays out of the list but, being a device,
                    // still receives the lists in the second loop.
                    if (circuit.pinNames.get(i).contains("RELAYM-OUT1")
                            || circuit.pinNames.get(i).contains("RELAYM-OUT2")
                            || circuit.pinNames.get(i).contains("RELAYM-OUT3")
                            || circuit.pinNames.get(i).contains("RELAYM-OUT4")) {
                        continue;
                    }
                }

                listSerialDevice.add(circuit.components.get(i));
            }
            // Checked apart from the device test, so a component can be in both lists or only in
            // the consume list.
            if (circuit.components.get(i).getConsumeVoltageValue() > 0) {
                listSerialDeviceAndConsume.add(circuit.components.get(i));
            }
        }

        // Set the serial devices and consume devices
        for (int i = startIndex; i <= desIndex; i++) {
            if (circuit.components.get(i).isDevice()) {
                circuit.components.get(i).setListSerialDevice(listSerialDevice);
                circuit.components.get(i).setListSerialConsumeDevice(listSerialDeviceAndConsume);
            }
        }

        return listSerialDevice;
    }

    /**
     * Returns the pin at the other end of the first wire in the component's view list that has
     * currentPinID at either end, or an empty string when none does. Only one wire per pin is
     * followed, so a pin with two wires continues along whichever the list holds first.
     */
    public static String getNextPin(BaseComponent com, String currentPinID) {

        for (BaseCircuit c : com.getView().getmListCircuits()) {
            String startPinID = c.getIdPinStart();
            String endPinID = c.getIdPinEnd();
            if (startPinID.equals(currentPinID)) {
                return endPinID;
            }
            if (endPinID.equals(currentPinID)) {
                return startPinID;
            }
        }

        return "";
    }

    /**
     * Distance test against the infinite line through start and end, with a threshold of 60 in the
     * points' units. A nearly vertical line, x spread under 60, compares x only; otherwise the
     * vertical gap to the line at touch.x is tested. Trace: start (0,0), end (100,100), touch
     * (50,80) gives gradient 1, intercept 0 and gap 30, so true; touch (500,510) also passes,
     * since the segment's ends are not checked.
     */
    public static boolean isPointNearLine(PointF start, PointF end, PointF touch) {
        float thresh = 60f;

        if (Math.abs(start.x - end.x) < thresh) {
            return Math.abs(touch.x - start.x) < thresh;
        } else {
            float gradient = (end.y - start.y) / (end.x - start.x);
            float intercept = start.y - start.x * gradient;

            return Math.abs(touch.y - (gradient * touch.x + intercept)) < thresh;
        }
    }

    /**
     * Tests the touch against the path's bounds, computed exactly. A side narrower than 30 is
     * widened by 15 density-scaled units at each end. Trace: density 2 and a vertical path of
     * width 0 gives a rect 60 wide, 30 on each side of the line, while the height stays as the
     * path's.
     */
    public static boolean isPointInPath(Context context, Path path, PointF touch) {
        float scale = context.getResources().getDisplayMetrics().density;
        float delta = 15;

        RectF rect = new RectF();
        path.computeBounds(rect, true);

        if (Math.abs(rect.left - rect.right) < 30) {
            rect.left -= scale * delta;
            rect.right += scale * delta;
        }

        if (Math.abs(rect.top - rect.bottom) < 30) {
            rect.top -= scale * delta;
            rect.bottom += scale * delta;
        }

        return rect.contains(touch.x, touch.y);
    }

    /**
     * Return true if the screen point is inside the drawing rect of the view.
     */
    public static boolean isPointInView(View view, int x, int y) {
        // The drawing rect is in the view's own coordinates; offsetting it by the view's screen
        // location lets x and y be compared as screen coordinates.
        int[] viewCoords = new int[2];

        Rect rect = new Rect();
        view.getDrawingRect(rect);
        view.getLocationOnScreen(viewCoords);
        rect.offset(viewCoords[0], viewCoords[1]);

        return rect.contains(x, y);
    }

    /**
     * Sign test of the 2D cross product of (lineEnd - lineStart) and (pCenter - lineStart); true
     * only when strictly positive, so points on the line give false. Trace: start (0,0), end
     * (10,0), point (5,5) gives 10*5 - 0*5 = 50, true; point (5,-5) gives -50, false.
     */
    public static boolean isOnLeftSideOfLine(PointF lineStart, PointF lineEnd, PointF pCenter) {
          return ((lineEnd.x - lineStart.x) * (pCenter.y - lineStart.y) - (lineEnd.y - lineStart.y) * (pCenter.x - lineStart.x) > 0);

    }

    /**
     * Maps a point from v1's coordinates to v2's through their screen positions; a null view
     * stands for the screen origin. Trace: v1 at (100,200), v2 at (40,50) and point (10,10) give
     * (70,160).
     */
    public static PointF convertPointToView(PointF point, View v1, View v2) {
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];

        if (v1 != null) {
            v1.getLocationOnScreen(loc1);
        } else {
            loc1[0] = 0;
            loc1[1] = 0;
        }

        if (v2 != null) {
            v2.getLocationOnScreen(loc2);
        } else {
            loc2[0] = 0;
            loc2[1] = 0;
        }

        return new PointF(loc1[0] - loc2[0] + point.x, loc1[1] - loc2[1] + point.y);
    }

}
