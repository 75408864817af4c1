package com.beltefen.iap.logging;

import com.beltefen.iap.logging.handler.DebugHandler;
import com.beltefen.iap.logging.internal.LogManager;
import com.beltefen.iap.logging.internal.TypedProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Base implementation of {@link IapLogger} which delegates to an internal Java {@link Logger}.
 * Its level, handlers, filter and use of parent handlers are configured from the properties
 * provided by the logging factory for the logger name.
 */
public class BaseIapLogger implements IapLogger {

  /** Property for {@link BaseIapLogger} level */
  public static final String PROP_LEVEL = "level";

  /** Property for {@link BaseIapLogger} handlers */
  public static final String PROP_HANDLERS = "handlers";

  /** Property for {@link BaseIapLogger} filter */
  public static final String PROP_FILTER = "filter";

  /** Property for {@link BaseIapLogger} useParentHandlers */
  public static final String PROP_USEPARENTHANDLERS = "useParentHandlers";

  /**
   * One map per thread, shared by all loggers of this class. Values added through any logger
   * appear in the records of every logger on that thread.
   */
  private static ContextCache context = new ContextCache();

  final protected static Logger LOGGER = Logger.getLogger( "com.ixtatia.iap.logging" );

  private Logger internalLogger;

  protected String processId;
  protected String version;
  protected String transactionId;

  /**
   * Each thread starts with its own empty map; the capacity only presizes it.
   */
  static class ContextCache extends ThreadLocal<Map<String, Object>> {
    @Override
    protected Map<String, Object> initialValue() {
      return new HashMap<String, Object>( 5 );
    }
  }

  protected BaseIapLogger() {
  }

  /**
   * use only for loggers which will not get handlers or properties configured
   * 
   * @param name
   *          name of the IapLogger
   */
  protected BaseIapLogger( final String name ) {
    // The wrapped logger keeps whatever level and handlers java.util.logging already gives that
    // name. No factory configuration is applied.
    this.internalLogger = Logger.getLogger( name );
  }

  /**
   * Constructs a BaseIapLogger for the given {@link Logger} object.
   * if the given {@link Logger} was created with the logger name "", it counts as the root logger, which is
   * a starting point for further IapLogger and other Java Loggers. The same name can be used from different
   * applications within one JVM. So in the entire JVM, there is only one
   * logger with the name "".
   * 
   * @param implLogger
   *          Implementation logger
   * @param classLoader
   *          ClassLoader of the application, tool or utility
   * @throws InitializationException
   *           thrown if the IapLogger can not be initialized properly
   * 
   */
  protected BaseIapLogger( final Logger implLogger, final ClassLoader classLoader ) throws InitializationException {
    LOGGER.log( Level.FINE, "Constructing Logger {0} with internal Logger {1}",
        new Object[] { implLogger.getName(), implLogger } );

    this.internalLogger = implLogger;

    try {
      final boolean appCfgAvail = LogManager.getLogManager().isAppConfigAvailable( classLoader );
      final boolean systemCfgInitialized = LogManager.getLogManager().isSystemConfigInitialized();

      LOGGER
          .log(
              IapLevel.FINE,
              "Trying to init Logger {0}, application specific configuration available={1}, system configuration initialized={2}",
              new Object[] { implLogger.getName(), appCfgAvail, systemCfgInitialized } );

      // call init method only if an application specific config is available
      // or the system config is not initialized
      if ( !systemCfgInitialized || appCfgAvail ) {
        // Configuration runs when no system configuration exists yet, or when this class loader
        // brings its own application configuration. Otherwise the logger is left as
        // java.util.logging already set it up.
        init( implLogger.getName(), LoggingFactoryBuilder.getLoggingFactory( classLoader ) );
      } else {
        LOGGER.log( IapLevel.FINE, "No need to initalize Logger {0}", implLogger.getName() );
      }

      LOGGER.log( Level.FINE, "Successfully constructed Logger {0} with internal Logger {1}",
          new Object[] { implLogger.getName(), implLogger } );
    }
    catch ( InitializationException e ) {
      // Handlers attached during a partial configuration are removed, so a half-configured logger
      // does not keep writing. The shared root logger "" is left untouched. The cause is rethrown
      // wrapped with code LGG0102X.
      if ( !"".equals( implLogger.getName() ) ) {
        removeAllHandlers();
      }

      LOGGER.log( Level.FINE, "Initialization of Logger <{0}> failed", new Object[] { implLogger.getName(), e } );
      throw new InitializationException( "LGG0102X", "Failed to initialize logger " + implLogger.getName(), e );
    }
  }

