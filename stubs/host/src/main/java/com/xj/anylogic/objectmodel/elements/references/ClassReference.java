/* Stand-in for the host application's type (the host is not to be had): a reference to a class by its name. */
package com.xj.anylogic.objectmodel.elements.references;

public class ClassReference implements Cloneable {
	private String className;

	public ClassReference(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return className;
	}
}
