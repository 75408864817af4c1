package com.ixtatia.iap.logging.internal;

import com.beltefen.iap.logging.IapLogRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * This Handler can be used to get LogRecords especially written with JUnitTests in mind.<br><br>
 * The design is quite simple, there are only two simple methods, which receive or who query log records. If fancy querys are required
 * a simple getter for the whole list is provided, so at least the list itself can be filtered by external code.<br><br>
 *
 */
public class UnitTestLogHandler extends Handler {

  /**
   * Synchronized because publish can be called from any logging thread while a test reads the
   * records. The initial capacity only presizes the list.
   */
  private List<LogRecord> logRecords = Collections.synchronizedList(new ArrayList<LogRecord>(50));

  /**
   * Empty constructor
   */
  public UnitTestLogHandler() {
  }

  /**
   * Nothing is buffered or held open, so close and flush have nothing to do. Records stay
   * available after close.
   */
  @Override
  public void close() throws SecurityException {
  }

  @Override
  public void flush() {
  }

  /** Finds the {@link IapLogRecord} within all log entries received with an id equals to the param msgId */
  public IapLogRecord findLogEntryByMsgId( final String msgId ) {
    final List<IapLogRecord> result = findLogEntries( msgId, true );

    return result.isEmpty() ? null : result.get( 0 );
  }

  /** @see UnitTestLogHandler#findLogEntryByMsgId(java.lang.String)
   * @return a List of 0..n entries  */
  public List<IapLogRecord> findLogEntriesByMsgId( final String msgId ) {
    return findLogEntries( msgId, false );
  }

  /** Return a list of all log entries, no matter what happened in them. You may use this for more fancy filters */
  public List<LogRecord> getLogEntries() {
    // Returns a copy, so callers can filter or sort it without touching the handler's own list.
    final List<LogRecord> result = new ArrayList<LogRecord>();

    result.addAll( this.logRecords );

    return result;
  }

  /** Use this method if you just want to check whether the entry was generated or not. */
  public boolean hasLogEntryWithMsgId( final String msgId ) {
    return this.findLogEntryByMsgId( msgId ) != null;
  }

  /** Clear all log entries */
  public void clear() {
    this.logRecords.clear();
  }

  /**
   * Returns the IapLogRecords whose message id equals msgId, in publish order; plain LogRecords
   * are skipped. With onlyOne the scan stops at the first hit, so the list holds at most one
   * entry. msgId must not be null, since equals is called on it.
   */
  protected List<IapLogRecord> findLogEntries( final String msgId, final boolean onlyOne ) {
    final List<IapLogRecord> result = new ArrayList<IapLogRecord>();

    // Searches a copy, so records published meanwhile by other threads do not disturb the search.
    for ( LogRecord logRecord : getLogEntries() ) {
      if ( logRecord instanceof IapLogRecord ) {
        final IapLogRecord iapLogRecord = ( IapLogRecord ) logRecord;
        if ( msgId.equals( iapLogRecord.getMessageId() ) ) {
          result.add( iapLogRecord );
          if ( onlyOne ) {
            break;
          }
        }
      }
    }
    return result;
  }

  @Override
  public void publish( LogRecord record ) {
    // Every record is kept, whatever its level and whatever level or filter is set on this
    // handler. Nothing is dropped until clear is called.
    this.logRecords.add( record );
  }

}
