/*
 * Toolbar action that expands every node of the tree viewer it was given. It is enabled only while
 * the search manager holds queries, and it re-checks this on each history change.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.search.ISearchResultsListener;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.resources.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;

class ExpandAllAction extends Action implements ISearchResultsListener {
	private final AbstractTreeViewer viewer;
	
	public ExpandAllAction(AbstractTreeViewer viewer) {
		this.viewer = viewer;
		setText(Messages.expandAll);
		SearchView.setActionImage(this, "expandall"); //$NON-NLS-1$
		// Both callbacks run once here so the enabled state is right before any update arrives.
		resultsUpdated();
		historyUpdated();
	}
	

	public void run() {
		viewer.expandAll();
	}

	@Override
	public void resultsUpdated() {
	}

	@Override
	public void historyUpdated() {
		setEnabled(SearchManager.getSearchManager().hasQueries());
	}
}
