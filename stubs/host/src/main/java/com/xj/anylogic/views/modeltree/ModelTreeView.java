/* Stand-in for the host application's model tree view (the host is not to be had): the models of the
   workspace as a tree, a selection provider, and Delete for the selected elements. */
package com.xj.anylogic.views.modeltree;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.views.IModelElementsView;
import com.xj.anylogic.views.ISelectModelElementListener;
import com.xj.anylogic.views.SelectModelElementObserver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class ModelTreeView extends ViewPart implements IModelElementsView, PropertyChangeListener {
	public static final String ID = "com.xj.anylogic.views.modeltree.ModelTreeView";

	private final SelectModelElementObserver observer = new SelectModelElementObserver();
	private TreeViewer viewer;

	private final Action deleteAction = new Action("Delete") {
		@Override
		public void run() {
			for (Object node : viewer.getStructuredSelection().toList()) {
				if (node instanceof AbstractModelElement) {
					((AbstractModelElement) node).remove();
				}
			}
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			public Object[] getChildren(Object node) {
				ITreeNode[] children = ((ITreeNode) node).getTreeChildren();
				return children != null ? children : new Object[0];
			}

			public Object getParent(Object node) {
				return ((ITreeNode) node).getTreeParent();
			}

			public boolean hasChildren(Object node) {
				return getChildren(node).length > 0;
			}
		});
		viewer.setLabelProvider(new ModelTreeViewDecoratingProvider(new ModelTreeViewLabelProvider()));
		viewer.setInput(AnylogicWorkspace.getWorkspace());
		viewer.expandToLevel(3);
		viewer.addSelectionChangedListener(event -> {
			deleteAction.setEnabled(((IStructuredSelection) event.getSelection()).getFirstElement() instanceof AbstractModelElement);
			observer.notifyListeners((IStructuredSelection) event.getSelection());
		});
		deleteAction.setEnabled(false);
		getSite().setSelectionProvider(viewer);
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		getViewSite().getActionBars().getToolBarManager().add(deleteAction);
		MenuManager menu = new MenuManager();
		menu.add(deleteAction);
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		AnylogicWorkspace.getWorkspace().addPropertyChangeListener(this);
	}

	/** Any change of the model: removed elements, changed names. */
	public void propertyChange(PropertyChangeEvent event) {
		if (!viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}

	@Override
	public void dispose() {
		AnylogicWorkspace.getWorkspace().removePropertyChangeListener(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void addSelectModelElementListener(ISelectModelElementListener listener) {
		observer.addSelectModelElementListener(listener);
	}

	public void removeSelectModelElementListener(ISelectModelElementListener listener) {
		observer.removeSelectModelElementListener(listener);
	}
}
