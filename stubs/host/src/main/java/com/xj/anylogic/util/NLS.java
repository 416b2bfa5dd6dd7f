/* Stand-in for the host application's type (the host is not to be had): the host's message bundles work as
   Eclipse's. */
package com.xj.anylogic.util;

public class NLS extends org.eclipse.osgi.util.NLS {
	protected NLS() {
	}
}
