package com.xj.anylogic.search;

import static org.junit.Assert.assertTrue;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.search.resources.Messages;
import com.xj.anylogic.search.view.SearchView;
import com.xj.anylogic.views.modeltree.ModelTreeView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Drives the workbench as a user would: menus, dialogs, buttons and tree items. */
public final class UiDriver {
	private UiDriver() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the event loop until the condition holds; fails after 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			checkDrivers();
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display().readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Runs all pending events. */
	public static void flush() {
		while (display().readAndDispatch()) {
			// keep dispatching
		}
	}

	/** What went wrong in a dialog driver, to be thrown by the test that set it up. */
	private static Throwable driverFailure;

	/** Throws the failure of a dialog driver that ran since the last check. */
	public static void checkDrivers() {
		Throwable failure = driverFailure;
		driverFailure = null;
		if (failure != null) {
			throw new AssertionError("dialog driver failed", failure);
		}
	}

	/**
	 * Runs driver on the visible shell titled title once it opens, within the loop of the caller's next
	 * blocking call. A failing driver closes the shell, so that the blocking call returns.
	 */
	public static void whenShellOpens(String title, Consumer<Shell> driver) {
		whenShellOpens(shell -> title.equals(shell.getText()), driver);
	}

	public static void whenShellOpens(Predicate<Shell> which, Consumer<Shell> driver) {
		display().timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display().getShells()) {
					if (which.test(shell) && shell.isVisible()) {
						try {
							driver.accept(shell);
						} catch (Throwable failure) {
							driverFailure = failure;
							shell.close();
						}
						return;
					}
				}
				display().timerExec(50, this);
			}
		});
	}

	public static <T extends Widget> List<T> findAll(Control root, Class<T> type, Predicate<T> condition) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && condition.test(type.cast(root))) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(findAll(child, type, condition));
			}
		}
		return found;
	}

	public static <T extends Widget> T find(Control root, Class<T> type, Predicate<T> condition) {
		List<T> found = findAll(root, type, condition);
		assertTrue("no " + type.getSimpleName() + " in " + root, !found.isEmpty());
		return found.get(0);
	}

	public static Button button(Control root, String text) {
		return find(root, Button.class, b -> text.equals(b.getText()));
	}

	/** Clicks a push button, or sets a check box or radio button to state. */
	public static void click(Button button, boolean state) {
		button.setSelection(state);
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static void click(Button button) {
		click(button, true);
	}

	/** Chooses Search > Search... in the workbench window's menu bar. */
	public static void chooseSearchMenu() {
		Menu menuBar = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
		for (MenuItem menu : menuBar.getItems()) {
			if (menu.getText().replace("&", "").equals("Search")) {
				menu.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getMenu().getItems()) {
					if (item.getText().replace("&", "").startsWith("Search...")) {
						item.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		throw new AssertionError("no Search > Search... menu");
	}

	/**
	 * Searches as a user does: Search > Search..., types the text, sets the options and scope, presses the
	 * button (Find or Replace...), then waits for the search to finish. dialogCheck runs on the dialog
	 * before the button is pressed.
	 */
	public static void search(String text, boolean regExp, boolean caseSensitive, boolean selection, String buttonLabel,
			Consumer<Shell> dialogCheck) {
		boolean[] done = { false };
		ISearchResultsListener listener = new ISearchResultsListener() {
			public void resultsUpdated() {
			}

			public void historyUpdated() {
				SearchManager.getSearchManager().removeListener(this);
				done[0] = true;
			}
		};
		SearchManager.getSearchManager().addListener(listener);
		whenShellOpens(Messages.search, shell -> {
			find(shell, Combo.class, c -> true).setText(text);
			click(button(shell, Messages.regularExpression), regExp);
			click(button(shell, Messages.caseSensitive), caseSensitive);
			Button selectionButton = button(shell, Messages.selection);
			if (selection) {
				click(button(shell, Messages.workspace), false);
				click(selectionButton, true);
			}
			if (dialogCheck != null) {
				dialogCheck.accept(shell);
			}
			click(button(shell, buttonLabel));
		});
		chooseSearchMenu();
		checkDrivers();
		if (buttonLabel.equals(IDialogConstants.CANCEL_LABEL)) {
			SearchManager.getSearchManager().removeListener(listener);
		} else {
			waitFor(() -> done[0]);
		}
		flush();
		checkDrivers();
	}

	public static void find(String text, boolean regExp, boolean caseSensitive) {
		search(text, regExp, caseSensitive, false, Messages.find, null);
	}

	public static SearchView searchView() {
		return (SearchView) page().findView(SearchView.ID);
	}

	/** The Search view's tree viewer, which is its selection provider. */
	public static TreeViewer searchTree() {
		return (TreeViewer) searchView().getSite().getSelectionProvider();
	}

	/** All items of a tree, depth first, after expanding it. */
	public static List<TreeItem> items(TreeViewer viewer) {
		viewer.expandAll();
		List<TreeItem> items = new ArrayList<TreeItem>();
		collect(viewer.getTree().getItems(), items);
		return items;
	}

	private static void collect(TreeItem[] level, List<TreeItem> items) {
		for (TreeItem item : level) {
			items.add(item);
			collect(item.getItems(), items);
		}
	}

	/** The model element with the given name, anywhere in the workspace. */
	public static AbstractModelElement element(String name) {
		AbstractModelElement found = element(AnylogicWorkspace.getWorkspace(), name);
		assertTrue("no element " + name, found != null);
		return found;
	}

	/** Walks model children below elements (they include nodes the tree does not show) and tree children above. */
	private static AbstractModelElement element(ITreeNode node, String name) {
		if (node instanceof AbstractModelElement && name.equals(((AbstractModelElement) node).getName())) {
			return (AbstractModelElement) node;
		}
		List<? extends ITreeNode> children = node instanceof AbstractModelElement ? ((AbstractModelElement) node).getChildren()
				: List.of(node.getTreeChildren());
		for (ITreeNode child : children) {
			AbstractModelElement found = element(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Selects the nodes in the model tree view, as a click does. */
	public static ModelTreeView selectInModelTree(Object... nodes) throws Exception {
		ModelTreeView view = (ModelTreeView) page().showView(ModelTreeView.ID);
		view.getSite().getSelectionProvider().setSelection(new StructuredSelection(nodes));
		flush();
		return view;
	}

	/** What the code run printed on System.out. */
	public static String output(Runnable code) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			code.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
}
