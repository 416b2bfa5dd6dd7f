package com.xj.anylogic.search.preferences;

public class SearchPreferenceConstants
{
	/**
	 * Preference key for the search history limit. Its default is set in
	 * SearchPreferenceInitializer.
	 */
	public static final String SEARCH_HISTORY_LIMIT = "SearchHistoryLimit";
	
	private SearchPreferenceConstants()
	{
		//allow no instantiation of this class
	}
}
