/*
 * Shows the replace half of the replace dialog: a read-only field with the current search pattern,
 * a combo for the replacement text fed from the query history, and a regular-expression check box.
 * Each edit of the combo is forwarded to the validator set by setReplaceTextValidator, so the
 * owning dialog can update its status and buttons. setResult switches the controls between a match
 * state and a red no-matches message, and saveHistory pushes new replacements back into the
 * history.
 */
package com.xj.anylogic.search.ui;

import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.search.action.SearchAction;
import com.xj.anylogic.search.replace.ITextInputValidator;
import com.xj.anylogic.search.resources.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.IPropertySource;

public class ReplaceComposite extends Composite {
	private Label replaceLabel = null;
	private Text replaceText = null; 
	private Label withLabel = null;
	private Button regExpButton = null;
	private Label noMatchesLabel = null;
	private Combo replaceCombo = null;
	
	private final SearchAction.SearchQueryHistory history;
	/**
	 * Replacement last written to the history; saveHistory skips the history update when the combo
	 * text equals it.
	 */
	private String lastReplacement = null;
	/**
	 * Null until the dialog sets one; until then combo edits are not validated.
	 */
	private ITextInputValidator validator = null;
	
	public ReplaceComposite(Composite parent, int style, SearchAction.SearchQueryHistory history) {
		super(parent, style);
		this.history = history;
		createControls();
		refreshReplacementItems();
	}
	
	private void refreshReplacementItems() {
		replaceCombo.setItems(history.getReplacementCache());
	}
	
	private void createControls() {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		setSize(new Point(300, 110));
		
		GridData replaceTextData = new GridData();
		replaceTextData.grabExcessHorizontalSpace = true;
		replaceTextData.horizontalAlignment = GridData.FILL;
		
		GridData noMatchesData = new GridData();
		noMatchesData.horizontalSpan = 2;
		noMatchesData.horizontalAlignment = GridData.FILL;
		noMatchesData.grabExcessHorizontalSpace = true;
		
		replaceLabel = new Label(this, SWT.NONE);
		replaceLabel.setText(Messages.replaceColon);
		replaceText = new Text(this, SWT.BORDER);
		replaceText.setEditable(false);
		replaceText.setLayoutData(replaceTextData);
		// Shows the newest search pattern, entry 0 of the pattern cache, as read-only context for
		// the replacement.
		replaceText.setText(history.getPatternCache()[0]);  //no need to process null case
		
		withLabel = new Label(this, SWT.NONE);
		withLabel.setText(Messages.withColon);
		replaceCombo = new Combo(this, SWT.NONE);
		replaceCombo.setLayoutData(gridData);
		replaceCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateReplaceText(((Combo)e.widget).getText());
			}
		});
		new Label(this, SWT.NONE); //placeholder
		regExpButton = new Button(this, SWT.CHECK);
		regExpButton.setText(Messages.regularExpression);
		regExpButton.setSelection(history.isUseRegExp());
		// The box is preselected and enabled only when the search itself used regular expressions;
		// otherwise it stays cleared and disabled.
		regExpButton.setEnabled(history.isUseRegExp());
		noMatchesLabel = new Label(this, SWT.NONE);
		// An empty pattern only gives the hidden label initial text; setResult fills in the real
		// pattern when there is no match.
		noMatchesLabel.setText(String.format(Messages.noMatchesFoundFor, ""));
		noMatchesLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		noMatchesLabel.setVisible(false);
		noMatchesLabel.setLayoutData(noMatchesData);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
	}

	/**
	 * Shares the instance lock with setReplaceTextValidator, so the validator is not read while it
	 * is being swapped.
	 */
	private synchronized void validateReplaceText(String text) {
		if (validator == null) {
			return;
		}
		validator.validate(text);
	}
	
	public synchronized void setReplaceTextValidator(ITextInputValidator validator) {
		this.validator = validator;
		// Revalidates what is already typed so the new validator's status is shown at once;
		// skipped before the combo exists or after it is disposed.
		if (replaceCombo != null && !replaceCombo.isDisposed()) {
			validateReplaceText(replaceCombo.getText());
		}
	}
	
	public void setResult(Indicator modelResult) {
		// A result counts as a match only when its element adapts to IPropertySource and that
		// source has a non-null value for the indicator's property name; a null indicator or any
		// failed step falls through to the no-matches state.
		if (modelResult != null) {
			IPropertySource ps = modelResult.getElement().getAdapter(IPropertySource.class);
			if (ps != null && ps.getPropertyValue(modelResult.getPropertyName()) != null) {
				noMatchesLabel.setVisible(false);
				replaceCombo.setEnabled(true);
				regExpButton.setEnabled(history.isUseRegExp());
				return;
			}
		}
		noMatchesLabel.setVisible(true);
		// No match: show the red message with the newest search pattern and lock both the combo
		// and the check box.
		noMatchesLabel.setText(String.format(Messages.noMatchesFoundFor, history.getPatternCache()[0]));
		replaceCombo.setEnabled(false);
		regExpButton.setEnabled(false);
	}
	
	public String getReplacementText() {
		return replaceCombo.getText();
	}
	
	public void saveHistory() {
		String newReplacement = replaceCombo.getText();
		// Example: pressing Replace twice with "foo" caches it once; the second call returns here.
		// The first call always proceeds because lastReplacement starts null.
		if (newReplacement.equals(lastReplacement)) {
			return;
		}
		lastReplacement = newReplacement;
		
		history.cacheReplacement(newReplacement);
		// Reloads the list so the new entry appears, then puts the just-saved text back into the
		// edit field.
		replaceCombo.setItems(history.getReplacementCache());
		replaceCombo.setText(newReplacement);
	}

	public boolean setReplacementFocus() {
		return replaceCombo.setFocus();
	}

	public boolean isUseRegExpReplace() {
		return regExpButton.getSelection();
	}
	
}
