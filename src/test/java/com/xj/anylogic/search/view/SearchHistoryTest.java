/*
 * Tests the Search view's history through the UI: the tool bar drop-down that lists past searches
 * and switches between them or clears them, and the Previous Searches dialog that removes entries,
 * picks one and sets the history limit. Each test starts from the same three searches, run through
 * the Search dialog in the order town, person, infect, so the newest, 'infect', sits at index 0
 * and 'town' at index 2. The shared SearchManager and the stored history limit outlive a test, so
 * the dialog test puts the limit back at its end.
 */
package com.xj.anylogic.search.view;

import static com.xj.anylogic.search.UiDriver.button;
import static com.xj.anylogic.search.UiDriver.click;
import static com.xj.anylogic.search.UiDriver.find;
import static com.xj.anylogic.search.UiDriver.flush;
import static com.xj.anylogic.search.UiDriver.searchTree;
import static com.xj.anylogic.search.UiDriver.searchView;
import static com.xj.anylogic.search.UiDriver.whenShellOpens;
import static com.xj.anylogic.search.view.SearchViewTest.toolBarAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.SearchPlugin;
import com.xj.anylogic.search.UiDriver;
import com.xj.anylogic.search.preferences.SearchPreferenceConstants;
import com.xj.anylogic.search.resources.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/** The search history. */
public class SearchHistoryTest {
	private final SearchManager manager = SearchManager.getSearchManager();

	@Before
	public void threeSearches() {
		// Clearing first makes the history hold exactly these three searches, whatever earlier
		// tests left in it.
		manager.clearHistory();
		for (String text : new String[] { "town", "person", "infect" }) {
			UiDriver.find(text, false, false);
		}
	}

	private static IAction historyAction() {
		return toolBarAction(Messages.showPreviousSearches);
	}

	/**
	 * setSelection comes first because a Selection event sent by hand does not change a check or
	 * radio item's state; flush then runs what the handler queued before the test asserts.
	 */
	private static void select(MenuItem item) {
		item.setSelection(true);
		item.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	@Test
	public void dropDownListsSearchesAndSwitches() {
		Menu menu = historyAction().getMenuCreator().getMenu(searchTree().getControl());
		MenuItem[] items = menu.getItems();
		assertEquals(6, items.length); // three searches, a separator, History..., Clear History
		assertTrue(items[0].getText(), items[0].getText().startsWith("'infect' - "));
		assertTrue(items[0].getSelection());
		assertFalse(items[2].getSelection());
		// Picking the third entry makes 'town', at index 2, the current search, and the view's
		// description follows it.
		select(items[2]);
		assertEquals(2, manager.getCurrentSearchIndex());
		assertTrue(searchView().getContentDescription().startsWith("'town' - "));

		// The menu is asked for again; with three searches in it, its last item, index 5, is Clear
		// History.
		select(historyAction().getMenuCreator().getMenu(searchTree().getControl()).getItems()[5]); // Clear History
		assertFalse(manager.hasQueries());
		assertEquals("", searchView().getContentDescription());
		assertEquals(0, searchTree().getTree().getItemCount());
		// With no queries left, both history navigation and running the search again are disabled.
		assertFalse(historyAction().isEnabled());
		assertFalse(toolBarAction(Messages.runCurrentSearchAgain).isEnabled());
	}

	@Test
	public void historyDialogSelectsRemovesAndSizes() {
		// The driver runs inside the dialog's own event loop once historyAction().run() opens it;
		// a failed assertion there is stored and closes the dialog, and checkDrivers rethrows it
		// below.
		whenShellOpens(Messages.previousSearches, shell -> {
			List list = find(shell, List.class, l -> true);
			assertEquals(3, list.getItemCount());
			assertEquals(0, list.getSelectionIndex());
			click(button(shell, Messages.remove)); // 'infect' goes, 'person' takes its place
			assertEquals(2, list.getItemCount());
			// List.select fires no event, so the Selection event is sent by hand to make the
			// dialog take 'town', now at index 1.
			list.select(1);
			list.notifyListeners(SWT.Selection, new Event()); // 'town'
			Text size = find(shell, Text.class, t -> true);
			// A limit must keep the chosen entry: index 1 needs a size of at least 2, so 1
			// disables OK.
			size.setText("1"); // would cut 'town' off
			assertFalse(button(shell, IDialogConstants.OK_LABEL).isEnabled());
			size.setText("many");
			assertFalse(button(shell, IDialogConstants.OK_LABEL).isEnabled());
			assertEquals(Messages.invalidHistorySize, find(shell, CLabel.class, l -> Messages.invalidHistorySize.equals(l.getText())).getText());
			click(button(shell, Messages.restoreDefault));
			assertEquals("10", size.getText());
			size.setText("2");
			// OK with 2 keeps 'person' and 'town', with 'town' current.
			click(button(shell, IDialogConstants.OK_LABEL));
		});
		// Blocks until the dialog closes, so the checks below see its outcome.
		historyAction().run();
		UiDriver.checkDrivers();
		assertEquals(2, manager.getCurrentHistorySize());
		assertEquals(1, manager.getCurrentSearchIndex());
		assertTrue(searchView().getContentDescription().startsWith("'town' - "));
		// The new limit is also written to the plugin's preference store.
		assertEquals(2, SearchPlugin.getDefault().getPreferenceStore().getInt(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT));

		UiDriver.find("person", false, false); // the oldest search leaves the history
		assertEquals(2, manager.getCurrentHistorySize());
		// After this search the history holds the new 'person', then the older 'person'; 'town'
		// fell off, so index 1 is the older 'person'.
		assertTrue(manager.formatHistory(50, false)[1].startsWith("'person' - "));
		// Puts the limit back to 10, since the preference store keeps it for the tests that
		// follow.
		manager.setHistoryLimit(10, 0);
	}
}
