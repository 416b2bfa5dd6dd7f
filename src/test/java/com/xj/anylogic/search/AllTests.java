package com.xj.anylogic.search;

import com.xj.anylogic.search.view.SearchHistoryTest;
import com.xj.anylogic.search.view.SearchViewTest;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Runs the tests inside the host stand-in's workbench (HostApplication calls run() once the window is open)
 * and prints the closing line "N passed, N failed".
 */
public class AllTests {
	public static int run() {
		return run(RulesTest.class, SearchTest.class, ReplaceTest.class, SearchViewTest.class, SearchHistoryTest.class, ModelChangeTest.class,
				RememberedTest.FirstRun.class);
	}

	static int run(Class<?>... classes) {
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(System.out));
		Result result = junit.run(classes);
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
		return result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1;
	}
}
