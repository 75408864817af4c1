package com.beltefen.iap.logging.formatter;

import com.beltefen.iap.logging.ApplicationIdMap;
import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.PropertiesChecker;
import com.beltefen.iap.logging.internal.TimeZone;
import com.beltefen.iap.logging.internal.TypedProperties;

import dcx.tools.util.common.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The <code>ClffFormatter</code> prints the LogRecord in JSR47-conform
 * CLFF-format with count-dependent delimited fields.
 * <p>
 * ClffFormatter results in a single line formated record.
 * <p>
 * The <code>ClffFormatter</code> is a
 * {@link com.beltefen.iap.logging.Initializable Initializable} and can be defined
 * with the following properties:
 * <ul>
 * <li><code>quoteCurlyBraces</code> indicating whether curly braces are quoted
 * to suppress message formatting.</li>
 * <li><code>cut</code> indicating whether messages, if they exceed the maximum
 * record length, should be cut on reaching this limit.</li>
 * </ul>
 *
 *
 */
public class ClffFormatter extends BaseFormatter {

  /**
   * Property <code>cut</code> of <code>ClffFormatter</code> determines whether
   * the record should be cut off if it exceeds a certain length (1023
   * characters including the line separator). (Java property name:
   * <code>cut</code>).
   */
  public static final String PROP_CUT            = "cut";

  static final boolean       DEFAULT_CUT         = true;

  /** length of the part defining the date+time of the log recording */
  public static final int    TIMESTAMP_LENGTH    = 23;

  /** length of the part defining the GMT offset of the log recording */
  public static final int    TIMEZONE_LENGTH     = 12;

  /** length of the part defining the applshort of the log recording */
  public static final int    APPLSHORT_LENGTH    = 16;

  /** length of the part defining the sysid of the log recording */
  public static final int    SYSID_LENGTH        = 8;

  /** length of the part defining the level of the log recording */
  public static final int    SEVERITY_LENGTH     = 1;

  /** length of the part defining the severity text of the log recording */
  public static final int    SEVERITY_TEXT_LENGTH = 8;

  /** length of the reserved part */
  public static final int    RESERVED_LENGTH     = 16;

  /** date-time format used by the formatter */
  public static final String TIMESTAMP_FORMAT    = "yyyy-MM-dd HH:mm:ss";

  /** separator for the counting delimited format */
  public static final char   FIELD_SEPARATOR     = ';';

  /** maximum record length, if records are cut off */
  public static final int    RECORD_MAX_LENGTH   = 1023;

  /**
   * indicates, whether a log message should be cut off, if it exceeds the
   * maximum length.
   */
  protected boolean          cut                 = DEFAULT_CUT;

  private static SeverityMap     severityMap         = new SeverityMap();

  private static SeverityTextMap severityTextMap     = new SeverityTextMap();

  private static Logger      logger              = Logger
      .getLogger("com.ixtatia.iap.logging");

  private ApplicationIdMap   applicationIdMap;

  /**
   * These fields are reused on every format call, and SimpleDateFormat is not synchronized, so one
   * instance must not format from several threads at once.
   */
  private Date               date                = new Date();

  private SimpleDateFormat   dateFormat          = new SimpleDateFormat(TIMESTAMP_FORMAT);

  public ClffFormatter() {
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.beltefen.iap.logging.formatter.BaseFormatter#internalInit(java.util.Properties
   * , com.beltefen.iap.logging.LoggingFactory)
   */
  protected void internalInit(Properties properties, LoggingFactory factory)
      throws InitializationException {
    if (factory != null) {
      this.applicationIdMap = factory.getApplicationIdMap();
    }
    PropertiesChecker.checkProperties(getClass(), properties);
    setProperties(new TypedProperties(properties));
  }

