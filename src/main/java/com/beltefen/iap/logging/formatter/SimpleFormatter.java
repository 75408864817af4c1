package com.beltefen.iap.logging.formatter;

import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.LoggingException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogRecord;

/**
 * replacement for the java.util.logging.SimpleFormatter. Use it as shown below
 * to compare both formatter <code>Logger.getRootLogger().addAppender(new
 * com.ixtatia.iap.logging.log4j.Appender(<b>new JavaLogSimpleFormat()</b>));
 * Logger.getRootLogger().addAppender(new
 * org.apache.log4j.ConsoleAppender(<b>new
 * org.apache.log4j.EnhancedPatternLayout("%d	%c	%p	%m	%x
 * %l %n")</b>)); Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
 * </code>
 */
public class SimpleFormatter extends BaseFormatter {
  /**
   * timestamp format delivered by date format
   */
  public static final String TIMESTAMP_FORMAT = "yyyy/MM/dd HH:mm:ss";
  /**
   * format reuses this Date and the SimpleDateFormat below for every record. SimpleDateFormat
   * holds mutable state, so one instance must not format from several threads at once.
   */
  private Date                    date        = new Date();
  private SimpleDateFormat        dateFormat  = new SimpleDateFormat(
                                                  TIMESTAMP_FORMAT);

  @Override
  public String format(LogRecord record) {
    date.setTime(record.getMillis());
    // %d %c %p %m %x %n
    StringBuffer buf = new StringBuffer();
    buf.append(dateFormat.format(date)).append('\t') //
        .append(record.getLoggerName()).append('\t') //
        .append(record.getLevel())
        .append('\t');
    // used for %m and %x the actual log message without message id and custom error string

        try {
          // This matches the exact class by name. Subclasses of IapLogRecord, and anonymous
          // classes whose canonical name is null, take the plain path.
          if( IapLogRecord.class.getCanonicalName().equalsIgnoreCase( record.getClass().getCanonicalName() ) ){
            
          IapLogRecord iapLogRecord = createKnownIapLogRecordObject( record );
          
          // the message does not contain any substitution parameters process it here
          buf.append( formatMessage(record.getMessage(), record.getParameters(), //
                                  record.getThrown()) ).append( '\t' ).append( iapLogRecord.getMessageId() );
    
          }else {
            handleRecord(record, buf);
          }
        } catch (LoggingException exc) {
          // If the record cannot be read as an IapLogRecord, it is handled like a plain LogRecord.
          handleRecord(record, buf);
        }

    // A null source class or method is written as the text null.
    buf.append(' ').append( record.getSourceClassName() ) ;
    buf.append(' ').append(record.getSourceMethodName());
        
    
    buf.append( lineSeparator );
    return buf.toString();
  }

  
  /**
   * Handles the unknown IapLogRecord object
   * 
   * @param record
   * @param buf
   */
  private void handleRecord(final LogRecord record, final StringBuffer buf){
    // The message id prefix is stripped before formatting and appended after a tab only when one
    // was found.
    String msgWithOutMessageId = removeMessageId(record.getMessage());
    
    // the message string contains substitution strings process it now... 
    buf.append( formatMessage( msgWithOutMessageId, record.getParameters(), record.getThrown()  ) );
    
    final String messageId = extractMessageId(record.getMessage());  
    if( messageId != null ){
      buf.append( '\t' ).append(messageId);
    }
  }
}
