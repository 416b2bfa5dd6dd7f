/*
 * Checks the rules below the user interface. SearchVisitor matching is tested on a scratch
 * element, together with the pattern cache of the search dialog, SearchManager's history
 * formatting and removal checks, Utils replacing and validating one match, and the parent and
 * child agreement of SearchViewContentProvider. The history and tree tests still run real searches
 * on the open workspace and wait for them to finish.
 */
package com.xj.anylogic.search;

import static com.xj.anylogic.search.UiDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.graphical.shapes.GISMap;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.search.action.SearchAction;
import com.xj.anylogic.search.replace.Utils;
import com.xj.anylogic.search.view.SearchViewContentProvider;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

/** The rules searching and replacing rest on: patterns, matching, history bookkeeping, replacing, the results tree. */
public class RulesTest {
	/**
	 * A scratch element outside any model, used to hold properties; several tests overwrite its
	 * "text" property.
	 */
	private static final AbstractModelElement ELEMENT = new AbstractModelElement("scratch") {};

	/** [start, length] of every match of query in value. */
	private static int[][] matches(boolean regExp, boolean caseSensitive, String query, String value) throws SearchPatternSyntaxException {
		// No match leaves the visitor's results empty, which gives an empty array instead of a
		// lookup for the element.
		SearchVisitor visitor = new SearchVisitor(regExp, caseSensitive, query);
		visitor.visit(ELEMENT, "text", 0, 0, value);
		SearchResultEntry entry = visitor.getResults().isEmpty() ? null : visitor.getResults().get(ELEMENT).get("text");
		return entry == null ? new int[0][] : entry.getMatchIndicators().stream()
				.map(i -> new int[] { i.getOffsetSection(), i.getLengthAbsolute() }).toArray(int[][]::new);
	}

	@Test
	public void wildcardsEscapesAndQuotes() throws Exception {
		// A "?" matches exactly one character, so in "x a-b a.b" both "a-b" at 2 and "a.b" at 6
		// match, each 3 long.
		assertArrayEquals(new int[][] { { 1, 3 } }, matches(false, false, "a\\*b", "xa*b a-b")); // escaped: plain text
		assertArrayEquals(new int[][] { { 2, 3 }, { 6, 3 } }, matches(false, false, "a?b", "x a-b a.b"));
		// The star runs to the end of the value, so the match starts at 1 and covers all 5
		// characters of "a\Eyz".
		assertArrayEquals(new int[][] { { 1, 5 } }, matches(false, true, "a\\E*", "xa\\Eyz")); // \E inside a quote
		assertArrayEquals(new int[][] { { 0, 3 } }, matches(false, true, "ab\\", "ab\\c")); // trailing backslash
		assertArrayEquals(new int[][] { { 0, 3 } }, matches(false, true, "(a)", "(a) a")); // regex signs are literal
	}

	@Test
	public void matchingRules() throws Exception {
		// "a*" also matches empty text at 0 and 2 in "bab"; those are dropped, and only "a" at 1
		// is kept.
		assertArrayEquals(new int[][] { { 1, 1 } }, matches(true, false, "a*", "bab")); // empty matches are dropped
		// Matching continues after the end of each match, so "aaaaa" gives 0 and 2 and leaves the
		// fifth "a" unmatched.
		assertArrayEquals(new int[][] { { 0, 2 }, { 2, 2 } }, matches(false, false, "aa", "aaaaa")); // no overlaps
		// Ignoring case also folds letters outside ASCII, so Ä matches ä; with case sensitivity on
		// there is no match.
		assertArrayEquals(new int[][] { { 0, 5 } }, matches(false, false, "ÄPFEL", "äpfel"));
		assertArrayEquals(new int[0][], matches(false, true, "ÄPFEL", "äpfel"));
		assertArrayEquals(new int[][] { { 0, 3 } }, matches(false, true, "", "any")); // an empty query matches whole values
		// The expected message holds a prefix line and the description with its index, without the
		// pattern and caret lines that java.util.regex adds to its own message.
		SearchPatternSyntaxException error = assertThrows(SearchPatternSyntaxException.class, () -> new SearchVisitor(true, false, "a("));
		assertEquals("Incorrect regular expression:\nUnclosed group near index 2", error.getMessage());
	}

	@Test
	public void patternCacheKeepsTheLatestTwentyMostRecentFirst() {
		// After 25 patterns, "pattern 10" is cached again and moves to the front. What remains is
		// 10, then 24 down to 11, then 9 down to 5: twenty entries, with 5 last.
		SearchAction.SearchQueryHistory history = new SearchAction.SearchQueryHistory();
		for (int i = 0; i < 25; i++) {
			history.cacheSearchPattern("pattern " + i);
		}
		history.cacheSearchPattern("pattern 10");
		String[] cache = history.getPatternCache();
		assertEquals(20, cache.length);
		assertEquals(List.of("pattern 10", "pattern 24", "pattern 23"), List.of(cache).subList(0, 3));
		assertEquals("pattern 5", cache[19]);
	}

