/*
 * Checks a candidate value against the property rules for the indicator's element, property,
 * record and field, through UserInputValidator. The section length comes from the indicator's
 * absolute length.
 */
package com.xj.anylogic.search.replace;

import com.xj.anylogic.objectmodel.elements.util.UserInputValidator;
import com.xj.anylogic.objectmodel.support.indication.Indicator;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ReplaceValidator extends AbstractTextInputValidator
{
	private final Indicator indicator;
	private final boolean appendValueToMessage;
	
	public ReplaceValidator(Indicator indicator, String text, Pattern pattern, int start, boolean appendValueToMessage)
	{
		super(text, pattern, start, indicator.getLengthAbsolute());
		this.indicator = indicator;
		this.appendValueToMessage = appendValueToMessage;
	}
	
	@Override
	protected IStatus validateWholeValue(String text)
	{
		IStatus status = UserInputValidator.validatePropertyValue(indicator.getElement(),
				indicator.getPropertyName(), indicator.getRecordIndex(), indicator.getFieldIndex(), text);
		// A failing status is rebuilt with the same severity, plugin, code and exception, and the
		// candidate is quoted after the message. For example, "Invalid" becomes Invalid: "12x".
		if (!status.isOK() && appendValueToMessage)
		{
			status = new Status(status.getSeverity(), status.getPlugin(), status.getCode(), status.getMessage() + ": \"" + text + "\"",
					status.getException());
		}
		return status;
	}
}
