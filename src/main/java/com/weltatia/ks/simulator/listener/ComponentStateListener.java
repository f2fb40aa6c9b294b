/*
 * Callbacks for a component's pin state change, powering and removal, and for a pin value change
 * with its old and new value.
 */
package com.weltatia.ks.simulator.listener;

import com.weltatia.ks.simulator.components.BaseComponent;

public interface ComponentStateListener {
    public void onPinStateChanged(BaseComponent baseComponent, String pinName, boolean state);

    public void onComponentPowered(BaseComponent baseComponent);

    public void onComponentRemoved(BaseComponent baseComponent);

    public void onValueChanged(BaseComponent baseComponent, String pinName, double oldValue, double newValue);
}
