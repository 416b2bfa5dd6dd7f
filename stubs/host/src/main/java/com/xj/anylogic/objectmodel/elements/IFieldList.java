/* Stand-in for the host application's type (the host is not to be had): one record of a table value. */
package com.xj.anylogic.objectmodel.elements;

public interface IFieldList extends Cloneable {
	int getFieldCount();

	Object getFieldValue(int index);

	void setFieldValue(int index, Object value);

	Object clone() throws CloneNotSupportedException;
}
