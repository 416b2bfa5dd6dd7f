/*
 * Collapses every node of the Search view tree when run, and as a results listener keeps itself
 * enabled while the search manager has any query, the same rule ExpandAllAction follows. Result
 * changes alone never change its state.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.search.ISearchResultsListener;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.resources.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;

class CollapseAllAction extends Action implements ISearchResultsListener {
	private final AbstractTreeViewer viewer;
	
	public CollapseAllAction(AbstractTreeViewer viewer) {
		this.viewer = viewer;
		setText(Messages.collapseAll);
		SearchView.setActionImage(this, "collapseall"); //$NON-NLS-1$
		// Calling both callbacks once sets the enabled state before the first notification
		// arrives.
		resultsUpdated();
		historyUpdated();
	}
	

	public void run() {
		viewer.collapseAll();
	}

	@Override
	public void resultsUpdated() {
	}

	/**
	 * Enabled while any query exists, as ExpandAllAction.
	 */
	@Override
	public void historyUpdated() {
		setEnabled(SearchManager.getSearchManager().hasQueries());
	}
}
