package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.RuntimeInfo;

import dcx.tools.util.common.CollectionUtil;
import dcx.tools.util.common.text.StringUtil;
import dcx.tools.util.common.text.TextReplacementException;
import dcx.tools.util.common.text.VariableReplacer;
import dcx.tools.util.common.text.VariablesContainer;
import dcx.tools.util.iap.cfg.ConfigurationReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Abstract class which holds the configuration for the logging.
 * <p>
 * This class is only intended to be used as the base class for (concrete)
 * configuration classes.
 * <p>
 * In the config file, Placeholders in the values can be used. Currently the
 * following place holders are available: 
 * <ul>
 * 	<li>LOGGING_ROOT: Root directory for all logs</li>
 *  <li>SERVER_ROOT: WebSphere server root </li>
 * <li>PROCESS_NAME: WebSphere server name</li>
 * </ul>
 * <p>
 * If place holders can't be replaced, they will not be replaced (no exceptions thrown).
 */
abstract class LoggingConfiguration {
	
	/**
	 * Place holder for the LOGGING_ROOT.
	 */
	public static final String PLACEHOLDER_LOGGING_ROOT = "LOGGING_ROOT";
	
	/**
	 * Place holder for the SERVER_ROOT.
	 */
	public static final String PLACEHOLDER_SERVER_ROOT = "SERVER_ROOT";
	
	/**
	 * Place holder for the PROCESS_NAME.
	 */
	public static final String PLACEHOLDER_PROCESS_NAME = "PROCESS_NAME";
	
	/**
	 * Name of the system property for the server root.
	 * <p>
	 */
	public static final String SYSPROP_SERVER_ROOT = "server.root";
	
	/**
	 * Name of the system property for the logging root.
	 * <p>
	 */	
	public static final String SYSPROP_LOGGING_ROOT = "logging.root";	
	
	/**
	 * The name of the property which defines the class for the element.
	 */
	public static final String PROP_CLASSNAME = "class";
	
	/** Name of the handler elements. */
	static final String HANDLER = "handler";
	
	/** Name of the formatter elements. */
	static final String FORMATTER = "formatter";
	
	/** Name of the filter elements. */
	static final String FILTER = "filter";
	
	/** Name of the error manager elements. */
	static final String ERRORMANAGER = "errorManager";
	
	/** Name of the interceptor elements. */
	static final String INTERCEPTOR = "interceptor";
	
	/** Name of the property which defines the application id for a logger. */
	static final String APPID = "appid";
	
	// the names of the different element types
	private static final String[] ELEMENT_TYPES = {HANDLER, FORMATTER, FILTER, ERRORMANAGER, INTERCEPTOR};
	
	// the names of the defined handlers in the config
	private Set handlerNames;
	
	// the names of the defined formatters in the config
	private Set formatterNames;
	
	// the names of the defined filters in the config
	private Set filterNames;
	
	// the names of the defined error managers in the config
	private Set errorManagerNames;
	
	// the names of the defined interceptors in the config
	private Set interceptorNames;

	// the names of the defined loggers in the config
	private Set loggerNames;
	
	// properties for the handlers defined in the config
	private Map handlerProperties;
	
	// properties for the formatters defined in the config
	private Map formatterProperties;
	
	// properties for the filters defined in the config
	private Map filterProperties;
	
	// properties for the error managers defined in the config
	private Map errorManagerProperties;
	
	// properties for the interceptors defined in the config
	private Map interceptorProperties;
	
	// properties for the loggers defined in the config
	private Map loggerProperties;
	
	//Mappings of the logger names containing the related application ids
	private ApplicationIdMap appIdMap;

	/**
	 * Set only as a side effect of createReplacer, which the constructors call. It is "." unless
	 * logging.root, or server.root together with a process name, is available.
	 */
	private String loggingRoot;

	/** System configuration flag. */
	protected boolean systemConfig;
	
	/**
	 * Constructor which uses the supplied <code>ClassLoader</code> to retrieve the
	 * Properties from the config file. 
	 * 
	 * @param classLoader The class loader to be used to load the config file
	 * @throws InitializationException Thrown if initialization of Config object fails
	 */
	public LoggingConfiguration(ClassLoader classLoader) throws InitializationException {
		// Placeholders are replaced before init, so every extracted name and property sees
		// resolved values. createReplacer calls getSystemProperty and getProcessName before any
		// subclass constructor body has run, so overrides must not rely on subclass fields.
		Properties initialConfig = retrieveProperties(classLoader);
		init(replacePlaceholdersInValues(initialConfig));
	}

