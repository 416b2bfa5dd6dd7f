package com.xj.anylogic.search.ui;

import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.SearchPlugin;
import com.xj.anylogic.search.preferences.SearchPreferenceConstants;
import com.xj.anylogic.search.resources.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lists the searches of the history to pick the one to show, removes others and sets the history size.
 * Indices are those of the entries given to the constructor, which are SearchManager's history indices.
 */
public class SearchHistorySelectionDialog extends StatusDialog {
	private final String[] entries;
	/** Indices of the entries still listed, in list order. */
	private final List<Integer> shownIndices = new ArrayList<Integer>();
	private final List<Integer> removedIndices = new ArrayList<Integer>();
	private int initialSelection = 0;
	private int historyLimit;
	private Object[] result = null;

	private org.eclipse.swt.widgets.List list;
	private Button removeButton;
	private Text sizeText;

	public SearchHistorySelectionDialog(Shell parentShell, String[] entries) {
		super(parentShell);
		this.entries = entries;
		for (int i = 0; i < entries.length; i++) {
			shownIndices.add(i);
		}
		historyLimit = SearchManager.getSearchManager().getHistoryLimit();
		setTitle(Messages.previousSearches);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setInitialSelection(int index) {
		initialSelection = index;
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		new Label(container, SWT.NONE).setText(Messages.selectTheSearchToShow);

		Composite listRow = new Composite(container, SWT.NONE);
		GridLayout listRowLayout = new GridLayout(2, false);
		listRowLayout.marginWidth = 0;
		listRow.setLayout(listRowLayout);
		listRow.setLayoutData(new GridData(GridData.FILL_BOTH));
		list = new org.eclipse.swt.widgets.List(listRow, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.heightHint = convertHeightInCharsToPixels(12);
		listData.widthHint = convertWidthInCharsToPixels(60);
		list.setLayoutData(listData);
		list.setItems(entries);
		list.select(initialSelection);
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				if (getStatus().isOK()) {
					okPressed();
				}
			}
		});
		removeButton = new Button(listRow, SWT.PUSH);
		removeButton.setText(Messages.remove);
		removeButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}
		});

		Group sizeGroup = new Group(container, SWT.NONE);
		sizeGroup.setText(Messages.historySize);
		sizeGroup.setToolTipText(Messages.configureSearchHistorySize);
		sizeGroup.setLayout(new GridLayout(3, false));
		sizeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(sizeGroup, SWT.NONE).setText(Messages.historyLimited);
		sizeText = new Text(sizeGroup, SWT.BORDER);
		sizeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sizeText.setText(String.valueOf(historyLimit));
		sizeText.addModifyListener(e -> validate());
		Button restoreButton = new Button(sizeGroup, SWT.PUSH);
		restoreButton.setText(Messages.restoreDefault);
		restoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sizeText.setText(String.valueOf(SearchPlugin.getDefault().getPreferenceStore()
						.getDefaultInt(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT)));
			}
		});
		validate();
		return container;
	}

	/**
	 * Removes the selected search from the list and selects the one that takes its place. The last
	 * search listed cannot be removed, because one must stay to be shown.
	 */
	private void removeSelected() {
		int index = list.getSelectionIndex();
		removedIndices.add(shownIndices.remove(index));
		list.remove(index);
		list.select(Math.min(index, list.getItemCount() - 1));
		validate();
	}

	/**
	 * OK needs a selected search and a size of at least 1 that keeps it: after the removals the history
	 * is cut to the size, so the selection's place in the list must lie below the size.
	 */
	private void validate() {
		int selected = list.getSelectionIndex();
		removeButton.setEnabled(selected >= 0 && list.getItemCount() > 1);
		try {
			historyLimit = Integer.parseInt(sizeText.getText().trim());
		} catch (NumberFormatException e) {
			historyLimit = 0;
		}
		boolean valid = selected >= 0 && historyLimit > selected;
		updateStatus(new Status(valid ? IStatus.OK : IStatus.ERROR, SearchPlugin.PLUGIN_ID, valid ? "" : Messages.invalidHistorySize));
	}

	@Override
	protected void okPressed() {
		result = new Object[] { shownIndices.get(list.getSelectionIndex()) };
		super.okPressed();
	}

	/**
	 * The index of the chosen search, as the only item; null unless the dialog was closed with OK.
	 */
	public Object[] getResult() {
		return result;
	}

	public List<Integer> getRemovedSearchIndices() {
		return removedIndices;
	}

	public int getHistoryLimit() {
		return historyLimit;
	}
}
