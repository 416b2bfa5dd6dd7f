/* Stand-in for the host application's type (the host is not to be had): names and icons of model tree
   nodes. */
package com.xj.anylogic.views.modeltree;

import com.xj.anylogic.ImageManager;
import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.treegroups.AbstractGroup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.FrameworkUtil;

public class ModelTreeViewLabelProvider extends LabelProvider implements IStyledLabelProvider {
	protected static final ImageManager ANYLOGIC_IMAGE_MANAGER = ImageManager.getInstance(FrameworkUtil.getBundle(ModelTreeViewLabelProvider.class));
	private final LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());

	@Override
	public String getText(Object element) {
		return element instanceof AbstractModelElement ? ((AbstractModelElement) element).getName()
				: element instanceof AbstractGroup ? ((AbstractGroup) element).getName() : String.valueOf(element);
	}

	public StyledString getStyledText(Object element) {
		return new StyledString(getText(element));
	}

	@Override
	public Image getImage(Object element) {
		return getImage(ANYLOGIC_IMAGE_MANAGER.findImage(element instanceof AbstractGroup ? "Folder" : "Element", ImageManager.ImageType.OBJECT));
	}

	protected Image getImage(ImageDescriptor descriptor) {
		return descriptor != null ? resources.create(descriptor) : null;
	}

	@Override
	public void dispose() {
		resources.dispose();
		super.dispose();
	}
}
