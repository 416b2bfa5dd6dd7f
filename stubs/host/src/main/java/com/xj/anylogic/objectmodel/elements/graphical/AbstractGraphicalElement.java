/* Stand-in for the host application's type (the host is not to be had): an element drawn in the graphical
   editor of its agent type. */
package com.xj.anylogic.objectmodel.elements.graphical;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;

public abstract class AbstractGraphicalElement extends AbstractModelElement {
	protected AbstractGraphicalElement(String name) {
		super(name);
	}
}
