package com.beltefen.iap.logging.internal;

import java.text.MessageFormat;

/**
 * Provides message parametization for a log message. Returns a 
 * parameterized version of the message. Depending on the formatting 
 * attributes the input message and the result may be identical.
 * 
 * See {@link MessageFormat} for details on formatting the message.
 */
public class MessageFormatter {

    private boolean quoteCurlyBraces;
    
    /**
     * Per default false; if true, curly braces that do not enclose a 
     * parameter index are quoted so they are kept in the formatted message.
     * @param quoteCurlyBraces
     */
    public void setQuoteCurlyBraces(boolean quoteCurlyBraces) {
        this.quoteCurlyBraces = quoteCurlyBraces;
    }
    
    public boolean isQuoteCurlyBraces() {
        return quoteCurlyBraces;
    }
    
    /**
     * Formats the passed message by putting the message parameters, or the 
     * exception if there are no parameters, into the message text. 
     * @param message
     * @param params
     * @param thrown
     * @return
     */
    public String format(String message, Object[] params, Throwable thrown) {
        try {
            // With no parameters and no throwable the text is returned unformatted, so quotes and
            // braces stay as written.
            if (isEmpty(params) && thrown == null) return message;
            // Only text containing "{0" is formatted, so text using only {1} comes back unchanged.
            // A null message lands in the catch and null is returned.
            if (message.indexOf("{0") < 0) {
                return message;
            }
			String pattern = message;
			if (quoteCurlyBraces) {
				pattern = quoteCurlyBraces(message);
			}
			if (!isEmpty(params)) {
				return MessageFormat.format(pattern, params);
            }
			// Without parameters the throwable fills {0} through its toString.
			return MessageFormat.format(pattern, thrown);
		}
		catch (Exception ex) {
            // the unformatted message is returned
		}
		return message;
	}
	
	boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
    }
	
	
	/**
	 * Wraps each brace pair whose content does not start with an integer index in single quotes, so
	 * MessageFormat keeps it literal. E.g. "{0,number} in {abc}" becomes "{0,number} in '{'abc'}'".
	 * Empty "{}" and a '{' with no closing '}' are left as they are.
	 */
	String quoteCurlyBraces(String source) {
		StringBuffer strBuffer = new StringBuffer(source);
		int index = 0;
		int closeIndex = 0;
		String braceContent = null;
		boolean quoteCurlyBrackets = false;
		for (int i = 0; i < source.length(); i++) {
			index = source.indexOf('{', i);
			if (index == -1) {
				return source;
    		}
			i = index + 1;
			closeIndex = source.indexOf('}', index);
			if (closeIndex == -1) {
				continue;
    		}
			if (closeIndex - index == 1) {
				continue;
    		}
			
			braceContent = source.substring(index + 1, closeIndex);
			try {
    			// A format type may follow the index, as in {0,number}.
    			Integer.parseInt(braceContent.split(",", 2)[0].trim());
			}
			catch (NumberFormatException nfe) {
				quoteCurlyBrackets = true;
			}
				
			if (quoteCurlyBrackets) {
				// The insert order runs from the highest offset down, so the lower offsets stay
				// valid while the buffer grows.
				strBuffer.insert(closeIndex + 1, "'");
				strBuffer.insert(closeIndex, "'");
				strBuffer.insert(index + 1, "'");
				strBuffer.insert(index, "'");
				
				source = strBuffer.toString();
				quoteCurlyBrackets = false;
			}
		}
		return source;
	}
}
