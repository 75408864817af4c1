package com.beltefen.iap.logging.formatter;

import com.beltefen.iap.logging.Constants;
import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.PropertiesChecker;
import com.beltefen.iap.logging.internal.TypedProperties;

import dcx.tools.util.common.text.StringUtil;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Simple object formatter. The formatter takes the attributes of the log record and fills them into a message
 * template which can be constructed in symbolic form like: <br/>
 * <code>{0,yyyy-MM-dd HH:mm:ss}[{LEVEL}] {LOGGERNAME}, {ID}, {MESSAGE}[ ]{THROWN}</code><br/>
 * <br/>
 * The different identifiers and parameter are given below:<br/>
 * <table colspacing="3">
 * <tr>
 * <td valign="top">
 * <table border="1">
 * <tr>
 * <td colspan="2"><b>Identifiers:</b></td>
 * </tr>
 * <tr>
 * <td>TIMESTAMP</td>
 * <td>date or arbitrary text</td>
 * </tr>
 * <tr>
 * <td>LEVEL</td>
 * <td>level</td>
 * </tr>
 * <tr>
 * <td>ID</td>
 * <td>message Id</td>
 * </tr>
 * <tr>
 * <td>MESSAGE</td>
 * <td>message text</td>
 * </tr>
 * <tr>
 * <td>LOGGERNAME</td>
 * <td>Logger name</td>
 * </tr>
 * <tr>
 * <td>SOURCECLASS</td>
 * <td>logger class</td>
 * </tr>
 * <tr>
 * <td>SOURCEMETHOD</td>
 * <td>log method</td>
 * </tr>
 * <tr>
 * <td>NODE</td>
 * <td>node (host) where log entry was caught</td>
 * </tr>
 * <tr>
 * <td>CLUSTERMEMBER</td>
 * <td>cluster member (application server instance) where log entry was caught</td>
 * </tr>
 * <tr>
 * <td>TIMEZONE</td>
 * <td>timezone</td>
 * </tr>
 * <tr>
 * <td>THROWN</td>
 * <td>Throwable(String) if logged object has LogThrown object else empty String</td>
 * </tr>
 * <tr>
 * <td>CUSTOM_USERINFO</td>
 * <td>user info "federated id"</td>
 * </tr>
 * <tr>
 * <td>CUSTOM_CORRELATION_ID</td>
 * <td>correlation Id</td>
 * </tr>
 * <tr>
 * <td>PROCESS_ID</td>
 * <td>iML Process ID, i.e. BusinessProcess Id or transition Id</td>
 * </tr>
 * <tr>
 * <td>VERSION</td>
 * <td>iBATCH Version, i.e. release</td>
 * </tr>
 * <tr>
 * <td>TRANSACTION_ID</td>
 * <td>iEAI Transaction ID</td>
 * </tr>
 * </table>
 * </td>
 * <td valign="top">
 * <table border="1">
 * <tr>
 * <td colspan="2"><b>Parameter:</b></td>
 * </tr>
 * <tr>
 * <td>timestamp format pattern</td>
 * <td>simple date format: SimpleDateFormat</td>
 * </tr>
 * <tr>
 * <td>arbitrary text</td>
 * <td>anything, but first occurrence has to contain a parameter for the timestamp identifier</td>
 * </tr>
 * </table>
 */
public class StandardFormatter extends BaseFormatter {
  /**
   * property name for the output format: {@value}
   */
  public static final String PROP_FORMAT = "format";

  /**
   * property name for stack trace printing: {@value}
   */
  public static final String PROP_OUTPUT_STACKTRACE = "printStackTrace";

  /**
   * default output format: {@value}
   */
  static final String DEFAULT_FORMAT     = "{TIMESTAMP,yyyy-MM-dd HH:mm:ss} [{LEVEL}] {LOGGERNAME}, {ID}, {MESSAGE}";
  /**
   * default value for stack trace printing: {@value}
   */
  static final boolean DEFAULT_OUTPUT_STACKTRACE = false;
               // indices to be used for keys
                      /**
                       * TIMESTAMP: {@value}
                       */
  public static final int    TIMESTAMP           = 0;
  /**
   * LEVEL: {@value}
   */
  public static final int    LEVEL               = 1;
  /**
   * ID: {@value}
   */
  public static final int    ID                  = 2;
  /**
   * MESSAGE: {@value}
   */
  public static final int    MESSAGE             = 3;
  /**
   * LOGGERNAME: {@value}
   */
  public static final int    LOGGERNAME          = 4;
  
