/* Stand-in for the host application's graphical editor (the host is not to be had): it says what it was
   asked to show. */
package com.xj.anylogic.actions.showin;

import com.xj.anylogic.objectmodel.elements.AbstractContainerElement;
import com.xj.anylogic.objectmodel.elements.graphical.AbstractGraphicalElement;

public class ShowInGEAction {
	private ShowInGEAction() {
	}

	public static void openGraphicalEditor(AbstractContainerElement container, AbstractGraphicalElement element) {
		System.out.println("Graphical editor of '" + container.getName() + "' shows '" + element.getName() + "'");
	}
}
