/* Stand-in for the host application's type (the host is not to be had). */
package com.xj.anylogic.views;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface ISelectModelElementListener {
	void modelElementSelected(IStructuredSelection selection);
}
