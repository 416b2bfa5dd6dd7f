/* Stand-in for the host application's type (the host is not to be had): a model element with named
   properties (its name is the property "name"), model children and a place in the model tree. */
package com.xj.anylogic.objectmodel.elements;

import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.objectmodel.support.propertysource.AbstractModelElementPropertySource;
import com.xj.anylogic.objectmodel.support.search.ISearchTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class AbstractModelElement implements ITreeNode, IAdaptable, ISearchTarget {
	public static final String NAME = "name";
	public static final String CHILD_REMOVED = "Child removed";

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private final List<AbstractModelElement> children = new ArrayList<AbstractModelElement>();
	private AbstractModelElement parent;
	private ITreeNode treeParent;

	protected AbstractModelElement(String name) {
		properties.put(NAME, name);
	}

	public String getName() {
		return (String) properties.get(NAME);
	}

	public AbstractModelElement getParent() {
		return parent;
	}

	public ITreeNode getTreeParent() {
		return treeParent;
	}

	/** Most elements show no children in the model tree; containers override this. */
	public ITreeNode[] getTreeChildren() {
		return null;
	}

	public List<AbstractModelElement> getChildren() {
		return children;
	}

	/** The model children of the given type. */
	protected <T> List<T> getChildren(Class<T> type) {
		List<T> typed = new ArrayList<T>();
		for (AbstractModelElement child : children) {
			if (type.isInstance(child)) {
				typed.add(type.cast(child));
			}
		}
		return typed;
	}

	/**
	 * Adds a model child. treeParent is the node the model tree shows it under: this element, one of its
	 * groups, or this element although it does not show the child (a chart's items).
	 */
	public void addChild(AbstractModelElement child, ITreeNode treeParent) {
		child.attach(this, treeParent);
		children.add(child);
	}

	void attach(AbstractModelElement parent, ITreeNode treeParent) {
		this.parent = parent;
		this.treeParent = treeParent;
	}

	/** Takes this element out of its parent (a model out of the workspace) and tells the workspace. */
	public void remove() {
		AnylogicWorkspace workspace = AnylogicWorkspace.getWorkspace();
		if (parent != null) {
			parent.children.remove(this);
		} else {
			workspace.models.remove(this);
		}
		workspace.firePropertyChange(parent != null ? parent : workspace, CHILD_REMOVED, this, null);
	}

	public Collection<String> getPropertyNames() {
		return properties.keySet();
	}

	public Object getPropertyValue(String property) {
		return properties.get(property);
	}

	public void setPropertyValue(String property, Object value) {
		Object oldValue = properties.put(property, value);
		AnylogicWorkspace.getWorkspace().firePropertyChange(this, property, oldValue, value);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == IPropertySource.class ? adapter.cast(new AbstractModelElementPropertySource(this)) : null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