  /**
   * Initializes the logging factory if necessary and configures this logger
   * if it is not yet configured.
   * 
   * @param loggerName
   *          name of this logger
   * @param loggingFactory
   *          logging factory
   * @throws InitializationException
   *           exception which occurred during init
   */
  protected synchronized void init( final String loggerName, final InternalLoggingFactory loggingFactory ) throws InitializationException {
    // The factory must be ready before per-logger properties can be read. It is initialized only
    // if it reports that it is not yet initialized.
    if ( !loggingFactory.isInitialized() ) {
      LOGGER.log( IapLevel.FINE, "Factory not initialized, initializing Factory" );
      loggingFactory.init();
    } else {
      LOGGER.log( IapLevel.FINE, "Factory already initialized" );
    }

    // Configuration runs once per logger name, as tracked by the factory. A second instance for
    // the same name therefore does not reattach handlers.
    if ( !loggingFactory.isLoggerConfigured( loggerName ) ) {
      LOGGER.log( IapLevel.FINE, "Logger not configured, configuring Logger" );
      internalInit( loggerName, loggingFactory );
    } else {
      LOGGER.log( IapLevel.FINE, "Logger already configured" );
    }
  }

  void internalInit( final String loggerName, final InternalLoggingFactory loggingFactory ) throws InitializationException {
    // remove all existing handler for this Logger, but not for the root logger ""
    if ( !"".equals( loggerName ) ) {
      // Existing handlers are dropped before the new ones are attached, so reconfiguring does not
      // duplicate output. The root logger "" is shared by every application in the JVM and keeps
      // its handlers.
      removeAllHandlers();
    }

    final Properties properties = loggingFactory.getLoggerProperties( loggerName );
    PropertiesChecker.checkProperties( "Logger " + loggerName, this.getClass(), properties );
    // Without properties the name is not marked configured, so a later construction for the same
    // name tries again.
    if ( properties != null ) {
      LOGGER.log( Level.FINE, "Properties for " + getType() + " {0}: {1}", new Object[] { loggerName, properties } );
      setProperties( new TypedProperties( properties ), loggingFactory );
      // The name is marked only after setProperties succeeded. A thrown InitializationException
      // leaves the name unconfigured.
      loggingFactory.setLoggerConfigured( loggerName );
      LOGGER.log( Level.FINE, getType() + " {0} initialized with properties {1}",
          new Object[] { loggerName, properties } );
    } else {
      LOGGER.log( Level.FINE, "No Properties for " + getType() + " {0} available", loggerName );
    }
  }

  /**
   * Type of this IapLogger
   * 
   * @return type of this IapLogger
   */
  protected String getType() {
    return "IapLogger";
  }

  // ---------------------------------------------------------------------
  /**
   * Adds the handler to the internal logger. At most one {@link DebugHandler} is attached.
   */
  public void addHandler( final Handler handler ) {
    // Only one DebugHandler is allowed per logger. A second one is ignored with a warning and is
    // neither attached nor closed. Other handler types are not checked.
    if ( handler instanceof DebugHandler ) {
      final Handler[] existingHandlers = getHandlers();
      for ( Handler h : existingHandlers ) {
        if ( h instanceof DebugHandler ) {
          LOGGER.log( IapLevel.WARNING, "LGG0104|A DebugHandler is already attached to the Logger {0}", getName() );
          return;
        }
      }
    }

    this.internalLogger.addHandler( handler );
  }

  /**
   * Delegates to {@link Logger#getFilter()}
   * 
   * @return filter
   */
  Filter getFilter() {
    return this.internalLogger.getFilter();
  }

