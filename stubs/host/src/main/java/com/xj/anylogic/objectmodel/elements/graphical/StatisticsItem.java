/* Stand-in for the host application's type (the host is not to be had): a statistics item of an embedded
   object. */
package com.xj.anylogic.objectmodel.elements.graphical;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;

public class StatisticsItem extends AbstractModelElement {
	public StatisticsItem(String name) {
		super(name);
	}
}
