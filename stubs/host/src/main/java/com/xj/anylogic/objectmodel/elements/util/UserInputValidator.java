/* Stand-in for the host application's type (the host is not to be had): checks a text typed for a
   property value against the type of the value it would replace. */
package com.xj.anylogic.objectmodel.elements.util;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.references.ClassReference;
import com.xj.anylogic.objectmodel.elements.references.ItemReference;
import com.xj.anylogic.objectmodel.elements.references.PackageReference;
import com.xj.anylogic.objectmodel.support.propertysource.utils.IRecordList;

import java.util.List;

import javax.lang.model.SourceVersion;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UserInputValidator {
	private static final String PLUGIN_ID = "com.xj.anylogic.core";

	private UserInputValidator() {
	}

	/**
	 * record and field pick the item of a table, array or list value (-1 when the value has none). Names
	 * and references must be Java names, numbers and booleans must parse as their own type.
	 */
	public static IStatus validatePropertyValue(AbstractModelElement element, String property, int record, int field, String text) {
		Object value = element.getPropertyValue(property);
		if (value instanceof IRecordList) {
			value = ((IRecordList) value).getRecords().get(record).getFieldValue(field);
		} else if (value instanceof double[]) {
			value = Double.valueOf(((double[]) value)[record]);
		} else if (value instanceof Object[]) {
			value = ((Object[]) value)[record];
		} else if (value instanceof List) {
			value = ((List<?>) value).get(record);
		}

		if (AbstractModelElement.NAME.equals(property) || value instanceof ItemReference || value instanceof ClassReference) {
			return SourceVersion.isIdentifier(text) && !SourceVersion.isKeyword(text) ? Status.OK_STATUS
					: error("Not a valid Java name");
		}
		if (value instanceof PackageReference) {
			return SourceVersion.isName(text) ? Status.OK_STATUS : error("Not a valid package name");
		}
		if (value instanceof Boolean) {
			return "true".equals(text) || "false".equals(text) ? Status.OK_STATUS : error("true or false expected");
		}
		try {
			if (value instanceof Integer) {
				Integer.valueOf(text);
			} else if (value instanceof Long) {
				Long.valueOf(text);
			} else if (value instanceof Short) {
				Short.valueOf(text);
			} else if (value instanceof Byte) {
				Byte.valueOf(text);
			} else if (value instanceof Number) {
				Double.valueOf(text);
			}
		} catch (NumberFormatException e) {
			return error((value instanceof Double || value instanceof Float ? "Number" : "Integer number") + " expected");
		}
		return Status.OK_STATUS;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
