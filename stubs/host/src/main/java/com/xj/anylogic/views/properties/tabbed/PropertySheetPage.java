/* Stand-in for the host application's property sheet page (the host is not to be had): Eclipse's page,
   which shows the IPropertySource of the selected element and is refreshed when the model changes. Its
   adapter factory hands it to the Properties view for every IModelElementsView. */
package com.xj.anylogic.views.properties.tabbed;

import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage implements PropertyChangeListener {
	public PropertySheetPage() {
		AnylogicWorkspace.getWorkspace().addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (getControl() != null && !getControl().isDisposed()) {
			refresh();
		}
	}

	@Override
	public void dispose() {
		AnylogicWorkspace.getWorkspace().removePropertyChangeListener(this);
		super.dispose();
	}

	public static class AdapterFactory implements IAdapterFactory {
		@Override
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			return adapterType == IPropertySheetPage.class ? adapterType.cast(new PropertySheetPage()) : null;
		}

		@Override
		public Class<?>[] getAdapterList() {
			return new Class<?>[] { IPropertySheetPage.class };
		}
	}
}
