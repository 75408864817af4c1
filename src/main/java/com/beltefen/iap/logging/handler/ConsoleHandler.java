package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.Initializable;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.PropertiesChecker;

import java.io.PrintStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * iaplogging console handler. Inherits from <code>java.util.logging.StreamHandler</code>.
 * 
 */
public class ConsoleHandler extends StreamHandler implements Initializable {

    /**
     * The name of the configuration property for this handler. The following values are valid:
     * <DL>
     * <DT><CODE>System.out</CODE></DT>
     * <DD>The logging output is sent to the ouput stream.</DD>
     * <DT><CODE>System.err</CODE></DT>
     * <DD>The logging output is sent to the error stream.</DD>
     * </DL>
     */
    public static final String PROP_OUTPUTSTREAM = "outputStream";
    /**
     * Possible value for outputStream parameter. Sends the log output to the error stream.
     */
    public static final String SYSTEM_ERR = "System.err";
    /**
     * Possible value for outputStream parameter. Sends the log output to the output stream.
     */
    public static final String SYSTEM_OUT = "System.out";
    /** Default value for <code>outputStream</code>. */
    final static String DEFAULT_OUTPUTSTREAM = SYSTEM_OUT;
    private boolean initialized;
    private String outputStream = SYSTEM_OUT;
    private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");

    /**
     * Sets the outputStream to System.err or System.out. {@link IllegalArgumentException} is thrown
     * if the name does not equal System.out or System.err.
     * 
     * @param stream name of the output stream
     */
    public void setOutputStream(String stream) {
        // Matching ignores case, so "system.err" is accepted, but the stored name is always the
        // canonical constant. A null name throws NullPointerException, not
        // IllegalArgumentException.
        if (stream.equalsIgnoreCase(SYSTEM_ERR)) {
            setOutputStream(unclosable(System.err));
            outputStream = SYSTEM_ERR;
        } else if (stream.equalsIgnoreCase(SYSTEM_OUT)) {
            setOutputStream(unclosable(System.out));
            outputStream = SYSTEM_OUT;
        } else {
            throw new IllegalArgumentException("Invalid outputStream set: " + stream);
        }
    }

    /**
     * StreamHandler closes the stream it writes to when another one is set. Writing through this
     * wrapper keeps System.out and System.err open for the whole process.
     */
    private static PrintStream unclosable(PrintStream stream) {
        return new PrintStream(stream) {
            public void close() {
                flush();
            }
        };
    }

    /**
     * Returns the name of the outputStream.
     * 
     */
    public String getOutputStream() {
        return outputStream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.beltefen.iap.logging.Initializable#init(java.util.Properties,
     *      com.beltefen.iap.logging.LoggingFactory)
     */
    public void init(Properties properties, LoggingFactory factory) throws InitializationException {
        // A second init fails with IllegalStateException. The flag is set only after a successful
        // init, so a failed init may be retried.
        if (initialized) {
          throw new IllegalStateException("ConsoleHandler already initialized");
        }
        PropertiesChecker.checkProperties(this.getClass(), properties);
        String value = properties.getProperty(PROP_OUTPUTSTREAM);
        if (value != null) {
            try {
                // Surrounding blanks are trimmed. An unknown name becomes an
                // InitializationException with the original exception as its cause.
                setOutputStream(value.trim());
            } catch (IllegalArgumentException e) {
                String error = "Invalid outputStream: " + value;
                logger.log(Level.WARNING, "LGG0900|" + error);
                throw new InitializationException("LGG0900X", error, e);
            }
        } else {
            // The field default only records the name. This call actually attaches System.out to
            // the StreamHandler, which otherwise has no stream and writes nothing.
            setOutputStream(DEFAULT_OUTPUTSTREAM);
        }
        initialized = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.beltefen.iap.logging.Initializable#isInitialized()
     */
    public boolean isInitialized() {
        return initialized;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.logging.StreamHandler#publish(java.util.logging.LogRecord)
     */
    public synchronized void publish(LogRecord record) {
        super.publish(record);
        // Flushing after every record makes each message visible at once instead of leaving it in
        // the handler's buffer.
        flush();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.logging.StreamHandler#close()
     */
    public synchronized void close() {
        // Only flushes. StreamHandler.close would also write the formatter's tail and end the
        // handler's output.
        flush();
    }
}
