/* Stand-in for the host application's type (the host is not to be had): a custom expression of a dynamic
   variable. */
package com.xj.anylogic.objectmodel.elements.graphical.variables;

import com.xj.anylogic.objectmodel.elements.Expression;

public class CustomExpression extends Expression {
	public CustomExpression(String name) {
		super(name);
	}
}
