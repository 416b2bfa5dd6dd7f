/* Stand-in for the host application's type (the host is not to be had): a folder of the model tree that
   groups some children of a container element. */
package com.xj.anylogic.objectmodel.elements.treegroups;

import com.xj.anylogic.objectmodel.elements.AbstractContainerElement;
import com.xj.anylogic.objectmodel.support.search.ISearchTarget;

public abstract class AbstractGroup implements ITreeNode, ISearchTarget {
	private final String name;
	private final AbstractContainerElement container;

	protected AbstractGroup(String name, AbstractContainerElement container) {
		this.name = name;
		this.container = container;
		if (container != null) {
			container.addGroup(this);
		}
	}

	public String getName() {
		return name;
	}

	public ITreeNode getTreeParent() {
		return container;
	}

	public ITreeNode[] getTreeChildren() {
		return container.getTreeChildrenOf(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
