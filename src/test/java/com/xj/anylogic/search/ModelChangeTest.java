/*
 * Checks that search results follow model edits. Deleting an element through the model tree's
 * Delete toolbar action must remove it, and elements inside it, from the current search, from
 * older searches in the history and from the Search view tree. A search that is replaced by
 * running it again must stop receiving model changes.
 */
package com.xj.anylogic.search;

import static com.xj.anylogic.search.UiDriver.element;
import static com.xj.anylogic.search.UiDriver.find;
import static com.xj.anylogic.search.UiDriver.flush;
import static com.xj.anylogic.search.UiDriver.items;
import static com.xj.anylogic.search.UiDriver.searchTree;
import static com.xj.anylogic.search.UiDriver.selectInModelTree;
import static com.xj.anylogic.search.UiDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.views.modeltree.ModelTreeView;

import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.junit.Test;

/** Results follow model changes. */
public class ModelChangeTest {
	/** Selects the element in the model tree and presses its Delete button. */
	private static void delete(AbstractModelElement element) throws Exception {
		// Selecting first makes the toolbar's Delete action apply to this element; the loop runs
		// each toolbar action whose text is "Delete".
		ModelTreeView view = selectInModelTree(element);
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && "Delete".equals(((ActionContributionItem) item).getAction().getText())) {
				((ActionContributionItem) item).getAction().run();
			}
		}
		flush();
	}

	/**
	 * Whole labels are compared, so a search for "health" does not count an item labelled
	 * "healthScore".
	 */
	private static boolean shown(String label) {
		return items(searchTree()).stream().anyMatch(i -> i.getText().equals(label));
	}

	@Test
	public void deletedElementsLeaveTheSearches() throws Exception {
		find("infect", false, false);
		SearchManager manager = SearchManager.getSearchManager();
		AbstractModelElement recoveryTime = element("recoveryTime");
		AbstractModelElement healthScore = element("healthScore");
		assertTrue(manager.getResults().containsKey(recoveryTime) && manager.getResults().containsKey(healthScore));
		assertTrue(shown("recoveryTime"));

		// recoveryTime is a result of the current "infect" search, so deleting it must clear it
		// from the result map and from the tree.
		delete(recoveryTime); // an element of the current search
		assertFalse(manager.getResults().containsKey(recoveryTime));
		assertFalse(shown("recoveryTime"));

		find("score", false, false);
		AbstractModelElement health = element("health");
		assertTrue(manager.getResults().containsKey(health) && manager.getResults().containsKey(healthScore));
		// health contains healthScore, so deleting health drops both from the "score" search.
		// switchToSearch(1) then shows the older "infect" search, which must have lost healthScore
		// as well while keeping other results such as description.
		delete(health); // a container: its custom expression leaves both searches too
		assertFalse(manager.getResults().containsKey(health) || manager.getResults().containsKey(healthScore));
		assertFalse(shown("health"));
		manager.switchToSearch(1);
		assertFalse(manager.getResults().containsKey(healthScore));
		assertFalse(shown("healthScore"));
		assertTrue(shown("description"));
	}

	@Test
	public void aSearchReplacedByRunningItAgainStopsFollowingTheModel() throws Exception {
		find("infect", false, false);
		SearchManager manager = SearchManager.getSearchManager();
		Map<AbstractModelElement, Map<String, SearchResultEntry>> replaced = manager.getResults();
		// The rerun finishes later, so the test waits until getResults returns a map object other
		// than the one kept in replaced.
		manager.runCurrentSearchAgain();
		waitFor(() -> manager.getResults() != replaced);
		AbstractModelElement body = element("body");
		delete(body);
		assertFalse(manager.getResults().containsKey(body));
		// body stays in the old map after its deletion, which shows that only the new search is
		// still updated.
		assertTrue(replaced.containsKey(body)); // the replaced search left the workspace's listeners
	}
}
