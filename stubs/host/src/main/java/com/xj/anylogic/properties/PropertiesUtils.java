/* Stand-in for the host application's type (the host is not to be had). */
package com.xj.anylogic.properties;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;

import java.util.LinkedHashSet;
import java.util.Set;

public class PropertiesUtils {
	private PropertiesUtils() {
	}

	/**
	 * The properties a search looks into. This stand-in's properties are all texts, numbers, tables, arrays,
	 * lists and references, so all of them are searched, extended or not.
	 */
	public static Set<String> getSearchProperties(AbstractModelElement element, boolean extended) {
		return new LinkedHashSet<String>(element.getPropertyNames());
	}
}
