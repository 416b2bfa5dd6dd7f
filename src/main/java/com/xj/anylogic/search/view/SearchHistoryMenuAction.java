/*
 * Toolbar dropdown for search history. Running it opens the history dialog, and its menu is
 * rebuilt from the search manager's formatted entries on each request. It is enabled only while
 * queries exist. Each history change disposes the cached menu so the next request rebuilds it.
 * Each entry switches to the search at its position, and the tail items reuse one shared history
 * action and one shared clear action.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.ImageManager;
import com.xj.anylogic.search.ISearchResultsListener;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.resources.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class SearchHistoryMenuAction extends Action implements ISearchResultsListener, IMenuCreator  {
        
	/**
	 * Holds the last menu built by getMenu(Control); it is disposed before each rebuild and on
	 * dispose().
	 */
	private Menu menu;
	private final ShowHistoryAction historyAction;
	private final ClearHistoryAction clearAction;
	
	public SearchHistoryMenuAction() {
		setText(Messages.showPreviousSearches);
		SearchView.setActionImage(this, "search_history"); //$NON-NLS-1$
		setMenuCreator(this);
		historyAction = new ShowHistoryAction();
		clearAction = new ClearHistoryAction();
		resultsUpdated();
		historyUpdated();
	}
	
	public void dispose() {
		clearMenu();
	}
	
	void clearMenu() {
		if (menu!=null) menu.dispose();
	}
	
	/**
	 * Only the control-parented dropdown is supplied; as a submenu this action offers nothing.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}

	/**
	 * Rebuilds the dropdown on every opening, disposing the previous one. It lists every entry, each
	 * cut to MAX_NAME_LENGTH characters, with the current search checked. With no history the menu
	 * stays empty, without the separator, history or clear items.
	 */
	public Menu getMenu(Control parent) {
		clearMenu();
		menu = new Menu(parent);
		String[] entries = SearchManager.getSearchManager().formatHistory(SearchView.MAX_NAME_LENGTH, true);
		int currentSearchIndex = SearchManager.getSearchManager().getCurrentSearchIndex();
		if (entries.length>0) {
			for (int i=0; i<entries.length; ++i) {
				HistoryEntryAction entry = new HistoryEntryAction(i, entries[i]);
				// The radio check marks the entry whose position equals the manager's current
				// search index.
				entry.setChecked(i==currentSearchIndex);
				addAction(menu, entry);
			}
			new MenuItem(menu, SWT.SEPARATOR);
			addAction(menu, historyAction);
			addAction(menu, clearAction);
		}
		return menu;
	}

	protected void addAction(Menu parent, Action action) {
		// An index of -1 appends the item at the end of the menu.
		new ActionContributionItem(action).fill(parent, -1);
	}
	
	public void run() {
		historyAction.run();
	}

	@Override
	public void resultsUpdated() {
		setEnabled(SearchManager.getSearchManager().hasQueries());
	}

	@Override
	public void historyUpdated() {
		// The stale menu is only disposed here; a fresh one is built on the next getMenu call.
		clearMenu();
	}

	public void disable() {
		setEnabled(false);
	}
	
	private class HistoryEntryAction extends Action {
		private final int index;
		public HistoryEntryAction(int index, String text) {
			super("", AS_RADIO_BUTTON); //$NON-NLS-1$
			this.index = index;
			// JFace reads the text after the last '@' as an accelerator, so a trailing '@' keeps
			// any '@' in the label visible.
			if (text.indexOf('@')>=0) text+='@';
			setText(text);
			setImageDescriptor(SearchView.IMAGE_MANAGER.findImage("tsearch_dpdn", ImageManager.ImageType.OBJECT));
		}
		
		public void run() {
			SearchManager.getSearchManager().switchToSearch(index);
		}
		
	}

}