  /**
   * SOURCECLASS: {@value}
   */
  public static final int    SOURCECLASS          = 5;
  
  /**
   * SOURCEMETHOD: {@value}
   */
  public static final int    SOURCEMETHOD          = 6;
  
  /**
   * NODE: {@value}
   */
  public static final int    NODE                = 7;
  
  /**
   * CLUSTERMEMBER: {@value}
   */
  public static final int    CLUSTERMEMBER       = 8;
  
  /**
   * TIMEZONE: {@value}
   */
  public static final int    TIMEZONE            = 9;
  
  /**
   * THROWN: {@value}
   */
  public static final int    THROWN              = 10;
  
  /**
   * CUSTOM_USERINFO: {@value}
   */
  public static final int    CUSTOM_USERINFO     = 11;
  
  /**
   * CUSTOM_CORRELATION_ID: {@value}
   */
  public static final int    CUSTOM_CORRELATION_ID  = 12;
  
  /**
   * PROCESS_ID: {@value}
   */
  public static final int    PROCESS_ID          = 13;
  
  /**
   * VERSION: {@value}
   */
  public static final int    VERSION             = 14;
  
  /**
   * TRANSACTION_ID: {@value}
   */
  public static final int    TRANSACTION_ID      = 15;
  
  
  /** number of parameters */
  public static final int    NUMBER_OF_CONSTS    = 16;
             

  private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");

  /**
   * This is shared by every format call; because SimpleDateFormat keeps mutable state, calls on
   * one instance must not run concurrently.
   */
  private SimpleDateFormat   simpleDateFormat;

  private String             format              = DEFAULT_FORMAT;

  private boolean         outputStacktrace    = DEFAULT_OUTPUT_STACKTRACE;
  
  private String finalOutputFormat;
  
  /** default date format pattern - used if output format does not contain the pattern or pattern is invalid */
  private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

  @Override
  protected void internalInit(Properties properties, LoggingFactory factory) throws InitializationException {
    PropertiesChecker.checkProperties(getClass(), properties);
    setProperties(new TypedProperties(properties));
    // Order matters: setProperties must set format before replaceKeys runs, and initDatePattern
    // reads the numbered result, so it must run last.
    finalOutputFormat = replaceKeys(format) + lineSeparator;
    initDatePattern();
  }

  protected void setProperties(TypedProperties props) throws InitializationException {
    if (props.containsKey(PROP_FORMAT)) {
      // if property "format" has a value, fetch it...
      setFormat(props.getProperty(PROP_FORMAT));
    } else {
      // otherwise, if property has no value, assign default
      setFormat(DEFAULT_FORMAT);
    }
    
    if (props.containsKey(PROP_OUTPUT_STACKTRACE)) {
      // An invalid boolean is logged as LGG1500 and aborts initialization. When the property is
      // absent, the current setting, false by default, stays.
      if (!props.isBoolean(PROP_OUTPUT_STACKTRACE)) {
        String error = new StringBuilder("Invalid value of property <") //
            .append(PROP_OUTPUT_STACKTRACE) //
            .append(">: ") //
            .append(props.getProperty(PROP_OUTPUT_STACKTRACE)) //
            .append(". Not a valid Boolean value!").toString();
        logger.log(Level.WARNING, "LGG1500|" + error);
        throw new InitializationException("LGG1500X", error);
      }
      setOutputStacktrace(props.getBooleanProperty(PROP_OUTPUT_STACKTRACE));
    }
  }

