/* Stand-in for the host application's type (the host is not to be had): a model, agent type or experiment,
   whose children and groups the model tree shows. */
package com.xj.anylogic.objectmodel.elements;

import com.xj.anylogic.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerElement extends AbstractModelElement implements IContainer {
	private final List<AbstractGroup> groups = new ArrayList<AbstractGroup>();

	protected AbstractContainerElement(String name) {
		super(name);
	}

	public void addGroup(AbstractGroup group) {
		groups.add(group);
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		List<ITreeNode> nodes = new ArrayList<ITreeNode>(groups);
		for (ITreeNode child : getTreeChildrenOf(this)) {
			nodes.add(child);
		}
		return nodes.toArray(new ITreeNode[nodes.size()]);
	}

	/** The children shown under node, which is this element or one of its groups. */
	public ITreeNode[] getTreeChildrenOf(ITreeNode node) {
		List<ITreeNode> nodes = new ArrayList<ITreeNode>();
		for (AbstractModelElement child : getChildren()) {
			if (child.getTreeParent() == node) {
				nodes.add(child);
			}
		}
		return nodes.toArray(new ITreeNode[nodes.size()]);
	}
}
