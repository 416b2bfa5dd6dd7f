/* Stand-in for the host application's type (the host is not to be had): a reference to a item by its name. */
package com.xj.anylogic.objectmodel.elements.references;

public class ItemReference implements Cloneable {
	private String itemName;

	public ItemReference(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return itemName;
	}
}
