package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.DumpProvider;
import com.beltefen.iap.logging.internal.LogManager;

import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>SystemLogger</code> is an class derived from the class <code>java.util.logging.Logger</code>. Its public and protected methods
 * can be methods of the class <code>java.util.logging.Logger</code> because they have the same signature and semantics. </p>
 *
 * IAP-specific methods of the class <code>SystemLogger</code> include methods for adding 'Dump Triggers', i.e. IDs of messages that
 * cause a dump to be written by the dump handler.
 *
 */
public class SystemLogger extends BaseIapLogger {

  private static final Logger  LOGGER            = Logger
      .getLogger("com.ixtatia.iap.logging");

  private static boolean initializationFailed = false;

  /**
   * Constructor of <code>SystemLogger</code>.
   *
   * @param name
   *          the name of the derived <code>java.util.logging.Logger</code>.
   */
  SystemLogger(String name) {
    super(name);
  }

  /**
   * Constructor of <code>SystemLogger</code>.
   *
   * @param logger
   *          the <code>java.util.logging.Logger</code> to be wrapped.
   */
  SystemLogger(Logger logger) throws InitializationException {
    super(logger, SystemLogger.class.getClassLoader());
  }

  protected String getType() {
    return "SystemLogger";
  }

  /**
   * Find or create a system logger for a named subsystem. If a Logger by the
   * specified name already exists, it is returned. Otherwise a new Logger is
   * created. If a new Logger is created, it is initialized properly.
   *
   * @param name
   *          a name for the desired logger.
   * @return the associated SystemLogger object.
   */
  public static synchronized SystemLogger getSystemLogger(String name) {
    if (initializationFailed) {
      return new SystemLogger(name);
    }

    SystemLogger logger = null;

    // The registry is checked first so repeated calls for one name return the same instance. The
    // method is synchronized, so two callers cannot both create and register a logger for the same
    // name.
    SystemLogger registeredLogger = LogManager.getLogManager().getSystemLogger(name);
    try {
      if (registeredLogger != null) {
        logger = registeredLogger;
      } else {
        // The wrapping constructor may throw InitializationException. Registration follows only
        // after it succeeds, so a failed logger is never stored and the next call for the name
        // tries again.
        logger = new SystemLogger(Logger.getLogger(name));
        LogManager.getLogManager().addSystemLogger(name, logger);
        LOGGER.log(Level.FINE, "SystemLogger {0} constructed", name);
      }
      LOGGER.log(Level.FINE, "returned SystemLogger {0}", name);
      return logger;
    } catch (InitializationException e) {
      LOGGER
          .log(
              Level.WARNING,
              "LGG0301|Initialization of SystemLogger {0} failed. Exception: {1}"
                  + "Returning an unconfigured SystemLogger",
                  new Object[] {
                name, e
              });
      // This fallback is not registered, so every failing call returns a fresh, unconfigured
      // instance.
      return new SystemLogger(name);
    } catch (RuntimeException e) {
      LOGGER
          .log(
              Level.WARNING,
              "LGG0302|Initialization of SystemLogger {0} failed. RuntimeException: {1}"
                  + "Returning an unconfigured SystemLogger",
                  new Object[] {
                name, e
              });
      return new SystemLogger(name);
    }
  }

  /**
   * Find or create a system logger for a named subsystem. If a Logger by the
   * specified name already exists, it is returned. Otherwise a new Logger is
   * created. If a new Logger is created, it is initialized properly.
   *
   * @param clazz
   *          a class for which the corresponding logger is wanted. The name of
   *          the returned system logger is the name of the class's package -
   *          e.g. for class a.b.c.d.e.Test the returned system logger has the
   *          name a.b.c.d.e.
   * @return the associated SystemLogger object.
   */
  public synchronized static SystemLogger getSystemLogger(Class clazz) {
    // The logger name is the package part of the class name. A class in the default package has no
    // dot and maps to the root name "".
    int index = clazz.getName().lastIndexOf('.');
    if (index != -1) {
      return getSystemLogger(clazz.getName().substring(0, index));
    }
    return getSystemLogger("");
  }

  public Filter getFilter() {
    return super.getFilter();
  }

  public Handler[] getHandlers() {
    return super.getHandlers();
  }

  public void setFilter(Filter newFilter) throws SecurityException {
    super.setFilter(newFilter);
  }

  public void setLevel(Level level) throws SecurityException {
    super.setLevel(level);
  }

  public void setUseParentHandlers(boolean useParentHandlers) {
    super.setUseParentHandlers(useParentHandlers);
  }

  /**
   * Add a Dump Trigger for a specific message ID.
   *
   * @param messageId
   *          Dump Trigger message id.
   */
  public void addDumpTrigger(String messageId) {
    getDumpHandler().addDumpTrigger(messageId);
  }

  /**
   * Configurate the DumpProvider.
   *
   * @param dumpProvider
   *          creates the current dump
   */
  public void setDumpProvider(DumpProvider dumpProvider) {
    getDumpHandler().setDumpProvider(dumpProvider);
  }

  /**
   * Helper-method: Writes current stacktrace in log.
   *
   * @param logLevel
   *          logging level
   * @param msgId
   *          message-Id (unique) according to JSR 47.
   */
  public void logStackTrace(Level logLevel, String msgId) {
    // Returning early avoids building the exception and its trace when the level is disabled.
    if (!isLoggable(logLevel)) {
      return;
    }
    try {
      // Throwing and catching yields a stack trace captured in this method, so its first element
      // is logStackTrace itself. Each element is logged as its own record under msgId + "ST", e.g.
      // "ABC1" becomes "ABC1ST".
      throw new Exception();
    } catch (Exception e) {
      log(logLevel, msgId, "Stacktrace of the current method invocation follows:");
      String traceId = msgId + "ST";
      StackTraceElement[] stackTraceElements = e.getStackTrace();
      for (StackTraceElement stackTraceElement: stackTraceElements) {
        log(logLevel, traceId, stackTraceElement.toString());
      }
    }
  }

  DumpHandler getDumpHandler() {
    // The search covers this logger and all its parents, so a dump handler on an ancestor is
    // shared. A new one is created and added only when the whole chain has none.
    DumpHandler dumpHandler = getDumpHandlerFrom(getInternalLogger());
    if (dumpHandler == null) {
      String loggingRoot = null;
      try {
        InternalLoggingFactory fac = LoggingFactoryBuilder
            .getLoggingFactory(SystemLogger.class.getClassLoader());
        loggingRoot = fac.getLoggingRoot();
      } catch (InitializationException e) {
        // fall back to the current directory
        loggingRoot = ".";
      }
      dumpHandler = new DumpHandler(loggingRoot);
      addHandler(dumpHandler);
    }
    return dumpHandler;
  }

  /**
   * Returns the first DumpHandler on the nearest logger, walking up through the parents, and null
   * if even the root has none.
   */
  static DumpHandler getDumpHandlerFrom(Logger logger) {
    Handler[] handlers = logger.getHandlers();
    for (Handler handler: handlers) {
      if (handler instanceof DumpHandler) {
        return (DumpHandler) handler;
      }
    }
    Logger parent = logger.getParent();
    if (parent != null) {
      return getDumpHandlerFrom(parent);
    }
    return null;
  }
}