  /**
   * Replaces the keywords in pattern with a special number. The special number allows to format the pattern string
   * dynamically with MessageFormatter.format. Since MessageFormatter.format does not allow special characters like "{"
   * or "}", keywords and surrounding characters are replaced.
   * 
   * @param format
   *          to be set
   * @return pattern where keywords are replaced by numbers
   * @throws InitializationException
   */
  protected String replaceKeys(String format) throws InitializationException {
    // eliminate unnecessary characters.
    format = format.replace('"', ' ').trim();
    String number = null;
    String text = null;
    int firstBrace = format.indexOf('{');
    // A format without any brace is returned unchanged and carries no record fields.
    if(firstBrace == -1){
      return format;
    }
    // replace every occurrence of {number}
    String[] keys = format.split("\\{");
    // keys[0] is the text before the first brace and is skipped; each later entry starts with a
    // keyword.
    for (int i = 1; i < keys.length; i++) {
      String[] keysPart = keys[i].split("}");
      try {
        text = keysPart[0]; // key
        if(text.length() > 0){
          // check for control character
          int end = text.indexOf(',');
          // A comma or semicolon at position 0 is not treated as a separator.
          if(end > 0){
            // Date format: {0,yyyy.MM.dd G 'at' HH:mm:ss z}
            text = text.substring(0 , end);
          }else {
            end = text.indexOf(';');
            if(end > 0){
              // ChoiceFormat: {0,choice,-1#is negative| 0#is zero or fraction| 1#is one|1.0<is 1+|2<is two|2<is more than 2.}
              text = text.substring(0 , end);
            }
          }
          text = text.trim();
        }
        number = text2Number(text);
        // Only the word TIMESTAMP is replaced and its pattern is kept: {TIMESTAMP,yyyy-MM-dd
        // HH:mm:ss} becomes {0,yyyy-MM-dd HH:mm:ss}. initDatePattern strips the pattern later.
        if(text.equalsIgnoreCase("TIMESTAMP")){
          format = replaceIndex(format, text, number);
        }else {
          // Other keys are matched with their braces, so the default format ends as {0,yyyy-MM-dd
          // HH:mm:ss} [{1}] {4}, {2}, {3}.
          format = replaceIndex(format, '{' + text + '}', '{' + number + '}');
        }        
      } catch (IndexOutOfBoundsException e) {
        // Any index failure stops conversion and returns the format converted so far; later
        // keywords stay as text.
        return format;
      }
    }
    return format;
  }

  private String text2Number(String text) throws InitializationException {
    try {
      // Keywords resolve through getField, so each must name a public int field exactly, case
      // included; anything else raises LGG1501X. The fields are static, so the argument to getInt
      // is ignored. NUMBER_OF_CONSTS also resolves, to 16, which is beyond the argument array, so
      // MessageFormat prints it as {16}.
      Field field = getClass().getField(text);
      return String.valueOf(field.getInt(field));
    } catch (Exception e) {
      String error = new StringBuilder("Setting message format <").append(format).append(">")
                                          .append(" failed.").append("Keyword <").append(text)
                                          .append("> could not be replaced").toString();
      logger.log(Level.WARNING, "LGG1501|" + error);
      throw new InitializationException("LGG1501X", error, e);
    }

  }

  /**
   * Only the first occurrence is replaced. A repeated key still converts every time, because the
   * loop visits each segment and the earlier occurrences are already numbers.
   */
  private String replaceIndex(String format, String text, String number) {
    int startIndex = format.indexOf(text);
    int stopIndex = startIndex + text.length();
    String result = format.substring(0, startIndex);
    result += number;
    result += format.substring(stopIndex, format.length());
    return result;
  }

  protected void initDatePattern() {
    // get date format string - if the output format contains a pattern after the timestamp index use this pattern for date format
    String dateformat = null;
    int dateFormatStartIndex = finalOutputFormat.indexOf('{' + Integer.toString(TIMESTAMP));
    if (dateFormatStartIndex == -1) {
      dateformat = DEFAULT_DATE_FORMAT;
    } else {
      dateFormatStartIndex++;
      int dateFormatEndIndex = finalOutputFormat.indexOf('}', dateFormatStartIndex);
      // to avoid IndexOutOfBoundsException exception, the length check is performed before the following statements
      if (dateFormatEndIndex - dateFormatStartIndex >= 2) {
        // The pattern must leave the format string because MessageFormat rejects an unknown format
        // type after the comma with IllegalArgumentException. Example: in {0,yyyy-MM-dd HH:mm:ss}
        // [{1}] the start moves to 1, the closing brace is at 22, the pattern is characters 3 to
        // 21, and the format becomes {0} [{1}].
        dateformat = finalOutputFormat.substring(dateFormatStartIndex + 2, dateFormatEndIndex);
        dateformat = dateformat.trim();

        // remove the date format expression from the format string
        finalOutputFormat = finalOutputFormat.substring(0, dateFormatStartIndex + 1)
            + finalOutputFormat.substring(dateFormatEndIndex);
      } else {
        // A plain {0} with no pattern falls back to DEFAULT_DATE_FORMAT.
        dateformat = DEFAULT_DATE_FORMAT;
      }
    }
    // create output date format
    try {
      simpleDateFormat = new SimpleDateFormat(dateformat);
    } catch (IllegalArgumentException e) {
      simpleDateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
    }
  }

