/* Stand-in for the host application (the host is not to be had): reads the model named by the system
   property xj.model and opens a workbench window with the model tree. With the system property xj.test
   naming a class of the bundle com.xj.anylogic.search, it runs that class's static run() once the window is
   open, closes the workbench and ends with 0 when run() returned 0. */
package com.xj.anylogic.host;

import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;

import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class HostApplication implements IApplication {
	private int testResult = 0;

	public Object start(IApplicationContext context) throws Exception {
		String model = System.getProperty("xj.model");
		if (model != null) {
			ModelReader.read(Paths.get(model), AnylogicWorkspace.getWorkspace());
		}
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new Advisor());
			return code == PlatformUI.RETURN_OK && testResult == 0 ? EXIT_OK : Integer.valueOf(1);
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
	}

	private int runTests(String testClass) {
		try {
			Class<?> tests = Platform.getBundle("com.xj.anylogic.search").loadClass(testClass);
			return ((Integer) tests.getMethod("run").invoke(null)).intValue();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
			return 1;
		}
	}

	private class Advisor extends WorkbenchAdvisor {
		@Override
		public String getInitialWindowPerspectiveId() {
			return "com.xj.anylogic.core.perspective";
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				@Override
				public void preWindowOpen() {
					configurer.setInitialSize(new Point(1200, 800));
					configurer.setShowCoolBar(true);
					configurer.setShowStatusLine(true);
					configurer.setTitle("Models");
				}

				@Override
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
					return new MenuAdvisor(actionBars);
				}
			};
		}

		@Override
		public void postStartup() {
			String testClass = System.getProperty("xj.test");
			if (testClass != null) {
				Display.getCurrent().asyncExec(() -> {
					testResult = 1;
					try {
						testResult = runTests(testClass);
					} finally {
						PlatformUI.getWorkbench().close();
					}
				});
			}
		}
	}

	/** File > Exit, then the menus and tool bars of the action sets. */
	private static class MenuAdvisor extends ActionBarAdvisor {
		private IWorkbenchAction quitAction;

		MenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void makeActions(org.eclipse.ui.IWorkbenchWindow window) {
			quitAction = ActionFactory.QUIT.create(window);
			register(quitAction);
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
			fileMenu.add(quitAction);
			menuBar.add(fileMenu);
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		}

		@Override
		protected void fillCoolBar(ICoolBarManager coolBar) {
			coolBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		}
	}
}
