/*
 * Steps the selection forward. A selected parent jumps to the first match of its first leaf. The
 * current result moves to its next match while one remains. Otherwise the first match of the next
 * result is shown.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.search.resources.Messages;

class ShowNextMatchAction extends MatchNavigationAction {

	public ShowNextMatchAction(SearchView view) {
		super(view, Messages.showNextMatch);
		SearchView.setActionImage(this, "search_next"); //$NON-NLS-1$
	}

	public void run() {
		if (selection==null || selection.isEmpty()) return;
		Object selected = selection.getFirstElement();
		if (view.contentProvider.hasChildren(selected)) view.selectMatch(view.getFirstLeaf(selected), 0);
		else if (selected==view.currentResult && view.currentMatchIndex<view.currentResult.getMatchCount()-1) {
			view.selectMatch(view.currentResult, view.currentMatchIndex+1);
		} else view.selectMatch(view.getNextMatch(selected), 0);
	}

}
