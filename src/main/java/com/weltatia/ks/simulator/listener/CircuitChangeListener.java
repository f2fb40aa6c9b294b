/*
 * Callbacks for a circuit being created, loaded or connected; a connection reports index, pin and
 * circuit for both ends.
 */
package com.weltatia.ks.simulator.listener;

import com.weltatia.ks.simulator.components.BaseCircuit;

public interface CircuitChangeListener {
    public void onCircuitCreated(BaseCircuit baseCircuit);

    public void onCircuitConnected(int fromIndex, int fromPin, BaseCircuit fromCircuit, int toIndex, int toPin, BaseCircuit toCircuit);

    public void onCircuitLoaded(BaseCircuit baseCircuit);
}
