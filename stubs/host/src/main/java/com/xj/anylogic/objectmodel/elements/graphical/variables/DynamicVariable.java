/* Stand-in for the host application's type (the host is not to be had): a dynamic variable, whose custom
   expressions are its children but not nodes of the model tree. */
package com.xj.anylogic.objectmodel.elements.graphical.variables;

import com.xj.anylogic.objectmodel.elements.IContainer;
import com.xj.anylogic.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.List;

public class DynamicVariable extends AbstractGraphicalElement implements IContainer {
	public DynamicVariable(String name) {
		super(name);
	}

	public List<CustomExpression> getCustomExpressions() {
		return getChildren(CustomExpression.class);
	}
}
