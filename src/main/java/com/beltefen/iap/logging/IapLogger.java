/*
 * Logging interface with accessors for process id, transaction id and version, a key/value thread
 * context, and one method per level. fatal through detail take a message id before the message and
 * parameters; fine, finer and finest take none. getInternalLogger exposes the underlying
 * java.util.logging Logger.
 */
package com.beltefen.iap.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public interface IapLogger {
	
    public void setProcessId(String processId);
    public void setTransactionId(String transactionId);
    public void setVersion(String version);
    public String getProcessId();
    public String getTransactionId();
    public String getVersion();
    public Level getLevel();
    public void addToThreadContext(String key, Object value);
    public void removeFromThreadContext(String key);
    public void clearThreadContext();
    public boolean isLoggable(Level level);
    
    public void fatal(String messageId, String msg, Object... params);
    public void severe(String messageId, String msg, Object... params);
    public void warning(String messageId, String msg, Object... params);
    public void audit(String messageId, String msg, Object... params);
    public void info(String messageId, String msg, Object... params);
    public void config(String messageId, String msg, Object... params);
    public void detail(String messageId, String msg, Object... params);
    public void fine(String msg, Object... params);
    public void finer(String msg, Object... params);
    public void finest(String msg, Object... params);
    public void entering(String sourceClass, String sourceMethod, Object... params);
    public void exiting(String sourceClass, String sourceMethod, Object... params);
    
    /**
     * Here the message id follows the message text, the reverse of fatal through detail.
     */
    public void log(Level level, String msg, String messageId, Object... params);
    public void logp(Level level, String sourceClass, String sourceMethod, String msg, String messageId, Object... params);
    public void log(LogRecord record);
    
    public Logger getInternalLogger();
    
}