  /**
   * Returns {@link Logger#getHandlers()}
   * 
   * @return handlers
   */
  Handler[] getHandlers() {
    return this.internalLogger.getHandlers();
  }

  /**
   * Returns {@link Logger#getLevel()}
   */
  @Override
  public Level getLevel() {
    return this.internalLogger.getLevel();
  }

  /**
   * Returns {@link Logger#getName()}
   */
  public String getName() {
    return this.internalLogger.getName();
  }

  /**
   * process id of the current job of this IapLogger
   * 
   * @param processId
   *          the currently executing process
   */
  @Override
  public void setProcessId( final String processId ) {
    this.processId = processId;
  }

  /**
   * Get currently executing process
   * 
   * @return current process
   */
  @Override
  public String getProcessId() {
    return this.processId;
  }

  /**
   * key for accessing version
   * 
   * @param version
   */
  @Override
  public void setVersion( final String version ) {
    this.version = version;
  }

  /**
   * Get current version
   * 
   * @return current version
   */
  @Override
  public String getVersion() {
    return this.version;
  }

  /**
   * key for accessing current transaction id
   * 
   * @param transactionId
   */
  @Override
  public void setTransactionId( final String transactionId ) {
    this.transactionId = transactionId;
  }

  /**
   * Get current transaction id
   * 
   * @return current transaction id
   */
  @Override
  public String getTransactionId() {
    return this.transactionId;
  }

  /**
   * Returns {@link Logger#getUseParentHandlers()}
   * 
   * @return true if parent handlers are used
   */
  public synchronized boolean getUseParentHandlers() {
    return this.internalLogger.getUseParentHandlers();
  }

  /**
   * Delegates to {@link Logger#isLoggable(java.util.logging.Level)}
   * 
   * @param level
   *          level
   */
  @Override
  public boolean isLoggable( final Level level ) {
    return this.internalLogger.isLoggable( level );
  }

  /**
   * Removes the handler from the logger, flushes and close the handler if it is a {@link HandlerProxy} instance
   * 
   * @param handler
   *          the handler to be removed from the logger
   */
  public synchronized void removeHandler( final Handler handler ) {
    // A null handler is ignored.
    if ( handler == null ) {
      return;
    }

    // A HandlerProxy is unregistered from this logger, then flushed and closed. Other handler
    // types are only detached and stay open.
    if ( handler instanceof HandlerProxy ) {
      ( ( HandlerProxy ) handler ).unregister( this.internalLogger );
      handler.flush();
      handler.close();
    }
    this.internalLogger.removeHandler( handler );
  }

  /**
   * Delegates to {@link Logger#setFilter(java.util.logging.Filter)}
   * 
   * @param newFilter
   *          filter to be set on the internal logger
   */
  void setFilter( final Filter newFilter ) {
    this.internalLogger.setFilter( newFilter );
  }

  /**
   * Delegates to {@link Logger#setLevel(java.util.logging.Level)}
   * 
   * @param level
   *          new level to be set
   */
  void setLevel( final Level level ) {
    this.internalLogger.setLevel( level );
  }

  /**
   * Delegates to {@link Logger#setUseParentHandlers(boolean)}
   * 
   * @param useParentHandlers
   *          <code>true</code> if parent handler should be used, <code>false</code> otherwise
   */
  void setUseParentHandlers( final boolean useParentHandlers ) {
    this.internalLogger.setUseParentHandlers( useParentHandlers );
  }

  /**
   * stores an entry in the log context
   * 
   * @param key
   *          the key
   * @param obj
   *          the object
   */
  @Override
  public void addToThreadContext( final String key, final Object obj ) {
    // Keys are stored upper-cased, so "corrId" and "CORRID" name the same entry. A null key throws
    // NullPointerException here. The map is changed in place.
    context.get().put( key.toUpperCase(), obj );
  }

