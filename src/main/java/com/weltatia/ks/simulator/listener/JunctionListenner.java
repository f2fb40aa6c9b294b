/*
 * Lookup callback that returns the component view at a given x, y position.
 */
package com.weltatia.ks.simulator.listener;

import com.weltatia.ks.simulator.view.BaseComponentView;

public interface JunctionListenner {

    public BaseComponentView getViewAt(float x, float y);
}
