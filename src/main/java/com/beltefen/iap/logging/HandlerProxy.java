/*
 * Wraps one Handler and forwards configuration, filtering and publishing to it, adding reference
 * counting and an optional Interceptor. init reads the level, encoding, formatter, filter,
 * errorManager and interceptor entries and applies them to the wrapped handler. Named entries are
 * looked up in the LoggingFactory, and an invalid or unknown entry ends init with an
 * InitializationException. Loggers and other handlers using the proxy register and unregister
 * themselves, and close closes the wrapped handler only when none remain. publish lets the
 * interceptor change a copy of each loggable record before forwarding it.
 */
package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.TypedProperties;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class HandlerProxy extends Handler implements Initializable {
	public static final String PROP_LEVEL = "level";
	public static final String PROP_ENCODING = "encoding";
	public static final String PROP_FORMATTER = "formatter";
	public static final String PROP_FILTER = "filter";
	public static final String PROP_ERRORMANAGER = "errorManager";
	public static final String PROP_INTERCEPTOR = "interceptor";
	
	/**
	 * Set only after setProperties returns, so an init that fails leaves this false.
	 */
	private boolean initialized;
	private Handler handler;
	private Interceptor interceptor;
	/**
	 * Loggers and Handlers currently using this proxy, guarded by its own monitor; as a set it
	 * counts an object registered twice only once.
	 */
	private Set referencers = new HashSet();

	private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");
	
	/**
	 * Intern use only
	 */
	HandlerProxy() {		
	}
	
	public void init(Properties properties, LoggingFactory factory) throws InitializationException {
		// A second init throws rather than applying properties again.
		if (initialized){
			throw new IllegalStateException("HandlerProxy already initialized");
		}
		setProperties(new TypedProperties(properties), factory);
		initialized = true;		
	}
	
	void setProperties(TypedProperties props, LoggingFactory factory) throws InitializationException {
		// Each key is optional and an absent key leaves the wrapped handler's setting unchanged;
		// the first failure throws, so entries applied before it stay in effect, e.g. a valid
		// level followed by an unknown formatter leaves the level set.
		if(props.containsKey(PROP_LEVEL)) {
			if(props.isLevel(PROP_LEVEL)) {				
				setLevel(props.getLevelProperty(PROP_LEVEL));
			} else {
				String error = "Level could not be set: " + props.getProperty(PROP_LEVEL) + ". Not a valid level";
				logger.log(Level.WARNING, "LGG0600|" + error);
				throw new InitializationException("LGG0600X", error);
			}
		}
		if(props.containsKey(PROP_ENCODING)) {
			String encoding = props.getProperty(PROP_ENCODING);
			// An empty encoding value is skipped, leaving the handler's encoding unchanged.
			if (!encoding.equals("")) {
				try {
					setEncoding(encoding);
				} catch (SecurityException e) {
					String error = "Encoding could not be set: " + encoding + " Caller does not have LoggingPermission(\"control\")";
					logger.log(Level.WARNING, "LGG0601|" + error);
					throw new InitializationException("LGG0601X", error, e);
				} catch (UnsupportedEncodingException e) {
					String error = "Encoding could not be set: " + encoding + ". Unsupported Encoding!";
					logger.log(Level.WARNING, "LGG0602|" + error);
					throw new InitializationException("LGG0602X", error, e);
				}
			}
		}
		if(props.containsKey(PROP_FORMATTER)) {
			String name = props.getProperty(PROP_FORMATTER);
			// A null result means no formatter of that name is configured in the factory; filter,
			// errorManager and interceptor below are resolved the same way.
			Formatter formatter = factory.getFormatter(name);
			if(formatter == null) {
				String error = "Formatter could not be set: " + name + ". Not found in configuration";
				logger.log(Level.WARNING, "LGG0603|" + error);
				throw new InitializationException("LGG0603X", error);
			} else {
				setFormatter(formatter);
			}
		}
		if(props.containsKey(PROP_FILTER)) {
			String name = props.getProperty(PROP_FILTER);
			Filter filter = factory.getFilter(name);
			if(filter == null) {
				String error = "Filter could not be set: " + name + ". Not found in configuration"; 
				logger.log(Level.WARNING, "LGG0604|" + error);
				throw new InitializationException("LGG0604X", error);
			} else {
				setFilter(filter);
			}
		}
		if(props.containsKey(PROP_ERRORMANAGER)) {
			String name = props.getProperty(PROP_ERRORMANAGER);
			ErrorManager errorManager = factory.getErrorManager(name);
			if(errorManager == null) {
				String error = "ErrorManager could not be set: " + name + ". Not found in configuration";
				logger.log(Level.WARNING, "LGG0605|" + error);
				throw new InitializationException("LGG0605X", error);
			} else {
				setErrorManager(errorManager);
			}			
		}
		if(props.containsKey(PROP_INTERCEPTOR)) {
			String name = props.getProperty(PROP_INTERCEPTOR);
			Interceptor interceptor = factory.getInterceptor(name);
			if(interceptor == null) {
				String error = "Interceptor could not be set: " + name + ". Not found in configuration";
				logger.log(Level.WARNING, "LGG0606|" + error);
				throw new InitializationException("LGG0606X", error);
			} else {
				setInterceptor(interceptor);
			}
		}		
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public HandlerProxy(Handler handler) {
		if(handler == null) {
			throw new IllegalArgumentException("handler must not be null");
		}
		this.handler = handler;
	}
	
	public Handler getHandler() {
		return this.handler;
	}
	
	void register(Logger logger) {
		internalRegister(logger);
	}
	
	void unregister(Logger logger) {
		internalUnregister(logger);
	}	
	
	public void register(Handler handler) {
		// A proxy registered with itself would keep its own count above zero.
		if(handler == this) {
			throw new IllegalArgumentException("The handler to be registered, must not be the same instance as the target");	
		}
		internalRegister(handler);
	}
	
	private void internalRegister(Object object) {
		synchronized (referencers) {
			referencers.add(object);
		}
	}

	public void unregister(Handler handler) {
		internalUnregister(handler);
	}
	
	private void internalUnregister(Object object) {
		synchronized (referencers) {
			referencers.remove(object);
		}
	}
	
	/**
	 * Returns the number of referencers (=Loggers and Handlers) 
	 * referencing this HandlerProxy.
	 * @return Number of referencers;
	 */
	public int getReferencerCount() {
		synchronized (referencers) {
			return referencers.size();
		}	
	}
	
	public void close() throws SecurityException {
		synchronized (referencers) {
			// Closing while any Logger or Handler is still registered does nothing, so users must
			// unregister before calling close.
			if(referencers.size() == 0) {
				this.handler.close(); 
			}
		}
	}

	public void flush() {
		this.handler.flush();		
	}

	public void publish(LogRecord record) {
		// Level and filter checks are the wrapped handler's, since isLoggable delegates to it.
		if(!isLoggable(record)) {
			return;
		}
		if(interceptor != null) {
			try {
				// The interceptor works on a copy, so the caller's record is never modified.
				LogRecord copy = null;				
				if(record instanceof IapLogRecord) {
					copy = new IapLogRecord((IapLogRecord)record);
					// The cast makes the IapLogRecord overload of intercept run; other records get
					// the LogRecord overload on a plain copy.
					interceptor.intercept((IapLogRecord) copy);
				} else {
					copy = IapLogRecord.copy(record);
					interceptor.intercept(copy);
				}
				handler.publish(copy);
			} catch (RuntimeException e) {
				// A failing interceptor is detached for good, and the original unmodified record
				// is published so the message is not lost.
				this.interceptor = null;
				logger.log(Level.WARNING, "LGG0607|Interceptor threw a RuntimeException: {0}. Interceptor detached.", e);
				handler.publish(record);
			}
		} else {
			handler.publish(record);
		}
	}	
	
	public String getEncoding() {
		return this.handler.getEncoding();
	}
	
	public ErrorManager getErrorManager() {
		return this.handler.getErrorManager();
	}
	
	public Filter getFilter() {
		return this.handler.getFilter();
	}
	
	public Formatter getFormatter() {
		return this.handler.getFormatter();
	}
	
	public synchronized Level getLevel() {
		return this.handler.getLevel();
	}
	
	public boolean isLoggable(LogRecord record) {
		return this.handler.isLoggable(record);
	}
	
	public void setEncoding(String encoding) throws SecurityException, UnsupportedEncodingException {
		this.handler.setEncoding(encoding);		
	}

	public void setErrorManager(ErrorManager em) {
		this.handler.setErrorManager(em);
	}
	
	public void setFilter(Filter newFilter) throws SecurityException {
		this.handler.setFilter(newFilter);
	}
	
	public void setFormatter(Formatter newFormatter) throws SecurityException {
		this.handler.setFormatter(newFormatter);
	}
	
	public void setLevel(Level newLevel) throws SecurityException {
		this.handler.setLevel(newLevel);
	}

	public void setInterceptor(Interceptor interceptor) {
		// Passing null turns interception off, and publish then forwards records unchanged.
		this.interceptor = interceptor;
	}

	public Interceptor getInterceptor() {
		return interceptor;
	}
}
