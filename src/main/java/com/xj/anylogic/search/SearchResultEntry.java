package com.xj.anylogic.search;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.objectmodel.support.indication.Indicator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Matches found in one property of one element, in the order the visitor found them. In the Search
 * view it is a leaf under its element.
 */
public class SearchResultEntry implements ITreeNode {
	private final AbstractModelElement element;
	private final String propertyName;
	private final List<Indicator> matchIndicators = new ArrayList<Indicator>();

	public SearchResultEntry(AbstractModelElement element, String propertyName) {
		this.element = element;
		this.propertyName = propertyName;
	}

	/**
	 * Records one match: length characters from start within the text that the property source passed
	 * to the visitor under propertyId and seq.
	 */
	public void addIndicator(int propertyId, int seq, int start, int length) {
		matchIndicators.add(new Indicator(element, propertyName, propertyId, seq, start, length));
	}

	public List<Indicator> getMatchIndicators() {
		return matchIndicators;
	}

	public int getMatchCount() {
		return matchIndicators.size();
	}

	public AbstractModelElement getElement() {
		return element;
	}

	/**
	 * The property's display name from the element's property source, or its name when the source does
	 * not describe it.
	 */
	public String getPropertyNameMessage() {
		IPropertySource propertySource = element.getAdapter(IPropertySource.class);
		if (propertySource != null) {
			for (IPropertyDescriptor descriptor : propertySource.getPropertyDescriptors()) {
				if (propertyName.equals(descriptor.getId())) {
					return descriptor.getDisplayName();
				}
			}
		}
		return propertyName;
	}

	public ITreeNode getTreeParent() {
		return element;
	}

	public ITreeNode[] getTreeChildren() {
		return null;
	}
}
