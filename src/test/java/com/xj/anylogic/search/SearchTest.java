/*
 * UI tests of finding in the model. They cover match offsets and where results sit in the Search
 * view tree, wildcards, regular expressions and case, a broken expression, searching only the
 * model tree selection, and disposing the search form on its own. The history is cleared before
 * each test, so each one starts with no earlier searches.
 */
package com.xj.anylogic.search;

import static com.xj.anylogic.search.UiDriver.button;
import static com.xj.anylogic.search.UiDriver.element;
import static com.xj.anylogic.search.UiDriver.find;
import static com.xj.anylogic.search.UiDriver.items;
import static com.xj.anylogic.search.UiDriver.search;
import static com.xj.anylogic.search.UiDriver.searchTree;
import static com.xj.anylogic.search.UiDriver.searchView;
import static com.xj.anylogic.search.UiDriver.selectInModelTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.search.action.SearchAction;
import com.xj.anylogic.search.resources.Messages;
import com.xj.anylogic.search.ui.SearchComposite;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

/** Search the model, search the selection. */
public class SearchTest {
	@Before
	public void clearHistory() {
		SearchManager.getSearchManager().clearHistory();
	}

	/**
	 * Results of the current search, keyed by element and then by property name.
	 */
	private static Map<AbstractModelElement, Map<String, SearchResultEntry>> results() {
		return SearchManager.getSearchManager().getResults();
	}

	private static List<String> labels() {
		return items(searchTree()).stream().map(TreeItem::getText).collect(Collectors.toList());
	}

	@Test
	public void findShowsMatchesUnderTheirContainers() {
		find("infect", false, false);
		assertTrue(searchView().getContentDescription(), searchView().getContentDescription().matches("'infect' - \\d+ references in Workspace"));
		Indicator match = results().get(element("Person")).get("description").getMatchIndicators().get(0);
		// The offset counts from the start of the property's text, here the position of "infect"
		// in "A person who can be infected", and the length is 6.
		assertEquals("A person who can be infected".indexOf("infect"), match.getOffsetSection());
		assertEquals(6, match.getLengthAbsolute());

		// The property item sits under its element, which sits under the "Agent types" group and
		// then the model Epidemic.
		TreeItem description = items(searchTree()).stream().filter(i -> i.getText().equals("description")
				&& i.getParentItem().getText().equals("Person")).findFirst().get();
		assertEquals("Agent types", description.getParentItem().getParentItem().getText());
		assertEquals("Epidemic", description.getParentItem().getParentItem().getParentItem().getText());
		// items that are no model tree nodes: chart item, custom expression, statistics item, shape file
		assertTrue(labels().containsAll(List.of(Messages.item, "healthScore", "infectedCount", Messages.shapeFile, "InfectionLog")));
	}

	@Test
	public void wildcardsRegularExpressionsAndCase() {
		// "?" stands for the "o" of "house", so both the House element's name and Person's home
		// reference match, with case ignored.
		find("h?use", false, false);
		assertTrue(results().get(element("House")).containsKey("name"));
		assertTrue(results().get(element("Person")).containsKey("home"));

		// With case sensitivity on, "In[a-z]+" matches InfectionLog but nothing in Person.
		find("In[a-z]+", true, true);
		assertTrue(results().containsKey(element("InfectionLog")));
		assertFalse(results().containsKey(element("Person")));

		// With no match the description still shows the query and 0 references.
		find("PERSON", false, true);
		assertEquals("'PERSON' - 0 references in Workspace", searchView().getContentDescription());
		find("PERSON", false, false);
		assertTrue(results().get(element("Person")).containsKey("name"));
	}

	@Test
	public void brokenRegularExpressionDisablesFind() {
		boolean[] checked = { false };
		// The dialog is cancelled after the driver checks that Find is disabled and that the error
		// is shown. checked proves the driver ran, and no query may be added.
		search("a(", true, false, false, IDialogConstants.CANCEL_LABEL, shell -> {
			assertFalse(button(shell, Messages.find).isEnabled());
			assertTrue(UiDriver.find(shell, Label.class, l -> l.getText().contains("near index")).getText().contains("Unclosed group"));
			checked[0] = true;
		});
		assertTrue(checked[0]);
		assertFalse(SearchManager.getSearchManager().hasQueries());
	}

	@Test
	public void selectionScopeSearchesNestedSelectionOnce() throws Exception {
		// Every result must lie within Person, and InfectionLog, which matches "infect" elsewhere
		// in the model, must stay out.
		selectInModelTree(element("Person"), element("infected"));
		search("infect", false, false, true, Messages.find, null);
		assertTrue(searchView().getContentDescription(), searchView().getContentDescription().endsWith("references in 'Person'"));
		for (AbstractModelElement element : results().keySet()) {
			assertTrue(element + " is outside Person", SearchManager.isTreeNodeInResults(Map.of(element, Map.of()), element("Person"))
					|| element == element("Person"));
		}
		assertFalse(results().containsKey(element("InfectionLog")));
	}

	@Test
	public void selectionScopeNeedsSearchableSelection() throws Exception {
		// With nothing selected, the Selection scope button must be disabled.
		selectInModelTree();
		boolean[] enabled = { true };
		search("x", false, false, false, IDialogConstants.CANCEL_LABEL, shell -> enabled[0] = button(shell, Messages.selection).isEnabled());
		assertFalse(enabled[0]);
	}

	@Test
	public void searchFormCanBeDisposedDirectly() {
		// The form is built on a bare shell with a fresh history and disposed before the shell,
		// outside any dialog.
		Shell shell = new Shell(UiDriver.display());
		new SearchComposite(shell, SWT.NONE, new SearchAction.SearchQueryHistory()).dispose();
		shell.dispose();
	}
}
