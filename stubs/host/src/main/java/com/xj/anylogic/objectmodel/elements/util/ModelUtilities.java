/* Stand-in for the host application's type (the host is not to be had). */
package com.xj.anylogic.objectmodel.elements.util;

import com.xj.anylogic.objectmodel.elements.AbstractContainerElement;
import com.xj.anylogic.objectmodel.elements.AbstractModelElement;

public class ModelUtilities {
	private ModelUtilities() {
	}

	/** The nearest container element (agent type, experiment, model) above the element, or null. */
	public static AbstractContainerElement getContainer(AbstractModelElement element) {
		AbstractModelElement parent = element.getParent();
		while (parent != null && !(parent instanceof AbstractContainerElement)) {
			parent = parent.getParent();
		}
		return (AbstractContainerElement) parent;
	}
}