  /**
   * Removes an entry in the log context
   * 
   * @param key
   *          the key
   */
  @Override
  public void removeFromThreadContext( final String key ) {
    // A null key is passed on as null, which HashMap accepts. Other keys are upper-cased to match
    // how they were added.
    // keys are stored in upper case
    context.get().remove( key != null ? key.toUpperCase() : null );
  }

  /**
   * Clears the thread context
   * 
   * @deprecated remove if calls to this method may no longer be necessary for resetting the thread
   */
  @Override
  @Deprecated
  public void clearThreadContext() {
    // Empties only the current thread's map; other threads keep theirs.
    context.get().clear();
  }

  // Methods for the IapLogger

  /**
   * Logs a Fatal message
   * 
   * @param id
   *          the SAP message id
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void fatal( final String id, final String msg, final Object... params ) {
    log( IapLevel.FATAL, id, msg, params );
  }

  /**
   * Logs a Severe message
   * 
   * @param id
   *          the SAP message id
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void severe( final String id, final String msg, final Object... params ) {
    log( IapLevel.SEVERE, id, msg, params );
  }

  /**
   * Logs a Warning message
   * 
   * @param id
   *          the SAP message id
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void warning( final String id, final String msg, final Object... params ) {
    log( IapLevel.WARNING, id, msg, params );
  }

  /**
   * Logs a Audit message
   * 
   * @param id
   *          the SAP message id
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void audit( final String id, final String msg, final Object... params ) {
    log( IapLevel.AUDIT, id, msg, params );
  }

  /**
   * Logs a Info message
   * 
   * @param id
   *          the SAP message id
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void info( final String id, final String msg, final Object... params ) {
    log( IapLevel.INFO, id, msg, params );
  }

  /**
   * Logs a Config message
   * 
   * @param id
   *          the SAP message id
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void config( final String id, final String msg, final Object... params ) {
    log( IapLevel.CONFIG, id, msg, params );
  }

  /**
   * Logs a Detail message
   * 
   * @param id
   *          the SAP message id
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void detail( final String id, final String msg, final Object... params ) {
    log( IapLevel.DETAIL, id, msg, params );
  }

  // Methods to generate the trace entries

  /**
   * Logs a Fine message
   * 
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void fine( final String msg, final Object... params ) {
    // Trace levels carry an empty message id.
    log( IapLevel.FINE, "", msg, params );
  }

  /**
   * Logs a Finer message
   * 
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void finer( final String msg, final Object... params ) {
    log( IapLevel.FINER, "", msg, params );
  }

  /**
   * Logs a Finest message
   * 
   * @param msg
   *          the text
   * @param params
   *          the parameters to the text
   */
  @Override
  public void finest( final String msg, final Object... params ) {
    log( IapLevel.FINEST, "", msg, params );
  }

  // Entering and exiting

  /**
   * Logs an entry into a method
   * 
   * @param sourceClass
   *          The class name
   * @param sourceMethod
   *          The method name
   * @param params
   *          the parameters
   */
  @Override
  public void entering( final String sourceClass, final String sourceMethod, final Object... params ) {
    // A placeholder for each parameter's index is appended after "ENTRY": two parameters give
    // "ENTRY {0} {1}". The parameters are passed on to the record, which fills them in.
    final StringBuilder msg = new StringBuilder( "ENTRY" );
    for ( int i = 0; i < params.length; i++ ) {
      msg.append( " {" ).append( i ).append( "}" );
    }
    logp( IapLevel.FINER, "", sourceClass, sourceMethod, msg.toString(), params );
  }

  /**
   * Logs an exit from a method
   * 
   * @param sourceClass
   *          The class name
   * @param sourceMethod
   *          The method name
   * @param result
   *          the Result
   */
  @Override
  public void exiting( final String sourceClass, final String sourceMethod, final Object... result ) {
    // The pattern refers only to the first result value.
    logp( IapLevel.FINER, "", sourceClass, sourceMethod, "RETURN {0}", result );
  }

  // Generic and unconditional methods

