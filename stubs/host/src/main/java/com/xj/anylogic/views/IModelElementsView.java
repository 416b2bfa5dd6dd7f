/* Stand-in for the host application's type (the host is not to be had): a view that shows model elements;
   the Properties view shows its elements on the host's property sheet page. */
package com.xj.anylogic.views;

public interface IModelElementsView {
	void addSelectModelElementListener(ISelectModelElementListener listener);

	void removeSelectModelElementListener(ISelectModelElementListener listener);
}
