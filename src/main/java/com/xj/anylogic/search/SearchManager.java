package com.xj.anylogic.search;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.elements.AnylogicWorkspace;
import com.xj.anylogic.objectmodel.elements.IContainer;
import com.xj.anylogic.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.anylogic.objectmodel.elements.treegroups.ITreeNode;
import com.xj.anylogic.objectmodel.support.propertysource.AbstractModelElementPropertySource;
import com.xj.anylogic.objectmodel.support.search.ISearchVisitor;
import com.xj.anylogic.properties.PropertiesUtils;
import com.xj.anylogic.search.preferences.SearchPreferenceConstants;
import com.xj.anylogic.search.resources.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This class manages the Search history.
 * 
 * Search History keeps the list of the most recent search results along with
 * the list of search options that produced them.
 * Searches can be performed by calling {@link #search}
 * Results of the currently viewed search should be obtained by {@link #getResults}
 * 
 * It also provides controls for viewing and modifying search history. 
 */

public class SearchManager {
    /**
     * Created lazily by getSearchManager() and never reset, so history and listeners live as long
     * as the class stays loaded.
     */
    private static SearchManager instance;
    
    /** history limit, loaded from the preference store */
    private int historyLimit;
    
    /** list of History entries */
    private final LinkedList<HistoryEntry> history = new LinkedList<HistoryEntry>();
    
    /** 
     * index of the currently viewed search results within the search history 
     * index if history is empty or has just been cleared = -1 
     */
    private int currentIndex = -1;
    
    /**
     * (event) listeners
     * listeners list is manipulated concurrently, but iteration is performed over the snapshot of listeners list 
     * @see #listenersSnapshot() 
     */
    private final List<ISearchResultsListener> listeners = new ArrayList<ISearchResultsListener>();
    
    /** 
     * Private constructor - this is singleton. 
     * Use {@link #getSearchManager()} to obtain its instance. 
     */
    private SearchManager() {
    	// Reads the same preference key that setHistoryLimit writes, so a changed limit survives a
    	// restart. SearchPlugin must already be started here, because getDefault() is only
    	// non-null between construction and stop().
    	historyLimit = SearchPlugin.getDefault().getPreferenceStore().getInt(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT);
    }
    
    
    /**
     * Checks if currently shown search results is the provided {@link HistoryEntry} instance
     * Invokes {@link #notifyResultsUpdated()} if true
     *  
     * @param entry {@link HistoryEntry} to check  
     */
    private void checkCurrentChanged(final HistoryEntry entry) {
        // Relies on the rule that a non-empty history always has a currentIndex within its bounds.
        // Every method that changes history keeps that rule, so get(currentIndex) cannot fail
        // here.
        boolean notifyListeners = false;
        //first the search should be checked to be the one currently viewed
        synchronized(history) {
            // Compares by identity, so an entry that has left the history never counts as
            // current.
            if (!history.isEmpty() && history.get(currentIndex) == entry) {
                notifyListeners = true;
            }
        }
        //notify listeners that currently shown search results were updated
        if (notifyListeners)
            notifyResultsUpdated();
    }
    
    
    /**
     * Subscribes a new {@link ISearchResultsListener} to this instance
     * 
     * @param listener listener to add
     * 
     * @throws IllegalArgumentException if listener is <code>null</code>
     */
    public void addListener(final ISearchResultsListener listener) {
        //precondition check
        if (listener == null)
            throw new IllegalArgumentException("listener is null");
        // Duplicates are ignored, so each listener gets exactly one callback per event.
        synchronized (listeners) {
            //add to Listeners list if didn't exist before
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }
    
    
    /**
     * Unsubscribe the provided {@link ISearchResultsListener} from this instance
     * 
     * @param listener listener to remove
     */
    public void removeListener(final ISearchResultsListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        synchronized (listeners) {
            //just pass the call down
            listeners.remove(listener);
        }
    }
    
    
    /**
     * Notifies all listeners that the collection of search results got updated
     * Invoked when: <ul>
     * <li>currently viewed search query changes</li>
     * <li>currently viewed search query gets deleted</li>
     * <li>currently viewed search results get updated</li></ul> 
     */
    private void notifyResultsUpdated() {
        //iterate through listeners snapshot and call listenerObj.resultsUpdated() for all of them
        for (ISearchResultsListener listenerObj : listenersSnapshot()) {
            // Calls run on the snapshot with no lock held. A listener may add or remove listeners,
            // or call back into the manager, from inside its callback.
            listenerObj.resultsUpdated();
        }
    }
    
    
    /**
     * Notifies all listeners that search history got updated
     * Invoked when: <ul>
     * <li>a search query is added</li>
     * <li>a search query is removed</li>
     * <li>history is cleared </li></ul> 
     */
    private void notifyHistoryUpdated() {
        //iterate through listeners snapshot and call listenerObj.historyUpdated() for all of them
        for (ISearchResultsListener listenerObj : listenersSnapshot()) {
            // Same snapshot rule as notifyResultsUpdated: no lock is held while a listener runs.
            listenerObj.historyUpdated();
        }
    }
    
    
    /**
     * Creates and returns a snapshot of {@link #listeners}
     * 
     * @return a snapshot of {@link #listeners}
     */
    private ISearchResultsListener[] listenersSnapshot() {
        // The copy is taken under the same lock that addListener and removeListener use, so it
        // never sees a half-applied change.
        synchronized (listeners) {
            //just use listeners.toArray()
            return listeners.toArray(new ISearchResultsListener[listeners.size()]);
        }
    }
    
    
    /**
     * Access point for {@link #instance}
     * 
     * Same as any singleton, <code>private static instance</code> should be handled with care
     * This implementation uses double-checked locking for thread safety
     * 
     * @return {@link #instance}
     */
    public static SearchManager getSearchManager() {
        //check 1
        if (instance == null) {
            //this class should be thread safe
            //lock other threads
            synchronized(SearchManager.class) {
                //check 2
                if (instance == null) {
                    //initialize when thread gets here
                    instance = new SearchManager();
                }    
            }
        }
        // Every caller gets the same instance once it exists.
        return instance;
    }
    
    
    /**
     * Starts the search on the provided collection of {@link ITreeNode} instances
     * The search is performed asynchronously in a UI job
     * 
     * Call to this method results in calling {@link #notifyResultsUpdated()} and {@link #notifyHistoryUpdated()}
     * 
     * @param startNodes list of {@link ITreeNode} to search in
     * @param query term (String or RegExp) to search for 
     * @param regExp indicates if <code>query</code> should be processed as RegExp
     * @param caseSensitive 
     * @param extended 
     */
    public void search(final List<ITreeNode> startNodes, final String query, final boolean regExp, final boolean caseSensitive, final boolean extended) {
        //just pass the call down
        startSearch(startNodes, query, regExp, caseSensitive, false, extended);
    }
    
    
    /**
     * Starts the search on the provided collection of {@link ITreeNode} instances
     * The search is performed asynchronously in a UI job
     * Produced search result is either added as a new entry in history, or replacing currently viewed search result.
     * 
     * Call to this method results in calling {@link #notifyResultsUpdated()} and {@link #notifyHistoryUpdated()}
     * 
     * @param startNodes list of {@link ITreeNode} to search in
     * @param query term (String or RegExp) to search for 
     * @param regExp indicates if <code>query</code> should be processed as RegExp
     * @param caseSensitive 
     * @param replaceCurrent indicates if new search result should replace currently viewed one in the history
     * @param extended
     */
    private void startSearch(final List<ITreeNode> startNodes, final String query, final boolean regExp, final boolean caseSensitive, final boolean replaceCurrent, final boolean extended) {
        //search is performed in a UI job
        new UIJob(Messages.search) {
            // UIJob runs on the UI thread, so the search, the history update and both
            // notifications from a search all happen there. Other notifications run on whatever
            // thread calls the manager.
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // SearchVisitor's constructor throws SearchPatternSyntaxException for a bad
                // regular expression. In that case history is left untouched, nothing is notified
                // and the job ends with an ERROR status.
                try {
                    // An empty startNodes list skips the visitor, but it still records a history
                    // entry with zero matches.
                    Map<AbstractModelElement, Map<String, SearchResultEntry>> results = Collections.emptyMap();
                    //start the actual search if <code>startNodes</code> collection is not empty
                    if (!startNodes.isEmpty()) {
                        //search results are collected with {@link SearchVisitor} 
                        SearchVisitor searchVisitor = new SearchVisitor(regExp, caseSensitive, query);
                        //iterate through startNodes
                        for (ITreeNode startNode : startNodes) {
                            //start recursive search
                            accept(startNode, searchVisitor, extended);
                        }
                        //get results from searchVisitor
                        results = searchVisitor.getResults();
                    }
                    //put results to History
                    addHistoryEntry(query, startNodes, regExp, caseSensitive, results, replaceCurrent);
                    // Results are announced before history, so a listener that redraws on
                    // historyUpdated already sees the new current results.
                    notifyResultsUpdated();
                    notifyHistoryUpdated();
                } catch (SearchPatternSyntaxException e) {
                    e.printStackTrace();
                    return new Status(IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), null);
                }
                //return OK status if operation was successful
                return Status.OK_STATUS;
            }
        }.schedule();    
    }
    
    
    /**
     * Adds the provided search parameters and results to {@link #history}
     * 
     * Insert the new {@link HistoryEntry} instance created with the provided parameters to {@link #history} list
     * if this query should replace currently viewed search result then set corresponding {@link #history} item
     * otherwise insert HistoryEntry at the beginning and make it the current one 
     * if {@link #history} size exceeds {@link #historyLimit} then remove last entry and its listener
     * 
     * @param query term (String or RegExp) to search for in properties 
     * @param startNodes list of {@link ITreeNode} to search in
     * @param regExp indicates of <code>query</code> has been processed as RegExp
     * @param caseSensitive 
     * @param results results of the search
     * @param replaceCurrent indicates if new search result should replace currently viewed one in the history
     */
    private void addHistoryEntry(final String query, final List<ITreeNode> startNodes, final boolean regExp, final boolean caseSensitive, 
        final Map<AbstractModelElement, Map<String, SearchResultEntry>> results, final boolean replaceCurrent) {
        // Building and inserting the entry happens under one lock, so readers never see a size and
        // currentIndex that disagree.
        synchronized (history) {
            //create the new HistoryEntry
            HistoryEntry historyEntry = new HistoryEntry(query, startNodes, regExp, caseSensitive, results);
            // Each entry listens to the workspace so it can drop results for removed elements.
            // Every path that evicts an entry from the list deregisters it.
            AnylogicWorkspace.getWorkspace().addPropertyChangeListener(historyEntry);
            
            //if this query should replace currently viewed search result then set corresponding history item
            if (replaceCurrent && currentIndex >= 0) {
                // Replacing keeps both the list size and currentIndex, so no trimming is needed on
                // this path; the replaced entry and its listener leave.
                AnylogicWorkspace.getWorkspace().removePropertyChangeListener(history.set(currentIndex, historyEntry));
            } else {
                //insert HistoryEntry at the beginning
                history.addFirst(historyEntry);
                //check if history size exceeds the limit
                if (history.size() > historyLimit) {
                    //remove the last HistoryEntry entry and its listener
                    AnylogicWorkspace.getWorkspace().removePropertyChangeListener(history.removeLast());
                }
                //switch to the newly created search
                currentIndex = history.isEmpty()? -1 : 0;
            }
        }
    }
    
    
    /**
     * Returns the results map from the currently viewed {@link HistoryEntry} instance 
     *  
     * @return results of the currently viewed search
     */
    public Map<AbstractModelElement, Map<String, SearchResultEntry>> getResults() {
        //get entry from the currentSearchIndex
        synchronized (history) {
            // Precondition: hasQueries() must be true. With currentIndex -1 LinkedList.get throws
            // IndexOutOfBoundsException.
            return history.get(currentIndex).results;
        }
    }
    
    
    /**
     * Formats the {@link String} representation of the Search History {@link HistoryEntry} currently viewed
     * 
     * Same as {@link #formatEntry} call for history entry with {@link #currentIndex}
     * 
     * @param maximumLength maximum length of the resulting {@link String}
     * @param escapeAmp indicates if ampersands should be escaped with a second ampersand
     * @return {@link String} representation of the current search query
     * 
     * @see #formatEntry
     */
    public String formatSearchName(final int maximumLength, final boolean escapeAmp) {
        HistoryEntry entry;
        synchronized (history) {
            // Same precondition as getResults. Only the lookup is locked; formatting runs after
            // the lock is released.
            entry = history.get(currentIndex);
        }
        return formatEntry(entry, maximumLength, escapeAmp);
    }
    
    
    /**
     * Formats the {@link String} representation of the provided {@link HistoryEntry} instance
     * 
     * Produces a {@link String} containing the quoted <code>query</code>, amount of matches
     * and comma separated list of quoted names of the {@link AbstractModelElement} and {@link AbstractGroup} 
     * search started from, or indication that the search covered the whole workspace.
     * Names that do not fit into <code>maximumLength</code> are truncated or replaced with an ellipsis.
     * 
     * @param entry history entry to format 
     * @param maximumLength maximum length of the resulting {@link String} representation of the search history entry
     * @param escapeAmp indicates if ampersands in the query and names should be doubled (used for the menu)
     * @return {@link String} representation of the provided <code>entry</code>
     */
    private String formatEntry(final HistoryEntry entry, final int maximumLength, final boolean escapeAmp) {
        //resulting string
        StringBuffer historyEntryName = new StringBuffer(maximumLength);
        
        //begin forming the 'query' part of search history entry (quoted <code>query</code>)
        historyEntryName.append('\'');
        // Doubling '&' stops the menu from treating the next character as a mnemonic marker.
        if (escapeAmp)
            appendEscaped(historyEntryName, entry.query);
        else
            historyEntryName.append(entry.query);
        historyEntryName.append("' - "); //$NON-NLS-1$
        //append amount of search results to the historyEntryName
        historyEntryName.append(entry.countMatches());
        //append the rest of the String
        historyEntryName.append(Messages.referencesIn);
        // Stays true until at least one start node name, or the workspace label, has been written.
        boolean objectsEmpty = true;
        // The workspace case is detected only from the first start node.
        String name;
        //check if <code>entry</code> search covered workspace
        if (entry.nodes == null || entry.nodes.isEmpty() || !(entry.nodes.get(0) instanceof AnylogicWorkspace)) {
            //iterate through <code>entry.nodes</code> and add their names to the History Entry String to be formatted
            //commas are inserted before names if not first
            for (ITreeNode startNode : entry.nodes) {
                // Nodes that are neither AbstractModelElement nor AbstractGroup have no name and
                // are skipped without affecting the comma logic.
                name = null;
                //get node name if it's AbstractModelElement or AbstractGroup
                if (startNode instanceof AbstractModelElement) {
                    name = ((AbstractModelElement) startNode).getName();
                } else if (startNode instanceof AbstractGroup) {
                    name = ((AbstractGroup) startNode).getName();
                }
                //if name != null
                if (name != null) {
                    //if the name makes entry String longer than maximumLength (4 reserved for comma, space and quotes)
                    if (historyEntryName.length() + name.length() + 4 > maximumLength) {
                        if (objectsEmpty) {
                            //if this is the first name to be attached, cut it to match maximumLength
                            historyEntryName.append('\'');
                            // Example: maximumLength 40 and 31 characters already buffered (the
                            // opening quote included) keeps max(0, 40-31-7) = 2 characters of the
                            // name. The end index is always below name.length(), because this
                            // branch requires name.length() > maximumLength - length - 4.
                            historyEntryName.append(name.substring(0, Math.max(0, maximumLength - historyEntryName.length() - 7)));
                            historyEntryName.append("..."); //$NON-NLS-1$
                            historyEntryName.append('\'');
                        } else {
                            //if not first, just append the ellipsis
                            historyEntryName.append(", ..."); //$NON-NLS-1$
                            //and stop processing
                            break;
                        }
                    } else {
                        //if the length does not exceed maximumLength, append the node name to the String being formed
                        historyEntryName.append( (objectsEmpty)? "'" : ", '" ); //$NON-NLS-1$ //$NON-NLS-2$
                        //double ampersands if <code>escapeAmp</code> is set to <b>true</b>
                        if (escapeAmp)
                            appendEscaped(historyEntryName, name);
                        else
                            historyEntryName.append(name);
                        historyEntryName.append('\'');
                    }
                    // Set after truncation too, so every later name takes the comma and ellipsis
                    // branch.
                    objectsEmpty = false;
                }
            }
        } else {
            //if entry search covered workspace, add workspace to formatted String
            objectsEmpty = false;
            // Whole-workspace searches list no individual names.
            historyEntryName.append(Messages.workspace);
        }
        //entry search covered nothing if no name was appended
        if (objectsEmpty)
            historyEntryName.append(Messages.nowhere);
        return (historyEntryName.length() == 0)? Messages.nowhere : historyEntryName.toString();
    }
    
    
    /**
     * Appends <code>string</code> to the provided {@link StringBuffer}, doubling each ampersand
     * 
     * @param buffer {@link StringBuffer} to append <code>string</code>
     * @param string {@link String} to append
     */
    private static void appendEscaped(final StringBuffer buffer, final String string) {
        // Example: "A&B" is appended as "A&&B".
        char ch;
        //iterate through string characters
        for (int i = 0; i < string.length(); ++i) {
            //get next character
            ch = string.charAt(i);
            //append this character to given buffer
            buffer.append(ch);
            //in case it's '&' append one more
            if (ch == '&')
                buffer.append('&');
        }
    }
    
    
    /**
     * Returns a {@link String} representation of the Search History. <code>i</code>-th array element 
     * contains formatted description of <code>i</code>-th entry of {@link #history} {@link LinkedList}
     * 
     * @param maximumLengthEntry - maximum length of each entry description
     * @param escapeAmp indicates if ampersands should be doubled (used for the menu)
     * @return {@link String} representation of Search History
     */
    public String[] formatHistory(final int maximumLengthEntry, final boolean escapeAmp) {
        synchronized (history) {
            // Index i here is the same index that switchToSearch and removeFromHistory take. Index
            // 0 is the newest entry.
            String[] historyNames = new String[history.size()];
            //iterate through History entries to format descriptive name for each of them
            for (int i = 0; i < historyNames.length; ++i) {
                historyNames[i] = formatEntry(history.get(i), maximumLengthEntry, escapeAmp);
            }
            return historyNames;
        }
    }
    
    
    /**
     * Returns the size of the Search History - how many Search Entries does it have now)
     * 
     * @return size of the Search History
     */
    public int getCurrentHistorySize() {
        // The lock gives a size consistent with any update in progress.
        synchronized (history) {
            return history.size();
        }
    }
    
    
    /**
     * Returns flag indicating if history has any search queries
     * 
     * @return <code>true</code> if history has any search queries
     */
    public boolean hasQueries() {
        synchronized (history) {
            return !history.isEmpty();
        }
    }
    
    
    /**
     * Runs the search corresponding to the current {@link HistoryEntry} again
     */
    public void runCurrentSearchAgain() {
        synchronized (history) {
            //if the history has any search queries
            if(hasQueries()) {
                //repeat the search, but replace the current one in the history
                HistoryEntry entry = history.get(currentIndex);
                // Only schedules a UIJob. The job replaces whatever entry is current when it runs,
                // and it always searches with extended set to false.
                startSearch(entry.nodes, entry.query, entry.regExp, entry.caseSensitive, true, false);
            }
        }
    }
    
    
    /**
     * Switches search to the historical search with the provided index
     * 
     * @param historyIndex index of the historical search to switch to
     * @throws IndexOutOfBoundsException if historyIndex < 0 || historyIndex >= history.size()
     */
    public void switchToSearch(final int historyIndex) {
        synchronized (history) {
            // Validated under the lock, against the current size.
            if (historyIndex < 0 || historyIndex >= history.size())
                throw new IndexOutOfBoundsException("incorrect search index"); //$NON-NLS-1$
            currentIndex = historyIndex;
        }
        // Notifies even when the index does not change; history listeners are not notified,
        // because the list itself is unchanged.
        notifyResultsUpdated();
    }
    
    
    /**
     * Returns index of currently viewed search
     * Cannot be used when {@link #hasQueries()} returns <code>false</code>
     * 
     * @return index of currently viewed search
     * @throws UnsupportedOperationException when {@link #hasQueries()} returns <code>false</code>
     */
    public int getCurrentSearchIndex() {
        synchronized (history) {
            // Guards the -1 value that currentIndex holds when history is empty.
            if (!hasQueries())
                //if search history is empty, call to this method makes no sense
                throw new UnsupportedOperationException("Search Manager has no queries"); //$NON-NLS-1$
            return currentIndex;
        }
    }
    
    
    /**
     * Returns the limit of Search History (amount of historical searches it can store)
     * 
     * @return limit of Search History
     */
    public int getHistoryLimit() {
        return historyLimit;
    }
    
    
    /**
     * Sets the amount of entries Search History can hold
     * 
     * Switches search to the search provided with <code>searchToSwitch</code> 
     * 
     * Removes the most outdated items if new {@link #historyLimit} is smaller then the current size of {@link #history}   
     * 
     * @throws IndexOutOfBoundsException if (searchToSwitch < 0 || searchToSwitch >= min(curHistorySize, historyLimit))
     * 
     * @param newLimit new limit of the history
     * @param searchToSwitch index of a search to switch to
     */
    public void setHistoryLimit(final int newLimit, final int searchToSwitch) {
        // Notifications are deferred until the lock is released and sent only for what actually
        // changed.
        boolean entriesRemoved = false;
        boolean historyNavigated = false;
        synchronized (history) {
            //precondition check: search history should not be empty
            if(!hasQueries())
                throw new UnsupportedOperationException("Search Manager has no queries");//$NON-NLS-1$
            //precondition check: check searchToSwitch for within the bounds of currentHistorySize and historyLimit
            if (searchToSwitch < 0 || searchToSwitch >= Math.min(newLimit, history.size()))
                throw new IndexOutOfBoundsException("incorrect searchToSwitch: searchToSwitch < 0 || searchToSwitch >= min(curHistorySize, historyLimit)");      //$NON-NLS-1$
            //save newLimit to historyLimit
            historyLimit = newLimit;
            // Persisted under the key the constructor reads.
            SearchPlugin.getDefault().getPreferenceStore().setValue(SearchPreferenceConstants.SEARCH_HISTORY_LIMIT, historyLimit);
            //remove 'tail' of the history until reached the newLimit allowed size
            while (history.size() > newLimit) {
                //remove the last item and its listener
                AnylogicWorkspace.getWorkspace().removePropertyChangeListener(history.removeLast());
                // Trimming removes from the tail, which holds the oldest searches.
                entriesRemoved = true;
            }
            //if needed switch to the search with searchToSwitch index
            if (currentIndex != searchToSwitch) {
                currentIndex = searchToSwitch;
                historyNavigated = true;
            }
        }
        // Results are announced before history, the same order used after a search.
        if (historyNavigated) {
            notifyResultsUpdated();
        }
        if (entriesRemoved)
            notifyHistoryUpdated();
    }
    
    
    /**
     * Removes the search entries provided with <code>removedSearchIndices</code> from {@link #history}
     * Switches search to the search provided with <code>searchToSwitch</code>
     * 
     * A switch is done if <code>searchToSwitch</code> index corresponds to the search in {@link #history} that is not in <code>removedSearchIndices</code> list
     * 
     * @throws IndexOutOfBoundsException if (searchToSwitch < 0 || searchToSwitch >= curHistorySize)
     * @throws IllegalArgumentException if (removedSearchIndices.contains(searchToSwitch))
     * 
     * @param removedSearchIndices List of historical searches to be removed
     * @param searchToSwitch historical search to switch to
     */
    public void removeFromHistory(List<Integer> removedSearchIndices, final int searchToSwitch) {
        //in case removedSearchIndices is empty
        if (removedSearchIndices.isEmpty()) {
            //do nothing except switch
            switchToSearch(searchToSwitch);
            // No history notification, because the list is unchanged.
            return;
        }
        
        //indicates if navigation to searchToSwitch index is needed
        boolean historyNavigated = (searchToSwitch != currentIndex);
        
        //sort removedSearchIndices to handle it correctly 
        if (removedSearchIndices.size() > 1) {
            //duplicate removedSearchIndices so that sorting does not affect the original List
            removedSearchIndices = new ArrayList<Integer>(removedSearchIndices);
            // A single index needs no sort. A longer list is copied first, so the caller's list is
            // never reordered.
            Collections.sort(removedSearchIndices);
        }
        synchronized (history) {
            //precondition check: search history should not be empty
            if(!hasQueries())
                throw new UnsupportedOperationException("Search Manager has no queries");//$NON-NLS-1$
            // searchToSwitch is checked against the size before removal and must not be one of the
            // removed indices.
            if (searchToSwitch < 0 || searchToSwitch >= history.size())
                throw new IndexOutOfBoundsException("incorrect searchToSwitch: searchToSwitch < 0 || searchToSwitch >= curHistorySize"); //$NON-NLS-1$
            if (removedSearchIndices.contains(searchToSwitch))
                throw new IllegalArgumentException("incorrect searchToSwitch: removedSearchIndices.contains(searchToSwitch)"); //$NON-NLS-1$
            //storing the pointer to the HistoryEntry to switch to after all removals
            HistoryEntry entrySwitchedTo = history.get(searchToSwitch);
            //iterate through removedSearchIndices from last to the first elements
            //to be removed in order not to shift elements 
            int prevIndex = -1;
            // Removing from the highest index down means no removal shifts an index that is still
            // pending. Example: [1, 3] removes 3 first, then 1.
            ListIterator<Integer> deletedIndicesIterator = removedSearchIndices.listIterator(removedSearchIndices.size());
            while(deletedIndicesIterator.hasPrevious()) {
                int index = deletedIndicesIterator.previous();
                // After sorting, duplicates are adjacent, so comparing with the previous index is
                // enough to skip them.
                if (index == prevIndex) {
                    System.err.println("Incorrect removedSearchIndices list (contains repeated items)"); //$NON-NLS-1$
                    continue;
                }
                
                //remove entry and its listener
                AnylogicWorkspace.getWorkspace().removePropertyChangeListener(history.remove(index));
                // Each removed entry was also deregistered from the workspace by the call above.
                prevIndex = index;
            }
            //find new currentSearchIndex
            currentIndex = history.indexOf(entrySwitchedTo);
            if (currentIndex < 0) {
                // debugging, should never happen
                System.err.println("Illegal State: currentSearchIndex < 0"); //$NON-NLS-1$
                // Falls back to the newest entry so that currentIndex stays within bounds.
                currentIndex = 0;
            }
        }
        if (historyNavigated) {
            notifyResultsUpdated();
        }
        // Sent unconditionally, because at least one entry was removed.
        notifyHistoryUpdated();
    }
    

    /**
     * Clears the whole search history
     */
    public void clearHistory() {
        // An already empty history returns early and sends no notifications.
        synchronized (history) {
            //if history is not empty
            if(hasQueries()) {
                //reset currentSearchIndex
                currentIndex = -1;
                //deregister history property change listeners
                for (HistoryEntry historyEntry : history) {
                    // Entries are deregistered before the list is cleared, so none keeps receiving
                    // workspace events.
                    AnylogicWorkspace.getWorkspace().removePropertyChangeListener(historyEntry);
                }
                //and clear the whole list
                history.clear();
            } else {
                return;
            }
        }
        // Listeners must expect currentIndex to be -1 here; getResults() would throw until a new
        // search is added.
        notifyResultsUpdated();
        notifyHistoryUpdated();
    }
    
    
    /**
     * Checks results map whether the given {@link ITreeNode} is present in it (itself or as an ancestor of a result)
     *  
     * @param results {@link Map} to check
     * @param treeNode {@link ITreeNode} to check for
     * @return <code>true</code> if {@link ITreeNode} is present in results
     */
    public static boolean isTreeNodeInResults(final Map<AbstractModelElement, Map<String, SearchResultEntry>> results, final ITreeNode treeNode) {
        //go through results
        for (ITreeNode node : results.keySet()) {
            //check all the containers of every node in results
            do {
                //check the node itself
                if (node == treeNode) {
                    // A match on any ancestor also counts, so a container reports true when any of
                    // its descendants has a match. Cost grows with the number of results times
                    // tree depth.
                    return true;
                }
                //get the node's parent
                node = node.getTreeParent();
            } while (node != null);
        }
        // An empty results map always gives false.
        return false;        
    }
    
    /**
     * Visits element with {@link ISearchVisitor}, and calls this method for element's children recursively if needed
     * 
     * @param node node to visit
     * @param visitor visitor to use
     * @param extended Determines whether the search should take place in extended mode.
     */
    public void accept(final ITreeNode node, final ISearchVisitor visitor, final boolean extended) {
        //search properties of AbstractModelElements
        if (node instanceof AbstractModelElement) {
            // Properties are searched only when the adapter is an
            // AbstractModelElementPropertySource; recursion into an IContainer's children happens
            // either way.
            AbstractModelElement element = (AbstractModelElement) node;
            //check property source type
            if (element.getAdapter(IPropertySource.class) instanceof AbstractModelElementPropertySource) {
                //cast property source and search object's properties
                AbstractModelElementPropertySource propSource = (AbstractModelElementPropertySource) element.getAdapter(IPropertySource.class);
                //iterate through searchable properties and visit each of them
                for (String property : PropertiesUtils.getSearchProperties(element, extended)) {
                    // Each searchable property is visited by name; after the loop the property
                    // source gets one more visit with the extended flag.
                    propSource.accept(visitor, property);
                }
                //let the property source visit with the extended flag
                propSource.accept(visitor, extended);
            }
            //search children if element is container
            if (element instanceof IContainer) {
                // A null children collection ends the recursion at this element.
                Collection<? extends AbstractModelElement> children = ((IContainer)element).getChildren();
                if (children != null) {
                    for (AbstractModelElement child : children) {
                        accept(child, visitor, extended);
                    }
                    return;
                }
            }
        } else if (node instanceof AbstractGroup){
            //iterate through children if element is AbstractGroup
            ITreeNode[] children = node.getTreeChildren();
            // AbstractGroup nodes hold no searchable properties themselves; only their tree
            // children are visited. Node types other than these two are ignored.
            if (children != null) {
                for (ITreeNode child : children) {
                    accept(child, visitor, extended);
                }
                return;
            }
        }
    }
    
    
    /**
     * Inner class representing particular search results entry for the Search History
     * Stores search options, searched StartNodes and results
     */
    private class HistoryEntry implements PropertyChangeListener {
        /**
         * Registered with the workspace in addHistoryEntry, and deregistered whenever the entry
         * leaves the history list.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent propChangeEvent) {
            // Only the "Child removed" event is handled; every other property name leaves results
            // unchanged.
            String event = propChangeEvent.getPropertyName();
            boolean listNeedsUpdate = false;
            //check if {@link AbstractModelElement} was removed and result includes it
            if (event.equals("Child removed")) {
                //remove AbstractModelElement from results if it's there
                listNeedsUpdate |= (results.remove(propChangeEvent.getOldValue()) != null);
                //search for children of removed AbstractModelElement
                // Descendants are scanned also when the removed element was itself a key.
                // The iterator's remove is used so that removing inside the loop does not
                // throw ConcurrentModificationException.
                Iterator<AbstractModelElement> iterator = results.keySet().iterator();
                while (iterator.hasNext()) {
                    // Starts at the parent, because a match on the key itself was already
                    // tried by the direct remove.
                    AbstractModelElement parent = iterator.next().getParent();
                    //loop through model element's parents
                    while (parent != null) {
                        //if a parent is the removed element, update list
                        if (parent.equals(propChangeEvent.getOldValue())) {
                            iterator.remove();
                            //break from the parents loop
                            listNeedsUpdate = true;
                            break;
                        }
                        parent = parent.getParent();
                    }
                }
            }
            //check if Results View needs updating
            if (listNeedsUpdate) {
                // Views are refreshed only when this entry is the one currently shown. Other
                // entries change silently.
                checkCurrentChanged(this);
            }
        }

        /** query string specifying what properties where searched for */
        public final String query;
        /** collection of nodes from which search has started */
        public final List<ITreeNode> nodes;
        /** flag indicating if the search was performed using regexp search */
        public final boolean regExp;
        /** flag indicating if the search was performed using caseSensitive search */
        public final boolean caseSensitive;
        /** actual results of the search */
        public final Map<AbstractModelElement, Map<String, SearchResultEntry>> results;
        /** cached match count */
        int matchCount = -1;
        
        /**
         * Constructor creating a new {@link HistoryEntry} instance from the given parameters
         *  
         * @param query string specifying what properties were searched for
         * @param nodes collection of nodes from which search has started
         * @param regExp flag indicating if the search was performed using regexp search
         * @param caseSensitive flag indicating if the search was performed with respect to character case 
         * @param results actual results of the search
         */
        public HistoryEntry(final String query, final List<ITreeNode> nodes, final boolean regExp, final boolean caseSensitive,
            final Map<AbstractModelElement, Map<String, SearchResultEntry>> results) 
        {
            // nodes and results are kept by reference. propertyChange mutates this same results
            // map, and getResults returns it.
            this.query = query;
            this.nodes = nodes;
            this.regExp = regExp;
            this.caseSensitive = caseSensitive;
            this.results = results;
        }
        
        /**
         * Calculates the number of matches in {@link #results} for this {@link HistoryEntry}
         * @return number of matches in {@link #results}
         */
        public int countMatches() {
            // Recomputed on every call; matchCount only holds the last computed value.
            int count = 0;
            //iterate through result maps and add the number of match indicators
            for (Map<String, SearchResultEntry> list : results.values()) {
                for (SearchResultEntry entry : list.values())
                    count += entry.getMatchIndicators().size();
            }
            matchCount = count;
            return matchCount;
        }
    }
}
