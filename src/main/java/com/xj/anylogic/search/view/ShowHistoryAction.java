package com.xj.anylogic.search.view;

import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.SearchPlugin;
import com.xj.anylogic.search.resources.Messages;
import com.xj.anylogic.search.ui.SearchHistorySelectionDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

class ShowHistoryAction extends Action {
	public ShowHistoryAction() {
		setText(Messages.history);
	}
	
	/**
	 * The dialog shows the history entries, each cut to MAX_NAME_LENGTH characters, starting on the
	 * current search.
	 */
	public void run() {
		SearchHistorySelectionDialog dialog = new SearchHistorySelectionDialog(
			SearchPlugin.getActiveWorkbenchShell(),
			SearchManager.getSearchManager().formatHistory(SearchView.MAX_NAME_LENGTH, false)
		);
		dialog.setInitialSelection(SearchManager.getSearchManager().getCurrentSearchIndex());
		if (dialog.open()==Window.OK) {
			Object[] result = dialog.getResult();
			// Anything other than exactly one chosen entry applies nothing, neither removals nor a
			// limit change. The entry is expected to be an Integer index.
			if (result!=null && result.length==1) {
				Integer item = (Integer)result[0];
				SearchManager.getSearchManager().removeFromHistory(dialog.getRemovedSearchIndices(), item);
				// Runs after the removal, which moved the chosen item to the current index.
				if (dialog.getHistoryLimit()!=SearchManager.getSearchManager().getHistoryLimit()) 
					SearchManager.getSearchManager().setHistoryLimit(dialog.getHistoryLimit(),  SearchManager.getSearchManager().getCurrentSearchIndex());
			}
		}
	}
}
