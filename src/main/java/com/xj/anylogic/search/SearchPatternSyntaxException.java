/*
 * Checked exception that reports an invalid search pattern; the Throwable constructor rewrites a
 * regex PatternSyntaxException into a message built from its description and error index, and
 * reuses the message of any other cause.
 */
package com.xj.anylogic.search;

import java.util.regex.PatternSyntaxException;

/**
 * Checked exception thrown to indicate a syntax error in a search pattern
 */
public class SearchPatternSyntaxException extends Exception {

	private static final long serialVersionUID = -378815633437356228L;

	public SearchPatternSyntaxException() {
		super();
	}

	public SearchPatternSyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

	public SearchPatternSyntaxException(String message) {
		super(message);
	}

	public SearchPatternSyntaxException(Throwable cause) {
		super((cause instanceof PatternSyntaxException) ? 
				("Incorrect regular expression:\n" + ((PatternSyntaxException)cause).getDescription() //$NON-NLS-1$
						+ " near index "+((PatternSyntaxException)cause).getIndex())  //$NON-NLS-1$
				: cause.getMessage());
        // The String-only super constructor sets no cause, so it is attached here so that getCause
        // returns the wrapped exception.
        initCause(cause);
	}
}
