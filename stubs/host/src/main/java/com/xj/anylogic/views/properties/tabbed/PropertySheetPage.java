/* Stand-in for the host application's property sheet page (the host is not to be had): Eclipse's page,
   which shows the IPropertySource of the selected element. Its adapter factory hands it to the Properties
   view for every IModelElementsView. */
package com.xj.anylogic.views.properties.tabbed;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public class PropertySheetPage extends org.eclipse.ui.views.properties.PropertySheetPage {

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
