/*
 * Modal dialog that collects a search query through SearchComposite and reports whether the user
 * chose Find or Replace. The Find (OK) and Replace buttons follow the composite's search and
 * replace states through the IErrorStatusListener callbacks. open also enables the selection scope
 * only when the workbench selection contains an ISearchTarget. The query getters delegate to the
 * composite, whose caches keep answering after the dialog has closed.
 */
package com.xj.anylogic.search.ui;

import com.xj.anylogic.objectmodel.support.search.ISearchTarget;
import com.xj.anylogic.search.action.SearchAction;
import com.xj.anylogic.search.resources.Messages;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SearchDialog extends Dialog implements IErrorStatusListener  {
	
	private SearchComposite searchComposite;
	private static final int REPLACE_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;
	/**
	 * Set on every button press; true only when the last press was Replace, read by isReplace
	 * after the dialog closes.
	 */
	private boolean replaceRequested = false;

	private final SearchAction.SearchQueryHistory history;  //cache
	
	public SearchDialog(Shell parentShell, SearchAction.SearchQueryHistory history) {
		super(parentShell);
		this.history = history;
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE);
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		searchComposite = new SearchComposite(container, SWT.NONE, history);
		GridData cData = new GridData(GridData.FILL_BOTH);
		cData.grabExcessHorizontalSpace = true;
		cData.grabExcessVerticalSpace = true;
		cData.horizontalAlignment = GridData.FILL;
		cData.verticalAlignment = GridData.FILL;
		searchComposite.setLayoutData(cData);
		searchComposite.addErrorStatusListener(this);
		
		return container;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.search);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created before the standard buttons, so Replace comes first in the bar.
		createButton(parent, REPLACE_BUTTON_ID, Messages.replace2, false);
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		replaceRequested = buttonId == REPLACE_BUTTON_ID;
		if (replaceRequested) {
			// Replace closes with OK as the return code; callers tell it apart from Find through
			// isReplace.
			setReturnCode(OK);
			close(); 
		}  else {
			super.buttonPressed(buttonId);
		}
	}
	
	public boolean isCaseSensitive() {
		return searchComposite.isCaseSensitive();
	}

	public boolean isRegExp() {
		return searchComposite.isRegExp();
	}
	
	public boolean isReplace() {
		return replaceRequested;
	}

	public boolean isScopeSelectionOrWorkspace() {
		return searchComposite.isScopeSelection();
	}
	
	public String getSearchString() {
		return searchComposite.getSearchString();
	}

	@Override
	public int open() {
		if (getShell() == null || getShell().isDisposed()) {
			// The button states are copied here because the composite's first validation ran
			// before this dialog was listening.
			create();
			getButton(IDialogConstants.OK_ID).setText(Messages.find);
			getButton(IDialogConstants.OK_ID).setEnabled(searchComposite.isSearchEnabled());
			getButton(REPLACE_BUTTON_ID).setEnabled(searchComposite.isReplaceEnabled());
		}
		
		// set selection scope state
		boolean hasSearchTarget = false;
		IStructuredSelection structuredSelection;
		
		// Stops at the first ISearchTarget in the active window's selection; a non-structured
		// selection leaves the selection scope disabled.
		ISelection currentSelection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		if (currentSelection instanceof IStructuredSelection) {
			structuredSelection = (IStructuredSelection) currentSelection;
			Iterator iterator = structuredSelection.iterator();
			while (!hasSearchTarget && iterator.hasNext()) {
				hasSearchTarget = iterator.next() instanceof ISearchTarget;
			}
		}
		
		searchComposite.setSelectionScopeEnabled(hasSearchTarget);
		// Re-registers because close removes the listener; on first open the composite ignores the
		// duplicate from createDialogArea.
		searchComposite.addErrorStatusListener(this);
		return super.open();
	}
	
	@Override
	public boolean close() {
		searchComposite.removeErrorStatusListener(this);
		return super.close();
	}

	public void enableSearchChanged(boolean oldState, boolean newState) {
		// Ignores the arguments and reads the composite's current state, which is already updated
		// when this runs.
		getButton(IDialogConstants.OK_ID).setEnabled(searchComposite.isSearchEnabled());
	}

	public void enableReplaceChanged(boolean oldState, boolean newState) {
		getButton(REPLACE_BUTTON_ID).setEnabled(searchComposite.isReplaceEnabled());
	}

}