  @Override
  public String format(final LogRecord record) {
    
    // There is one slot per index constant, and NUMBER_OF_CONSTS must stay one above the largest
    // index. Every slot is filled before MessageFormat runs.
    Object[] msgObjects = new Object[NUMBER_OF_CONSTS];

    if (record == null) {
      return "";
    }
    
    // get dynamic attributes from LogRecord for the logging output
    // if the record is an instance of iapLogRecord get the needed field using class instead of reflection 
    try {
      // This matches the exact class by name, so subclasses of IapLogRecord take the plain path.
      if( IapLogRecord.class.getCanonicalName().equalsIgnoreCase( record.getClass().getCanonicalName() ) ){  
        final IapLogRecord iapRecord = createKnownIapLogRecordObject( record );
        msgObjects[ID] = determineValue( iapRecord.getMessageId(), "{ID}" );
        msgObjects[MESSAGE] = determineValue( iapRecord.getMessage(), "{MESSAGE}" );
        msgObjects[NODE] = determineValue( iapRecord.getNode(), "{NODE}" );
        msgObjects[CLUSTERMEMBER] = determineValue( iapRecord.getClusterMember(), "{CLUSTERMEMBER}" );
        msgObjects[TIMEZONE] = determineValue(iapRecord.getTimeZone(), "{TIMEZONE}" );
        msgObjects[PROCESS_ID] = determineValue( iapRecord.getProcessId(), "{PROCESS_ID}" );
        msgObjects[VERSION] = determineValue( iapRecord.getVersion(), "{VERSION}" );
        msgObjects[TRANSACTION_ID] = determineValue( iapRecord.getTransactionId(), "{TRANSACTION_ID}" );
        
        Map<?, ?> threadContext = iapRecord.getThreadContext();
        if( threadContext != null ){
           msgObjects[CUSTOM_USERINFO] = determineValue( threadContext.get( Constants.CUSTOM_USERINFO ), "{CUSTOM_USERINFO}" );
           msgObjects[CUSTOM_CORRELATION_ID] = determineValue( threadContext.get( Constants.CUSTOM_CORRELATION_ID ), "{CUSTOM_CORRELATION_ID}" );
        } else {
          // Without a thread context, both custom fields print their keyword as literal text.
          msgObjects[CUSTOM_USERINFO] = "{CUSTOM_USERINFO}"; 
          msgObjects[CUSTOM_CORRELATION_ID] = "{CUSTOM_CORRELATION_ID}";
        }
      } else { 
        handleLogRecord( record, msgObjects );
      }
    } catch (LoggingException exc) {
      // If the record cannot be read as an IapLogRecord, the plain path parses ID and MESSAGE out
      // of the message text instead.
      handleLogRecord( record, msgObjects );
    }
        
    // A time of -1, or a date the formatter rejects, prints as {TIMESTAMP}.
    long timest = record.getMillis();
    // handle timestamp
    if (timest != -1) {
      try{
        msgObjects[TIMESTAMP] = this.simpleDateFormat.format(new java.util.Date(timest));
      }catch (IllegalArgumentException iae) {
        msgObjects[TIMESTAMP] = "{TIMESTAMP}";
      }
    } else {
      msgObjects[TIMESTAMP] = "{TIMESTAMP}";
    }

    // handle standard parameters
    msgObjects[LEVEL] = determineValue(record.getLevel(), "{LEVEL}");
    msgObjects[LOGGERNAME] = determineValue(record.getLoggerName(), "{LOGGERNAME}");
    msgObjects[SOURCECLASS] = determineValue(record.getSourceClassName(), "{SOURCECLASS}");
    msgObjects[SOURCEMETHOD] = determineValue(record.getSourceMethodName(), "{SOURCEMETHOD}");

    msgObjects[THROWN] = determineValue(record.getThrown(), "{THROWN}");

    final ResourceBundle resourceBundle = record.getResourceBundle();
    String message = msgObjects[MESSAGE].toString();
    if (null != resourceBundle && message != null) {
      // The message text is first tried as a key in the record's bundle. A missing key, or a value
      // that is not a String, keeps the text itself.
      try {
        message = resourceBundle.getString(message);
      } catch (MissingResourceException mre) {
        // takes the message from record
      } catch (ClassCastException cce) {
        // takes the message from record
      }
    }
    
    // The {MESSAGE} placeholder is left as is, so parameters are applied only to a real message.
    if( message != null && !message.equals( "{MESSAGE}") ) { // the message already replaced
      msgObjects[MESSAGE] = formatMessage( message, record.getParameters(), record.getThrown() );
    }

    // build the message
    final String result = MessageFormat.format( finalOutputFormat, msgObjects);
    // The trace follows the line separator already at the end of finalOutputFormat.
    if (this.outputStacktrace) {
      // append stacktrace if set in properties
      return result + getStackTrace(record);
    }
    return result;
  }

