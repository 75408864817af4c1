package com.beltefen.iap.logging.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * Filter, which lets pass all of the recordings that contain a Throwable
 * (exception).
 *
 */

public class ExceptionFilter implements Filter {

  /**
   * Constructor of <code>ExceptionFilter</code> giving back directly the
   * instance of this filter.
   */
  public ExceptionFilter() {
  }

  /**
   * transfers all log recordings, which contain a java.lang.Throwable (e.g. an
   * exception or error). All messages without such an object as parameter are
   * ignored and not forwarded to log handlers. This method checks the Throwable
   * as thrown object and also as parameter, as both forms can be found.
   *
   * @param record
   *          the log record, which should be logged
   * @return true if logging is desired for the specified log record
   */
  public boolean isLoggable(LogRecord record) {
    // A thrown Throwable is checked first; it is the cheaper test.
    if (record.getThrown() != null) {
      return true;
    }
    // Parameters are null when a record is logged without any. A Throwable at any position in the
    // array is enough to pass.
    Object[] parameters = record.getParameters();
    if (parameters != null) {
      for (Object par: parameters) {
        if (par instanceof Throwable) {
          return true;
        }
      }
    }
    return false;
  }
}
