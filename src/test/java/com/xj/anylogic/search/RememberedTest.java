/*
 * Checks that search settings survive a restart, over two runs that share one instance area.
 * FirstRun moves the Replace dialog, replaces text with a group reference, searches again and sets
 * the history limit to 7. The second run, started through run(), reads back the limit, the pattern
 * list, the option check boxes, the dialog location and the last replacement.
 */
package com.xj.anylogic.search;

import static com.xj.anylogic.search.UiDriver.button;
import static com.xj.anylogic.search.UiDriver.click;
import static com.xj.anylogic.search.UiDriver.element;
import static com.xj.anylogic.search.UiDriver.find;
import static com.xj.anylogic.search.UiDriver.search;
import static com.xj.anylogic.search.UiDriver.selectInModelTree;
import static com.xj.anylogic.search.UiDriver.whenShellOpens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xj.anylogic.search.resources.Messages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

/**
 * Settings survive a restart. The first run (AllTests) leaves them, the second run of the same
 * instance area (run()) finds them.
 */
public class RememberedTest {
	/**
	 * FirstRun moves the Replace dialog here, and the second run expects the dialog to reopen at
	 * the same point.
	 */
	private static final Point REPLACE_DIALOG_AT = new Point(123, 145);

	/**
	 * Only this class's own test runs here, because JUnit does not run the nested FirstRun class
	 * through its outer class.
	 */
	public static int run() {
		return AllTests.run(RememberedTest.class);
	}

	/** The first run, last of AllTests. */
	public static class FirstRun {
		@Test
		public void leavesSettings() throws Exception {
			selectInModelTree(element("Epidemic"));
			whenShellOpens(Messages.replace, shell -> {
				shell.setLocation(REPLACE_DIALOG_AT);
				find(shell, Combo.class, c -> true).setText("in $1 small town");
				click(button(shell, Messages.replace));
			});
			// Group 1 of "in (a) town" captures "a", so "in $1 small town" turns "in a town" into
			// "in a small town", which is what the next assertion reads.
			search("in (a) town", true, true, true, Messages.replace2, null);
			assertEquals("SIR model of an epidemic in a small town", element("Epidemic").getPropertyValue("description"));
			search("town", false, true, false, Messages.find, null);
			// 7 differs from the default limit of 10 that RulesTest expects, so the second run can
			// tell a remembered value from a default one.
			SearchManager.getSearchManager().setHistoryLimit(7, 0);
		}
	}

	@Test
	public void settingsComeBackAfterRestart() throws Exception {
		assertEquals(7, SearchManager.getSearchManager().getHistoryLimit());
		String[][] patterns = { null };
		boolean[] options = new boolean[2];
		whenShellOpens(Messages.search, shell -> {
			patterns[0] = find(shell, Combo.class, c -> true).getItems();
			options[0] = button(shell, Messages.regularExpression).getSelection();
			options[1] = button(shell, Messages.caseSensitive).getSelection();
			click(button(shell, IDialogConstants.CANCEL_LABEL));
		});
		UiDriver.chooseSearchMenu();
		UiDriver.checkDrivers();
		// The newest pattern comes first, because "town" was searched after "in (a) town". The
		// last search had regular expressions off and case sensitivity on, which gives {false,
		// true}.
		assertEquals(List.of("town", "in (a) town"), Arrays.asList(patterns[0]).subList(0, 2));
		assertArrayEquals(new boolean[] { false, true }, options);

		Point[] location = { null };
		String[][] replacements = { null };
		selectInModelTree(element("Epidemic"));
		whenShellOpens(Messages.replace, shell -> {
			location[0] = shell.getLocation();
			replacements[0] = find(shell, Combo.class, c -> true).getItems();
			click(button(shell, Messages.cancel));
		});
		search("a town", false, true, true, Messages.replace2, null); // the model file is read anew
		// Location and replacement must match what FirstRun left when it closed the Replace
		// dialog.
		assertEquals(REPLACE_DIALOG_AT, location[0]);
		assertEquals("in $1 small town", replacements[0][0]);
	}
}
