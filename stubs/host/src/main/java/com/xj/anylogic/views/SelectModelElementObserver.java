/* Stand-in for the host application's type (the host is not to be had). */
package com.xj.anylogic.views;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectModelElementObserver {
	private final List<ISelectModelElementListener> listeners = new CopyOnWriteArrayList<ISelectModelElementListener>();

	public void addSelectModelElementListener(ISelectModelElementListener listener) {
		listeners.add(listener);
	}

	public void removeSelectModelElementListener(ISelectModelElementListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners(IStructuredSelection selection) {
		for (ISelectModelElementListener listener : listeners) {
			listener.modelElementSelected(selection);
		}
	}
}
