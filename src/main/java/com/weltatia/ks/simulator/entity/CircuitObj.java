/*
 * Holds components and pin names in two parallel lists, where the pin name at each index belongs
 * to the component at the same index. Every add and insert method writes both lists together so
 * their lengths stay equal. clone copies the pairs into new lists that still refer to the same
 * component objects.
 */
package com.weltatia.ks.simulator.entity;

import com.weltatia.ks.simulator.components.BaseComponent;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class CircuitObj implements Cloneable {
    public List<BaseComponent> components = new ArrayList<>();
    public List<String> pinNames = new ArrayList<>();

    public void addComponents(List<BaseComponent> listComponent, List<String> listPinName) {
        // Sizes are checked before either list changes, so a mismatch leaves this object
        // untouched.
        if(listComponent.size() != listPinName.size())
            throw new InvalidParameterException("listComponent's size and listPinName's size are difference");
        components.addAll(listComponent);
        pinNames.addAll(listPinName);
    }

    public void insertComponent(int _index, BaseComponent baseComponent, String pinName) {
        components.add(_index, baseComponent);
        pinNames.add(_index, pinName);
    }

    public void addComponent(BaseComponent baseComponent, String pinName) {
        components.add(baseComponent);
        pinNames.add(pinName);
    }

    @Override
    public CircuitObj clone() {
        CircuitObj ret = new CircuitObj();
        ret.addComponents(components, pinNames);
        return ret;
    }

    public boolean containsComponent(BaseComponent baseComponent) {
        return components.contains(baseComponent);
    }

    /**
     * Returns -1 when absent; a found index also addresses the matching entry in pinNames.
     */
    public int indexOfComponent(BaseComponent baseComponent) {
        return components.indexOf(baseComponent);
    }

    public int componentCount() {
        return components.size();
    }
}
