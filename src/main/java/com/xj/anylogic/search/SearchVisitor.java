package com.xj.anylogic.search;

import com.xj.anylogic.objectmodel.elements.AbstractModelElement;
import com.xj.anylogic.objectmodel.support.search.ISearchVisitor;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Search visitor class supporting recursive visits
 */
public class SearchVisitor implements ISearchVisitor {
    //pattern
    private final Pattern pattern;
    /**
     * Always false for an empty query, where case plays no part.
     */
    private final boolean caseSensitive;
    /**
     * Lower-cased once here when matching ignores case, so visit() only has to lower-case the
     * property value.
     */
    private final String needle;
    //search results contained in {@link SearchResultEntry} instances 
    private final Map<AbstractModelElement, Map<String, SearchResultEntry>> results = new HashMap<AbstractModelElement, Map<String, SearchResultEntry>>();
    
    /**
     * Visitor constructor, processes given <code>query</code> according to the provided options (regexp) and instantiates search pattern
     * 
     * If <code>regExp</code> is <code>false</code>, the query is processed as wildcards and is searched as plain text
     * when it contains no wildcard characters.
     * {@link SearchPatternSyntaxException} is thrown if <code>query</code> turns out to be incorrect regular expression
     * 
     * @param regExp indicates if query string should be processed as regular expression, as wildcards otherwise
     * @param caseSensitive indicates if match should be case sensitive
     * @param query string to search for
     * @throws SearchPatternSyntaxException if <code>query</code> was invalid when processed as regular expression
     */
    public SearchVisitor(final boolean regExp, final boolean caseSensitive, final String query) throws SearchPatternSyntaxException {
        String realQuery = query;
        // A null or empty query matches every non-empty property value as a whole.
        if (realQuery == null || realQuery.length() == 0) {
            this.caseSensitive = false;
            this.pattern = null;
            this.needle = null;
        }
        else {
	        // When true the query goes straight to Pattern.compile; when false it goes through
	        // wildcard processing first.
	        boolean processAsRegExp = regExp;
	        //in case <code>regexp</code> is set to false
	        if(!processAsRegExp) {
	            //process query as wildcards = that turns off regexp if no wildcard symbols are given
	            WildcardPattern wRegExp = WildcardPattern.process(realQuery);
	            //save output of query processing
	            realQuery = wRegExp.toString();
	            //reset 'regexp' flag to reflect the regexp-relation of <code>query</code>
	            processAsRegExp = wRegExp.isRegExp();
	        }
	        // Ignoring case uses CASE_INSENSITIVE together with UNICODE_CASE, so letters outside
	        // ASCII also match regardless of case.
	        this.caseSensitive = caseSensitive;
	        try {
	            //in case regexp option is chosen or query contains wildcard chars compile it as regexp
	            pattern = (!processAsRegExp? null : Pattern.compile(realQuery, this.caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
	        } catch (PatternSyntaxException e) {
	            //throw SearchPatternSyntaxException containing detailed description of faulty <code>query</code> received from java.util.regex.Pattern.compile()
	            throw new SearchPatternSyntaxException(e);
	        }
	        // Exactly one of pattern and needle is non-null once the query is non-empty.
	        needle = processAsRegExp? null : (this.caseSensitive? realQuery : realQuery.toLowerCase());
        }
    }
    
    
    /**
     * Each match is recorded as a start and a length within propertyValue, under the element and
     * the property name.
     */
    @Override
    public void visit(final AbstractModelElement element, final String propertyName, final int propertyId, final int seq, final String propertyValue) {
        //if <code>propertyValue</code> is null or empty
        if (propertyValue == null || propertyValue.length() == 0) {
            //nothing to search
            return;
        } else if (needle == null && pattern == null) {
        	// match whole property - no case sensitivity here
        	addMatch(element, propertyName, propertyId, seq, 0, propertyValue.length());
        } else
        if (pattern != null) {
            //if <code>query</code> is regexp
            //first produce the search matcher
            Matcher matcher = pattern.matcher(propertyValue);
            //try to find and iterate through matches within <code>propertyValue</code>
            while (matcher.find()) {                
                //if match had non-zero length
                int matchLength = matcher.end() - matcher.start();
                // Zero-length matches are dropped. Example: "a*" on "bab" matches empty text at 0,
                // "a" at 1, then empty text at 2 and 3; only "a" is recorded.
                if (matchLength > 0) {
                    //add found match to results
                	addMatch(element, propertyName, propertyId, seq, matcher.start(), matchLength);
                }
            }
        }
        else {
            //if <code>query</code> is plain text
            int currentPosition = -1;
            // Matches do not overlap, because the search resumes at the end of the previous match.
            // Example: "aa" in "aaaa" matches at 0 and 2.
            int queryLength = needle.length();
            String value = propertyValue;
            if (!caseSensitive)
               value = value.toLowerCase();
            do {
                // indexOf treats the starting position -1 as 0.
                currentPosition = value.indexOf(needle, currentPosition);
                //in case match was found and care is taken about zero-length
                if (currentPosition >= 0 && queryLength > 0) {
                    //add found match to results
                	addMatch(element, propertyName, propertyId, seq, currentPosition, queryLength);
                    //and update current position
                    currentPosition += queryLength;
                }
            } while (currentPosition >= 0);
        }
    }
    
    
    /**
     * Adds the next match entry to the results, containing <code>element</code>, <code>propertyName</code>, <code>propertyId</code> and <code>sequence</code>
     * 
     * @param element
     * @param propertyName
     * @param propertyId
     * @param sequence 
     * @param start
     * @param length
     */
    private void addMatch(AbstractModelElement element, String propertyName, 
    		int propertyId, int sequence, int start, int length)
    {
    	// One map per element and one entry per property. TreeMap keeps an element's properties
    	// sorted by name.
    	Map<String, SearchResultEntry> elementMap = results.get(element);
        if (elementMap == null) {
        	elementMap = new TreeMap<String, SearchResultEntry>();
        	results.put(element, elementMap);
        }
        
        SearchResultEntry match = elementMap.get(propertyName);
        if (match == null) {
        	match = new SearchResultEntry(element, propertyName);
        	elementMap.put(propertyName, match);
        }
        
        // Repeated matches in the same property accumulate as indicators on the same entry.
        match.addIndicator(propertyId, sequence, start, length);
    }
    
    
    /**
     * Returns search match data
     *
     * @return {@link Map} of elements to their {@link SearchResultEntry} instances containing search match data
     */
    public Map<AbstractModelElement, Map<String, SearchResultEntry>> getResults() {
        return results;
    }
}
