/* Stand-in for the host application's model files (the host is not to be had): reads the plain text model
   format described in README.md into the workspace. */
package com.xj.anylogic.host;

import com.xj.anylogic.objectmodel.elements.AbstractContainerElement;
import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.Expression;
import com.xj.anylogic.objectmodel.elements.IFieldList;
import com.xj.anylogic.objectmodel.elements.JavaClass;
import com.xj.anylogic.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.anylogic.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.anylogic.objectmodel.elements.graphical.StatisticsItem;
import com.xj.anylogic.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.xj.anylogic.objectmodel.elements.graphical.shapes.GISMap;
import com.xj.anylogic.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.xj.anylogic.objectmodel.elements.graphical.variables.CustomExpression;
import com.xj.anylogic.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.anylogic.objectmodel.elements.references.ClassReference;
import com.xj.anylogic.objectmodel.elements.references.ItemReference;
import com.xj.anylogic.objectmodel.elements.references.PackageReference;
import com.xj.anylogic.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.objectmodel.support.propertysource.utils.RecordList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class ModelReader {
	private ModelReader() {
	}

	public static void read(Path file, AnylogicWorkspace workspace) throws IOException {
		Deque<Object[]> open = new ArrayDeque<Object[]>(); // {indent, tree node} of the enclosing lines
		AbstractModelElement current = null;
		List<String> lines = Files.readAllLines(file);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			String text = line.trim();
			if (text.isEmpty() || text.startsWith("#")) {
				continue;
			}
			try {
				if (text.startsWith(".")) {
					int colon = text.indexOf(':');
					String[] nameAndType = text.substring(1, colon).trim().split("\\s+");
					current.setPropertyValue(nameAndType[0], value(nameAndType[1], text.substring(colon + 1).trim()));
					continue;
				}
				int indent = line.indexOf(text);
				while (!open.isEmpty() && (Integer) open.peek()[0] >= indent) {
					open.pop();
				}
				String[] kindAndName = text.split("\\s+", 2);
				ITreeNode treeParent = open.isEmpty() ? workspace : (ITreeNode) open.peek()[1];
				if (kindAndName[0].equals("group")) {
					open.push(new Object[] { indent, new AbstractGroup(kindAndName[1], (AbstractContainerElement) treeParent) {} });
					continue;
				}
				current = element(kindAndName[0], kindAndName[1]);
				if (treeParent == workspace) {
					workspace.addModel(current);
				} else {
					AbstractModelElement parent = (AbstractModelElement) (treeParent instanceof AbstractGroup ? treeParent.getTreeParent() : treeParent);
					parent.addChild(current, treeParent);
				}
				open.push(new Object[] { indent, current });
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + (i + 1) + ": cannot read '" + text + "'", e);
			}
		}
	}

	private static AbstractModelElement element(String kind, String name) {
		switch (kind) {
		case "model":
		case "agent":
		case "experiment":
			return new AbstractContainerElement(name) {};
		case "element":
			return new AbstractModelElement(name) {};
		case "shape":
			return new AbstractGraphicalElement(name) {};
		case "chart":
			return new AbstractChart(name) {};
		case "item":
			return new Expression(name);
		case "dynvar":
			return new DynamicVariable(name);
		case "custom":
			return new CustomExpression(name);
		case "embedded":
			return new EmbeddedObject(name);
		case "stat":
			return new StatisticsItem(name);
		case "gismap":
			return new GISMap(name);
		case "shapefile":
			return new GISShapeFile(name);
		case "javaclass":
			return new JavaClass(name);
		default:
			throw new IllegalArgumentException("unknown kind " + kind);
		}
	}

	private static Object value(String type, String text) {
		String[] items = text.split("\\s*,\\s*");
		switch (type) {
		case "text":
			return text.replace("\\n", "\n");
		case "int":
			return Integer.valueOf(text);
		case "double":
			return Double.valueOf(text);
		case "boolean":
			return Boolean.valueOf(text);
		case "double[]":
			return Arrays.stream(items).mapToDouble(Double::parseDouble).toArray();
		case "text[]":
			return items;
		case "list":
			return new ArrayList<String>(Arrays.asList(items));
		case "table":
			List<IFieldList> records = new ArrayList<IFieldList>();
			for (String record : text.split("\\s*\\|\\s*")) {
				records.add(new RecordList.Record(Arrays.stream(record.split("\\s*,\\s*")).map(ModelReader::field).toArray()));
			}
			return new RecordList(records);
		case "item":
			return new ItemReference(text);
		case "class":
			return new ClassReference(text);
		case "package":
			return new PackageReference(text);
		default:
			throw new IllegalArgumentException("unknown type " + type);
		}
	}

	/** A table field is an int, else a double, else a text. */
	private static Object field(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException notInt) {
			try {
				return Double.valueOf(text);
			} catch (NumberFormatException notDouble) {
				return text;
			}
		}
	}
}
