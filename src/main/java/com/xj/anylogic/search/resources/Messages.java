/*
 * Holds the user-visible texts of the search and replace UI as public static string fields that
 * the dialogs and composites read directly, for example Messages.replace as a button label and
 * shell title. The static initializer hands the bundle name and this class to
 * NLS.initializeMessages before any field can be read.
 */
package com.xj.anylogic.search.resources;

import com.xj.anylogic.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name passed to NLS.initializeMessages in the static initializer.
	 */
	private static final String BUNDLE_NAME = "com.xj.anylogic.search.resources.messages"; //$NON-NLS-1$
	public static String cancel;
	public static String caseSensitive;
	public static String clearHistory;
	public static String close;
	public static String collapseAll;
	public static String configureSearchHistorySize;
	public static String containingText;
	public static String expandAll;
	public static String find;
	public static String history;
	public static String historyLimited;
	public static String historySize;
	public static String invalidHistorySize;
	public static String item;
	public static String matchesFound;
	public static String modelSearhCompleted;
	/**
	 * Used as a String.format pattern by ReplaceComposite, with the newest search pattern as its
	 * only argument.
	 */
	public static String noMatchesFoundFor;
	public static String nowhere;
	public static String previousSearches;
	public static String referencesIn;
	public static String regExpNotation;
	public static String regularExpression;
	public static String remove;
	public static String replace;
	public static String replace2;
	public static String replaceAll;
	public static String replaceColon;
	public static String restoreDefault;
	public static String runCurrentSearchAgain;
	public static String scope;
	public static String search;
	public static String selection;
	public static String selectTheSearchToShow;
	public static String showNextMatch;
	public static String showPreviousMatch;
	public static String showPreviousSearches;
	public static String skip;
	public static String withColon;
	public static String workspace;
	public static String shapeFile;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