	/**
	 * Constructor which uses the supplied properties.
	 * 
	 * @param config The properties to use for the configuration.
	 */
	public LoggingConfiguration(Properties config) {
		// The same order applies here: placeholders first, then init, and loggingRoot is set along
		// the way.
		init(replacePlaceholdersInValues(config));
	}
	
	/**
	 * Initialization of internal data structure.
	 * <p>
	 * 
	 * @param loggingConfig The properties which define the logging config.
	 */
	protected void init(Properties loggingConfig) 
	{
		// extract the names of the handlers, formatters
		handlerNames = extractElementNames(HANDLER, loggingConfig);
		// Names must be extracted before properties, because extractProperties iterates these sets
		// and creates one entry per name.
		formatterNames = extractElementNames(FORMATTER, loggingConfig);
		filterNames = extractElementNames(FILTER, loggingConfig);
		errorManagerNames = extractElementNames(ERRORMANAGER, loggingConfig);
		interceptorNames = extractElementNames(INTERCEPTOR, loggingConfig);
		
		// extract the names of the loggers
		loggerNames = extractLoggerNames(loggingConfig);
		
		// extract the properties for the handlers, formatters and loggers
		handlerProperties = extractProperties(HANDLER, handlerNames, loggingConfig);
		formatterProperties = extractProperties(FORMATTER, formatterNames, loggingConfig);
		filterProperties = extractProperties(FILTER, filterNames, loggingConfig);
		errorManagerProperties = extractProperties(ERRORMANAGER, errorManagerNames, loggingConfig);
		interceptorProperties = extractProperties(INTERCEPTOR, interceptorNames, loggingConfig);
		// Loggers have no type prefix, so their keys are matched by logger name, and the root
		// logger "" gets its own extraction. createAppIdMap must come after this line, since it
		// reads loggerProperties.
		loggerProperties = extractPropertiesForLoggers(loggerNames, loggingConfig);

		//extract mapping of the loggers to the corresponding application ids
		appIdMap = createAppIdMap();

	}
	
	/**
	 * Retrieves the properties for the supplied element type and names.
	 * <p>
	 * 
	 * @param elementType The element type, e.g. <code>HANDLER</code> or <code>FORMATTER</code>
	 * @param elementNames The names of the different elements
	 * @param config The config which contains the properties
	 * @return Map with the properties for the elements, key is the element name
	 */
	private Map extractProperties(final String elementType, final Set elementNames, final Properties config) {
		Map props = new HashMap();
		for (final Iterator it = elementNames.iterator(); it.hasNext();) {
			final String key = (String)it.next();
			props.put(key, extractPropertiesForElement(elementType, key, config));
		}
		
		return props;
	}
	
	/**
	 * Retrieves the properties for the supplied loggers.
	 * <p>
	 * 
	 * @param loggerNames The names of the different loggers
	 * @param config The config which contains the properties
	 * @return Map with the properties for the supplied loggers, key is the logger name
	 */
	private Map extractPropertiesForLoggers(final Set loggerNames, final Properties config) {
		Map props = new HashMap();
		for (final Iterator it = loggerNames.iterator(); it.hasNext();) {
			final String key = (String)it.next();
			// The empty name stands for the root logger. extractLoggerNames adds it for keys
			// starting with ".".
			if (!key.equals("")) {
				props.put(key, extractPropertiesForLogger(key, config));
			}
			else {
				props.put(key, extractPropertiesForRootLogger(config));
			}
			
		}
		
		return props;
	}
	
	/**
	 * Gets the names of the elements used in the config.
	 * <p>
	 * 
	 * @param type The type of the element in the config.
	 * @param loggingConfig The properties which define the logging config.
	 * @return Set containing the different names
	 */
	static Set extractElementNames(String type, final Properties loggingConfig) {
		// extract all names of the defined elements, e.g. handlers
		type = type + '.';
		final Iterator it = ConfigurationReader.extractParameters(loggingConfig, type, true).keySet().iterator();
		
		// retrieve the name out of the property, e.g. handler.console.class -> console is the name of the handler
		Set set = new HashSet();
		while (it.hasNext()) {
			String key = (String)it.next();
			// The name is the text up to the first dot of the returned key, so "console.class"
			// gives "console". A key without a further dot yields no name, and repeated names
			// collapse in the set.
			int index = key.indexOf('.');
			if (index != -1) {
				set.add(key.substring(0, index));
			}
		}
		
		return set;
	}
	
