/*
 * Tests the Search view's actions on the results of a search for "infect": opening a match,
 * stepping through the matches with wrap-around, expanding and collapsing the tree, and running
 * the current search again. Before each test a plain-text, case-insensitive search is made through
 * the Search dialog and waited for. The helpers reach the view as a user would: through tool bar
 * actions found by their text, by double-clicks on tree items, and by reading the rows of the
 * Properties view. SearchHistoryTest also uses toolBarAction.
 */
package com.xj.anylogic.search.view;

import static com.xj.anylogic.search.UiDriver.element;
import static com.xj.anylogic.search.UiDriver.flush;
import static com.xj.anylogic.search.UiDriver.items;
import static com.xj.anylogic.search.UiDriver.output;
import static com.xj.anylogic.search.UiDriver.page;
import static com.xj.anylogic.search.UiDriver.searchTree;
import static com.xj.anylogic.search.UiDriver.searchView;
import static com.xj.anylogic.search.UiDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.objectmodel.support.indication.IndicatorManager;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.SearchResultEntry;
import com.xj.anylogic.search.resources.Messages;
import com.xj.anylogic.views.properties.tabbed.PropertySheetPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.junit.Before;
import org.junit.Test;

/** Open a match, next and previous match, expand and collapse all, search again. */
public class SearchViewTest {
	@Before
	public void findInfect() {
		com.xj.anylogic.search.UiDriver.find("infect", false, false);
	}

	/** The view's tool bar action with the given text. */
	static IAction toolBarAction(String text) {
		// Only ActionContributionItem entries carry an action; other entries, such as separators,
		// are skipped, and the text must equal the action's text exactly.
		for (IContributionItem item : searchView().getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		// Failing here names the missing action instead of handing the caller a null.
		throw new AssertionError("no tool bar action " + text);
	}

	/** Double-clicks the entry of property under the element. */
	static void doubleClick(String element, String property) {
		// items() expands the tree first, so nested entries are among the items; an entry is
		// matched by the identity of its model element and by its property name, and get() throws
		// when none matches.
		TreeItem item = items(searchTree()).stream().filter(i -> i.getData() instanceof SearchResultEntry
				&& ((SearchResultEntry) i.getData()).getElement() == element(element) && property.equals(((SearchResultEntry) i.getData()).getPropertyNameMessage()))
				.findFirst().get();
		Tree tree = searchTree().getTree();
		// Selecting the row, then sending DefaultSelection with event.item set, is what a
		// double-click on it produces; the flush lets the view finish opening the element.
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.DefaultSelection, event);
		flush();
	}

	/** The rows "property=value" the Properties view shows. */
	public static List<String> properties() {
		PropertySheetPage page = page().findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		List<String> rows = new ArrayList<String>();
		// Only top-level rows are read; column 0 holds the property name and column 1 its value,
		// joined as in "name=townMap".
		for (TreeItem row : ((Tree) page.getControl()).getItems()) {
			rows.add(row.getText(0) + "=" + row.getText(1));
		}
		return rows;
	}

	@Test
	public void openingAMatchShowsItsElement() {
		List<IStructuredSelection> heard = new ArrayList<IStructuredSelection>();
		// Records every selection the view sends to its model-element listeners, so the last one
		// can be checked after the double-click.
		searchView().addSelectModelElementListener(heard::add);
		doubleClick("Person", "description");
		assertTrue(properties().toString(), properties().contains("description=A person who can be infected"));
		// Opening a match also makes its element's indicator the active one.
		assertSame(element("Person"), IndicatorManager.getActiveIndicator().getElement());
		assertSame(element("Person"), ((SearchResultEntry) heard.get(heard.size() - 1).getFirstElement()).getElement());

		doubleClick("infectedItem", "title"); // a chart item shows its chart
		assertTrue(properties().contains("name=infectionChart"));
		doubleClick("townShapes", "file"); // a shape file shows its map
		assertTrue(properties().contains("name=townMap"));

		// Elements shown in an editor rather than in the Properties view are checked through what
		// the editor action prints on System.out, which output() captures.
		assertTrue(output(() -> doubleClick("body", "description")).contains("Graphical editor of 'Person' shows 'body'"));
		assertTrue(output(() -> doubleClick("InfectionLog", "code")).contains("Java editor shows class 'InfectionLog'"));
	}

