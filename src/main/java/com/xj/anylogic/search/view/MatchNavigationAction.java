/*
 * Base for the match-stepping actions. It keeps the tree's latest structured selection and is
 * enabled only while that selection is non-empty and the action is not locked. lock() disables it
 * until the next results update unlocks it.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.search.ISearchResultsListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

abstract class MatchNavigationAction extends Action implements ISearchResultsListener, ISelectionChangedListener {

	/**
	 * While true, the setEnabled override forces false whatever state callers pass.
	 */
	private boolean locked = false;
	protected final SearchView view;
	protected StructuredSelection selection;
	
	public MatchNavigationAction(SearchView view, String text) {
		super(text);
		this.view = view;
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection s = event.getSelection();
		// Any non-structured selection clears the field, so run() in subclasses sees null and
		// returns.
		if (s instanceof StructuredSelection) selection = (StructuredSelection)s;
		else selection = null;
		updateEnabled();
	}

	private void updateEnabled() {
		setEnabled(selection!=null && !selection.isEmpty());
	}

	public void lock() {
		locked = true;
		updateEnabled();
	}


	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(!locked&&state);
	}
	
	@Override
	public void resultsUpdated() {
		locked = false;
		updateEnabled();
	}

	@Override
	public void historyUpdated() {}
}
