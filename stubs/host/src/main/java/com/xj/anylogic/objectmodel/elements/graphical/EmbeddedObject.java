/* Stand-in for the host application's type (the host is not to be had): an embedded agent, whose
   statistics items are its children but not nodes of the model tree. */
package com.xj.anylogic.objectmodel.elements.graphical;

import com.xj.anylogic.objectmodel.elements.IContainer;

import java.util.List;

public class EmbeddedObject extends AbstractGraphicalElement implements IContainer {
	public EmbeddedObject(String name) {
		super(name);
	}

	public List<StatisticsItem> getStatistics() {
		return getChildren(StatisticsItem.class);
	}
}
