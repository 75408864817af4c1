package com.beltefen.iap.logging;

/**
 * An unchecked exception carrying an ID. toString gives "<class name>[ID]: message"; the bracket
 * part is left out for a null ID and the ": message" part for a null message.
 */
public class LoggingRuntimeException extends RuntimeException {

    /**
     * generated serial version uid
     */
    private static final long serialVersionUID = 2057609569824402508L;

    private String exceptionId;

    /**
     * @param exceptionId The ID of this exception.
     * @param msg The error message.
     */
    public LoggingRuntimeException(String exceptionId, String msg) {
        super(msg);
        this.exceptionId = exceptionId;
    }

    /**
     * @return The string representation of this exception.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(getClass().getName());
        if (null != exceptionId) {
            buf.append("[");
            buf.append(exceptionId);
            buf.append("]");
        }
        String message = getLocalizedMessage();
        if (null != message) {
            buf.append(": ");
            buf.append(message);
        }
        return buf.toString();
    }

}
