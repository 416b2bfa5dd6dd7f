/*
 * Registers a default of 10 for SEARCH_HISTORY_LIMIT in the search plugin's preference store.
 */
package com.xj.anylogic.search.preferences;

import com.xj.anylogic.search.SearchPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class SearchPreferenceInitializer extends AbstractPreferenceInitializer
{
	@Override
	public void initializeDefaultPreferences()
	{
		SearchPlugin.getDefault().getPreferenceStore().setDefault(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT, 10);
	}
}
