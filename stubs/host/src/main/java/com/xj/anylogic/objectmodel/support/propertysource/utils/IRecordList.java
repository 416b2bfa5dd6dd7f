/* Stand-in for the host application's type (the host is not to be had): a table value made of records. */
package com.xj.anylogic.objectmodel.support.propertysource.utils;

import com.xj.anylogic.objectmodel.elements.IFieldList;

import java.util.List;

public interface IRecordList extends Cloneable {
	List<? extends IFieldList> getRecords();

	void setRecord(int index, IFieldList record);

	Object clone();
}
