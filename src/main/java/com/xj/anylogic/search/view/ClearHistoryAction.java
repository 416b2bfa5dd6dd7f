/*
 * Menu action that asks the shared search manager to clear its whole search history when run.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.resources.Messages;

import org.eclipse.jface.action.Action;

class ClearHistoryAction extends Action {
	public ClearHistoryAction() {
		setText(Messages.clearHistory);
	}
	
	public void run() {
		SearchManager.getSearchManager().clearHistory();
	}

}
