/*
 * Single callback reporting that one component view has replaced another.
 */
package com.weltatia.ks.simulator.listener;

import com.weltatia.ks.simulator.view.BaseComponentView;

public interface ComponentViewChangeListener {
    public void onViewReplaced(BaseComponentView oldView, BaseComponentView newView);
}
