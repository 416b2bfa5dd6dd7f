/* Stand-in for the host application's table value (the host is not to be had): records of fields. */
package com.xj.anylogic.objectmodel.support.propertysource.utils;

import com.xj.anylogic.objectmodel.elements.IFieldList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordList implements IRecordList {
	private final List<IFieldList> records;

	public RecordList(List<IFieldList> records) {
		this.records = new ArrayList<IFieldList>(records);
	}

	public List<IFieldList> getRecords() {
		return records;
	}

	public void setRecord(int index, IFieldList record) {
		records.set(index, record);
	}

	/** The copy has its own list of records; replacing a record in it leaves this table as it is. */
	@Override
	public Object clone() {
		return new RecordList(records);
	}

	@Override
	public String toString() {
		return records.toString();
	}

	public static class Record implements IFieldList {
		private Object[] fields;

		public Record(Object... fields) {
			this.fields = fields;
		}

		public int getFieldCount() {
			return fields.length;
		}

		public Object getFieldValue(int index) {
			return fields[index];
		}

		public void setFieldValue(int index, Object value) {
			fields[index] = value;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			Record copy = (Record) super.clone();
			copy.fields = fields.clone();
			return copy;
		}

		@Override
		public String toString() {
			return Arrays.toString(fields);
		}
	}
}
