/* Stand-in for the host application's type (the host is not to be had): draws a model tree label provider's
   styled labels in a viewer. */
package com.xj.anylogic.views.modeltree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;

public class ModelTreeViewDecoratingProvider extends DelegatingStyledCellLabelProvider {
	public ModelTreeViewDecoratingProvider(ModelTreeViewLabelProvider labelProvider) {
		super(labelProvider);
	}
}
