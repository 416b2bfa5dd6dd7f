/* Stand-in for the host application's type (the host is not to be had): sets one property of the
   selected elements through their property sources. */
package com.xj.anylogic.objectmodel.commands;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.views.properties.IPropertySource;

public class PropertyChangeCommand {
	private final IStructuredSelection selection;
	private final String property;
	private final Object value;

	public PropertyChangeCommand(IStructuredSelection selection, String property, Object value) {
		this.selection = selection;
		this.property = property;
		this.value = value;
	}

	public void execute() {
		for (Object element : selection) {
			IPropertySource propertySource = Adapters.adapt(element, IPropertySource.class);
			if (propertySource != null) {
				propertySource.setPropertyValue(property, value);
			}
		}
	}
}
