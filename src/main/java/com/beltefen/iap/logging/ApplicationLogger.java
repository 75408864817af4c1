package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.LogManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ApplicationLogger for performing logging related to an application.<br>
 * <br>
 * ApplicationLoggers are stored in the internal LogManager and reused for the same name.
 * 
 * @see IApplicationLogger
 * 
 */
public class ApplicationLogger extends BaseIapLogger implements IApplicationLogger {

  /**
   * Once set, this flag applies to all names for the life of the class. Every later call returns a
   * fresh unconfigured logger that is not registered in the LogManager.
   */
  private static boolean initializationFailed;

  /**
   * Used after initialization has failed. It wraps Logger.getLogger(name) without reading any
   * configuration.
   */
  ApplicationLogger( final String name ) {
    super( name );

    LOGGER.log( Level.FINE, "ApplicationLogger {0} constructed by fallback constructor", name );
  }

  /**
   * The context class loader decides which application configuration is looked up for this logger.
   */
  ApplicationLogger( final Logger logger ) throws InitializationException {
    // using the context classloader
    super( logger, Thread.currentThread().getContextClassLoader() );

    LOGGER.log( Level.FINE, "ApplicationLogger {0} constructed", logger.getName() );
  }

  @Override
  protected String getType() {
    return "ApplicationLogger";
  }

  /**
   * Get an ApplicationLogger with the specified name.
   * <p>
   * If this method has already been called for this ApplicationLogger name before, the existing ApplicationLogger is
   * returned.
   * 
   * @param name
   *          the name of the Logger
   * @return ApplicationLogger Instance of the ApplicationLogger class
   */
  public static synchronized ApplicationLogger getApplicationLogger( final String name ) {
    // once an initialization has failed, only unconfigured loggers are returned
    if ( initializationFailed ) {
      return new ApplicationLogger( name );
    }

    final IApplicationLogger currentLogger = LogManager.getLogManager().getApplicationLogger( name );
    ApplicationLogger loggerToBeReturned = null;

    try {
      if ( currentLogger != null ) {
        if ( currentLogger instanceof ApplicationLogger ) {
          loggerToBeReturned = ( ApplicationLogger ) currentLogger;
        } else {
          // The name is already registered with a logger of another IApplicationLogger type. A new
          // ApplicationLogger is therefore created and registered under the same name.
          LOGGER
              .warning( "LGG0202|It is not possible to obtain the same logger via ApplicationLogger.getApplicationLogger() and ApplicationLoggerFactory.getApplicationLogger()" );
          loggerToBeReturned = createAndStoreLogger( name );
        }
      } else {
        loggerToBeReturned = createAndStoreLogger( name );
      }

      LOGGER.log( Level.FINE, "returned ApplicationLogger {0}", name );
      return loggerToBeReturned;
    }
    catch ( InitializationException e ) {
      LOGGER.log( Level.WARNING,
          "LGG0200|Initialization of ApplicationLogger {0} failed. Exception: {1}. Returning an unconfigured ApplicationLogger",
          new Object[] { name, e } );
      initializationFailed = true;
      return new ApplicationLogger( name );
    }
    catch ( RuntimeException e ) {
      LOGGER.log( Level.WARNING,
          "LGG0201|Initialization of ApplicationLogger {0} failed. RuntimeException: {1}"
              + "Returning an unconfigured ApplicationLogger",
          new Object[] { name, e } );
      initializationFailed = true;
      return new ApplicationLogger( name );
    }
  }

  /**
   * Get an ApplicationLogger named after the package of the specified class.
   * <p>
   * If this method has already been called for the given package name before, the existing ApplicationLogger is returned.
   * 
   * @param clazz
   *          the class whose package name will be used as name of the Logger.
   * @return ApplicationLogger Instance of the ApplicationLogger class
   */
  public static synchronized ApplicationLogger getApplicationLogger( final Class clazz ) {
    // The logger name is the package part of the class name: "a.b.C" and "a.b.C$D" both give
    // "a.b". A class in the default package has no dot and maps to the root logger name "".
    final int index = clazz.getName().lastIndexOf( '.' );

    if ( index != -1 ) {
      final String packageName = clazz.getName().substring( 0, index );
      return getApplicationLogger( packageName );
    }

    return getApplicationLogger( "" );
  }

  /**
   * Utility method for creating and adding an ApplicationLogger to the internal LogManager
   * 
   * @param name
   *          the name of the ApplicationLogger
   * @return the created ApplicationLogger, never null
   * @throws InitializationException
   */
  private static ApplicationLogger createAndStoreLogger( final String name ) throws InitializationException {
    // Registration happens only after construction succeeded, so a failed initialization leaves
    // nothing stored under the name.
    final ApplicationLogger logger = new ApplicationLogger( Logger.getLogger( name ) );
    LogManager.getLogManager().addApplicationLogger( name, logger );
    return logger;
  }

  /**
   * The name is fixed by the wrapped Logger. Ignoring setName keeps it equal to the name the
   * logger was created and stored with.
   */
  @Override
  public void setName( String name ) {
    // is ignored
  }

}
