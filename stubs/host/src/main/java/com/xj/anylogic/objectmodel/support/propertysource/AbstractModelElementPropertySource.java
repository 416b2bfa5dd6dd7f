/* Stand-in for the host application's type (the host is not to be had): the property source of a model
   element, for the Properties view, property changes and the search, which it hands every text of a
   property value. */
package com.xj.anylogic.objectmodel.support.propertysource;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.IFieldList;
import com.xj.anylogic.objectmodel.elements.JavaClass;
import com.xj.anylogic.objectmodel.support.indication.Indicator;
import com.xj.anylogic.objectmodel.support.propertysource.utils.IRecordList;
import com.xj.anylogic.objectmodel.support.search.ISearchVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class AbstractModelElementPropertySource implements IPropertySource {
	private static final LabelProvider VALUE_LABELS = new LabelProvider() {
		@Override
		public String getText(Object value) {
			return value instanceof double[] ? Arrays.toString((double[]) value)
					: value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
		}
	};

	private final AbstractModelElement element;

	public AbstractModelElementPropertySource(AbstractModelElement element) {
		this.element = element;
	}

	public Object getEditableValue() {
		return element;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
		for (String property : element.getPropertyNames()) {
			PropertyDescriptor descriptor = new PropertyDescriptor(property, property);
			descriptor.setLabelProvider(VALUE_LABELS);
			descriptors.add(descriptor);
		}
		return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
	}

	public Object getPropertyValue(Object id) {
		return element.getPropertyValue((String) id);
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		element.setPropertyValue((String) id, value);
	}

	/**
	 * Visits each text of the property's value: a plain value as text, each field of each table record,
	 * each item of an array or list, a reference's name. A Java class's code is visited as Java source.
	 */
	public void accept(ISearchVisitor visitor, String property) {
		int id = element instanceof JavaClass && JavaClass.CODE.equals(property) ? Indicator.JAVA_SOURCE
				: new ArrayList<String>(element.getPropertyNames()).indexOf(property);
		Object value = element.getPropertyValue(property);
		if (value instanceof IRecordList) {
			List<? extends IFieldList> records = ((IRecordList) value).getRecords();
			for (int r = 0; r < records.size(); r++) {
				for (int f = 0; f < records.get(r).getFieldCount(); f++) {
					visitor.visit(element, property, id, Indicator.seq(r, f), String.valueOf(records.get(r).getFieldValue(f)));
				}
			}
		} else if (value instanceof double[]) {
			double[] items = (double[]) value;
			for (int r = 0; r < items.length; r++) {
				visitor.visit(element, property, id, Indicator.seq(r, -1), String.valueOf(items[r]));
			}
		} else if (value instanceof Object[] || value instanceof List) {
			List<?> items = value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value);
			for (int r = 0; r < items.size(); r++) {
				visitor.visit(element, property, id, Indicator.seq(r, -1), String.valueOf(items.get(r)));
			}
		} else if (value != null) {
			// plain values and references (whose text is their name)
			visitor.visit(element, property, id, Indicator.seq(-1, -1), String.valueOf(value));
		}
	}

	/**
	 * Visits the texts of the element that belong to none of its properties. Elements of this stand-in keep
	 * all their texts in properties, so there is nothing more to visit, extended or not.
	 */
	public void accept(ISearchVisitor visitor, boolean extended) {
	}
}