  /**
   * Logs a message
   * 
   * @param level
   *          the level of the message
   * @param id
   *          the ID of the SAP message
   * @param msg
   *          the message text
   * @param params
   *          the parameters of the text
   */
  @Override
  public void log( final Level level, final String id, final String msg, final Object... params ) {
    // Checked before building the record, so disabled levels cost no allocation.
    if ( isLoggable( level ) ) {
      final IapLogRecord lr = createLogRecord( level, id, msg );
      lr.setParameters( params );
      log( lr );
    }
  }

  /**
   * Logs a message
   * 
   * @param level
   *          the level of the message
   * @param id
   *          the ID of the SAP message
   * @param sourceClass
   *          the class name
   * @param sourceMethod
   *          the method name
   * @param msg
   *          the message text
   * @param params
   *          the parameters of the text
   */
  @Override
  public void logp( final Level level, final String id, final String sourceClass, final String sourceMethod,
      final String msg, final Object... params ) {
    if ( isLoggable( level ) ) {
      final IapLogRecord lr = createLogRecord( level, id, sourceClass, sourceMethod, msg );
      lr.setParameters( params );
      log( lr );
    }
  }

  /**
   * Forwards the <code>LogRecord</code> to the internalLogger if the logger is loggable for the record's level
   * 
   * @param record
   *          the <code>LogRecord</code> to be logged
   */
  @Override
  public void log( final LogRecord record ) {
    // Checked again because this method is public and also receives records built elsewhere. The
    // thread context is copied into a new HashMap, so later changes on this thread do not alter a
    // record a handler keeps.
    if ( isLoggable( record.getLevel() ) ) {
      // Transfer a copy of the thread context to the record
      if ( record instanceof IapLogRecord ) {
        ( ( IapLogRecord ) record ).setThreadContext( new HashMap<String, Object>( context.get() ) );
      }
      this.internalLogger.log( record );
    }
  }

  // create the log records
  IapLogRecord createLogRecord( final Level level, final String id, final String msg ) {
    final IapLogRecord record = new IapLogRecord( level, id, msg );

    record.setLoggerName( getName() );

    // The logger's resource bundle is copied so handlers can localize the message the same way
    // Logger would.
    record.setResourceBundleName( this.internalLogger.getResourceBundleName() );
    record.setResourceBundle( this.internalLogger.getResourceBundle() );

    // Source class and method are set explicitly, even to "". This stops LogRecord from inferring
    // the caller from the stack.
    record.setSourceClassName( "" );

    record.setSourceMethodName( "" );

    // Process id, version and transaction id are read when the record is created. Later setter
    // calls do not change records already created.
    record.setProcessId( this.processId );
    record.setVersion( this.version );
    record.setTransactionId( this.transactionId );

    return record;
  }

  IapLogRecord createLogRecord( final Level level, final String id, final String sourceClass, final String sourceMethod,
      final String msg ) {
    final IapLogRecord record = createLogRecord( level, id, msg );
    record.setSourceClassName( sourceClass );
    record.setSourceMethodName( sourceMethod );
    return record;
  }

  /**
   * configures the internal logger with the given {@link TypedProperties}
   * 
   * @param tp
   *          properties
   * @param loggingFactory
   *          logging factory
   * @throws InitializationException
   *           exception which occurred during init.
   */
  void setProperties( final TypedProperties tp, final LoggingFactory loggingFactory ) throws InitializationException {

    // Steps run in this order: level, handlers, filter, useParentHandlers. A failure stops at that
    // step and leaves the earlier ones applied. When called during construction, the constructor's
    // failure path removes the handlers.
    if ( tp.containsKey( PROP_LEVEL ) ) {
      // A level that is present but not valid fails initialization instead of being ignored.
      if ( !tp.isLevel( PROP_LEVEL ) ) {
        final String error = "Invalid Level: <" + tp.getProperty( PROP_LEVEL ) + "> for Logger <" + getName()
            + ">";
        LOGGER.log( Level.WARNING, "LGG0100|" + error );
        throw new InitializationException( "LGG0100X", error );
      } else {
        setLevel( tp.getLevelProperty( PROP_LEVEL ) );
      }
    }

    if ( tp.containsKey( PROP_HANDLERS ) ) {
      configureHandlers( loggingFactory, tp.getMultiValueProperty( PROP_HANDLERS ) );
    }

    if ( tp.containsKey( PROP_FILTER ) ) {
      configureFilter( loggingFactory, ( String ) tp.get( PROP_FILTER ) );
    }

    if ( tp.containsKey( PROP_USEPARENTHANDLERS ) ) {
      // A useParentHandlers value not accepted by isBoolean fails initialization the same way.
      if ( !tp.isBoolean( PROP_USEPARENTHANDLERS ) ) {
        final StringBuilder error = new StringBuilder();
        error.append( "Invalid value for property " );
        error.append( PROP_USEPARENTHANDLERS );
        error.append( ": <" );
        error.append( tp.getProperty( PROP_USEPARENTHANDLERS ) );
        error.append( "> for Logger <" );
        error.append( getName() );
        error.append( ">" );
        LOGGER.log( Level.WARNING, "LGG0101|" + error.toString() );
        throw new InitializationException( "LGG0101X", error.toString() );
      } else {
        this.setUseParentHandlers( tp.getBooleanProperty( PROP_USEPARENTHANDLERS ) );
      }
    }
  }

