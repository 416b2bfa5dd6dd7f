/* Stand-in for the host application's type (the host is not to be had): finds a bundle's images by name, as
   icons/<name>.png in the bundle. */
package com.xj.anylogic;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.osgi.framework.Bundle;

public class ImageManager {
	public enum ImageType {
		OBJECT, ACTION_BAR
	}

	private static final Map<Bundle, ImageManager> INSTANCES = new HashMap<Bundle, ImageManager>();
	private final Bundle bundle;

	private ImageManager(Bundle bundle) {
		this.bundle = bundle;
	}

	public static synchronized ImageManager getInstance(Bundle bundle) {
		return INSTANCES.computeIfAbsent(bundle, ImageManager::new);
	}

	public ImageDescriptor findImage(String name, ImageType type) {
		return findImage(name, type, false, true);
	}

	/** Null when the bundle has no such image; a disabled image is the image greyed. */
	public ImageDescriptor findImage(String name, ImageType type, boolean large, boolean enabled) {
		URL url = FileLocator.find(bundle, new Path("icons/" + name + ".png"), null);
		if (url == null) {
			return null;
		}
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		return enabled ? descriptor : ImageDescriptor.createWithFlags(descriptor, SWT.IMAGE_DISABLE);
	}
}
