package com.xj.anylogic.search;

/**
 * Listener interface to receive search result update notifications
 */
public interface ISearchResultsListener {
    /**
     * @see SearchManager#notifyResultsUpdated() 
     */
    void resultsUpdated();
    
    /**
     * @see SearchManager#notifyHistoryUpdated() 
     */
    void historyUpdated();
}
