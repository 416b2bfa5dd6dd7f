package com.xj.anylogic.search;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class for the Search plugin
 * controls the plug-in life cycle
 */
public class SearchPlugin extends AbstractUIPlugin {
	 
	 // The plug-in ID
     public static final String PLUGIN_ID = "com.xj.anylogic.search";
     
    /** reference to a unique class instance */
    private static SearchPlugin instance;

    /**
     * The instance is published from the constructor; getDefault() returns null before
     * construction and after stop().
     */
    public SearchPlugin() {
        instance = this;
    }
    
    @Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault() returns null from then on.
		instance = null;
		super.stop(context);
	}
	
	/**
	 * Returns the shared plug-in instance.
	 */
	public static SearchPlugin getDefault() {
		return instance;
	}
	
	
	/**
	 * Tries to retrieve the active workbench window.
	 *
	 * @return the active workbench window, or null if it could not be retrieved
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// The workbench returns null from this call when it runs off the UI thread, hence the
		// fallback below.
		IWorkbenchWindow activeWorkbenchWindow = getDefault().getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			final WindowHolder holder = new WindowHolder();
			// syncExec blocks until the runnable has finished on the UI thread, so holder.window
			// is already set when it is read.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					fillWorkbenchWindow(holder);					
				}
			});
			activeWorkbenchWindow = holder.window;
		}
		return activeWorkbenchWindow;
	}
	
	/**
	 * Carries the result out of the anonymous Runnable, which can only use final locals.
	 */
	private static class WindowHolder {
		public IWorkbenchWindow window;
	}
	
	private static void fillWorkbenchWindow(WindowHolder windowHolder) {
		windowHolder.window = null;
		Display d = Display.getCurrent();
		// Inside syncExec this is the UI thread, so a null display only occurs when the method is
		// called directly from another thread.
		if (d == null) {
			return;
		}
		
		// Walks from the active shell up through its parents to the first one whose data is a
		// workbench window.
		Control w = d.getActiveShell();
		while (w != null) {
			Object data = w.getData();
			if (data instanceof IWorkbenchWindow) {
				windowHolder.window = (IWorkbenchWindow) data;
				return;
			}
			w = w.getParent();
		}
		
		// Falls back to the first top-level shell whose data is a workbench window; if none is
		// found the result stays null.
		Shell[] shells = d.getShells();
		for (int i = 0; i < shells.length; i++) {
			Object data = shells[i].getData();
			if (data instanceof IWorkbenchWindow) {
				windowHolder.window = (IWorkbenchWindow) data;
				return;
			}			
		}
	}
	
	/**
	 * Returns the active workbench shell.
	 *
	 * @return the active workbench shell or null if it could not be retrieved
	 */
	public static Shell getActiveWorkbenchShell() {
		// Null when no workbench window could be found.
		IWorkbenchWindow window= getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}
}