  private void setProperties(TypedProperties props) throws InitializationException {
    if (props.containsKey(PROP_CUT)) {
      if (!props.isBoolean(PROP_CUT)) {
        String error = "Invalid value of property <" + PROP_CUT + ">: "
            + props.getProperty(PROP_CUT) + ". Not a valid Boolean value!";
        logger.log(Level.WARNING, "LGG1400|" + error);
        throw new InitializationException("LGG1400X", error);
      }
      setCut(props.getBooleanProperty(PROP_CUT));
    }
  }

  /**
   * Configures whether to cut messages on reaching the maximum(1023) record
   * length or not.
   *
   * @param cut
   *          if true messages will be cut off, if they exceed a certain length.
   *          The length limit is RECORD_MAX_LENGTH (1023 characters)
   */
  public void setCut(boolean cut) {
    this.cut = cut;
  }

  /**
   * Indicates whether to cut messages on reaching record maximum length.
   *
   * @return true if messages will be cut off, when they exceed the maximum
   *         length, otherwisse false.
   */
  public boolean isCut() {
    return cut;
  }

  /**
   * Formats a LogRecord into a string line.
   *
   * @param record
   *          is the logRecord to be formatted
   * @return the formatted record number of fields defined by count positioning
   *         or count delimited.
   */
  public String format(LogRecord record) {

    StringBuffer buf = new StringBuffer();
    IapLogRecord iapLogRecord = null;
    boolean isIapRecord = false;

    // A null record yields an empty string, without a line separator.
    if (record == null) {
      return "";
    }

    // timestamp
    date.setTime(record.getMillis());
    // The pattern yields 19 characters, which are padded with 4 blanks to fill the 23-character
    // field.
    buf.append(assureLength(dateFormat.format(date), TIMESTAMP_LENGTH));
    buf.append(FIELD_SEPARATOR);

    // timezone
    try {
      // The class names must match exactly, so subclasses of IapLogRecord are treated as plain
      // records. If conversion fails, the record falls back to plain handling and the IAP-only
      // fields stay empty.
      if (IapLogRecord.class.getCanonicalName().equalsIgnoreCase(record.getClass().getCanonicalName())) {
        iapLogRecord = createKnownIapLogRecordObject(record);
        isIapRecord = true;
      }
    } catch (LoggingException e) {
      isIapRecord = false;
    }
    if (isIapRecord) {
      buf.append(assureLength(iapLogRecord.getTimeZone(), TIMEZONE_LENGTH));
    } else {
      // Plain records get their offset computed from the record's own time.
      buf.append(assureLength(TimeZone.getInstance().getTimeZoneAsString(record.getMillis()),
          TIMEZONE_LENGTH));
    }
    buf.append(FIELD_SEPARATOR);

    // application short
    String applShort;
    // Without a factory there is no id map and the field is all blanks.
    if (applicationIdMap != null) {
      applShort = applicationIdMap.getAppId(record.getLoggerName());
    } else {
      applShort = "";
    }
    buf.append(assureLength(applShort, APPLSHORT_LENGTH));
    buf.append(FIELD_SEPARATOR);

    // sysid
    buf.append(assureLength(getSysId(record), SYSID_LENGTH));
    buf.append(FIELD_SEPARATOR);

    // severity
    String severity = severityMap.getClffSeverity(record.getLevel());
    // Levels missing from SeverityMap get "1". That code also selects the text in the next field.
    buf.append(assureLength(severity, SEVERITY_LENGTH));
    buf.append(FIELD_SEPARATOR);

    // severity text
    buf.append(assureLength(severityTextMap.getSeverityText(severity), SEVERITY_TEXT_LENGTH));
    buf.append(FIELD_SEPARATOR);

    // reserved
    buf.append(assureLength(" ", RESERVED_LENGTH));
    buf.append(FIELD_SEPARATOR);

    // node name
    if (isIapRecord) {
      String node = iapLogRecord.getNode();
      if (node != null) {
        buf.append(node);
      }
    }
    buf.append(FIELD_SEPARATOR);

    // sublocation = logger name
    buf.append(record.getLoggerName());
    buf.append(FIELD_SEPARATOR);

    // version
    if (isIapRecord) {
      String version = iapLogRecord.getVersion();
      if (version != null) {
        buf.append(version);
      }
    }
    buf.append(FIELD_SEPARATOR);

    // message id
    if (isIapRecord) {
      // StringBuffer writes "null" for a null id.
      buf.append(iapLogRecord.getMessageId());
    }
    buf.append(FIELD_SEPARATOR);

    // message text
    buf.append(formatMessage(record.getMessage(), record.getParameters(), record.getThrown()));
    buf.append(FIELD_SEPARATOR);

    // RESERVED
    buf.append(FIELD_SEPARATOR);
    buf.append(FIELD_SEPARATOR);
    buf.append(FIELD_SEPARATOR);
    buf.append(FIELD_SEPARATOR);

    // IAP LEVEL including transaction ID and cluster member
    buf.append(record.getLevel());
    if (isIapRecord) {
      String transactionId = iapLogRecord.getTransactionId();
      if (transactionId != null) {
        buf.append("-").append(transactionId);
      }
      String clusterMember = iapLogRecord.getClusterMember();
      if (clusterMember != null) {
          buf.append("-").append(clusterMember);
      }
    }
    buf.append(FIELD_SEPARATOR);
    buf.append(FIELD_SEPARATOR);

    // cut the record to at most RECORD_MAX_LENGTH characters including the
    // line separator
    if (cut && buf.length() > RECORD_MAX_LENGTH - lineSeparator.length() ) {
      return buf.substring(0, RECORD_MAX_LENGTH - lineSeparator.length()) + lineSeparator;
    } else {
      return buf.append(lineSeparator).toString();
    }
  }