  /**
   * If the record is not an instance of IapLogRecord a none IapLogRecord object has been passed to the formatter,
   * so ID and message are taken from the record's message and all values only known to the IapLogRecord are set to
   * their placeholder.
   * 
   * @param record
   * @param msgObjects
   */
  private void handleLogRecord(final LogRecord record, Object[] msgObjects){
    
    // the ID and MESSAGE are extracted from the message of the LogRecord
    final String message = record.getMessage();
    // Fields known only to IapLogRecord, such as node and cluster member, print as their keywords.
    msgObjects[ID] = determineValue( extractMessageId( message ), "{ID}" );
    msgObjects[MESSAGE] = determineValue( removeMessageId( message ), "{MESSAGE}" );

    msgObjects[NODE] = "{NODE}";
    msgObjects[CLUSTERMEMBER] = "{CLUSTERMEMBER}";
    msgObjects[TIMEZONE] ="{TIMEZONE}";
    msgObjects[PROCESS_ID] = "{PROCESS_ID}";
    msgObjects[VERSION] = "{VERSION}";
    msgObjects[TRANSACTION_ID] = "{TRANSACTION_ID}";
    
    msgObjects[CUSTOM_USERINFO] = "{CUSTOM_USERINFO}"; 
    msgObjects[CUSTOM_CORRELATION_ID] = "{CUSTOM_CORRELATION_ID}";
  }
  
  /**
   * This prefers the record's thrown, else the first Throwable among the parameters; otherwise it
   * returns an empty string.
   */
  String getStackTrace(LogRecord record) {
    Throwable thrown = record.getThrown();
    if (thrown != null) {
      return StringUtil.current().stackTrace(thrown);
    }
    Object[] params = record.getParameters();
    if (null != params) {
      for (int i = 0; i < params.length; i++) {
        Object o = params[i];
        if (o instanceof Throwable) {
          return StringUtil.current().stackTrace((Throwable) o);
        }
      }
    }
    return "";
  }

  /**
   * If value differs from null it returns the value as object.
   * 
   * @param value
   *          value of the attribute to be added in the log record
   * @param defaultValue
   *          String containing the key for the default value
   * @return value if differs from null, default value otherwise
   * 
   */
  private Object determineValue(final Object value, final String defaultValue) {
    // A missing value becomes its own keyword. MessageFormat does not parse arguments again, so a
    // null level prints as {LEVEL}.
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  // bean setter/getter start

  /**
   * @return format the format to set
   */
  public String getFormat() {
    return this.format;
  }

  /**
   * @param format
   *          the format to set
   */
  public void setFormat(final String format) {
    this.format = format;
  }

  
  /**
   * @return if stackTrace is written as text in the output format or not
   */
  public boolean isOutputStackTrace() {
    return this.outputStacktrace;
  }

  /**
   * @param outputStacktrace
   *          if stackTrace is written as text in the output format or not
   */
  public void setOutputStacktrace(boolean outputStacktrace) {
    this.outputStacktrace = outputStacktrace;
  }

  // bean setter/getter end

}