  void removeAllHandlers() {
    // Remove all handlers does not apply to the root logger with the name ""
    if ( "".equals( getName() ) ) {
      return;
    }

    // getHandlers returns an array snapshot, so removing handlers inside the loop does not disturb
    // the iteration.
    final Handler[] handlerList = getHandlers();

    for ( Handler handler : handlerList ) {
      removeHandler( handler );
    }
  }

  /**
   * Configure the handlers with the names of the given <code>String</code> array handlerNames.
   * <p>
   * 
   * @param loggingFactory
   *          the Logging Factory
   * @param handlerNames
   *          the handler names
   * @throws InitializationException
   *           thrown if the handler can't be found by the logging factory
   */
  void configureHandlers( final LoggingFactory loggingFactory, final String[] handlerNames )
      throws InitializationException {
    // Init all handlers
    for ( String handlerName : handlerNames ) {
      // Get handler from the logging factory
      final Handler handler = loggingFactory.getHandler( handlerName, this );
      // Handlers are added one by one. An unknown name throws and leaves the handlers added
      // earlier from the list attached.
      if ( handler != null ) {
        addHandler( handler );
      } else {
        final StringBuilder error = new StringBuilder();
        error.append( "Handler <" );
        error.append( handlerName );
        error.append( "> does not exist" );
        LOGGER.log( Level.WARNING, "LGG0102|" + error.toString() );
        throw new InitializationException( "LGG0102X", error.toString() );
      }
    }
  }

  // Configure filter

  /**
   * Configure the filter with the name filterName.
   * <p>
   * 
   * @param loggingFactory
   *          the Logging Factory
   * @param filterName
   *          the filter name
   * @throws InitializationException
   *           thrown if the filter can't be found by the logging factory
   */
  void configureFilter( final LoggingFactory loggingFactory, final String filterName )
      throws InitializationException {

    // Get filter from the logging factory
    final Filter oFilter = loggingFactory.getFilter( filterName );
    // An unknown filter name fails initialization, and the previous filter stays set.
    if ( oFilter != null ) {
      setFilter( oFilter );
    } else {
      final StringBuilder error = new StringBuilder();
      error.append( "Filter <" );
      error.append( filterName );
      error.append( "> does not exist" );
      LOGGER.log( Level.WARNING, "LGG0103|" + error.toString() );
      throw new InitializationException( "LGG0103X", error.toString() );
    }
  }

  /**
   * Returns this IapLogger's internal Java logger
   * 
   * @return internal java logger
   */
  @Override
  public Logger getInternalLogger() {
    return this.internalLogger;
  }

  /**
   * set the internal logger for this IapLogger.
   * 
   * @param logger
   *          the logger which should be set
   */
  protected void setInternalLogger( final Logger logger ) {
    this.internalLogger = logger;
  }

  /** Returns the name of the logger */
  @Override
  public String toString() {
    return this.internalLogger.getName();
  }
}
