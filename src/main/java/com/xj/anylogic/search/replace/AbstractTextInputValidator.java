/*
 * Validates a replacement by building the whole value it would produce and handing that text to
 * validateWholeValue. Only the section [start, start+length) of the stored text changes.
 */
package com.xj.anylogic.search.replace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

abstract class AbstractTextInputValidator implements ITextInputValidator
{
	private final String text;
	private final Pattern pattern;
	private final int start;
	private final int end;
	
	public AbstractTextInputValidator(String text, Pattern pattern, int start, int length)
	{
		this.text = text;
		this.pattern = pattern;
		this.start = start;
		end = start + length;
	}
	
	protected abstract IStatus validateWholeValue(String text);
	
	@Override
	public final IStatus validate(String textValue)
	{
		// With a pattern, textValue is a regex replacement template applied to every match in the
		// section, so group references such as $1 work. For "count=12", start 6, length 2, pattern
		// \d+ and template "$0$0", the candidate is "count=1212". Without a pattern, the section
		// is replaced by textValue literally.
		String patternMask = textValue;
		if (pattern != null)
		{
			Matcher matcher = pattern.matcher(text.substring(start, end));
			try
			{
				patternMask = matcher.replaceAll(patternMask);
			}
			catch(Exception e)
			{
				// A template that replaceAll rejects, such as a reference to a missing group,
				// becomes an ERROR status instead of an exception.
				return new Status(IStatus.ERROR, "com.xj.anylogic.core", 0, e.getLocalizedMessage(), null);
			}
		}
		
		StringBuilder sb = new StringBuilder(text).replace(start, end, patternMask);
		return validateWholeValue(sb.toString());
	}
	
	/**
	 * The length of the section once the pattern's matches in it are replaced by the template
	 * textValue, as Utils.replace writes them.
	 */
	public int getReplacedLength(String textValue)
	{
		return pattern.matcher(text.substring(start, end)).replaceAll(textValue).length();
	}
	
}
