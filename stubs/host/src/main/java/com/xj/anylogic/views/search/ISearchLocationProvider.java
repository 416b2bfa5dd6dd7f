/* Stand-in for the host application's type (the host is not to be had). */
package com.xj.anylogic.views.search;

public interface ISearchLocationProvider {
	void addLocationListener(ISearchLocationListener listener);

	void removeLocationListener(ISearchLocationListener listener);
}
