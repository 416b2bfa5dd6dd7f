/*
 * Builds the search form: a history-backed combo for the search text, case-sensitive and
 * regular-expression check boxes, a label for regular-expression notes or errors, and a
 * workspace/selection scope group. Every edit of the text and every toggle of the
 * regular-expression box re-runs validateSearchText, which recomputes whether search and replace
 * are allowed and notifies the registered IErrorStatusListeners only when a state flips. The
 * accessors read the widgets while they exist and otherwise return values cached on disposal, so
 * the owning dialog can query the user's choices after its widgets are gone.
 */
package com.xj.anylogic.search.ui;

import com.xj.anylogic.search.action.SearchAction;
import com.xj.anylogic.search.resources.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SearchComposite extends Composite implements DisposeListener {
	
	/**
	 * Static, so every instance shares the same two colors.
	 */
	private static final Color BLACK = new Color(null, 0, 0, 0);
	private static final Color RED = new Color(null, 0xFF, 0, 0);

	private Button caseSensitiveButton = null;  
	private Button regExpButton = null;  
	private Group  scopeGroup = null;  
	private Button selectionButton = null; 
	private Button workspaceButton = null;
	
	/**
	 * Last values read from the widgets by the accessors; returned once the widgets are disposed.
	 */
	private boolean caseSensitiveCache;
	private boolean regExpCache;
	private boolean scopeSelectionCache;
	private String searchStringCache;
	private Label  containingTextLabel = null;
	private Combo  searchCombo = null;  
	private Label  regExpNotationLabel = null;
	
	/**
	 * Both start true, so the first validation notifies only a change to false. The first
	 * validation runs from the constructor before any listener is registered, so a dialog has to
	 * read these states itself.
	 */
	private boolean searchEnabled = true;
	private boolean replaceEnabled = true;
	/**
	 * addErrorStatusListener rejects duplicates, so a listener added twice still gets one call per
	 * change.
	 */
	private final List<IErrorStatusListener> errorStatusListeners = new ArrayList<IErrorStatusListener>(1);
	
	public SearchComposite(Composite parent, int style, SearchAction.SearchQueryHistory history) {
		super(parent, style);
		createControls(history);
		// Registered so the accessor caches are filled when the composite is disposed.
		addDisposeListener(this);
	}
	
	private void createControls(SearchAction.SearchQueryHistory history) {
		GridData notationData = new GridData();
		notationData.horizontalAlignment = GridData.FILL;
		setSize(new Point(392, 121));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		setLayoutData(gridData);
		setLayout(gridLayout);
		containingTextLabel = new Label(this, SWT.NONE);
		containingTextLabel.setText(Messages.containingText);
		new Label(this, SWT.NONE); //placeholder
		createSearchCombo();
		caseSensitiveButton = new Button(this, SWT.CHECK);
		caseSensitiveButton.setText(Messages.caseSensitive);
		regExpNotationLabel = new Label(this, SWT.NONE);
		regExpNotationLabel.setLayoutData(notationData);
		regExpButton = new Button(this, SWT.CHECK);
		regExpButton.setText(Messages.regularExpression);
		regExpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateRegExpNotation();
			}
		});
		createScopeGroup();

		//restore variables
		restoreFromHistory(history);
	}

	private void restoreFromHistory(SearchAction.SearchQueryHistory history) {
		caseSensitiveButton.setSelection(history.isCaseSensitive());
		regExpButton.setSelection(history.isUseRegExp());
		searchCombo.setItems(history.getPatternCache());
		// The history's patterns fill the drop-down but the edit field starts empty, so replace
		// starts disabled until text is typed.
		searchCombo.setText("");
		selectionButton.setSelection(history.isScopeSelectionOrWorkspace());
		workspaceButton.setSelection(!selectionButton.getSelection());
		// Fallback when the remembered scope is selection but its button is disabled: workspace is
		// selected instead.
		if (!selectionButton.isEnabled() && selectionButton.getSelection()) {
			selectionButton.setSelection(false);
			workspaceButton.setSelection(true);
		}
		// Runs the first validation, which for the empty text turns replaceEnabled false.
		updateRegExpNotation();
	}
	
	private void updateRegExpNotation() {
		boolean isExp = regExpButton.getSelection();
		// With regular expressions off the label shows the notation hint in black; with them on it
		// is cleared and turned red, so a syntax error written by validateSearchText stands out.
		regExpNotationLabel.setText(isExp ? "" : Messages.regExpNotation);  
		regExpNotationLabel.setForeground(isExp ? RED : BLACK);
		validateSearchText();
	}

	private void createSearchCombo() {
		GridData comboData = new GridData();
		comboData.horizontalAlignment = GridData.FILL;
		comboData.grabExcessHorizontalSpace = true;
		comboData.verticalAlignment = GridData.CENTER;
		comboData.minimumWidth = 300;
		searchCombo = new Combo(this, SWT.NONE);
		searchCombo.setLayoutData(comboData);
		searchCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateSearchText();
			}
		});
	}
	
	public void addErrorStatusListener(IErrorStatusListener listener) {
		if (!errorStatusListeners.contains(listener)) {
			errorStatusListeners.add(listener);
		}
	}
	
	public void removeErrorStatusListener(IErrorStatusListener listener) {
		errorStatusListeners.remove(listener);
	}
	
	public boolean isSearchEnabled() {
		return searchEnabled;
	}
	
	public boolean isReplaceEnabled() {
		return replaceEnabled;
	}
	
	private void validateSearchText() {
		// Search is blocked only by a regular expression that fails to compile; replace is also
		// blocked by empty text. Example: regular expressions on and text "a(" set both to false
		// and put the syntax description and index in the label; regular expressions off and empty
		// text give search true, replace false.
		boolean searchState = true;
		boolean replaceState = true;
		boolean oldSearch;
		boolean oldReplace;
		if (regExpButton.getSelection()) {
			try {
				// Compiled only to check syntax; the Pattern is discarded.
				Pattern.compile(searchCombo.getText(), !isCaseSensitive() 
						? Pattern.CASE_INSENSITIVE : 0);
				regExpNotationLabel.setText(""); 
			} catch (PatternSyntaxException e) {
				regExpNotationLabel.setText(e.getDescription() + " near index " + e.getIndex());
				replaceState = false;
				searchState = false;
			}
		}
		replaceState &= (searchCombo.getText().length() > 0);
		// The field is updated before the listeners run, so isSearchEnabled and isReplaceEnabled
		// already return the new state inside the callbacks.
		if (searchState != searchEnabled) {
			oldSearch = searchEnabled;
			searchEnabled = searchState;
			for (IErrorStatusListener listener : errorStatusListeners) {
				listener.enableSearchChanged(oldSearch, searchEnabled);
			}
		}
		if (replaceState != replaceEnabled) {
			oldReplace = replaceEnabled;
			replaceEnabled = replaceState;
			for (IErrorStatusListener listener : errorStatusListeners) {
				listener.enableReplaceChanged(oldReplace, replaceEnabled);
			}
		}
	}

	private void createScopeGroup() {
		GridData scopeData = new GridData();
		scopeData.grabExcessHorizontalSpace = true;
		scopeData.horizontalAlignment = GridData.FILL;
		scopeData.horizontalSpan = 2;
		GridLayout scopeLayout = new GridLayout();
		scopeLayout.numColumns = 2;
		scopeLayout.makeColumnsEqualWidth = false;
		scopeGroup = new Group(this, SWT.NONE);
		scopeGroup.setText(Messages.scope);
		scopeGroup.setLayoutData(scopeData);
		scopeGroup.setLayout(scopeLayout);
		workspaceButton = new Button(scopeGroup, SWT.RADIO);
		workspaceButton.setText(Messages.workspace);
		workspaceButton.setSelection(true);
		selectionButton = new Button(scopeGroup, SWT.RADIO);
		selectionButton.setText(Messages.selection);
	}


	//accessors (for Dialog)
	boolean isCaseSensitive() {
		// Refreshes the cache while the widget lives; after disposal it returns the last cached
		// value, or false if none was ever read. The other three accessors follow the same rule.
		if (!caseSensitiveButton.isDisposed()) {
			caseSensitiveCache = caseSensitiveButton.getSelection();
		}
		return caseSensitiveCache;
	}
	
	boolean isRegExp() {
		if (!regExpButton.isDisposed()) {
			regExpCache = regExpButton.getSelection();
		}
		return regExpCache;
	}
	
	boolean isScopeSelection() {
		if (!selectionButton.isDisposed()) {
			scopeSelectionCache = selectionButton.getSelection();
		}
		return scopeSelectionCache;
	}
	
	String getSearchString() {
		if (!searchCombo.isDisposed()) {
			searchStringCache = searchCombo.getText();
		}
		return searchStringCache;
	}
	
	/**
	 * Calls every accessor so that each widget not yet disposed stores its current value in the
	 * cache.
	 */
	public void widgetDisposed(DisposeEvent e) {
		//cache all the data
		this.isCaseSensitive();
		this.isRegExp();
		this.isScopeSelection();
		this.getSearchString();
	}

	public void setSelectionScopeEnabled(boolean newValue) {
		if (!selectionButton.isDisposed()) {
			// Disabling first moves the choice to workspace, so this method never leaves the
			// selection scope chosen behind a disabled button.
			if (!newValue) {
				workspaceButton.setSelection(true);
				selectionButton.setSelection(false);
			}
			selectionButton.setEnabled(newValue);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// A disposed widget has dropped its listeners and throws on any further call.
		if (!isDisposed()) {
			removeDisposeListener(this);
		}
	}

}
