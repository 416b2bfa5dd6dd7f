/* Stand-in for the host application's type (the host is not to be had): a chart, whose data items are its
   children but not nodes of the model tree. */
package com.xj.anylogic.objectmodel.elements.graphical.analysis.charts;

import com.xj.anylogic.objectmodel.elements.IContainer;
import com.xj.anylogic.objectmodel.elements.graphical.AbstractGraphicalElement;

public abstract class AbstractChart extends AbstractGraphicalElement implements IContainer {
	protected AbstractChart(String name) {
		super(name);
	}
}
