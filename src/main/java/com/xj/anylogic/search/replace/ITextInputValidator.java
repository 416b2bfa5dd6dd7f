/*
 * Checks a proposed replacement text and reports the result as an IStatus.
 */
package com.xj.anylogic.search.replace;

import org.eclipse.core.runtime.IStatus;

public interface ITextInputValidator
{
	IStatus validate(String textValue);
}
