package com.beltefen.iap.logging.filter;

import com.beltefen.iap.logging.IapLevel;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * Filters messages to allow only logging of AUDIT level messages.
 *
 * All other messages are ignored.
 *
 */

public class AuditFilter implements Filter {

  /**
   * Constructor of <code>AuditFilter</code>.
   */
  public AuditFilter() {
  }

  /**
   * Lets pass only log records of level AUDIT. All other messages are not
   * forwarded to log handlers.
   *
   * @param record
   *          the log record, which should be logged
   * @return true if logging is desired for the specified log record
   */
  public boolean isLoggable(LogRecord record) {
    // Level.equals compares numeric values, so only a level with AUDIT's value passes; higher
    // levels are rejected. A record without a level fails here with NullPointerException.
    return record.getLevel().equals(IapLevel.AUDIT);
  }
}
