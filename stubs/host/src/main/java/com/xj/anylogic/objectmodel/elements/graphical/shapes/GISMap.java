/* Stand-in for the host application's type (the host is not to be had): a GIS map, whose shape files are
   its children but not nodes of the model tree. */
package com.xj.anylogic.objectmodel.elements.graphical.shapes;

import com.xj.anylogic.objectmodel.elements.IContainer;
import com.xj.anylogic.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.List;

public class GISMap extends AbstractGraphicalElement implements IContainer {
	public GISMap(String name) {
		super(name);
	}

	public List<GISShapeFile> getShapeFiles() {
		return getChildren(GISShapeFile.class);
	}
}
