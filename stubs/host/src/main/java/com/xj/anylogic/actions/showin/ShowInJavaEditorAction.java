/* Stand-in for the host application's Java editor (the host is not to be had): it says what it was asked
   to show. */
package com.xj.anylogic.actions.showin;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.JavaClass;

import org.eclipse.ui.IWorkbenchPage;

public class ShowInJavaEditorAction {
	private ShowInJavaEditorAction() {
	}

	public static void openJavaEditor(IWorkbenchPage page, JavaClass javaClass) {
		System.out.println("Java editor shows class '" + javaClass.getName() + "'");
	}

	/** code: the piece of the element's code to show, or null for all of it. */
	public static void openJavaEditor(IWorkbenchPage page, AbstractModelElement element, String code) {
		System.out.println("Java editor shows the code of '" + element.getName() + "'" + (code != null ? ": " + code : ""));
	}
}
