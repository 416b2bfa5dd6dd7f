/* Stand-in for the host application's type (the host is not to be had). */
package com.xj.anylogic.views.search;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.support.indication.Indicator;

public interface ISearchLocationListener {
	/** locationType: 2 a property, 1 Java source, -1 neither. */
	void locate(Indicator indicator, int locationType);

	void locate(AbstractModelElement element);
}
