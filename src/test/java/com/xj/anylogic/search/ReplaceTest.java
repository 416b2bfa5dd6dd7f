/*
 * Tests replacing through the Replace dialog. Each case selects elements in the model tree and
 * runs a case-sensitive Selection search that ends in the Replace dialog, where a driver presses
 * Replace, Replace All, Skip or Cancel. The checks cover values keeping their property types,
 * invalid replacements disabling the buttons, regular expression groups and skipping, and Replace
 * All finding later matches after an earlier replacement has changed the text's length.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.references.ItemReference;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.objectmodel.support.indication.IndicatorManager;
import com.xj.anylogic.objectmodel.support.propertysource.utils.IRecordList;
import com.xj.anylogic.search.resources.Messages;
import com.xj.anylogic.search.view.SearchViewTest;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Replace. */
public class ReplaceTest {
	/** Replace... for text in the scope elements, case sensitive; driver works the Replace dialog. */
	private static void replace(String text, boolean regExp, Consumer<Shell> driver, Object... scope) throws Exception {
		// The driver is registered before search opens the dialog, so it is ready when the Replace
		// shell appears.
		selectInModelTree(scope);
		whenShellOpens(Messages.replace, driver);
		// The two true flags choose case sensitivity and the Selection scope, and pressing the
		// Replace... button opens the Replace dialog instead of showing results.
		search(text, regExp, true, true, Messages.replace2, null);
	}

	private static void replaceWith(Shell shell, String replacement, String buttonLabel) {
		find(shell, Combo.class, c -> true).setText(replacement);
		click(button(shell, buttonLabel));
	}

	/** Presses Replace All and dismisses the report, which must tell the count. */
	private static void replaceAll(Shell shell, String replacement, int count) {
		// The report is recognised by its label, which must show the count formatted into
		// modelSearhCompleted. The watcher is set before the click because the click is what opens
		// the report.
		whenShellOpens(s -> !UiDriver.findAll(s, Label.class, l -> l.getText().startsWith("Model search completed")).isEmpty(), report -> {
			assertEquals(String.format(Messages.modelSearhCompleted, count),
					find(report, Label.class, l -> l.getText().startsWith("Model search completed")).getText());
			report.close();
		});
		replaceWith(shell, replacement, Messages.replaceAll);
	}

	private static Object value(String element, String property) {
		return element(element).getPropertyValue(property);
	}

	@Test
	public void replacesValuesInTheirOwnTypes() throws Exception {
		AbstractModelElement person = element("Person");
		int historySize = SearchManager.getSearchManager().getCurrentHistorySize();
		// "home" occurs twice in Person, once in the places list and once in a field of a schedule
		// record, so Replace All must report 2. Each value keeps its type, and the history size is
		// expected to stay the same.
		replace("home", false, shell -> replaceAll(shell, "house", 2), person);
		assertEquals(List.of("house", "work", "school"), value("Person", "places"));
		assertEquals("lunch at house", ((IRecordList) value("Person", "schedule")).getRecords().get(1).getFieldValue(1));
		assertEquals(historySize, SearchManager.getSearchManager().getCurrentHistorySize());

		// The replaced reference remains an ItemReference and now names "Home".
		replace("House", false, shell -> replaceWith(shell, "Home", Messages.replace), person);
		assertEquals("Home", ((ItemReference) value("Person", "home")).getItemName());

		// The number is replaced by parsing the edited text back into a Double, and the Search
		// view's property listing shows the new value.
		replace("0.05", false, shell -> replaceWith(shell, "0.5", Messages.replace), person);
		assertEquals(Double.valueOf(0.5), value("Person", "infectivity"));
		assertTrue(SearchViewTest.properties().contains("infectivity=0.5"));

		replace("10.5", false, shell -> replaceWith(shell, "11.5", Messages.replace), person);
		// Only the element that matched changes, and the value stays a double array.
		assertArrayEquals(new double[] { 1.5, 2.5, 11.5 }, (double[]) value("Person", "contactRate"), 0);

		replace("cough", false, shell -> replaceWith(shell, "sneeze", Messages.replace), person);
		assertArrayEquals(new String[] { "fever", "sneeze", "headache" }, (String[]) value("Person", "symptoms"));
	}

	@Test
	public void refusesInvalidValues() throws Exception {
		String[] message = { null };
		// "lots" cannot be parsed for the integer population, so Replace and Replace All are
		// disabled and the reason appears in a CLabel. "2000" enables them again, and Cancel
		// leaves 1000 in place.
		replace("1000", false, shell -> {
			find(shell, Combo.class, c -> true).setText("lots");
			assertFalse(button(shell, Messages.replace).isEnabled());
			assertFalse(button(shell, Messages.replaceAll).isEnabled());
			message[0] = find(shell, CLabel.class, l -> String.valueOf(l.getText()).contains("expected")).getText();
			find(shell, Combo.class, c -> true).setText("2000");
			assertTrue(button(shell, Messages.replace).isEnabled());
			click(button(shell, Messages.cancel));
		}, element("Person"));
		assertEquals("Integer number expected: \"lots\"", message[0]);
		assertEquals(Integer.valueOf(1000), value("Person", "population"));

		// A name containing a space is refused in the same way.
		replace("Simulation", false, shell -> {
			find(shell, Combo.class, c -> true).setText("two words");
			assertFalse(button(shell, Messages.replace).isEnabled());
			click(button(shell, Messages.cancel));
		}, element("Simulation"));
		assertEquals("Simulation", element("Simulation").getName());
	}

	@Test
	public void regularExpressionGroupsAndSkip() throws Exception {
		// "A house of the town" is rewritten with the groups swapped, so "$2 $1" turns the match
		// into "town house".
		replace("(house) of the (town)", true, shell -> {
			assertTrue(button(shell, Messages.regularExpression).getSelection());
			replaceWith(shell, "$2 $1", Messages.replace);
		}, element("House"));
		assertEquals("A town house", value("House", "description"));

		Indicator[] shown = new Indicator[2];
		// Skip must move the active indicator to another match and change nothing.
		replace("Person", false, shell -> {
			shown[0] = IndicatorManager.getActiveIndicator();
			click(button(shell, Messages.skip));
			shown[1] = IndicatorManager.getActiveIndicator();
			click(button(shell, Messages.cancel));
		}, element("Person"));
		assertNotEquals(shown[0], shown[1]);
		assertEquals("Person", element("Person").getName());

		// After one Replace the dialog is cancelled, so only the first "the" changes and the
		// second stays.
		replace("the", false, shell -> { // one match of two in a text
			replaceWith(shell, "our", Messages.replace);
			click(button(shell, Messages.cancel));
		}, element("recoveryTime"));
		assertEquals("Days until our person recovers from the infection", value("recoveryTime", "description"));
	}

	@Test
	public void replaceAllFindsTheLaterMatchesOfATextWhereTheyNowStand() throws Exception {
		// In "Buys things and waits in the queue", "in" matches at 7 and 22. The first replacement
		// adds two characters, so the second "[in]" must go in at 24. The regular expression then
		// turns both back, with $1 as "n".
		replace("in", false, shell -> replaceAll(shell, "[in]", 2), element("Customer"));
		assertEquals("Buys th[in]gs and waits [in] the queue", value("Customer", "description"));
		replace("\\[i(n)\\]", true, shell -> replaceAll(shell, "i$1", 2), element("Customer"));
		assertEquals("Buys things and waits in the queue", value("Customer", "description"));
	}
}
