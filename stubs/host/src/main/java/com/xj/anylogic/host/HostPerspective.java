/* Stand-in for the host application's perspective (the host is not to be had): the model tree on the left,
   a place for the Search view and the Properties view on the right. */
package com.xj.anylogic.host;

import com.xj.anylogic.views.modeltree.ModelTreeView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HostPerspective implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		layout.addView(ModelTreeView.ID, IPageLayout.LEFT, 0.3f, editorArea);
		IFolderLayout results = layout.createFolder("results", IPageLayout.TOP, 0.5f, editorArea);
		results.addPlaceholder("com.xj.anylogic.search.view.SearchView");
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.5f, editorArea);
	}
}