	@Test
	public void historyBookkeeping() {
		SearchManager manager = SearchManager.getSearchManager();
		// Each search finishes later, so the loop waits for the history to grow. Index 2 is the
		// oldest entry, "a&b", which is shown with a doubled "&" so that SWT displays a literal
		// ampersand.
		manager.clearHistory();
		List<ITreeNode> workspace = List.of(AnylogicWorkspace.getWorkspace());
		for (String query : new String[] { "a&b", "town", "person" }) {
			int size = manager.getCurrentHistorySize();
			manager.search(workspace, query, false, false, false);
			waitFor(() -> manager.getCurrentHistorySize() > size);
		}
		assertTrue(manager.formatHistory(50, true)[2].startsWith("'a&&b' - 0 references in Workspace"));
		List<ITreeNode> person = List.of(UiDriver.element("Person"), UiDriver.element("House"));
		// At 34 the first node's name is kept whole, and at 31 it is cut to "P..."; the trailing
		// ", ..." stands for the second selected node.
		assertEquals("'x' - 0 references in 'Person', ...", formatted(manager, person, 34));
		assertEquals("'x' - 0 references in 'P...', ...", formatted(manager, person, 31));

		// The second argument is the search to keep, and it may not be among the removed indices.
		// At 3 it lies past the three entries.
		assertThrows(IllegalArgumentException.class, () -> manager.removeFromHistory(List.of(1), 1));
		assertThrows(IndexOutOfBoundsException.class, () -> manager.removeFromHistory(List.of(1), 3));
		// Removing 2 and 0 leaves only the entry that was at index 1.
		manager.removeFromHistory(List.of(2, 2, 0), 1); // repeated index only once
		assertEquals(1, manager.getCurrentHistorySize());
		// A limit of 0 would cut away the kept search at index 0, so it is refused and the default
		// limit of 10 stays in place.
		assertThrows(IndexOutOfBoundsException.class, () -> manager.setHistoryLimit(0, 0));
		assertEquals(10, manager.getHistoryLimit());
	}

	/** The newest history entry of a search for "x" in nodes, formatted to maximumLength. */
	private static String formatted(SearchManager manager, List<ITreeNode> nodes, int maximumLength) {
		int size = manager.getCurrentHistorySize();
		manager.search(nodes, "x", false, false, false);
		waitFor(() -> manager.getCurrentHistorySize() > size);
		// Index 0 is the newest entry. Removing it while keeping index 1 leaves the history as it
		// was before this helper ran.
		String name = manager.formatHistory(maximumLength, false)[0];
		manager.removeFromHistory(List.of(0), 1);
		return name;
	}

	@Test
	public void replacingKeepsTheRestOfTheValue() {
		ELEMENT.setPropertyValue("text", "abcab");
		Utils.replace(new Indicator(ELEMENT, "text", 1, Indicator.seq(-1, -1), 3, 2), 0, null, "X");
		assertEquals("abcX", ELEMENT.getPropertyValue("text")); // a literal only at the match
		ELEMENT.setPropertyValue("text", "ab ab ab");
		// The pattern is applied only to the match text "ab" at 3, where $1 is "a", so that
		// occurrence becomes "aa".
		Utils.replace(new Indicator(ELEMENT, "text", 1, Indicator.seq(-1, -1), 3, 2), 0, Pattern.compile("(a)b"), "$1$1");
		assertEquals("ab aa ab", ELEMENT.getPropertyValue("text")); // a pattern only in the match

		Indicator first = new Indicator(ELEMENT, "text", 1, Indicator.seq(-1, -1), 0, 2);
		// getValidator returns null to refuse. At 3 the text is now "aa", not "ab", while the
		// indicator at 0 still covers "ab". A pattern "a" spans only one of its two characters.
		assertNull(Utils.getValidator(new Indicator(ELEMENT, "text", 1, Indicator.seq(-1, -1), 3, 2), 0, null, "ab", false)); // the text there changed
		assertNotNull(Utils.getValidator(first, 0, null, "AB", true)); // ignoring case
		assertNull(Utils.getValidator(first, 0, null, "AB", false));
		assertNull(Utils.getValidator(first, 0, Pattern.compile("a"), "a", false)); // must cover the whole match

		ELEMENT.setPropertyValue("text", 1001);
		// Replacing the leading "1" of 1001 with "-1" gives "-1001", which is stored as an
		// Integer.
		Utils.replace(new Indicator(ELEMENT, "text", 1, Indicator.seq(-1, -1), 0, 1), 0, null, "-1");
		assertEquals(Integer.valueOf(-1001), ELEMENT.getPropertyValue("text")); // the value that was validated
	}

	@Test
	public void resultsTreeAgreesWithItself() {
		UiDriver.find("e", false, false);
		// The tree for a search for "e" is walked from the workspace root.
		SearchViewContentProvider provider = new SearchViewContentProvider();
		provider.setSearchResults(SearchManager.getSearchManager().getResults());
		check(provider, AnylogicWorkspace.getWorkspace());

		GISMap map = new GISMap("map"); // a map lists only its shape files
		AbstractModelElement marker = new AbstractModelElement("marker") {};
		map.addChild(marker, map);
		// A result map in which marker has no property entries is enough to make marker a node of
		// the tree.
		provider.setSearchResults(Map.of(marker, Map.of()));
		check(provider, map);
	}

	/**
	 * For every node below the given one, hasChildren must agree with getChildren being non-empty,
	 * and each child must name that node as its parent.
	 */
	private static void check(SearchViewContentProvider provider, Object node) {
		Object[] children = provider.getChildren(node);
		assertEquals(String.valueOf(node), children.length > 0, provider.hasChildren(node));
		for (Object child : children) {
			assertEquals(node, provider.getParent(child));
			check(provider, child);
		}
	}
}
