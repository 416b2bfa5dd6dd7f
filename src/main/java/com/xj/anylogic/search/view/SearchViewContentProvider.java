/*
 * Tree content provider that shows only the nodes leading to search results. Results map each
 * model element to its result entries, keyed by string. An element's children are its entries
 * first, then the tree children the search manager reports as holding results, then matching items
 * held by charts, dynamic variables, embedded objects and GIS maps, which come from those
 * containers' own lists. hasChildren applies the same tests but stops at the first hit, and result
 * entries are always leaves whose parent is their element.
 */
package com.xj.anylogic.search.view;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.anylogic.objectmodel.elements.graphical.StatisticsItem;
import com.xj.anylogic.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.xj.anylogic.objectmodel.elements.graphical.shapes.GISMap;
import com.xj.anylogic.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.xj.anylogic.objectmodel.elements.graphical.variables.CustomExpression;
import com.xj.anylogic.objectmodel.elements.graphical.variables.DynamicVariable;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.search.SearchManager;
import com.xj.anylogic.search.SearchResultEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SearchViewContentProvider implements ITreeContentProvider {
	private static final Object[] EMPTY_CHILDREN = new Object[]{};
	/**
	 * Null until setSearchResults is first called; while null, every node reports no children.
	 */
	private Map<AbstractModelElement, Map<String, SearchResultEntry>> searchResults;

	public void setSearchResults(Map<AbstractModelElement, Map<String, SearchResultEntry>> searchResults) {
		this.searchResults = searchResults;
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}

	public Object[] getElements(Object parent) {
		return getChildren(parent);
	}

	/**
	 * The view's navigation climbs the tree with this method, so it must agree with getChildren:
	 * an entry's parent is the element it is listed under.
	 */
	public Object getParent(Object child) {
		if (child instanceof SearchResultEntry) {
			return ((SearchResultEntry) child).getElement();
		} else {
			assert (child instanceof ITreeNode);
			return ((ITreeNode) child).getTreeParent();
		}
	}

	public Object[] getChildren(Object parent) {
		assert (parent instanceof ITreeNode);
		// Result entries are leaves.
		if (searchResults == null || parent instanceof SearchResultEntry) {
			return EMPTY_CHILDREN;
		}
		Map<String, SearchResultEntry> entries = null;
		if (parent instanceof AbstractModelElement) {
			entries = searchResults.get(parent);
		}
		ITreeNode[] treeChildren = ((ITreeNode) parent).getTreeChildren();
		// Early exit when nothing can add children; the four container types are exempt because
		// their items come from their own lists, not from tree children.
		if (treeChildren == null && entries == null && !(parent instanceof AbstractChart) && !(parent instanceof DynamicVariable) && !(parent instanceof EmbeddedObject) && !(parent instanceof GISMap)) {
			return EMPTY_CHILDREN;
		}

		// The capacity is only a size hint: the entry count plus room for some tree children.
		List<Object> children = new ArrayList<Object>((entries != null ? entries.size() : 0) + 10);
		if (entries != null) {
			// Entries appear in the order in which the map iterates its values.
			children.addAll(entries.values());
		}
		if (treeChildren != null) {
			for (ITreeNode child : treeChildren) {
				if (SearchManager.isTreeNodeInResults(searchResults, child)) {
					children.add(child);
				}
			}
		}
		if (parent instanceof AbstractChart) {
			for (AbstractModelElement e : ((AbstractChart) parent).getChildren()) {
				if (searchResults.containsKey(e)) {
					children.add(e);
				}
			}
		} else if (parent instanceof DynamicVariable) {
			for (CustomExpression e : ((DynamicVariable) parent).getCustomExpressions()) {
				if (searchResults.containsKey(e)) {
					children.add(e);
				}
			}
		} else if (parent instanceof EmbeddedObject) {
			for (StatisticsItem si : ((EmbeddedObject) parent).getStatistics()) {
				if (searchResults.containsKey(si)) {
					children.add(si);
				}
			}
		} else if (parent instanceof GISMap) {
			for (GISShapeFile sf : ((GISMap) parent).getShapeFiles()) {
				if (searchResults.containsKey(sf)) {
					children.add(sf);
				}
			}
		}
		return children.toArray();
	}

	public boolean hasChildren(Object parent) {
		assert (parent instanceof ITreeNode);
		if (searchResults == null) {
			return false;
		}
		if (parent instanceof SearchResultEntry) {
			return false;
		}
		
		// Any element present as a key counts as having children, without looking inside its entry
		// map.
		if (parent instanceof AbstractModelElement && searchResults.containsKey(parent)) {
			return true;
		}

		if (parent instanceof GISMap) {
            for (GISShapeFile sf : ((GISMap) parent).getShapeFiles()) {
                if (searchResults.containsKey(sf)) {
                    return true;
                }
            }
		} else if (parent instanceof AbstractChart) {
			for (AbstractModelElement e : ((AbstractChart) parent).getChildren()) {
				if (searchResults.containsKey(e)) {
					return true;
				}
			}
		} else if (parent instanceof DynamicVariable) {
			for (CustomExpression e : ((DynamicVariable) parent).getCustomExpressions()) {
				if (searchResults.containsKey(e)) {
					return true;
				}
			}
		} else if (parent instanceof EmbeddedObject) {
			for (StatisticsItem si : ((EmbeddedObject) parent).getStatistics()) {
				if (searchResults.containsKey(si)) {
					return true;
				}
			}
		}

		// Tree children are checked last, through the same search-manager test that getChildren
		// uses.
		ITreeNode[] treeChildren = ((ITreeNode) parent).getTreeChildren();
		if (treeChildren == null) {
			return false;
		}
		for (ITreeNode child : treeChildren) {
			if (SearchManager.isTreeNodeInResults(searchResults, child)) {
				return true;
			}
		}

		return false;
	}	
}
