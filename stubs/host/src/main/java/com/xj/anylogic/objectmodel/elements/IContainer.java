/* Stand-in for the host application's type (the host is not to be had): an element with model children. */
package com.xj.anylogic.objectmodel.elements;

import java.util.Collection;

public interface IContainer {
	Collection<? extends AbstractModelElement> getChildren();
}
