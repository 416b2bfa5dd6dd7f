/* Stand-in for the host application's type (the host is not to be had): a shape file shown by a GIS map. */
package com.xj.anylogic.objectmodel.elements.graphical.shapes;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;

public class GISShapeFile extends AbstractModelElement {
	public GISShapeFile(String name) {
		super(name);
	}
}
