package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.Initializable;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.internal.MessageFormatter;

import dcx.tools.util.common.text.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This handler is used to hold <code>Debug</code> {@link LogRecord}s before the messages get logged
 * down to the used <code>Handler</code>. The handler caches all information independent of the
 * configured log level.
 * <p>
 * The debug log messages are stored in a so called memory buffer. The size of the buffer is
 * configured using the system property <code>logging.debughandler.buffersize</code>.
 * <p>
 * These messages which are cached can be accessed by the methods {@link #getDebugMessages()},
 * {@link #getDebugMessagesAsString()} or {@link #getDebugMessagesAsHtml()}. The cache is emptied
 * by {@link #clearCache()}.
 * <p>
 * This handler can also help to visualize the nesting of method calles. All log messages between a
 * <code>ENTERING</code> and <code>EXITING</code> log message, representing the entering and exiting
 * of method calls, will be indented. This indentation is configured by
 * {@link #setIndentString(String)}. If indentation is not important the flag
 * {@link #setUseIndent(boolean)} set the indent off.
 * <p>
 * A measuring information can be added into the log messages. The information is the duration of
 * the processing of a method call. The duration string will be inserted before the exiting log
 * record.
 */
public class DebugHandler extends Handler implements Initializable {
	/** system property defining the buffer size of the internal debug messages buffer */
    public static final String SYSPROP_DEBUGHANDLER_BUFFERSIZE =
        "logging.debughandler.buffersize";
    
    /** 
     * default indicator wether to use the indent string for previous logged calls exiting a method
     * to make the message more readable. 
     * */
    static final boolean DEFAULT_USEINDENT = true;

    /** default indicator wether to do durantion measures for each method call */
    static final boolean DEFAULT_MEASURING_ENABLED = true;
    
    /** default indent string. To disable the indent function use {@link #setUseIndent(boolean)}, */
    static final String DEFAULT_INDENT_STRING = "-->";
    
    /** Default cache size of the DebugHandler. 
     * @see #SYSPROP_DEBUGHANDLER_BUFFERSIZE 
     * */
    static final int DEFAULT_BUFFER_SIZE = 300;
    private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");
    private static final String LINE_SEP = System.getProperty("line.separator", "\n");
    private static final String ENTERING = "ENTERING";
    private static final String EXITING = "EXITING";
    private static final String ENTRY = "ENTRY";
    private static final String RETURN = "RETURN";

    /**
     * Static, so all DebugHandler instances share one DebugStack per thread. Its buffer size is
     * fixed once, at class load.
     */
    private static ThreadLocal threadCache;
    
    /**
     * Static and set after the first buffered record on any thread, so the warning is logged once
     * for the class, not once per handler.
     */
    static boolean warningLogged;

    private boolean useIndent = DEFAULT_USEINDENT;

    private boolean measuringEnabled = DEFAULT_MEASURING_ENABLED;

    private DebugFormatter formatter;

    static {
        // Read only once, during class initialization; later changes to the system property have
        // no effect. A non-numeric value falls back to 300 with a warning.
        String bufferSizeProp =
            System.getProperty(SYSPROP_DEBUGHANDLER_BUFFERSIZE);
        int bufferSize;
        if (bufferSizeProp != null) {
            try {
                bufferSize = Integer.parseInt(bufferSizeProp);
            } catch (NumberFormatException e) {
                logger.warning("LGG1002|Invalid value of system property logging.debughandler.buffersize: "
                        + bufferSizeProp);
                bufferSize = DEFAULT_BUFFER_SIZE;
            }
        } else {
            bufferSize = DEFAULT_BUFFER_SIZE;
        }
        threadCache = new ThreadCacheLocal(bufferSize);
    }

    public DebugHandler() {
        // Level ALL keeps the handler from discarding anything by level. The loggers' own levels
        // still decide what reaches publish.
        setLevel(Level.ALL);
        formatter = new DebugFormatter();
        formatter.setIndentString(DEFAULT_INDENT_STRING);
    }

    /* (non-Javadoc)
     * @see com.beltefen.iap.logging.Initializable#init(java.util.Properties, com.beltefen.iap.logging.LoggingFactory)
     */
    public void init(Properties properties, LoggingFactory factory) throws InitializationException {
        // Always throws, because this handler is meant to be created and attached from application
        // code only.
        String error =
            "The DebugHandler is not intended to be configured by the"
                + "configuration mechanism of Logging. Use it from application code.";
        logger.log(Level.WARNING, "LGG1000|" + error);
        throw new InitializationException("LGG1000X", error);
    }

    /* (non-Javadoc)
     * @see com.beltefen.iap.logging.Initializable#isInitialized()
     */
    public boolean isInitialized() {
        // Always true, because there is nothing to configure.
        return true;
    }
    
    /**
     * Sets the indicator wether to use the indentation functionality. 
     * @param useIndent <code>true</code> to use the indent functionality, otherwise 
     * <code>false</code>.
     */
    public void setUseIndent(boolean useIndent) {
        this.useIndent = useIndent;
    }

    /**
     * Returns the indicator wether to use the indentation functionality.
     * @return <code>true</code> to use the indent functionality, otherwise 
     * <code>false</code>.
     */
    public boolean getUseIndent() {
        return useIndent;
    }

    /**
     * Sets the indentation string. To skip indentation functionality use {@link #setUseIndent(boolean)}, 
     * @param str Indent string.
     */
    public void setIndentString(String str) {
        formatter.setIndentString(str);
    }

    /**
     * Returns the indent string.
     * @return IndentString defining the indent for each level
     */
    public String getIndentString() {
        return formatter.getIndentString();
    }

    /**
     * Sets the indicator wether the time measuring for all method calls are enabled or not. 
     * @param measuringEnabled <code>true</code> to enable measuring, <code>false</code> to disable it.
     */
    public void setMeasuringEnabled(boolean measuringEnabled) {
        this.measuringEnabled = measuringEnabled;
    }

    /**
     * Returns the indicator wether the time measuring for all method calls are enabled or not.
     * 
     * @return <code>true</code> to indicate measuring is enabled, otherwise <code>false</code>.
     */
    public boolean getMeasuringEnabled() {
        return measuringEnabled;
    }

    /**
     * Returns the DebugStack of the current Thread.
     * 
     * @return current DebugStack
     */
    DebugStack getDebugStack() {
        return (DebugStack) threadCache.get();
    }

    /**
     * Clears the internal buffer and returns all cached messages.
     * 
     * @return cached messages
     */
    public String[] clearCache() {
        DebugStack debugStack = getDebugStack();
        // An empty buffer yields an empty array, never null.
        if (debugStack.getElements().size() == 0) {
            return new String[0];
        }
        // Messages are formatted before the buffer is cleared, so the caller still gets them.
        String[] result = createStringArray(debugStack.getElements());
        debugStack.clear();
        return result;
    }

    /**
     * Returns the buffered debug messages. The size of the logging buffer can be configured using
     * the system property {@link #SYSPROP_DEBUGHANDLER_BUFFERSIZE} The buffer will NOT be flushed.
     * 
     * @return cached messages
     */
    public String[] getDebugMessages() {
        DebugStack debugStack = getDebugStack();
        if (debugStack.getElements().size() == 0) {
            return new String[0];
        }
        return createStringArray(debugStack.getElements());
    }

    /**
     * Returns the buffered debug messages as String. The size of the logging buffer can be
     * configured using the system property {@link #SYSPROP_DEBUGHANDLER_BUFFERSIZE}. The buffer
     * will NOT be flushed.
     * 
     * @return cached messages
     */
    public String getDebugMessagesAsString() {
        DebugStack debugStack = getDebugStack();
        if (debugStack.getElements().size() == 0) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (Iterator it = debugStack.getElements().iterator(); it.hasNext();) {
            buf.append(formatter.format((DebugRecord) it.next())).append(LINE_SEP);
        }

        return buf.toString();
    }

    /**
     * Returns the buffered debug messages as HTML String. The size of the logging buffer can be
     * configured using the system property {@link #SYSPROP_DEBUGHANDLER_BUFFERSIZE}. The buffer
     * will NOT be flushed.
     * 
     * @return cached messages in HTML format
     */
    public String getDebugMessagesAsHtml() {
        DebugStack debugStack = getDebugStack();
        if (debugStack.getElements().size() == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (Iterator it = debugStack.getElements().iterator(); it.hasNext();) {
            buf.append(formatter.format((DebugRecord) it.next())).append("<br/>").append(LINE_SEP);
        }

        return buf.toString();
    }

    /**
     * Enables caching for the current Thread.
     */
    public void startCachingCurrentThread() {
        getDebugStack().setEnabled(true);
    }

    /**
     * Disables caching for the current Thread and clears the cache.
     */
    public void stopCachingCurrentThread() {
        getDebugStack().setEnabled(false);
        // Stopping also discards everything buffered for this thread.
        clearCache();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.logging.Handler#close()
     */
    public void close() throws SecurityException {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.logging.Handler#flush()
     */
    public void flush() {
        // Flushing discards the current thread's buffer without writing it anywhere. Other threads
        // keep theirs.
        clearCache();
    }

    /**
     * Creates a String[] from a List.
     * 
     * @param debugRecords list
     * @return String[]
     */
    private String[] createStringArray(List debugRecords) {
        int i = 0;
        String[] result = new String[debugRecords.size()];
        for (Iterator it = debugRecords.iterator(); it.hasNext();) {
            // Each entry ends with the line separator, so concatenating the array gives one
            // message per line.
            result[i++] = formatter.format((DebugRecord) it.next()) + LINE_SEP;
        }
        return result;
    }

    /**
     * Returns the current nesting level (for indenting).
     * 
     * @return current nesting level
     */
    public int getNestingLevel() {
        return getDebugStack().getNestingLevel();
    }

    /**
     * Writes the LogRecord with a nesting level to the buffer. Additionally, the run time of a
     * method is add at the beginning of the LogString.
     * 
     * @param record LogRecord to be logged.
     */
    public void publish(LogRecord record) {
        // With the level at ALL, only a filter can reject a record here.
        if (!isLoggable(record)) {
            return;
        }
        DebugStack debugStack = getDebugStack();

        // On a thread with caching disabled, records are dropped, but the last duration is still
        // reset below.
        if (debugStack.isEnabled()) {
            if (!warningLogged) {
                logger.log(Level.WARNING,"LGG1001|DebugHandler active. Attached to Logger {0}",record.getLoggerName());
                warningLogged = true;
            }
            // if the LogRecord has an entry message the method information
            // is pushed onto the stack
            if (DebugRecord.isEntering(record)) {
                // Pushed before the record is stored, so the entry record itself can take missing
                // class and method names from it.
                debugStack.pushMethodInformation(new DebugStack.MethodInformation(record));
            }

            // check if <code>record</code> is a return message. If so,
            // the nesting level is reduced and the message will be
            // logged at a level one lower than the enter message.
            if (DebugRecord.isExiting(record)) {
                // Decrementing before storing puts the EXITING line at the same level as its
                // ENTERING line: entry at 0, inner messages at 1, exit at 0. useIndent and
                // measuringEnabled are read per record, so toggling either between an entry and
                // its exit unbalances the nesting level or the time stack.
                if (useIndent) {
                    decrementNestingLevel();
                }
                
                if (measuringEnabled) {
                    getDebugStack().popTime();
                }

            }
            // The last duration current at this point goes into the record. It is cleared at the
            // end of every publish, so no record inherits an earlier record's duration.
            debugStack.addElement(new DebugRecord(record, debugStack.getNestingLevel(), 
                    debugStack.getLastDuration(), debugStack.getMethodInformation()));

            // check if <code>record</code> is a entry message. If
            // so, the nesting level is increased and following messages will be
            // logged at a level one higher than the entry message.
            if (DebugRecord.isEntering(record)) {
                // Incremented only after the entry record is stored, so the entry stays at the
                // outer level and the following messages move one level deeper.
                if (useIndent) {
                    incrementNestingLevel();
                }
                
                if (measuringEnabled) {
                    getDebugStack().pushTime();
                }
            }

            // if the record is a return event, the Method Information have to be updated ...
            if (DebugRecord.isExiting(record)) {
                // Popped only after storing, so the exit record still sees its own method
                // information.
                debugStack.popMethodInformation();
            }
        }
        // Runs even when caching is disabled.
        debugStack.unsetLastDuration();
    }

    /**
     * Increments the nesting level by one.
     * @see #setUseIndent(boolean)
     */
    void incrementNestingLevel() {
        getDebugStack().incrementNestingLevel();
    }

    /**
     * Decrements the nesting level by one.
     * @see #setUseIndent(boolean)
     */
    void decrementNestingLevel() {
        getDebugStack().decrementNestingLevel();
    }

    /**
     * Helper class for thread local debug stack.
     */
    static class ThreadCacheLocal extends ThreadLocal {
        final int bufferSize;

        ThreadCacheLocal(int bufferSize) {
            this.bufferSize = bufferSize;
        }

        /**
         * Each thread gets its own stack on first access.
         */
        protected Object initialValue() {
            return new DebugStack(bufferSize);
        }
    }

    /**
     * Inner class to format a <code>DebugRecord</code>
     * 
     */
    static class DebugFormatter {
        private String indentString;

        private MessageFormatter msgFormatter = new MessageFormatter();                    

        /**
         * Sets the indent string to be used for nesting levels.
         * 
         * @param indent indent string
         */
        void setIndentString(String indent) {
            indentString = indent;
        }

        /**
         * Returns the indent string to be used for nesting levels.
         * 
         * @return String indentString
         */
        String getIndentString() {
            return indentString;
        }

        /**
         * Formats a debug record.
         * 
         * @param record
         * @return formated string
         */
        public String format(DebugRecord record) {
            StringBuffer buf = new StringBuffer();
            // if the DebugRecord deals with an entering or exiting message,
            // the class name and the method name are printed out.
            if (record.isEntering() || record.isExiting()) {
                buf.append(record.getSourceClassName()).append(" ");
                buf.append(record.getSourceMethodName()).append(" ");
            }
            // if the DebugRecord deals with an <code>ENTERING</code>,
            // parameter will be logged also.
            if (record.isEntering()) {
                buf.append(ENTERING);
                Object[] params = record.getParameters();
                if (params != null && params.length != 0) {
                    buf.append(" Parameters:");
                    for (int i = 0; i < params.length; i++) {
                        buf.append(" ").append(params[i]);
                    }
                }
            } else if (record.isExiting()) {
                Long duration = record.getDuration();
                if(duration != null) {
                    // The duration goes before the class and method names, and the indent is later
                    // prepended in front of it. At level 1 this gives "--> [15] C m EXITING".
                    buf.insert(0, "[" + duration + "] ");
                }
                buf.append(EXITING);
                Object[] params = record.getParameters();
                if (params != null && params.length != 0) {
                    // Only the first parameter is shown as the result.
                    buf.append(" Result: ").append(params[0]);
                }
            } else {
                // Let the formatter format the message!
                if(!record.getMessageId().equals("")) {
                    buf.append(record.getMessageId()).append(" ");
                }
                buf.append(msgFormatter.format(record.getMessage(), record.getParameters(), null));
            }
            // prepend the indentation for the nesting level
            buf.insert(0, createIndentString(record.getNestingLevel()));
            return buf.toString();
        }

        /**
         * Creates an indent string for a nesting level.
         * 
         * @param nestingLevel nesting level
         * @return indent string
         */
        protected String createIndentString(int nestingLevel) {
            // A level of zero or below, or a null indent string, gives no indent at all.
            if (nestingLevel <= 0 || indentString == null)
                return "";
            // The capacity fits the result exactly. Level 2 with "-->" gives "-->--> ", which is 7
            // characters.
            StringBuffer buf = new StringBuffer((nestingLevel * indentString.length())+1);
            for (int i = 0; i < nestingLevel; i++) {
                buf.append(indentString);
            }
            buf.append(" ");
            return buf.toString();
        }
    }

    /**
     * Internal class for storing Debug information.
     * 
     */
    static class DebugRecord {
        private static StringUtil sUtil = StringUtil.current();

        private final LogRecord record;

        private final Long duration;

        private int nestingLevel;

        /**
         * Checks wether the record is a entering message.
         * 
         * @param record log record
         * @return <code>true</code> if a entering message
         */
        static boolean isEntering(LogRecord record) {
            // Matches the FINER "ENTRY" messages produced by Logger.entering, but also any other
            // FINER message containing "ENTRY". A record with a null message throws
            // NullPointerException.
            return (record.getMessage().indexOf(ENTRY) != -1) && (record.getLevel().equals(Level.FINER));
        }

        /**
         * Checks wether the record is a exiting message.
         * 
         * @param record log record
         * @return <code>true</code> if a exiting message
         */
        static boolean isExiting(LogRecord record) {
            // Same rule for the FINER "RETURN" messages of Logger.exiting, with the same
            // null-message behavior.
            return (record.getMessage().indexOf(RETURN) != -1) && (record.getLevel().equals(Level.FINER));
        }

        /**
         * Create a debug record out of a standard <code>LogRecord</code> and a nesting level.
         * 
         * @param record
         * @param nestingLevel
         * @param methodInfo MethodInformation containing method and class information
         */
        DebugRecord(LogRecord record, int nestingLevel, Long duration, DebugStack.MethodInformation methodInfo) {
            this.record = record;
            this.nestingLevel = nestingLevel;
            this.duration = duration;
            // complete missing source information from the method information
            if (sUtil.isNullOrBlank(record.getSourceMethodName())) {
                record.setSourceMethodName(methodInfo.getMethodName());
            }
            if (sUtil.isNullOrBlank(record.getSourceClassName())) {
                record.setSourceClassName(methodInfo.getClassName());
            }
        }

        /**
         * Returns the name of the source class.
         * 
         * @return name of the source class
         */
        String getSourceClassName() {
            return record.getSourceClassName();
        }

        /**
         * Returns the method name.
         * 
         * @return name of the source method
         */
        String getSourceMethodName() {
            return record.getSourceMethodName();
        }

        /**
         * Sets the nesting level to <code>nestingLevel</code>.
         * 
         * @param nestingLevel nesting level
         */
        void setNestingLevel(int nestingLevel) {
            this.nestingLevel = nestingLevel;
        }

        /**
         * Returns the nesting level
         * 
         * @return nestingLevel
         */
        int getNestingLevel() {
            return nestingLevel;
        }

        /**
         * Returns the runtime of a message, may be null.
         * 
         * @return runtime
         */
        Long getDuration() {
            return duration;
        }

        /**
         * Returns the Message Id of the Debug Record.
         * 
         * @return messageId
         */
        String getMessageId() {
            if(record instanceof IapLogRecord) {
                return ((IapLogRecord)record).getMessageId();
            } else {
                return "";
            }
        }

        /**
         * Returns the message of the Debug Record.
         * 
         * @return message
         */
        String getMessage() {
            return record.getMessage();
        }

        /**
         * Checks wether the records is an "entering" message.
         * 
         * @return <code>true</code> if entering.
         */
        boolean isEntering() {
            return isEntering(record);
        }

        /**
         * Checks wether the records is an "exiting" message.
         * 
         * @return <code>true</code> if exiting
         */
        boolean isExiting() {
            return isExiting(record);
        }

        /**
         * Returns the message parameters.
         * 
         * @return parameters
         */
        Object[] getParameters() {
            return record.getParameters();
        }
    }
}
