package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.LogManager;
import com.beltefen.iap.logging.internal.RuntimeInfo;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of <CODE>LoggingFactory</CODE>. Facilitates creation of <CODE>Logger</CODE>s
 * and storage of <CODE>Handler</CODE>s, <CODE>Formatter</CODE>s, <CODE>Filters</CODE>s.
 */
class LoggingFactoryImpl implements InternalLoggingFactory {

    /**
     * Comparator for ordering Logger names. The logger "com.ixtatia.iap.logging" is sorted before all
     * other loggers, the rest is sorted alphabetically.
     */
    static class LoggerNameComparator implements Comparator, Serializable {

        /** generated serial version UID*/
        private static final long serialVersionUID = 1L;

        /**
         * Example: {"b", "com.ixtatia.iap.logging", "a"} sorts to "com.ixtatia.iap.logging", "a",
         * "b". Equal names return 0, so a TreeSet keeps each name only once.
         */
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof String && o2 instanceof String) {
                if (((String) o1).equals("com.ixtatia.iap.logging")) {
                    return -1;
                } else if (((String) o2).equals("com.ixtatia.iap.logging")) {
                    return 1;
                }
                return ((String) o1).compareTo((String) o2);
            }
            // Non-String arguments always compare as equal, so a TreeSet keeps only the first such
            // element.
            return 0;
        }

    }

	/** Logger for the LoggingFactory */
    private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");

    /** The configuration used to build the LoggingFactory */
    private LoggingConfiguration config;

    /**
     * Stays null when the factory is built from a Properties object. In that case init() logs
     * null, and loggers are created with a null loader.
     */
    protected ClassLoader classLoader;

    /** defines whether init() was called before or not. */
    private boolean initialized;

    /** mapping of all Handlers managed by this LoggingFactory */
    private Map handlerMap = new HashMap();

    /** mapping of all Filters managed by this LoggingFactory */
    private Map filterMap = new HashMap();

    /** mapping of all Formatters managed by this LoggingFactory */
    private Map formatterMap = new HashMap();

    /** mapping of all ErrorManagers managed by this LoggingFactory */
    private Map errorManagerMap = new HashMap();

    /** mapping of all Interceptors managed by this LoggingFactory */
    private Map interceptorMap = new HashMap();

    /** names of loggers that were configured */
    private Set configuredLoggers = new HashSet();

    /** Synchronizer */
    LogLevelSynchronizer synchronizer;

    /**
     * Creates a new <CODE>LoggingFactoryImpl</CODE>.
     * 
     * @throws InitializationException
     */
    LoggingFactoryImpl(ClassLoader classLoader) throws InitializationException {
        this.classLoader = classLoader;
        // The configuration is read right here, so a missing or unreadable file fails construction
        // rather than init().
        config = new PropertiesLoggingConfiguration(classLoader);
        // The synchronizer is only obtained under WAS and stays null otherwise. createLoggers uses
        // it only behind the same check.
        if (RuntimeInfo.getInstance().isRunningInWAS()) {
        	synchronizer = LogLevelSynchronizer.getInstance();
        }
    }

    /**
     * Checks if the Logger with the name loggerName was configured.
     * 
     * @param name
     *          the Jdk Logger (or IapLogger) resource name
     * 
     * @return
     *          true if the Logger was configured, false otherwise
     */
    @Override
    public boolean isLoggerConfigured(String name) {
        // The set holds every logger name from the configuration once init() has run, plus any
        // name passed to setLoggerConfigured.
        return configuredLoggers.contains(name);
    }

    /**
     * Marks the Logger associated with the name as configured.
     * 
     * @param name
     *          the name of the Logger
     */
    @Override
    public void setLoggerConfigured(String name) {
        configuredLoggers.add(name);
    }

    /**
     * Creates a new <CODE>LoggingFactoryImpl</CODE>, using a Properties object as configuration.
     * 
     * @param props
     *          the Properties with the configuration data
     */
    LoggingFactoryImpl(Properties props) {
        // This path sets no classLoader. The synchronizer is obtained as in the other constructor.
        config = new PropertiesLoggingConfiguration(props);
        if (RuntimeInfo.getInstance().isRunningInWAS()) {
        	synchronizer = LogLevelSynchronizer.getInstance();
        }
    }

    /**
     * Initializes the LoggingFactory. After this method has been called, the framework is ready to be used.
     * 
     * @throws InitializationException 
     */
    @Override
    public void init() throws InitializationException {
        logger.log(IapLevel.FINE, "Initalizing LoggingFactorImpl, using ClassLoader {0}", classLoader);
        // Order matters: all configured objects must exist before the loggers are created, and
        // loggers are created before the configuration is logged.
        try {
            initElements();
            // initialized is set before the loggers are created, since each logger asks the factory
            // whether it is initialized. If createLoggers then throws, it is cleared again.
            initialized = true;
            configuredLoggers.addAll(createLoggers(classLoader).keySet());
            // The system config flag is only set when the file came from the system-wide location,
            // not from an application-specific one.
            if (config.isSystemConfig()) {
                LogManager.getLogManager().setSystemConfigInitialized(true);
            }
            config.logConfiguration(logger);
            logger.log(IapLevel.FINE, "LoggingFactorImpl successfully initialized");
        } catch (InitializationException e) {
            initialized = false;
            String error = "Could not configure Logging. Reason: " + e.getMessage();
            logger.log(Level.SEVERE, "LGG0501|" + error, e);
            throw new InitializationException(LoggingException.LOGGINGFACTORY_01, error, e);
        }
    }

    /**
     * Initializes the Formatters, Filters, Handlers, ErrorManagers and Interceptors
     * 
     * @throws InitializationException
     */
    void initElements() throws InitializationException {

        // create all elements before initializing any of them
        createFormatters(formatterMap);
        // Every element is created before any is initialized, so an init() can already look up the
        // others by name through this factory.
        createFilters(filterMap);
        createHandlers(handlerMap);
        createErrorManagers(errorManagerMap);
        createInterceptors(interceptorMap);

        // Within each kind, init order follows HashMap iteration and is unspecified. Across kinds
        // the order is fixed, so a handler's init may receive an ErrorManager or Interceptor that
        // has not been initialized yet.
        initFormatters();
        initFilters();
        initHandlers();
        initErrorManagers();
        initInterceptors();
    }

    /**
     * Returns whether the LoggingFactory was initialized or not.
     * 
     * @return
     *          true if the LoggingFactory is initialized, false otherwise
     */
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the LoggingRoot as defined in the configuration.
     * 
     * @return
     *          the LoggingRoot
     */
    @Override
    public String getLoggingRoot() {
        return config.getLoggingRoot();
    }

    /**
     * Returns the requested <CODE>HandlerProxy</CODE> and registers an <CODE>IapLogger</CODE> with it. If
     * the requested <CODE>HandlerProxy</CODE> does not exist <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>HandlerProxy</CODE> as it appears in the configuration file
     * @param logger
     *          the <CODE>IapLogger</CODE> that the <CODE>HandlerProxy</CODE> will be registered with
     * 
     * @return
     *          the requested <CODE>HandlerProxy</CODE>
     */
    @Override
    public HandlerProxy getHandler(String name, IapLogger logger) {
        // The handler map holds HandlerProxy wrappers, not the raw handlers. A found proxy with a
        // null logger ends in a NullPointerException.
        HandlerProxy handler = (HandlerProxy) handlerMap.get(name);
        if (handler != null) {
            handler.register(logger.getInternalLogger());
        }
        return handler;
    }

    /**
     * Returns the requested <CODE>HandlerProxy</CODE> and registers a non-IAP
     * <CODE>Handler</CODE> with it. If the requested <CODE>HandlerProxy</CODE> does not exist <CODE>null</CODE> will be
     * returned as result.
     * 
     * @param name
     *          the name of the <CODE>HandlerProxy</CODE> as it appears in the configuration file
     * @param referencer
     *          the non-IAP <CODE>Handler</CODE> that the <CODE>HandlerProxy</CODE> will be registered with
     * 
     * @return
     *          the requested <CODE>HandlerProxy</CODE>
     */
    @Override
    public HandlerProxy getHandler(String name, Handler referencer) {
        // This is the same lookup as for IapLogger, but the non-IAP handler itself is registered
        // with the proxy.
        HandlerProxy refHandler = (HandlerProxy) handlerMap.get(name);
        if (refHandler != null) {
            refHandler.register(referencer);
        }
        return refHandler;
    }

    /**
     * Returns the requested <CODE>ErrorManager</CODE>. If the requested <CODE>ErrorManager</CODE> does not exist
     * <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>ErrorManager</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>ErrorManager</CODE>
     */
    @Override
    public ErrorManager getErrorManager(String name) {
        // This and the following lookups return null for an unknown name, and for every name
        // before init() has filled the maps.
        return (ErrorManager) errorManagerMap.get(name);
    }

    /**
     * Returns the requested <CODE>Interceptor</CODE>. If the requested <CODE>Interceptor</CODE> does not exist
     * <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>Interceptor</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>Interceptor</CODE>
     */
    @Override
    public Interceptor getInterceptor(String name) {
        return (Interceptor) interceptorMap.get(name);
    }

    /**
     * Returns the requested <CODE>Filter</CODE>. If the requested <CODE>Filter</CODE> does not exist <CODE>null</CODE>
     * will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>Filter</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>Filter</CODE>
     */
    @Override
    public Filter getFilter(String name) {
        return (Filter) filterMap.get(name);
    }

    /**
     * Returns the requested <CODE>Formatter</CODE>. If the requested <CODE>Formatter</CODE> does not exist
     * <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>Formatter</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>Formatter</CODE>
     */
    @Override
    public Formatter getFormatter(String name) {
        return (Formatter) formatterMap.get(name);
    }

    /**
     * Returns the logger properties of the requested <CODE>IapLogger</CODE>.
     * 
     * @param loggerName
     *          the name of the <CODE>IapLogger</CODE> as it appears in the configuration file
     * 
     * @return
     *          the properties associated with the requested <CODE>IapLogger</CODE>
     */
    @Override
    public Properties getLoggerProperties(String loggerName) {
        return config.getLoggerProperties(loggerName);
    }

    /**
     * Returns the mapping of application IDs to names as defined in the configuration file.
     * 
     * @return
     *          an <CODE>ApplicationIdMap</CODE> containing the specific mappings
     */
    @Override
    public ApplicationIdMap getApplicationIdMap() {
        return config.getApplicationIdMap();
    }

    /**
     * Creates all <CODE>IapLogger</CODE>s and stores them in a <CODE>Map</CODE> using the resource name as key.
     * 
     * @param classLoader
     *          the classLoader of IapLogger objects to be created
     * 
     * @return
     *          a <CODE>Map</CODE> with all <CODE>IapLogger</CODE> instances
     * 
     * @throws InitializationException
     */
    Map createLoggers(ClassLoader classLoader) throws InitializationException {
        // create the loggers in name order, the logging root logger first
    	SortedSet set = new TreeSet(new LoggerNameComparator());
    	// Sorting puts "com.ixtatia.iap.logging" first; the remaining names follow in
    	// String.compareTo order.
    	set.addAll(config.getLoggerNames());
        Map map = new HashMap();
        Iterator it = set.iterator();
        while(it.hasNext()) {
            String name = (String) it.next();
            try {
                // Logger.getLogger returns the JDK logger for that name, so every wrapper built
                // for the same name wraps the same instance.
                BaseIapLogger logger = new BaseIapLogger(Logger.getLogger(name), classLoader);
                // If building this logger recorded an invalid property, the latest record is
                // tagged with the logger's name. The flag is then reset so the next logger starts
                // clean.
                if (PropertiesChecker.isInvalidConfigAdded()) {
                    PropertiesChecker.addIdentifierToInvalidConfig("Logger <" + name + ">");
                    PropertiesChecker.resetInvalidConfigAdded();
                }
                map.put(name, logger);
                if (RuntimeInfo.getInstance().isRunningInWAS()) {
                	// Only under WAS is the configured level handed on to the synchronizer; a
                	// logger without a "level" property is skipped.
                	String level = config.getLoggerProperties(name).getProperty(BaseIapLogger.PROP_LEVEL);
                	if (level != null) {
                		synchronizer.setLevel(name, level);
                	}
               }
            } catch (LoggingException e) {
                String error = "Could not initialize IapLogger " + name;
                logger.log(Level.WARNING, "LGG0513|" + error, e);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_00, error, e);
            }
        }
        return map;
    }

    /**
     * Instantiates all <CODE>Handler</CODE>s and stores them in a <CODE>Map</CODE> with their name as key.
     * 
     * @param map
     *          the <CODE>Map</CODE> used to store Handlers
     * 
     * @throws InitializationException
     */
    void createHandlers(Map map) throws InitializationException {
        Iterator it = config.getHandlerNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // The class name comes from the configuration. A class that does not extend Handler
            // stops creation with LOGGINGFACTORY_02; handlers already stored stay in the map.
            Object handler = Instantiator.create(config.getHandlerClass(name));
            if (!(handler instanceof Handler)) {
                String error = "Handler <" + name + "> is not of type java.util.logging.Handler";
                logger.log(Level.SEVERE, "LGG0502|" + error);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_02, error);
            }
            // The proxy wraps the Handler.
            map.put(name, new HandlerProxy((Handler)handler));
        }
    }

    /**
     * <P>
     * Initializes all <CODE>Handler</CODE>s with the appropriate logging configuration from the configuration file.
     * </P>
     * 
     * @throws InitializationException
     */
    void initHandlers() throws InitializationException {
        Iterator it = handlerMap.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            HandlerProxy handlerProxy = (HandlerProxy) handlerMap.get(name);
            // The proxy and then the wrapped handler are both initialized with the same
            // properties. This is why PropertiesChecker accepts a handler property if either class
            // declares it.
            initObject(handlerProxy, name, config.getHandlerProperties(name));
            initObject(handlerProxy.getHandler(), name, config.getHandlerProperties(name));
        }
    }

    /**
     * Instantiates all <CODE>Filter</CODE>s and stores them in a <CODE>Map</CODE> with their name as key.
     * 
     * @param map
     *          the <CODE>Map</CODE> used to store Filters
     * 
     * @throws InitializationException
     */
    void createFilters(Map map) throws InitializationException {
        Iterator it = config.getFilterNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // A class that is not a Filter aborts with LOGGINGFACTORY_03; earlier filters stay in
            // the map.
            Object filter = Instantiator.create(config.getFilterClass(name));
            if (!(filter instanceof Filter)) {
                String error = "Filter <" + name + "> is not of type java.util.logging.Filter";
                logger.log(Level.SEVERE, "LGG0503|" + error);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_03, error);
            }
            map.put(name, filter);
        }
    }

    /**
     * <P>
     * Initializes all <CODE>Filter</CODE>s with the appropriate logging configuration from the configuration file.
     * </P>
     * @throws InitializationException
     */
    void initFilters() throws InitializationException {
        Iterator it = filterMap.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            initObject(filterMap.get(name), name, config.getFilterProperties(name));
        }
    }

    /**
     * Instantiates all <CODE>Formatter</CODE>s and stores them in a <CODE>Map</CODE> with their name as key.
     * 
     * @param map
     *          the <CODE>Map</CODE> used to store Formatters
     * 
     * @throws InitializationException
     */
    void createFormatters(Map map) throws InitializationException {
        Iterator it = config.getFormatterNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // A class that is not a Formatter aborts with LOGGINGFACTORY_04. Formatters are
            // created first of all kinds.
            Object formatter = Instantiator.create(config.getFormatterClass(name));
            if (!(formatter instanceof Formatter)) {
                String error = "Formatter <" + name + "> is not of type java.util.logging.Formatter";
                logger.log(Level.SEVERE, "LGG0504|" + error);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_04, error);
            }
            map.put(name, formatter);
        }
    }

    /**
     * <P>
     * Initializes all <CODE>Formatter</CODE>s with the appropriate logging configuration from the configuration
     * file.
     * </P>
     * @throws InitializationException
     */
    void initFormatters() throws InitializationException {
        Iterator it = formatterMap.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            initObject(formatterMap.get(name), name, config.getFormatterProperties(name));
        }
    }

    /**
     * Instantiates all <CODE>ErrorManager</CODE>s and stores them in a <CODE>Map</CODE> with their name as key.
     * 
     * @param map
     *          the <CODE>Map</CODE> used to store ErrorManagers
     * 
     * @throws InitializationException
     */
    void createErrorManagers(Map map) throws InitializationException {
        Iterator it = config.getErrorManagerNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // A class that is not an ErrorManager aborts with LOGGINGFACTORY_05.
            Object errorMgr = Instantiator.create(config.getErrorManagerClass(name));
            if (!(errorMgr instanceof ErrorManager)) {
                String error = "ErrorManager <" + name + "> is not of type java.util.logging.ErrorManager";
                logger.log(Level.SEVERE, "LGG0505|" + error);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_05, error);
            }
            map.put(name, errorMgr);
        }
    }

    /**
     * <P>
     * Initializes all <CODE>ErrorManager</CODE>s with the appropriate logging configuration from the configuration
     * file.
     * </P>
     * @throws InitializationException
     */
    void initErrorManagers() throws InitializationException {
        Iterator it = errorManagerMap.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            initObject(errorManagerMap.get(name), name, config.getErrorManagerProperties(name));
        }
    }

    /**
     * Instantiates all <CODE>Interceptor</CODE>s and stores them in a <CODE>Map</CODE> with their name as key.
     * 
     * @param map
     *          the <CODE>Map</CODE> used to store Interceptors
     * 
     * @throws InitializationException
     */
    void createInterceptors(Map map) throws InitializationException {
        Iterator it = config.getInterceptorNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // A class that is not an Interceptor aborts with LOGGINGFACTORY_06.
            Object interceptor = Instantiator.create(config.getInterceptorClass(name));
            if (!(interceptor instanceof Interceptor)) {
                String error = "Interceptor <" + name + "> is not of type " + Interceptor.class.getName();
                logger.log(Level.SEVERE, "LGG0506|" + error);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_06, error);
            }
            map.put(name, interceptor);
        }
    }

    /**
     * <P>
     * Initializes all <CODE>Interceptor</CODE>s with the appropriate logging configuration from the configuration
     * file.
     * </P>
     * @throws InitializationException 
     */
    void initInterceptors() throws InitializationException {
        Iterator it = interceptorMap.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            initObject(interceptorMap.get(name), name, config.getInterceptorProperties(name));
        }
    }

    /**
     * Initializes an <CODE>Initializable</CODE> graciously handling possible <CODE>RuntimeException</CODE>s
     * and <CODE>LoggingException</CODE>s.
     * 
     * @param object
     *          the <CODE>Object</CODE> to be initialized
     * @param name
     *          the name of the <CODE>Object</CODE> as it appears in the configuration file
     * @param props
     *          the configuration <CODE>Properties</CODE> that are specific for the object
     *          
     * @throws InitializationException
     */
    void initObject(Object object, String name, Properties props) throws InitializationException {
        // Objects that do not implement Initializable are left as constructed, and their
        // configured properties are not applied.
        if (object instanceof Initializable) {
            try {
                ((Initializable) object).init(props, this);
                // Attributes the invalid-property record from this init to the object's class and
                // configured name, for example "MyHandler <console>".
                if (PropertiesChecker.isInvalidConfigAdded()) {
                    PropertiesChecker.addIdentifierToInvalidConfig(object.getClass().getName() + " <" + name + ">");
                    PropertiesChecker.resetInvalidConfigAdded();
                }
            } catch (LoggingException e) {
                String error = "Could not initialize: " + object;
                logger.log(Level.WARNING, "LGG0511|" + error);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_11, error, e);
            } catch (RuntimeException e) {
                String error = "RuntimeException caught while initialization. Could not initialize: " + object + " RuntimeException message: " + e.getMessage();
                logger.log(Level.WARNING, "LGG0512|" + error);
                throw new InitializationException(LoggingException.LOGGINGFACTORY_12, error, e);
            }
        }
    }
}