  private String getSysId(LogRecord record) {
    return StringUtil.current().cutHead(record.getLoggerName(), ".");
  }

  /**
   * makes sure that the length of the string is the same as the pre-defined
   * length; the string will be padded or cut accordingly.
   *
   * @param string to check
   * @param length to handle
   * @return correctly sized string
   */
  protected String assureLength(String string, int length) {
    // Every fixed field has exactly the given width: null or short values are padded with blanks,
    // long ones are truncated.
    if (string == null || string.length() < length) {
      return addPaddingBlanks(string, length);
    }
    if (string.length() > length) {
      return string.substring(0, length);
    }
    return string;
  }

  /**
   * appends padding blanks to complete a string to the desired length; if null
   * or "" are entered, the string just consists of blanks
   *
   * @param string
   *          source data for output field
   * @param length
   *          of issued field
   * @return padded string
   */
  private String addPaddingBlanks(String string, int length) {
    return StringUtil.current().rightPad(string != null ? string : "", length);
  }

  /**
   * mapping between java levels and Severity Map of CLFF.
   */
  static class SeverityMap extends HashMap<String, String> {

    private static final long serialVersionUID = 759226219977105254L;

    SeverityMap() {
      // Keys are level names from Level.toString. Any level without an entry, e.g. FINE, becomes
      // "1" (other).
      put("INFO", "2");
      put("WARNING", "5");
      put("SEVERE", "6");
      put("FATAL", "7");
    }

    String getClffSeverity(Level level) {
      String clffSeverity = get(level.toString());
      if (clffSeverity != null) {
        return clffSeverity;
      }
      // unmapped levels are reported as "other"
      return "1";
    }

  }

  /**
   * "critical" is 8 characters, exactly SEVERITY_TEXT_LENGTH, so no mapped text is truncated. Any
   * code not in the map yields "unknown".
   */
  static class SeverityTextMap extends HashMap<String, String> {

    private static final long serialVersionUID = -7275016299384996348L;

    SeverityTextMap() {
      put("0", "unknown");
      put("1", "other");
      put("2", "info");
      put("3", "warning");
      put("4", "minor");
      put("5", "major");
      put("6", "critical");
      put("7", "fatal");
    }

    String getSeverityText(String severity) {
      if (this.containsKey(severity)) {
        return get(severity);
      }
      return "unknown";
    }

  }

}
