/* Stand-in for the host application's type (the host is not to be had): a node of the model tree. */
package com.xj.anylogic.objectmodel.elements.treegroups;

public interface ITreeNode {
	ITreeNode getTreeParent();

	/** The nodes the model tree shows under this one; null when it shows none. */
	ITreeNode[] getTreeChildren();
}
