/*
 * Rewrites, and checks before rewriting, the indicated range of a model element's property value
 * for search and replace. getValidator and replace unwrap the value read through the element's
 * IPropertySource along matching paths. Record lists are unwrapped by record, then field. Item,
 * class and package references are unwrapped by name. Object arrays, double arrays and lists are
 * unwrapped by record index, field lists by field index, and numbers, booleans and strings are
 * used directly. Both methods place the range at the section offset plus shift, and both render
 * scalars with String.valueOf, so the validator sees the text that replace edits. replace builds a
 * clone or copy and applies it as one PropertyChangeCommand.
 */
package com.xj.anylogic.search.replace;

import com.xj.anylogic.objectmodel.commands.PropertyChangeCommand;
import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.IFieldList;
import com.xj.anylogic.objectmodel.elements.references.ClassReference;
import com.xj.anylogic.objectmodel.elements.references.ItemReference;
import com.xj.anylogic.objectmodel.elements.references.PackageReference;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.objectmodel.support.propertysource.utils.IRecordList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.views.properties.IPropertySource;

public class Utils
{
	private Utils()
	{
		//private constructor
	}
	
	/**
	 * Returns a new value of the same type with the range replaced. It returns null for types
	 * other than IFieldList, Number, Boolean and String, when the nested field gives null, or when
	 * cloning a field list fails. A scalar is edited as text and parsed back into its own boxed
	 * class. For example, Integer 123 with start 1, length 1, no pattern and mask "9" becomes 193.
	 * Text that no longer parses, such as "1x" for an Integer, throws NumberFormatException.
	 * Boolean.valueOf yields false for anything but "true" in any case.
	 */
	private static Object replaceInValue(Object value, Pattern pattern, String patternMask, int fieldIndex, int start, int length)
	{
		if (value instanceof IFieldList)
		{
			IFieldList fieldList = (IFieldList)value;
			Object newFieldValue = replaceInValue(fieldList.getFieldValue(fieldIndex), pattern, patternMask, -100,
					start, length);
			if (newFieldValue == null)
			{
				return null;
			}
			
			IFieldList newFieldList = null;
			try
			{
				newFieldList = (IFieldList)fieldList.clone();
				newFieldList.setFieldValue(fieldIndex, newFieldValue);
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
			return newFieldList;
		}
		else if (value instanceof Number || value instanceof Boolean || value instanceof String)
		{
			Class<? extends Object> classInfo = value.getClass();
			final String replacedText = replaceInString(String.valueOf(value), pattern, patternMask, start, length);
			if (replacedText == null)
			{
				return null;
			}
			
			if (classInfo.equals(String.class))
			{
				return replacedText;
			}
			else if (classInfo.equals(Integer.class))
			{
				return Integer.valueOf(replacedText);
			}
			else if (classInfo.equals(Double.class))
			{
				return Double.valueOf(replacedText);
			}
			else if (classInfo.equals(Long.class))
			{
				return Long.valueOf(replacedText);
			}
			else if (classInfo.equals(Float.class))
			{
				return Float.valueOf(replacedText);
			}
			else if (classInfo.equals(Short.class))
			{
				return Short.valueOf(replacedText);
			}
			else if (classInfo.equals(Byte.class))
			{
				return Byte.valueOf(replacedText);
			}
			else if (classInfo.equals(Boolean.class))
			{
				return Boolean.valueOf(replacedText);
			}
			else
			{
				// Reached by Number subclasses outside the listed boxed types, such as BigDecimal.
				throw new IllegalStateException("Check is inconsistent or unsupported class: " + classInfo);
			}
		}
		return null;
	}
	
	/**
	 * Only [start, start+length) changes, as the validator checks it: with a pattern, the matches
	 * inside it are replaced; without, the literal there is. The text around it is kept. For
	 * "abcab" with start 3, length 2 and mask "X", the result is "abcX".
	 */
	private static String replaceInString(String text, Pattern pattern, String patternMask, int start, int length)
	{
		if (pattern != null)
		{
			Matcher matcher = pattern.matcher(text.substring(start, start + length));
			return text.substring(0, start) + matcher.replaceAll(patternMask) + text.substring(start + length);
		}
		
		StringBuilder sb = new StringBuilder(text);
		// In the literal branch, the range is first pulled inside the text. Length is capped at
		// the text length, and start moves back so the range ends at the text's end. For "abc"
		// with start 2 and length 2, the range becomes start 1 and covers "bc".
		if (length > sb.length())
		{
			length = sb.length();
		}
		if ((start + length) > sb.length())
		{
			start -= (start + length) - sb.length();
		}
		String replacingString = sb.substring(start, start + length);
		
		// The search begins at start, where the literal was just taken from, so it finds that same
		// position.
		int currentPos = sb.indexOf(replacingString, start);
		if (!replacingString.equals(""))
		{
			if (currentPos != -1)
			{
				sb = sb.replace(currentPos, currentPos + length, patternMask);
			}
		}
		else
		{
			// An empty literal means length is 0, so the mask is inserted once at start.
			sb = sb.replace(currentPos, currentPos + length, patternMask);
		}
		return sb.toString();
	}
	
	/**
	 * Writes the replaced value through a PropertyChangeCommand on the workspace command stack. A
	 * null patternMask or an unsupported value changes nothing and only prints an error. The match
	 * stands shift characters after the indicated offset, where earlier replacements moved it.
	 */
	public static void replace(Indicator indicator, int shift, Pattern pattern, String patternMask)
	{
		AbstractModelElement element = indicator.getElement();
		IPropertySource propertySource = element.getAdapter(IPropertySource.class);
		String propertyName = indicator.getPropertyName();
		
		// The same start and length formula as getValidator, so the range that was checked is the
		// range that is edited.
		int start = indicator.getOffsetSection() + shift;
		int length = indicator.getLengthAbsolute();
		
		Object targetValue = null;
		if (propertySource != null)
		{
			if (patternMask != null)
			{
				int recordIndex = indicator.getRecordIndex();
				int fieldIndex = indicator.getFieldIndex();
				
				Object value = propertySource.getPropertyValue(propertyName);
				// Field lists and plain scalars are handled directly. The branches below run only
				// when this direct attempt gives null.
				targetValue = replaceInValue(value, pattern, patternMask, fieldIndex, start, length);
				
				if (targetValue != null)
				{
					//do nothing
				}
				else if (value instanceof IRecordList)
				{
					IRecordList recordList = (IRecordList)value;
					// The record index picks a row, and replaceInValue then edits the field at the
					// field index inside it. Only a field-list result is stored into a cloned
					// record list.
					Object record = recordList.getRecords().get(recordIndex);
					record = replaceInValue(record, pattern, patternMask, fieldIndex, start, length);
					if (record instanceof IFieldList)
					{
						IRecordList newRecordList = (IRecordList)recordList.clone();
						newRecordList.setRecord(recordIndex, (IFieldList)record);
						targetValue = newRecordList;
					}
				}
				else if (value instanceof ItemReference)
				{
					ItemReference oldItemReference = (ItemReference)value;
					ItemReference newItemReference = null;
					try
					{
						newItemReference = (ItemReference)oldItemReference.clone();
						// Only the referenced name is edited, on a clone, so the reference read
						// from the property source is left unchanged. The same holds for class and
						// package references below.
						newItemReference.setItemName(replaceInString(newItemReference.getItemName(), pattern, patternMask, start, length));
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
						newItemReference = null;
					}
					targetValue = newItemReference;
				}
				else if (value instanceof ClassReference)
				{
					ClassReference oldClassReference = (ClassReference)value;
					ClassReference newClassReference = null;
					try
					{
						newClassReference = (ClassReference)oldClassReference.clone();
						newClassReference.setClassName(replaceInString(newClassReference.getClassName(), pattern, patternMask, start, length));
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
						newClassReference = null;
					}
					targetValue = newClassReference;
				}
				else if (value instanceof PackageReference)
				{
					PackageReference oldPackageReference = (PackageReference)value;
					PackageReference newPackageReference = null;
					try
					{
						newPackageReference = (PackageReference)oldPackageReference.clone();
						newPackageReference.setPackageName(replaceInString(newPackageReference.getPackageName(), pattern, patternMask, start, length));
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
						newPackageReference = null;
					}
					targetValue = newPackageReference;
				}
				else if (value instanceof Object[])
				{
					Object[] array = (Object[])value;
					Object modifiedElement = replaceInValue(array[recordIndex], pattern, patternMask, fieldIndex, start, length);
					if (modifiedElement != null)
					{
						// The copy keeps the array's runtime component type, with only the element
						// at the record index replaced.
						Object[] newArray = (Object[])Array.newInstance(value.getClass().getComponentType(), array.length);
						for (int i = 0; i < array.length; i++)
						{
							newArray[i] = (i != recordIndex) ? array[i] : modifiedElement;
						}
						targetValue = newArray;
					}
				}
				else if (value instanceof double[])
				{
					double[] array = (double[])value;
					Object elementObj = Double.valueOf(array[recordIndex]);
					Object modifiedElementObj = replaceInValue(elementObj, pattern, patternMask, fieldIndex, start, length);
					// Only a Double result is accepted. A failed replacement leaves targetValue
					// null, so nothing is written.
					if (modifiedElementObj instanceof Double)
					{
						double[] newArray = new double[array.length];
						System.arraycopy(array, 0, newArray, 0, array.length);
						newArray[recordIndex] = (Double)modifiedElementObj;
						targetValue = newArray;
					}
				}
				else if (value instanceof List)
				{
					List<?> list = (List<?>)value;
					Object modifiedElement = replaceInValue(list.get(recordIndex), pattern, patternMask, fieldIndex, start, length);
					if (modifiedElement != null)
					{
						List<Object> newList = new ArrayList<Object>(list);
						newList.set(recordIndex, modifiedElement);
						targetValue = newList;
					}
				}
			}
			
			// A missing IPropertySource skips this check as well, so nothing is written and
			// nothing is printed.
			if (targetValue != null)
			{
				AnylogicWorkspace.getCommandStack().execute(
						new PropertyChangeCommand(new StructuredSelection(element), propertyName, targetValue));
			}
			else
			{
				System.err.println("Utils.replace(): error when getting replacement string");
			}
		}
	}
	
	/**
	 * Returns null when the indicated range, moved by shift, does not fit inside the value text.
	 * With a pattern, the match must cover the whole range exactly. Numeric values get the
	 * resulting value appended to error messages.
	 */
	private static ReplaceValidator createValueValidator(Indicator indicator, int shift, Object value, Pattern pattern, String patternMask,
			boolean ignoreCase)
	{
		String valueString = String.valueOf(value);
		
		int start = indicator.getOffsetSection() + shift;
		int length = indicator.getLengthAbsolute();
		if (start >= valueString.length() || start + length > valueString.length())
		{
			return null;
		}
		
		// Without a pattern, the range must hold exactly patternMask, compared ignoring case when
		// ignoreCase is set. With ignoreCase, "Speed" in range matches "speed"; without it, the
		// method returns null. The final flag appends the value to messages only for Number
		// values. Reference names are Strings, so they never get it. A zero-length range at the
		// very end of the text is rejected by the first check.
		String innerString = valueString.substring(start, start + length);
		if (pattern != null)
		{
			Matcher matcher = pattern.matcher(innerString);
			if (!matcher.find() || matcher.start() != 0 || matcher.end() != innerString.length())
			{
				return null;
			}
			return new ReplaceValidator(indicator, valueString, pattern, start, Number.class.isAssignableFrom(value.getClass()));
		}
		
		if (ignoreCase ? innerString.equalsIgnoreCase(patternMask) : innerString.equals(patternMask))
		{
			return new ReplaceValidator(indicator, valueString, null, start, Number.class.isAssignableFrom(value.getClass()));
		}
		return null;
	}
	
	private static ReplaceValidator createFieldValidator(Indicator indicator, int shift, Object value, Pattern pattern, String patternMask,
			boolean ignoreCase, int fieldIndex)
	{
		// Unwraps a field list using the indicator's own field index, then validates a number,
		// boolean or string scalar. Any other type gives null.
		if (value instanceof IFieldList)
		{
			return createFieldValidator(indicator, shift, ((IFieldList)value).getFieldValue(indicator.getFieldIndex()), pattern,
					patternMask, ignoreCase, -100);
		}
		else if (value instanceof Number || value instanceof Boolean || value instanceof String)
		{
			return createValueValidator(indicator, shift, value, pattern, patternMask, ignoreCase);
		}
		return null;
	}
	
	/**
	 * Returns null when the element has no IPropertySource or when the range no longer holds the
	 * match. Record lists, references, arrays and lists are unwrapped as in replace. Anything else
	 * goes straight to the field and scalar checks.
	 */
	public static ReplaceValidator getValidator(Indicator indicator, int shift, Pattern pattern, String patternMask, boolean ignoreCase)
	{
		AbstractModelElement element = indicator.getElement();
		IPropertySource propertySource = element.getAdapter(IPropertySource.class);
		String propertyName = indicator.getPropertyName();
		
		if (propertySource == null)
		{
			return null;
		}
		
		Object value = propertySource.getPropertyValue(propertyName);
		if (value instanceof IRecordList)
		{
			Object record = ((IRecordList)value).getRecords().get(indicator.getRecordIndex());
			return createFieldValidator(indicator, shift, record, pattern, patternMask, ignoreCase, indicator.getFieldIndex());
		}
		else if (value instanceof ItemReference)
		{
			return createValueValidator(indicator, shift, ((ItemReference)value).getItemName(), pattern, patternMask, ignoreCase);
		}
		else if (value instanceof ClassReference)
		{
			return createValueValidator(indicator, shift, ((ClassReference)value).getClassName(), pattern, patternMask, ignoreCase);
		}
		else if (value instanceof PackageReference)
		{
			return createValueValidator(indicator, shift, ((PackageReference)value).getPackageName(), pattern, patternMask, ignoreCase);
		}
		else if (value instanceof Object[])
		{
			return createFieldValidator(indicator, shift, ((Object[])value)[indicator.getRecordIndex()], pattern, patternMask,
					ignoreCase, indicator.getFieldIndex());
		}
		else if (value instanceof double[])
		{
			// The double is boxed so that its text comes from String.valueOf, matching what
			// replace edits.
			return createFieldValidator(indicator, shift, Double.valueOf(((double[])value)[indicator.getRecordIndex()]), pattern, patternMask,
					ignoreCase, indicator.getFieldIndex());
		}
		else if (value instanceof List)
		{
			return createFieldValidator(indicator, shift, ((List<?>)value).get(indicator.getRecordIndex()), pattern, patternMask,
					ignoreCase, indicator.getFieldIndex());
		}
		else
		{
			return createFieldValidator(indicator, shift, value, pattern, patternMask, ignoreCase, indicator.getFieldIndex());
		}
	}
	
}
