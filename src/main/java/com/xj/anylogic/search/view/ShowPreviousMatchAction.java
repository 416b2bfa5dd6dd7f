/*
 * Mirrors the next-match action, starting from the last selected element. A parent jumps to its
 * last leaf, and the current result steps back one match while one precedes it. Otherwise the
 * previous result is shown, passing -1 as the match index.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.search.resources.Messages;

class ShowPreviousMatchAction extends MatchNavigationAction {

	public ShowPreviousMatchAction(SearchView view) {
		super(view, Messages.showPreviousMatch);
		SearchView.setActionImage(this, "search_prev"); //$NON-NLS-1$
	}

	public void run() {
		if (selection==null || selection.isEmpty()) return;
		Object selected = selection.toList().get(selection.size()-1);
		if (view.contentProvider.hasChildren(selected)) view.selectMatch(view.getLastLeaf(selected), -1);
		else if (selected==view.currentResult && view.currentMatchIndex>0) {
			view.selectMatch(view.currentResult, view.currentMatchIndex-1);
		} else view.selectMatch(view.getPreviousMatch(selected), -1);
	}

}
