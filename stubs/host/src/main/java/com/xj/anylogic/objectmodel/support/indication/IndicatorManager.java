/* Stand-in for the host application's type (the host is not to be had): keeps the indicator that the
   editors and views mark as the current one. */
package com.xj.anylogic.objectmodel.support.indication;

public class IndicatorManager {
	private static Indicator activeIndicator;

	private IndicatorManager() {
	}

	public static void setActiveIndicator(Indicator indicator) {
		activeIndicator = indicator;
	}

	public static Indicator getActiveIndicator() {
		return activeIndicator;
	}
}
