package com.weltatia.ks.custom.filedialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple listener list that fires events to a copy of the registered listeners
 */
class ListenerList<L> {
	/**
	 * Callback applied to each listener when an event fires.
	 */
	public interface FireHandler<L> {
		void handle(L listener);
	}
	
	private List<L> listeners = new ArrayList<L>();
	
	public void add(L listener) {
		this.listeners.add(listener);
	}

	public void fire(FireHandler<L> fireHandler) {
		// Iterating a copy lets a listener register another listener during fire without a
		// ConcurrentModificationException.
		List<L> listCopy = new ArrayList<>(listeners);
		for (L listener : listCopy) {
			fireHandler.handle(listener);
		}
	}
}
