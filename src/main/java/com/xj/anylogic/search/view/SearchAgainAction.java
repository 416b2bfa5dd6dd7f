/*
 * Toolbar action that reruns the current search; it is enabled only while the search manager holds
 * queries, checked at construction and again on every results update.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.search.ISearchResultsListener;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.resources.Messages;

import org.eclipse.jface.action.Action;

class SearchAgainAction extends Action implements ISearchResultsListener {
	private final SearchView view;

	public SearchAgainAction(SearchView searchView) {
		super();
		this.view = searchView;
		setText(Messages.runCurrentSearchAgain);
		SearchView.setActionImage(this, "search_again");
		resultsUpdated();
	}
	
	public void run() {
		// Empties the tree and its description first; with hasResults false, the null map and name
		// are never read.
		view.setResults(false, null, null);
		SearchManager.getSearchManager().runCurrentSearchAgain();
	}


	public void resultsUpdated() {
		setEnabled(SearchManager.getSearchManager().hasQueries());
	}

	public void historyUpdated() {
	}
	
	public void disable() {
		setEnabled(false);
	}
}
