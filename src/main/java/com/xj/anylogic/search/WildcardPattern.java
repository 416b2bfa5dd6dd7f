package com.xj.anylogic.search;

/**
 * This class provides the wildcard regexp output matching corresponding wildcard (String) input 
 */
public class WildcardPattern {

    /** wildcard regexp output string */
    private final StringBuffer regExpBuffer;
    /** plain string equivalent without wildcard ('?' and '*') chars */
    private StringBuffer plainBuffer;
    /** indicates that a backslash was appended since the current quote was opened */
    private boolean afterBackslash = false;
    /** indicates that the buffer ends with a \Q that nothing has followed yet */
    private boolean quoteEmpty = false;
    
    /**
     * Parser states: between quoted runs, inside a quoted literal run, and right after a
     * backslash.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_LITERAL = 1;
    private static final int STATE_ESCAPED = 2;
    
    /**
     * Returns wildcard RegExp representation of the given string
     * 
     * @param wildcardString
     */
    public static WildcardPattern process(final String wildcardString) {
        
        // convert wildcards to regexp
    	WildcardPattern w = new WildcardPattern(wildcardString.length());

        // Example: "ab*c" becomes \Qab\E.*\Qc\E and is treated as a regular expression.
        int state = STATE_DEFAULT; // initial state
        
        for (int i = 0; i < wildcardString.length(); i++) {
            char ch = wildcardString.charAt(i);
            
            switch (state) {
            case STATE_DEFAULT:
                // check if this is the beginning of a new part of literals
                switch (ch) {
                case '*':
                case '?':
                    w.appendWildcard(ch);
                    break;
                // The quote opens before the escaped character arrives, so that character lands
                // inside it.
                case '\\':
                    state = STATE_ESCAPED;
                    w.beginQuote();
                    break;
                default:
                    w.beginQuote();
                    w.appendChar(ch);
                    state = STATE_LITERAL;
                }
                
                break;
                
            // A wildcard closes the open quote before its regex form is appended.
            case STATE_LITERAL:
                switch (ch) {
                case '*':
                case '?':
                    w.endQuote();
                    w.appendWildcard(ch);
                    state = STATE_DEFAULT;
                    break;
                case '\\':
                    state = STATE_ESCAPED;
                    break;
                default:
                    w.appendChar(ch);
                }
                break;
                
            // \*, \? and \\ give the literal character.
            case STATE_ESCAPED:
                switch (ch) {
                case '*':
                case '?':
                case '\\':
                    w.appendChar(ch);
                    state = STATE_LITERAL;
                    break;
                default:
                    // backslash does nothing if next char is neither a wildcard nor a backslash 
                    w.appendChar('\\'); 
                    // Any other escaped character keeps its backslash. Example: "\n" matches a
                    // backslash followed by n.
                    w.appendChar(ch);
                    state = STATE_LITERAL;
                }
                
                break;
                
            default:
                throw new IllegalStateException();
            }
        }

        // check if was escaping at the end
        switch (state) {
        // A run still open at the end is closed here.
        case STATE_DEFAULT:
            break;
        case STATE_LITERAL:
        	w.endQuote();
            break;
        // A trailing lone backslash is kept as a literal backslash.
        case STATE_ESCAPED:
        	w.appendChar('\\'); 
        	w.endQuote();
            break;
        default:
            throw new IllegalStateException();
        }
        
        return w;
    }
    
    /**
     * Creates {@link WildcardPattern} with appropriate <code>bufferLength</code>
     * 
     * @param bufferLength
     */
    private WildcardPattern(final int bufferLength) {
        // Both buffers start with room for the input length.
        regExpBuffer = new StringBuffer(bufferLength);
        plainBuffer = new StringBuffer(bufferLength);
    }

    /**
     * Appends a wildcard char in regexp form to the inner wildcard string buffer
     * 
     * @param wildcard '*' or '?'
     */
    private void appendWildcard(char wildcard) {
        // Any wildcard discards plainBuffer for good, which switches isRegExp() to true.
        if (wildcard == '*') {
            regExpBuffer.append(".*"); //$NON-NLS-1$
            plainBuffer = null;
        } else if (wildcard == '?') {
            regExpBuffer.append('.');
            plainBuffer = null;
        } else {
            System.err.println("WildcardPattern.appendWildcard(): incorrect wildcard character passed"); //$NON-NLS-1$
        }
    }

    /**
     * Appends the starting of masking to the inner wildcard string buffer
     */
    private void beginQuote() {
    	// afterBackslash and quoteEmpty are both reset whenever a quote boundary is written.
    	regExpBuffer.append("\\Q"); //$NON-NLS-1$
        afterBackslash = false;
        quoteEmpty = true;
    }
    
    /**
     * Appends the end of masking to the inner wildcard string buffer
     */
    private void endQuote() {
    	// quoteEmpty means the buffer ends with a \Q that has nothing after it yet. That empty
    	// quote is deleted rather than closed.
    	if (quoteEmpty) {
    		// remove last two chars
    		regExpBuffer.delete(regExpBuffer.length()-2, regExpBuffer.length());
    	} else {
    		// close quote
    		regExpBuffer.append("\\E"); //$NON-NLS-1$
    	}
        afterBackslash = false;
        quoteEmpty = false;
	}

    /**
     * Appends ordinary character to the inner wildcard string buffer
     */
	private void appendChar(final char ch) {
		// Inside \Q...\E, a backslash followed by E would end the quote early. E is therefore
		// written between two quotes. afterBackslash stays set until the next quote boundary, so
		// any later E in the same quote is split this way. Example: the input a\E becomes \Qa\\EE.
		if (ch == 'E' && afterBackslash) {
			// quote between \\ and E as a separate expression
			endQuote();
			regExpBuffer.append(ch);
			beginQuote();
		} else {
			regExpBuffer.append(ch);
			if (ch == '\\')
				afterBackslash = true;
			// Any character written leaves the quote non-empty, so a later endQuote must append
			// \E.
			quoteEmpty = false;
		}
		
		// plainBuffer gets the unescaped text. Example: a\*b keeps "a*b" and is searched as plain
		// text.
		if (plainBuffer != null)
			plainBuffer.append(ch);
	}
	
    /**
     * Checks if this pattern is a regexp or plain text
     * 
     * @return <code>true</code> if pattern is a regexp (i.e. it contains ? or * characters) or 
     * <code>false</code> if pattern is a plain text (i.e. it contains the same string). 
     */
	public boolean isRegExp() {
		// Only a '*' or '?' outside an escape turns the pattern into a regular expression.
		return plainBuffer == null;
	}
	
    /**
     * Returns pattern string, with wildcards for wildcard pattern or without for plain text pattern.
     */
	@Override
	public String toString() {
		// Plain queries return the unescaped text, which SearchVisitor matches with indexOf, not
		// as a regular expression.
		return isRegExp()? regExpBuffer.toString() : plainBuffer.toString();
	}
}
