/* Stand-in for the host application's type (the host is not to be had): marks a section of one text of an
   element's property: the property's value, one field of a table record, or one item of an array or list. */
package com.xj.anylogic.objectmodel.support.indication;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;

public class Indicator {
	/** The propertyId of a text that is Java source; a property location has an id of 0 or more. */
	public static final int JAVA_SOURCE = -2;

	private final AbstractModelElement element;
	private final String propertyName;
	private final int propertyId;
	private final int seq;
	private final int offset;
	private final int length;

	public Indicator(AbstractModelElement element, String propertyName, int propertyId, int seq, int offset, int length) {
		this.element = element;
		this.propertyName = propertyName;
		this.propertyId = propertyId;
		this.seq = seq;
		this.offset = offset;
		this.length = length;
	}

	/** Packs a record and a field index, each -1 for none, as the seq of a visited text. */
	public static int seq(int recordIndex, int fieldIndex) {
		return ((recordIndex + 1) << 16) | (fieldIndex + 1);
	}

	public AbstractModelElement getElement() {
		return element;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getRecordIndex() {
		return (seq >>> 16) - 1;
	}

	public int getFieldIndex() {
		return (seq & 0xFFFF) - 1;
	}

	/** Offset of the section within the visited text. */
	public int getOffsetSection() {
		return offset;
	}

	public int getLengthAbsolute() {
		return length;
	}

	public boolean hasPropertyLocation() {
		return propertyId >= 0;
	}

	public boolean hasJavaSourceLocation() {
		return propertyId == JAVA_SOURCE;
	}

	@Override
	public String toString() {
		return element + "." + propertyName + "[" + getRecordIndex() + "," + getFieldIndex() + "]@" + offset + "+" + length;
	}
}
