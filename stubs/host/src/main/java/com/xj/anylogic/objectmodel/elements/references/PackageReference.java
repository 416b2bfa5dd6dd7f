/* Stand-in for the host application's type (the host is not to be had): a reference to a package by its name. */
package com.xj.anylogic.objectmodel.elements.references;

public class PackageReference implements Cloneable {
	private String packageName;

	public PackageReference(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return packageName;
	}
}
