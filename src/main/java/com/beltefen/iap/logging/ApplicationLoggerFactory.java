package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.LogManager;

import dcx.tools.util.common.text.StringUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class which uses the system property {@value #APP_LOGGER_CLASS} to create instances of {@link IApplicationLogger}
 * <p>
 * You can define an {@link IApplicationLogger} implementation class by setting the system property
 * {@value #APP_LOGGER_CLASS}.
 * If you do not set the property {@value #APP_LOGGER_CLASS} an IAP {@link ApplicationLogger} will be provided.
 * The name of the logger instance is taken either from the package name of the provided class or from the string.
 * 
 * <pre>
 * IApplicationLogger customizedLogger = ApplicationLoggerFactory.getApplicationLogger( &quot;com.beltefen.iap.test&quot; );
 * IApplicationLogger customizedLogger2 = ApplicationLoggerFactory.getApplicationLogger( IapTestAppl.class );
 * IApplicationLogger customizedLogger3 = ApplicationLoggerFactory.getApplicationLogger( getClass() );
 * </pre>
 * 
 * @see IApplicationLogger
 * 
 * 
 */
public class ApplicationLoggerFactory {

  /** system property to set the implementation class name for the {@link IApplicationLogger} */
  public static final String APP_LOGGER_CLASS = "com.beltefen.iap.logging.applicationlogger.class";

  private final static Logger LOGGER = Logger.getLogger( "com.ixtatia.iap.logging" );
  /**
   * The last implementation class name that was logged. It only ensures the CONFIG message is
   * written once per change of the property, not once per logger.
   */
  private static String implementationClass = "";

  /**
   * Gets the default instance of an ApplicationLogger for the given logger name. The logger implementation must implement
   * the {@link IApplicationLogger} interface.
   * If logger already exists, this one will be returned, otherwise a new one will be created.
   * 
   * @param name
   *          the name of the logger instance
   * @return the instance for the provided name or a new one if no instance allready exists.
   */
  public static synchronized IApplicationLogger getApplicationLogger( final String name ) {
    // An already registered logger is returned whatever its type, including one created through
    // ApplicationLogger.getApplicationLogger.
    final IApplicationLogger currentLogger = LogManager.getLogManager().getApplicationLogger( name );

    if ( currentLogger != null ) {
      return currentLogger;
    }

    return createLogger( name );
  }

  /**
   * Gets the default instance of an ApplicationLogger named after the package of the specified class.
   * If logger already exists, this one will be returned, otherwise a new one will be created.
   * 
   * @param clazz
   *          The class whose package name is used as logger name
   * @return the instance for the provided class name or a new one if no instance allready exists.
   */
  public static synchronized IApplicationLogger getApplicationLogger( final Class clazz ) {
    // Same derivation as in ApplicationLogger: the package part of the class name, or "" for a
    // class in the default package.
    final int index = clazz.getName().lastIndexOf( '.' );

    if ( index != -1 ) {
      final String packageName = clazz.getName().substring( 0, index );
      return getApplicationLogger( packageName );
    }

    return getApplicationLogger( "" );
  }

  /**
   * creates a new ApplicationLogger instance either a custom implementation of IApplicationLogger or the
   * default {@link ApplicationLogger} implementation
   * 
   * @param loggerName
   *          the name of the logger instance
   * @return the new instance for the provided name
   */
  private static IApplicationLogger createLogger( final String loggerName ) {
    // The property is read on every creation, so a change affects only names not yet registered.
    // Existing loggers keep their type.
    final String loggerClass = System.getProperty( APP_LOGGER_CLASS );
    // A blank or unset property selects the built-in ApplicationLogger.
    if ( !StringUtil.current().isNullOrBlank( loggerClass ) ) {
      if ( !implementationClass.equals( loggerClass ) ) {
        implementationClass = loggerClass;
        LOGGER.log( Level.CONFIG, "LGG2500|{0}=<{1}>", new Object[] { APP_LOGGER_CLASS, loggerClass } );
      }
      return createCustomLogger( loggerName, loggerClass );
    }

    return ApplicationLogger.getApplicationLogger( loggerName );
  }

  /**
   * creates a newInstance for an application specific IApplicationLogger implementation
   * 
   * @param loggerName
   *          name of the logger instance
   * @param loggerClass
   *          name of the customized logger class
   * @return an instance using the customized logger class or an instance of the IAP {@link ApplicationLogger}
   */
  private static IApplicationLogger createCustomLogger( final String loggerName, final String loggerClass ) {
    try {
      final Object loggerObj = Instantiator.create( loggerClass );
      // An object that is not an IApplicationLogger is discarded, and the name falls through to
      // the built-in ApplicationLogger below.
      if ( loggerObj instanceof IApplicationLogger ) {
        final IApplicationLogger logger = ( IApplicationLogger ) loggerObj;
        // The name is set before the logger is registered and handed out.
        logger.setName( loggerName );
        LogManager.getLogManager().addApplicationLogger( loggerName, logger );
        return logger;
      } else {
        LOGGER.log( Level.WARNING, "LGG2501|Logger class {0} is not of type {1}", new Object[] { loggerClass,
            IApplicationLogger.class.getName() } );
      }

    }
    catch ( InitializationException e ) {
      // Nothing is registered for the custom class; the built-in ApplicationLogger is returned
      // instead.
      LOGGER
          .log(
              Level.WARNING,
              "LGG2502|Failed to instantiate an com.beltefen.iap.logging.IApplicationLogger of type <{0}>, returning an IAP ApplicationLogger",
              loggerClass );
    }
    // Reached both for an object of the wrong type and for a failed instantiation.
    return ApplicationLogger.getApplicationLogger( loggerName );
  }

}