	/**
	 * Gets the names of the loggers used in the config.
	 * <p>
	 * 
	 * @param loggingConfig The properties which define the logging config.
	 * @return Set containing the different names
	 */
	static Set extractLoggerNames(final Properties loggingConfig) {
		Set set = new HashSet();
		
		Iterator it = loggingConfig.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			
			boolean isLoggerName = true;
			// check if the key is used for a logger or if it is used for any other element
			for (int i = 0; i < ELEMENT_TYPES.length; i++) {
				// Keys starting with an element-type prefix plus a dot belong to that element, not
				// to a logger. A key like "handlerX.level" still counts as a logger key, because
				// the dot is part of the prefix.
				if (key.indexOf(ELEMENT_TYPES[i] + '.') == 0) {
					isLoggerName = false;
					break;
				}
			}
			// A leading dot marks the root logger. Otherwise the name is everything before the
			// last dot, so "com.a.level" gives "com.a". A key with no dot names no logger.
			if (isLoggerName && key.indexOf('.') == 0) {
				// key belongs to the root logger
				set.add("");
			} else if (isLoggerName && key.indexOf('.') != -1) {
				// found a key for the logger (and not for a handler, etc.)
				set.add(key.substring(0, key.lastIndexOf('.')));
			}
		}
				
		return set;
	}
	
	/**
	 * Gets the properties for the defined element.
	 * <p>
	 * 
	 * @param elementName The name of the element to get the properties for
	 * @param loggingConfig The properties which define the logging config.
	 * @return Properties for the defined element with the prefix <code>ELEMENT_TYPE.name.</code> removed from the property
	 */
	static Properties extractPropertiesForElement(String type, String elementName, final Properties loggingConfig) {
		final Properties props = new Properties();
		final String searchKey = type + '.' + elementName + '.';		
		for (final Iterator it = loggingConfig.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry)it.next();
			final String key = (String)entry.getKey();
			// Only keys starting with the search key belong to the element.
			if (key.indexOf(searchKey) == 0) {
				props.put(StringUtil.current().cutHead(key, "."), entry.getValue());
			}
		}
			
		return props;
	}

	/**
	 * Gets the properties for the defined logger.
	 * <p>
	 * 
	 * @param loggerName The name of the element to get the properties for
	 * @param loggingConfig The properties which define the logging config.
	 * @return Properties for the defined logger with the prefix <code>loggerName.</code> removed from the property
	 */
	static Properties extractPropertiesForLogger(final String loggerName, final Properties loggingConfig) {
		final Properties props = new Properties();
		final String searchKey = loggerName + '.';
		for (final Iterator it = loggingConfig.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry)it.next();
			final String key = (String)entry.getKey();
			if (key.indexOf(searchKey) == 0) {
				final String[] parts = key.split(Pattern.quote(searchKey));
				// Keeps only direct properties of this logger. For logger "com", key "com.level"
				// splits into "" and "level" and is kept. "com.a.level" leaves "a.level", which
				// contains a dot and belongs to logger "com.a". searchKey is quoted, so its dots
				// match only dots.
				if (parts.length > 1 && parts[1].indexOf('.') == -1) {
					props.put(StringUtil.current().cutHead(key, "."), entry.getValue());
				}
			}
		}
		return props;
	}

	/**
	 * Gets the properties for the root logger ("").
	 * <p>
	 * 
	 * @param properties The properties which define the logging config.
	 * @return Properties for the root logger with the prefix <code>.</code> removed from the property
	 */
	static Properties extractPropertiesForRootLogger(final Properties properties) {
			// Root logger keys start with "." in the config, matching what extractLoggerNames
			// treats as "".
			return CollectionUtil.current().propertiesStartingWith(properties, ".", true);
	}

	/**
	 * Creates the mapping to the corresponding application ids based on the logger names.
	 * <p>
	 */
	ApplicationIdMap createAppIdMap() {
		// Create the mapping loggers to application ids based on the information in the appid property
		// for the loggers
		Map appIds = new HashMap();
		for (final Iterator it = getLoggerNames().iterator(); it.hasNext();) {
			final String loggerName = (String)it.next();
			// Every name in loggerNames got an entry in init, so this lookup is non-null once
			// loggerProperties is filled. Loggers without an appid property are left out of the
			// mapping.
			final String appId = getLoggerProperties(loggerName).getProperty(APPID);
			if (appId != null) {
				appIds.put(loggerName, appId);
			}
		}

		// create the new mapping object
		return new ApplicationIdMap(appIds);
	}
	
	/**
	 * Gets the handler names used in the config.
	 * <p>
	 * 
	 * @return Set Contains the names of the different handlers
	 */
	Set getHandlerNames() {
		return handlerNames;
	}
	
	/**
	 * Gets the formatter names used in the config.
	 * <p>
	 * 
	 * @return Set Contains the names of the different formatters
	 */
	Set getFormatterNames() {
		return formatterNames;
	}

	/**
	 * Gets the filter names used in the config.
	 * <p>
	 * 
	 * @return Set Contains the names of the different filters
	 */
	Set getFilterNames() {
		return filterNames;
	}

	/**
	 * Gets the error manager names used in the config.
	 * <p>
	 * 
	 * @return Set Contains the names of the different error managers
	 */
	Set getErrorManagerNames() {
		return errorManagerNames;
	}

	/**
	 * Gets the interceptor names used in the config.
	 * <p>
	 * 
	 * @return Set Contains the names of the different interceptors
	 */
	Set getInterceptorNames() {
		return interceptorNames;
	}

	/**
	 * Gets all logger names defined in the configuration 
	 * <p>
	 * 
	 * @return Set Contains the names of all defined loggers
	 */
	Set getLoggerNames() {
		return loggerNames;
	}
	
	/**
	 * Gets the defined properties for the specified handler.
	 * <p>
	 * 
	 * @param handlerName The name of the handler to get the properties for
	 * @return Properties for the defined handler
	 */
	Properties getHandlerProperties(final String handlerName) {
		return (Properties)handlerProperties.get(handlerName);
	}
	
	/**
	 * Gets the defined class for the specified handler, according to the property <code>CLASSNAME</code>.
	 * <p>
	 * 
	 * @param handlerName The name of the handler to get the class for
	 * @return The name of the class for the handler
	 */
	String getHandlerClass(final String handlerName) {
		final Properties props = getHandlerProperties(handlerName);
		// Null when the handler name is unknown or it defines no class property. The other
		// get...Class methods behave the same way.
		return props != null ? props.getProperty(PROP_CLASSNAME) : null;
	}
	
	/**
	 * Gets the defined properties for the specified formatter.
	 * <p>
	 * 
	 * @param formatterName The name of the formatter to get the properties for
	 * @return Properties for the defined formatter
	 */
	Properties getFormatterProperties(final String formatterName) {
		return (Properties)formatterProperties.get(formatterName);
	}

	/**
	 * Gets the defined class for the specified formatter, according to the property <code>CLASSNAME</code>.
	 * <p>
	 * 
	 * @param formatterName The name of the formatter to get the class for
	 * @return The name of the class for the formatter
	 */
	String getFormatterClass(final String formatterName) {
		final Properties props = getFormatterProperties(formatterName);
		return props != null ? props.getProperty(PROP_CLASSNAME) : null;
	}
		
	/**
	 * Gets the defined properties for the specified filter.
	 * <p>
	 * 
	 * @param filterName The name of the filter to get the properties for
	 * @return Properties for the defined filter
	 */
	Properties getFilterProperties(final String filterName) {
		return (Properties)filterProperties.get(filterName);
	}

	/**
	 * Gets the defined class for the specified filter, according to the property <code>CLASSNAME</code>.
	 * <p>
	 * 
	 * @param filterName The name of the filter to get the class for
	 * @return The name of the class for the filter
	 */
	String getFilterClass(final String filterName) {
		final Properties props = getFilterProperties(filterName);
		return props != null ? props.getProperty(PROP_CLASSNAME) : null;
	}
	
	/**
	 * Gets the defined properties for the specified error manager.
	 * <p>
	 * 
	 * @param errorManagerName The name of the error manager to get the properties for
	 * @return Properties for the defined error manager
	 */
	Properties getErrorManagerProperties(final String errorManagerName) {
		return (Properties)errorManagerProperties.get(errorManagerName);
	}

	/**
	 * Gets the defined class for the specified error manager, according to the property <code>CLASSNAME</code>.
	 * <p>
	 * 
	 * @param errorManagerName The name of the error manager to get the class for
	 * @return The name of the class for the error manager
	 */
	String getErrorManagerClass(final String errorManagerName) {
		final Properties props = getErrorManagerProperties(errorManagerName);
		return props != null ? props.getProperty(PROP_CLASSNAME) : null;
	}
		
	/**
	 * Gets the defined class for the specified interceptor, according to the property <code>CLASSNAME</code>.
	 * <p>
	 * 
	 * @param interceptorName The name of the interceptor to get the class for
	 * @return The name of the class for the interceptor
	 */
	String getInterceptorClass(final String interceptorName) {
		final Properties props = getInterceptorProperties(interceptorName);
		return props != null ? props.getProperty(PROP_CLASSNAME) : null;
	}
	
	/**
	 * Gets the defined properties for the specified interceptor.
	 * <p>
	 * 
	 * @param interceptorName The name of the interceptor to get the properties for
	 * @return Properties for the defined interceptor
	 */
	Properties getInterceptorProperties(final String interceptorName) {
		return (Properties)interceptorProperties.get(interceptorName);
	}
	
	/**
	 * Gets the defined properties for the specified logger.
	 * <p>
	 * 
	 * @param loggerName The name of the logger to get the properties for
	 * @return Properties for the defined logger
	 */
	Properties getLoggerProperties(final String loggerName) {
		return (Properties)loggerProperties.get(loggerName);
	}
	
	/**
	 * Gets the mapping of the logger names to the related application ids.
	 * <p>
	 * 
	 * @return ApplicationIdMap The mapping object
	 */
	ApplicationIdMap getApplicationIdMap() {
		return appIdMap;
	}
	
	/**
	 * Gets the info about the type of the config.
	 * <p>
	 * 
	 * @return <code>true</code> if the system config is used
	 */
	boolean isSystemConfig() {
		return systemConfig;
	}
	
	/**
	 * Gets the root directory for the logs.
	 * <p>
	 * 
	 * @return String The logging root (path)
	 */
	String getLoggingRoot() {
		return loggingRoot;
	}
	
	/**
	 * Retrieves the properties which define the configuration. This is left open to get 
	 * config from different sources.
	 * <p>
	 * 
	 * @param classLoader The class loader to use to load the config
	 * @return Properties The properties from the found configuration (for the handlers, formatters and loggers)
	 * @throws InitializationException
	 */
	protected abstract Properties retrieveProperties(ClassLoader classLoader) throws InitializationException;
	
	/**
	 * Returns the identifier for the configuration.
	 * <p>
	 * 
	 * @return String Info about the configuration, used for logging info about config
	 */
	protected abstract String getLoggingConfigurationInfo();
	
	/**
	 * Prints the given configuration message with the provided logger.
	 * <p>
	 * 
	 * @param logger The logger to write the configuration information
	 */
	void logConfiguration(final Logger logger) {
		// The version line goes out at INFO and the rest at CONFIG or WARNING, so the details only
		// appear when CONFIG is enabled.
		logger.log(Level.INFO, "LGG1603|Logging version: " + ComponentInformation.getVersionInformation());
		logger.log(Level.CONFIG, "LGG1604|" + getLoggingConfigurationInfo());
		
		logConfiguration(logger, loggerNames, loggerProperties, "Logger");
		logConfiguration(logger, handlerNames, handlerProperties, "Handler");
		logConfiguration(logger, formatterNames, formatterProperties, "Formatter");
		logConfiguration(logger, filterNames, filterProperties, "Filter");
		logConfiguration(logger, interceptorNames, interceptorProperties, "Interceptor");
		logConfiguration(logger, errorManagerNames, errorManagerProperties, "ErrorManager");
		
		// log info which properties are ignored / invalid
		for (final Iterator it = PropertiesChecker.getInvalidProperties().iterator(); it.hasNext();) {
			final PropertiesChecker.InvalidPropertyInfo info = (PropertiesChecker.InvalidPropertyInfo)it.next();
			logger.log(IapLevel.WARNING, "LGG1605|Invalid property " + info.getInvalidProperty() + " for " + info.getIdentifier() + ", property ignored!");
		}
	}
	
	private void logConfiguration(final Logger logger, final Set names, final Map propertiesMap, final String type) {
		for (final Iterator it = names.iterator(); it.hasNext();) {
			final String name = (String)it.next();
			logger.config("LGG1601|" + type + ": <" + name + ">");
			Properties props = (Properties)propertiesMap.get(name);
			// props is non-null here because each name set and its map were built together in
			// init, one entry per name.
			for (final Iterator itProps = props.keySet().iterator(); itProps.hasNext();) {
				final String key = (String)itProps.next();
				logger.config("LGG1602|    " + key + "=" + props.getProperty(key));
			}
		}
	}
	
	/**
	 * Replace place holders in the values of the properties.
	 * <p>
	 * Supported placeholders are
	 * <ul>
	 * 	<li><code>LOGGING_ROOT</code></li>
	 * 	<li><code>SERVER_ROOT</code></li>
	 * 	<li><code>PROCESS_NAME</code></li>
	 * </ul>
	 * 
	 * @param props The properties to be used as input
	 * @return Properties The properties with values with replaced place holders
	 */
	Properties replacePlaceholdersInValues(final Properties props) {
		final VariableReplacer replacer = createReplacer();
		// As the class comment states, placeholders that cannot be resolved are left in place
		// instead of failing.
		replacer.allowMissingPlaceholders();
		replacer.useDollarCurlyBrackets();
		
		// replace the place holders
		final Properties newProps = new Properties();
		for (final Iterator it = props.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry)it.next();
			try {
				// Keys and values are cast to String. An entry whose replacement throws
				// TextReplacementException is left out of the result, so later lookups treat it as
				// undefined.
				newProps.setProperty((String)entry.getKey(), replacer.replacePlaceholders((String)entry.getValue()));
			}
			catch (TextReplacementException e) {
				// entry is skipped
			}
		}
		
		return newProps;
	}

	/**
	 * Creates the replacer based on the place holders.
	 * <p>
	 * 
	 * @return The replacer for replacing the place holders in the values of the config
	 */
	VariableReplacer createReplacer() {
		final VariablesContainer container = new VariablesContainer();
		
		final boolean loggingRootSet = getSystemProperty(SYSPROP_LOGGING_ROOT) != null;
		final boolean serverRootSet = getSystemProperty(SYSPROP_SERVER_ROOT) != null;
		final boolean processNameSet = getProcessName() != null;
		
		// Precedence goes from logging.root as given, to server.root plus the process name, to
		// ".". For example "/opt/srv" and "s1" give "/opt/srv/logs/s1". With server.root set but
		// no process name, LOGGING_ROOT is "." while SERVER_ROOT still gets server.root.
		if (loggingRootSet) {
			// Priority One: logging root system property is set
			loggingRoot = getSystemProperty(SYSPROP_LOGGING_ROOT);
		} 
		else if (serverRootSet && processNameSet) {
			// Priority Two: write logs to serverroot/logs/processName
			final String serverRoot = getSystemProperty(SYSPROP_SERVER_ROOT);
			loggingRoot = constructLoggingRoot(serverRoot, getProcessName());
		}
		else {
			// otherwise the current directory is used
			loggingRoot = ".";
		}
		container.setValue(PLACEHOLDER_LOGGING_ROOT, loggingRoot);
		
		// set root for the WebSphere server
		final String serverRoot = serverRootSet ? getSystemProperty(SYSPROP_SERVER_ROOT) : ".";
		
		// set name of the WebSphere server
		final String processName = processNameSet ? getProcessName() : ""; 
 		
		// When unavailable, SERVER_ROOT falls back to "." and PROCESS_NAME to an empty string, so
		// values using them still resolve.
		container.setValue(PLACEHOLDER_SERVER_ROOT, serverRoot);
		container.setValue(PLACEHOLDER_PROCESS_NAME, processName);
		
		return new VariableReplacer(container);
	}
	
	/**
	 * The parts are joined with "/" on every platform.
	 */
	String constructLoggingRoot(final String serverRoot, final String processName) {
		return serverRoot + "/logs/" + processName;
	}
	

	/**
	* Reads the server name from the runtime information.
	*
	* @return process name, or <code>null</code> if not available
	*/
	protected String getProcessName() {
		String processName = RuntimeInfo.getInstance().getProcessName();
		// RuntimeInfo reports "not_available" when it has no name. That value is mapped to null so
		// createReplacer uses its fallbacks.
		return processName.equals(RuntimeInfo.NOT_AVAILABLE)?null:processName;
	}
	
	/**
	 * Gets the system property.
	 * <p>
	 * 
	 * @param property The name of the system property
	 * @return String The value of the system property
	 */
	protected String getSystemProperty(String property) {
		return System.getProperty(property);
	}
}
