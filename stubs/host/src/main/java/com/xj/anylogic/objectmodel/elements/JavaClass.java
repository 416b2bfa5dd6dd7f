/* Stand-in for the host application's type (the host is not to be had): a Java class of the model, whose
   property "code" holds Java source. */
package com.xj.anylogic.objectmodel.elements;

public class JavaClass extends AbstractModelElement {
	public static final String CODE = "code";

	public JavaClass(String name) {
		super(name);
	}
}
