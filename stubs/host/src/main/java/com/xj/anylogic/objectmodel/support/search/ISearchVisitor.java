/* Stand-in for the host application's type (the host is not to be had). */
package com.xj.anylogic.objectmodel.support.search;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;

public interface ISearchVisitor {
	/**
	 * Visits one text of a property value. propertyId tells where the text lives (see Indicator), seq packs
	 * its record and field index (Indicator.seq).
	 */
	void visit(AbstractModelElement element, String propertyName, int propertyId, int seq, String propertyValue);
}
