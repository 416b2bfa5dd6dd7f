/* Stand-in for the host application's type (the host is not to be had): an expression item, such as a
   chart's data item. */
package com.xj.anylogic.objectmodel.elements;

public class Expression extends AbstractModelElement {
	public Expression(String name) {
		super(name);
	}
}
