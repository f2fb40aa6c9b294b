/*
 * Two callbacks that mark the start and end of a pin selection.
 */
package com.weltatia.ks.simulator.listener;

public interface SelectPinListener {
    public void onSelectEnd();

    public void onSelectStart();
}
