/*
 * Walks the search view's results one at a time and replaces each match in its model text, driven
 * by the Replace, Replace All and Skip buttons. findNextIndicator advances the view iterator to
 * the next result that Utils.getValidator accepts, updateControls shows that result in the
 * ReplaceComposite, and replaceCurrent writes the replacement through Utils.replace. The dialog is
 * also the composite's text validator: each edit of the replacement goes to validate, whose status
 * enables or disables the replace buttons. The field shift carries the length change caused by
 * earlier replacements in the same text, and the dialog's last position is stored in the plugin's
 * dialog settings on close.
 */
package com.xj.anylogic.search.ui;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.search.SearchPlugin;
import com.xj.anylogic.search.SearchResultEntry;
import com.xj.anylogic.search.WildcardPattern;
import com.xj.anylogic.search.action.SearchAction;
import com.xj.anylogic.search.replace.ITextInputValidator;
import com.xj.anylogic.search.replace.ReplaceValidator;
import com.xj.anylogic.search.replace.Utils;
import com.xj.anylogic.search.resources.Messages;
import com.xj.anylogic.search.view.SearchView;

import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ReplaceDialog extends StatusDialog implements ITextInputValidator {
	
	/**
	 * Settings section holding the last x and y of the shell, read in getInitialLocation and
	 * written in close.
	 */
	private static final String DIALOG_POSITION_SECTION = "ReplaceDialogPosition";
	private static final String KEY_X = "x";
	private static final String KEY_Y = "y";

	private ReplaceComposite replaceComposite;
	
	/**
	 * Offsets from IDialogConstants.CLIENT_ID keep these ids apart from the standard ones such as
	 * CANCEL_ID.
	 */
	private static final int REPLACE_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int REPLACE_ALL_BUTTON_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int SKIP_BUTTON_ID = IDialogConstants.CLIENT_ID + 3;
	
	/**
	 * Result being shown; null once no accepted result remains, which disables the replace buttons
	 * and turns Cancel into Close.
	 */
	private Indicator currentIndicator = null;
	
	/**
	 * Null until the move/resize listener first fires; while it is null, close stores no position.
	 */
	private Rectangle dialogBounds = null;
	private final SearchAction.SearchQueryHistory history;

	private final SearchView searchView;
	/**
	 * Non-null only when the search uses regular expressions, either chosen explicitly or detected
	 * by WildcardPattern; null means a plain text search.
	 */
	private final Pattern searchPattern;
	private final String searchString; 
	private SearchView.Iterator resultIterator;
	/**
	 * Besides validating replacement text, it reports the inserted length of a regular-expression
	 * replacement for replaceCurrent.
	 */
	private ReplaceValidator currentValidator = null;
	// How far the replacements so far in currentIndicator's text moved its later matches from where the search found them.
	private int shift = 0;
	
	public ReplaceDialog(Shell parentShell, SearchAction.SearchQueryHistory history, SearchView view, Map<AbstractModelElement, Map<String, SearchResultEntry>> results) {
		super(parentShell);
		this.history = history;
		this.searchView = view;
		this.resultIterator = searchView.iterator();
		String tmpSearchString = history.getPatternCache()[0]; //no need to process null case
		boolean useRegExp = history.isUseRegExp();
		// Without explicit regular expressions the pattern may still hold wildcards;
		// WildcardPattern rewrites it, and its isRegExp decides whether a Pattern is compiled.
		if (!useRegExp) {
			//try wildcard pattern detection & conversion
			WildcardPattern wcPattern = WildcardPattern.process(tmpSearchString);
			tmpSearchString = wcPattern.toString();
			useRegExp = wcPattern.isRegExp();
		}
		searchString = tmpSearchString;
		searchPattern = useRegExp ? Pattern.compile(tmpSearchString, !history.isCaseSensitive() ? Pattern.CASE_INSENSITIVE : 0) : null;
		// Replaces the shell style with just a close box; unlike SearchDialog it does not request
		// SWT.APPLICATION_MODAL.
		setShellStyle(SWT.CLOSE);
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		replaceComposite = new ReplaceComposite(container, SWT.NONE, history);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		replaceComposite.setLayoutData(gridData);
		
		return container;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.replace);
		// close reads dialogBounds after super.close has disposed the shell, so the position has
		// to be captured here while the shell exists.
		shell.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
				dialogBounds = shell.getBounds();
			}
			public void controlResized(ControlEvent e) {
				dialogBounds = shell.getBounds();
			}
		});
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replace is the default button, so Enter triggers it.
		createButton(parent, REPLACE_BUTTON_ID, Messages.replace, true);
		createButton(parent, REPLACE_ALL_BUTTON_ID, Messages.replaceAll, false);
		createButton(parent, SKIP_BUTTON_ID, Messages.skip, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getInitialLocation(Point initialSize) {
		// Each stored coordinate overrides the default separately; a missing or unparsable key
		// makes getInt throw NumberFormatException and leaves that coordinate unchanged. Example:
		// a section with x=200 but no y gives (200, default y).
		Point loc = super.getInitialLocation(initialSize);
		IDialogSettings settings = SearchPlugin.getDefault().getDialogSettings();
		IDialogSettings lastPosition = settings.getSection(DIALOG_POSITION_SECTION);
		if (lastPosition != null) {
			try {
				loc.x = lastPosition.getInt(KEY_X);
			} catch (NumberFormatException e) { /* ignore */ }
			try {
				loc.y = lastPosition.getInt(KEY_Y);
			} catch (NumberFormatException e) { /* ignore */ }
		}
		return loc;
	}
	
	@Override
	protected Point getInitialSize() {
		Point currentSize = super.getInitialSize();
		// Widens the dialog to at least 450 pixels; the computed height is kept.
		currentSize.x = Math.max(currentSize.x, 450);
		return currentSize;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case REPLACE_BUTTON_ID:
			// The replacement is saved to history before replacing, whether or not a result is
			// current.
			replaceComposite.saveHistory();
			if (currentIndicator != null) {
				replaceCurrent(replaceComposite.getReplacementText(), replaceComposite.isUseRegExpReplace());
				// Moves to the next accepted result; when none remains, cancelPressed closes the
				// dialog.
				if (!advanceAndUpdate()) {
					cancelPressed();
				} 
			} else {
				System.err.println("ReplaceDialog.buttonPressed(): displayNextResult and buttons enabled state are inconsistent");
			}
			break;
		case REPLACE_ALL_BUTTON_ID:
			int replacedCount = 0;
			replaceComposite.saveHistory();
			if (currentIndicator != null) {
				String replacementText = replaceComposite.getReplacementText();
				boolean useRegExpReplace = replaceComposite.isUseRegExpReplace();
				// Do-while so the match already shown is always replaced first. The loop continues
				// while another accepted result exists and its validator still accepts the same
				// replacement text; if a later result rejects it, the loop stops with that result
				// current and shown. replacedCount counts each pass, so three replacements report
				// 3.
				do {
					replacedCount++;
					replaceCurrent(replacementText, useRegExpReplace);
				} while (findNextIndicator() && (currentValidator != null && currentValidator.validate(replacementText).isOK()));
				MessageDialog.openInformation(getShell(), "AnyLogic", 
						String.format(Messages.modelSearhCompleted, replacedCount));
				// updateControls, not advanceAndUpdate: the loop condition already advanced, so
				// advancing again would skip a result.
				if (!updateControls()) {
					cancelPressed();
				} 
			} else {
				System.err.println("ReplaceDialog.buttonPressed(): displayNextResult and buttons enabled state are inconsistent");
			}
			break;
		case SKIP_BUTTON_ID:
			if (!advanceAndUpdate()) {
				cancelPressed();
			} 
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}
	
	private void replaceCurrent(String replacementString, boolean isUseRegExp) {
		// Applies the replacement at the current match offset by shift, then moves shift by the
		// inserted length minus currentIndicator.getLengthAbsolute(). Example: with
		// getLengthAbsolute 3 and replacement "tiger", shift grows by 5 - 3 = 2 for later matches
		// in the same text. For regular-expression replacement the inserted length comes from
		// currentValidator.getReplacedLength instead of the raw string length.
		Utils.replace(currentIndicator, shift, isUseRegExp ? searchPattern : null, replacementString);
		shift += (isUseRegExp ? currentValidator.getReplacedLength(replacementString) : replacementString.length())
				- currentIndicator.getLengthAbsolute();
	}

	@Override
	public int open() {
		// The shell is created only on first open or after disposal, with all three action buttons
		// disabled; updateControls then enables Skip, and re-setting the validator runs validation
		// that enables Replace and Replace All through updateStatus.
		if (getShell() == null || getShell().isDisposed()) {
			create();
			getButton(REPLACE_BUTTON_ID).setEnabled(false);
			getButton(REPLACE_ALL_BUTTON_ID).setEnabled(false);
			getButton(SKIP_BUTTON_ID).setEnabled(false);
		}
		// The result is ignored: with no result at all the dialog still opens, showing the
		// no-matches message and a Close button.
		advanceAndUpdate();
		return super.open();
	}
	
	@Override
	public boolean close() {
		boolean closed = super.close();
		// The position is saved only if closing succeeded and the shell was moved or resized at
		// least once; the section is created on first save.
		if (closed) {
			if (dialogBounds != null) {
				IDialogSettings settings = SearchPlugin.getDefault().getDialogSettings();
				IDialogSettings lastPosition = settings.getSection(DIALOG_POSITION_SECTION);
				if (lastPosition == null) {
					lastPosition = new DialogSettings(DIALOG_POSITION_SECTION);
					SearchPlugin.getDefault().getDialogSettings().addSection(lastPosition);
				}
				lastPosition.put(KEY_X, dialogBounds.x);
				lastPosition.put(KEY_Y, dialogBounds.y);
			}
		}
		return closed;
	}
	
	private boolean advanceAndUpdate() {
		findNextIndicator();
		return updateControls();
	}
	
	private boolean updateControls() {
		boolean returnValue;
		boolean hasAnotherResult = currentIndicator != null;
		// Re-setting this dialog as validator re-runs validation of the typed replacement against
		// the new currentValidator, which refreshes the Replace and Replace All states.
		replaceComposite.setResult(currentIndicator);
		replaceComposite.setReplaceTextValidator(this);
		getButton(SKIP_BUTTON_ID).setEnabled(hasAnotherResult);
		getButton(IDialogConstants.CANCEL_ID).setText(hasAnotherResult ? Messages.cancel : Messages.close);
		if (hasAnotherResult) {
			returnValue = true;
			resultIterator.showPrevious();
			replaceComposite.setReplacementFocus();
		} else {
			returnValue = false;
			getButton(IDialogConstants.CANCEL_ID).setFocus();
		}
		return returnValue;
	}

	/**
	 * Skips results for which Utils.getValidator returns null. The indicator and validator are set
	 * together and are both null once the iterator is exhausted. The iterator is never reset. The
	 * shift is kept while the results stay in the text of the current indicator.
	 */
	private boolean findNextIndicator() {
		Indicator result = null;
		ReplaceValidator validator = null;
		while (true) {
			result =  resultIterator.hasNext() ? resultIterator.next() : null;  
			if (result != null) {
				// The shift resets when moving to a different text, since offsets from
				// replacements elsewhere do not apply; the comparison uses the previous indicator
				// before currentIndicator is overwritten.
				if (currentIndicator == null || !isSameText(result, currentIndicator)) {
					shift = 0;
				}
				validator = Utils.getValidator(result, shift, searchPattern, searchString, !history.isCaseSensitive());
				if (validator != null) {
					break;
				}
			} else {
				break;
			}
		}
		currentIndicator = result;
		currentValidator= currentIndicator != null ? validator : null;
		return currentIndicator != null;
	}
	
	/**
	 * True when both indicate matches in one text: the same element, property, record and field.
	 */
	private static boolean isSameText(Indicator first, Indicator second) {
		return first.getElement() == second.getElement() && first.getPropertyName().equals(second.getPropertyName())
				&& first.getRecordIndex() == second.getRecordIndex() && first.getFieldIndex() == second.getFieldIndex();
	}
	
	public IStatus validate(String text) {
		// Called by ReplaceComposite on every edit of the replacement; without a current validator
		// any text is OK. updateStatus shows the status and calls updateButtonsEnableState.
		IStatus status = currentValidator != null ? currentValidator.validate(text) : Status.OK_STATUS;
		updateStatus(status);
		return status;
	}

	@Override
	protected void updateButtonsEnableState(IStatus status) {
		// Needs a current result and a status that is not an error; warnings still allow
		// replacing. The null and disposed checks guard calls made before the button bar exists or
		// after disposal.
		boolean replaceButtonsEnabled = currentIndicator != null && !status.matches(IStatus.ERROR);
		Button button = getButton(REPLACE_BUTTON_ID);
		if (button != null
				&& !button.isDisposed()) {
			button.setEnabled(replaceButtonsEnabled);
		}
		button = getButton(REPLACE_ALL_BUTTON_ID);
		if (button != null && !button.isDisposed()) {
			button.setEnabled(replaceButtonsEnabled);
		}
	}
	
}
