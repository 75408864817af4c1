/*
 * Implements IApplicationLogger for functional tests by printing every call straight to standard
 * output as one line "[name] [level] [messageId] text", with no level filtering. Each public
 * logging method passes its level, id and text to one of three internalLog overloads. The
 * overloads that take arguments run java.text.MessageFormat first and then call the plain
 * overload, which builds and prints the line. Thread-context, process, transaction and version
 * calls keep no state, and their getters return null; only the name is stored.
 */
package com.beltefen.iap.logging.internal;

import com.beltefen.iap.logging.IApplicationLogger;
import com.beltefen.iap.logging.IapLevel;
import com.beltefen.iap.logging.IapLogRecord;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class FunctionalTestLogger implements IApplicationLogger {
    
    /**
     * Set only by setName and printed in the first bracket of every line; before setName is
     * called, that bracket reads "null", because StringBuilder appends a null String as that text.
     */
    private String name;
    
    private void internalLog(Level level, String messageId, String message) {
        
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(name);
        sb.append("] [");
        sb.append(level);
        sb.append("] ");
        sb.append("[");
        sb.append(messageId);
        sb.append("] ");
        sb.append(message);
        
        // Writes to System.out directly, not through a java.util.logging handler. For example,
        // name "test", a level named INFO, id "X1" and text "done" print "[test] [INFO] [X1]
        // done".
        System.out.println(sb.toString());
    }
    
    private void internalLog(Level level, String messageId, String message, Object arg1) {
        internalLog(level, messageId, MessageFormat.format(message, arg1));
    }
    
    /**
     * The array is MessageFormat's whole argument list. If it is null or too short, placeholders
     * such as {0} print literally. Single quotes act as escapes, so "can't" prints as "cant". A
     * malformed pattern throws IllegalArgumentException to the caller.
     */
    private void internalLog(Level level, String messageId, String message, Object[] args) {
        internalLog(level, messageId, MessageFormat.format(message, args));
    }
    
    @Override
    public void addToThreadContext(String key, Object value) {
    }

    @Override
    public void audit(String messageId, String message, Object... args) {
        internalLog(IapLevel.AUDIT, messageId, message, args);
    }

    @Override
    public void clearThreadContext() {
    }

    @Override
    public void config(String messageId, String message, Object... args) {
        internalLog(IapLevel.CONFIG, messageId, message, args);
    }

    @Override
    public void detail(String messageId, String message, Object... args) {
        internalLog(IapLevel.DETAIL, messageId, message, args);
        
    }

    @Override
    public void entering(String sourceClass, String sourceMethod, Object... params) {
        // The params array itself becomes argument {2}, so it prints as the array's toString, not
        // as its elements.
        internalLog(IapLevel.FINER, "", "Entering {0} {1}, params: {2}", new Object[]{sourceClass, sourceMethod, params});
    }

    @Override
    public void exiting(String sourceClass, String sourceMethod, Object... result) {
        internalLog(IapLevel.FINER, "", "Exiting {0} {1}, result: {2}", new Object[]{sourceClass, sourceMethod, result});
        
    }

    @Override
    public void fatal(String messageId, String message, Object... args) {
        internalLog(IapLevel.FATAL, messageId, message, args);
        
    }

    @Override
    public void fine(String msg, Object... args) {
        internalLog(IapLevel.FINE, "", msg, args);
        
    }

    /**
     * This overload skips MessageFormat, so braces and quotes print as written. Java picks it over
     * the varargs form for a single String argument.
     */
    public void finer(String msg) {
        internalLog(IapLevel.FINER, "", msg);
        
    }

    @Override
    public void finer(String msg, Object... args) {
        internalLog(IapLevel.FINER, "", msg, args);
        
    }

    public void finest(String msg) {
        internalLog(IapLevel.FINEST, "", msg);
        
    }

    @Override
    public void finest(String msg, Object... args) {
        internalLog(IapLevel.FINEST, "", msg, args);
        
    }

    @Override
    public Level getLevel() {
        return Level.ALL;
    }
    
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getProcessId() {
        return null;
    }

    @Override
    public String getTransactionId() {
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public void info(String messageId, String msg, Object... args) {
        internalLog(IapLevel.INFO, messageId, msg, args);
        
    }

    @Override
    public boolean isLoggable(Level level) {
        return true;
    }

    @Override
    public void log(Level level, String messageId, String msg, Object... args) {
        internalLog(level, messageId, msg, args);
        
    }

    @Override
    public void log(LogRecord record) {
        String messageId = "";
        // Only an IapLogRecord carries an id; any other record prints an empty "[]" id bracket.
        // The record's thrown exception is not printed.
        if (record instanceof IapLogRecord) {
            messageId = ((IapLogRecord)record).getMessageId();
        }
        internalLog(record.getLevel(), messageId, record.getMessage(), record.getParameters());
        
    }

    @Override
    public void logp(Level level, String messageId, String sourceClass, String sourceMethod, String msg, Object... params) {
        internalLog(level, messageId, msg, params);
        
    }

    @Override
    public void removeFromThreadContext(String key) {
    }

    @Override
    public void setProcessId(String id) {
    }

    @Override
    public void setTransactionId(String id) {
    }

    @Override
    public void setVersion(String version) {
    }

    @Override
    public void severe(String messageId, String msg, Object... args) {
        internalLog(IapLevel.SEVERE, messageId, msg, args);
        
    }

    @Override
    public void warning(String messageId, String msg, Object... args) {
        internalLog(IapLevel.WARNING, messageId, msg, args);
    }
    
    /**
     * Java picks this overload over the varargs warning when the third argument is a Throwable.
     * The throwable then fills only {0}, through its toString.
     */
    public void warning(String messageId, String msg, Throwable thrown) {
        internalLog(IapLevel.WARNING, messageId, msg, thrown);
    }

    @Override
    public void setName(String name) {
        this.name = name;        
    }

    /**
     * No underlying java.util.logging Logger exists here, so callers get null.
     */
    @Override
    public Logger getInternalLogger() {
        return null;
    }

}
