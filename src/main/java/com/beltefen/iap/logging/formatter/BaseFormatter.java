package com.beltefen.iap.logging.formatter;

import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.Initializable;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.internal.JSR47MessageId;
import com.beltefen.iap.logging.internal.MessageFormatter;
import com.beltefen.iap.logging.internal.TypedProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This is the base class of the formatters BaseFormatter provides the needed
 * extensions like methods which return the message id, the substitution input
 * parameter and the content part of the messages and parameters of the
 * initialization.
 *
 *
 */
public abstract class BaseFormatter extends Formatter implements Initializable {

  /**
   * Property <code>quoteCurlyBraces</code> of <code>BaseFormatter</code>
   * indicates whether curly braces are quoted to suppress message formatting
   * (Java property name: <code>quoteCurlyBraces</code>).
   */
  public static final String PROP_QUOTE_CURLY_BRACES    = "quoteCurlyBraces";

  static final boolean       DEFAULT_QUOTE_CURLY_BRACES = false;

  private boolean            initialized;

  /**
   * Each formatter has its own, so its quoteCurlyBraces setting applies to it alone.
   */
  private MessageFormatter   msgFormatter               = new MessageFormatter();

  private static Logger      logger                     = Logger
      .getLogger("com.ixtatia.iap.logging");

  /**
   * The privileged block lets the property be read under a security manager. "\n" is used when the
   * property is unset.
   */
  static final String        lineSeparator              = (String) AccessController
      .doPrivileged(new PrivilegedAction() {
        public Object run() {
          return System.getProperty("line.separator", "\n");
        }
      });

  /*
   * (non-Javadoc)
   *
   * @see
   * com.beltefen.iap.logging.Initializable#init(java.util.Properties,com.beltefen.iap
   * .logging.LoggingFactory)
   */
  public void init(Properties properties, LoggingFactory factory) throws InitializationException {
    // Init may run only once per formatter.
    if (isInitialized()) {
      throw new IllegalStateException("Formatter already initialized");
    }

    try {
      // Base properties are applied before the subclass's internalInit. A failure in either is
      // logged and rethrown as LGG1100X, and initialized stays false.
      setProperties(new TypedProperties(properties));
      internalInit(properties, factory);
    } catch (InitializationException e) {
      String error = "Initialization of Formatter failed. Cause: " + e.getMessage();
      logger.log(Level.WARNING, "LGG1100|" + error, e);
      throw new InitializationException("LGG1100X", error);
    }

    initialized = true;
  }

  private void setProperties(TypedProperties props) throws InitializationException {

    if (props.containsKey(PROP_QUOTE_CURLY_BRACES)) {
      if (!props.isBoolean(PROP_QUOTE_CURLY_BRACES)) {
        String error = "Invalid value of property <" + PROP_QUOTE_CURLY_BRACES + ">: "
            + props.getProperty(PROP_QUOTE_CURLY_BRACES) + ". Not a valid Boolean value!";
        logger.log(Level.WARNING, "LGG1101|" + error);
        throw new InitializationException("LGG1101X", error);
      }
      msgFormatter.setQuoteCurlyBraces(props.getBooleanProperty(PROP_QUOTE_CURLY_BRACES));
    }
    else {
      msgFormatter.setQuoteCurlyBraces(false);
    }
  }

  /**
   * Actually initializes the formatter. Implementation in <code>BaseFormatter</code> is a no-op.
   *
   * @param properties
   *          the properties to use with the initialization
   * @param factory
   *          the LoggingFactory which requests the initialization
   * @throws InitializationException,
   *           if initialization fails
   */
  protected void internalInit(Properties properties, LoggingFactory factory)
      throws InitializationException {
    // default implementation is a no op
  }

  /*
   * (non-Javadoc)
   *
   * @see com.beltefen.iap.logging.Initializable#isInitialized()
   */
  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Removes possible message id from JSR47 message
   *
   * @param message
   * @return message w/ removed id
   */
  protected String removeMessageId(String message) {
    return JSR47MessageId.removeMessageId(message);
  }

  /**
   * extracts possible message id from JSR47 message
   *
   * @param message
   * @return message id
   */
  protected String extractMessageId(String message) {
    return JSR47MessageId.extractMessageId(message);
  }

  /**
   * applies formatting rules
   *
   * @param message
   * @param parameters
   * @param thrown
   * @return formatted message
   */
  protected String formatMessage(String message, Object[] parameters, Throwable thrown) {
    return msgFormatter.format(message, parameters, thrown);
  }

  /**
   * get the incoming IAP log recording. If it already is an IAP log record, it
   * is used as it is, else it is converted by serializing and deserializing it.
   *
   * @param record -
   *          incoming log recording
   * @return substitutive IAP log recording
   * @throws LoggingException
   */
  protected IapLogRecord createKnownIapLogRecordObject(LogRecord record) throws LoggingException {
    IapLogRecord iapRecord = null;
    if (record instanceof IapLogRecord) {
      iapRecord = (IapLogRecord) record;
    } else {
      iapRecord = convertIapLogRecord(record);
    }
    return iapRecord;
  }

  /**
   * The record is copied by serializing and deserializing it. The cast requires the deserialized
   * object to be an IapLogRecord; otherwise the call fails with LGG2602. Stream close errors are
   * ignored.
   */
  IapLogRecord convertIapLogRecord(LogRecord record) throws LoggingException {
    ObjectOutput out = null;
    ObjectInputStream in = null;
    IapLogRecord iapRecord = null;

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      out = new ObjectOutputStream(bos);
      out.writeObject(record);
      byte[] buf = bos.toByteArray();
      in = new ObjectInputStream(new ByteArrayInputStream(buf));
      iapRecord = (IapLogRecord) in.readObject();
    } catch (IOException e) {
      throw new LoggingException("LGG2600", "IOException converting record.", e);
    } catch (ClassNotFoundException e) {
      throw new LoggingException("LGG2601", "ClassNotFoundException converting record.", e);
    } catch (ClassCastException e) {
      throw new LoggingException("LGG2602", "ClassCastException converting record.", e);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          // nothing to do
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // nothing to do
        }
      }
    }

    return iapRecord;
  }
}