	@Test
	public void nextAndPreviousMatchVisitEveryMatchAndWrap() {
		List<Indicator> all = new ArrayList<Indicator>();
		// Gathers every match indicator in the view's order; their number must equal the sum of
		// the match counts of all result entries, so entries with 2 and 3 matches give 5.
		searchView().iterator().forEachRemaining(all::add);
		assertEquals(SearchManager.getSearchManager().getResults().values().stream().mapToInt(m -> m.values().stream().mapToInt(SearchResultEntry::getMatchCount).sum()).sum(), all.size());
		// Selecting match 0 of the first leaf sets the point from which Next and Previous move.
		Object first = searchView().getFirstLeaf(searchTree().getInput());
		Indicator start = searchView().selectMatch(first, 0);
		assertSame(all.get(0), start);

		List<Indicator> forward = new ArrayList<Indicator>();
		for (int i = 0; i < all.size(); i++) {
			toolBarAction(Messages.showNextMatch).run();
			forward.add(IndicatorManager.getActiveIndicator());
		}
		List<Indicator> expected = new ArrayList<Indicator>(all);
		// Starting at the first match, Next visits the others and wraps back to it, so for [a, b,
		// c] it yields [b, c, a].
		Collections.rotate(expected, -1);
		assertEquals(expected, forward);

		List<Indicator> backward = new ArrayList<Indicator>();
		for (int i = 0; i < all.size(); i++) {
			toolBarAction(Messages.showPreviousMatch).run();
			backward.add(IndicatorManager.getActiveIndicator());
		}
		// The forward loop ended back at the first match, so Previous wraps to the last one first:
		// [c, b, a], the reverse.
		expected = new ArrayList<Indicator>(all);
		Collections.reverse(expected);
		assertEquals(expected, backward);
	}

	@Test
	public void expandAndCollapseAll() {
		// Collapse All leaves no element expanded.
		toolBarAction(Messages.collapseAll).run();
		assertEquals(0, searchTree().getExpandedElements().length);
		toolBarAction(Messages.expandAll).run();
		// After Expand All, each item that has children must be expanded; leaves have nothing to
		// expand.
		for (TreeItem item : items(searchTree())) {
			assertTrue(item.getText(), item.getItemCount() == 0 || item.getExpanded());
		}
		assertTrue(searchTree().getExpandedElements().length > 3);
		toolBarAction(Messages.collapseAll).run();
		assertFalse(searchTree().getTree().getItems()[0].getExpanded());
	}

	@Test
	public void searchAgainShowsFreshResults() {
		AbstractModelElement main = element("Main");
		// The original description is kept so the finally block can restore it for the other
		// tests.
		Object description = main.getPropertyValue("description");
		int historySize = SearchManager.getSearchManager().getCurrentHistorySize();
		// Main must not match before the edit, so its showing up afterwards proves that the search
		// really ran again.
		assertFalse(SearchManager.getSearchManager().getResults().containsKey(main));
		// The new text contains "infected", which the search for "infect" matches.
		main.setPropertyValue("description", "Top level agent of the infected town");
		try {
			toolBarAction(Messages.runCurrentSearchAgain).run();
			// The rerun finishes later; waitFor pumps events until Main's results arrive, or fails
			// after 20 seconds.
			waitFor(() -> SearchManager.getSearchManager().getResults().containsKey(main));
			// Running the current search again adds no entry to the history.
			assertEquals(historySize, SearchManager.getSearchManager().getCurrentHistorySize());
			assertTrue(items(searchTree()).stream().anyMatch(i -> i.getText().equals("Main")));
		} finally {
			main.setPropertyValue("description", description);
		}
	}
}
