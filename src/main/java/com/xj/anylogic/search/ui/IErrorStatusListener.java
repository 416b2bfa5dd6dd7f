/*
 * SearchComposite notifies these callbacks only when its search or replace enabled state flips.
 */
package com.xj.anylogic.search.ui;

public interface IErrorStatusListener {
	public void enableSearchChanged(boolean oldState, boolean newState);
	public void enableReplaceChanged(boolean oldState, boolean newState);
}
