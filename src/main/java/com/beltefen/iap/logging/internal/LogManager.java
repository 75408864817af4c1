package com.beltefen.iap.logging.internal;

import com.beltefen.iap.logging.IApplicationLogger;
import com.beltefen.iap.logging.IapLevel;
import com.beltefen.iap.logging.SystemLogger;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * IAP specific log manager. Provides access to all loggers within the application 
 * via different access methods.
 */
public class LogManager {
    public static final String OLD_PROPS_PREFIX = "com.beltefen.iap.logging";
    /**
     * Created eagerly when the class loads. The constructor is package-private, so other instances
     * can only come from this package.
     */
    private static LogManager instance = new LogManager();
    private static Logger logger = Logger.getLogger(LGGIds.PACKAGE);

	private final Map<String, SystemLogger> sysLoggerMap;
    private final Map<String, IApplicationLogger> appLoggerMap;
    private boolean systemConfigInitialized;
    
	public static LogManager getLogManager() {
        return instance;
    }
	
    LogManager() {
        super();

		sysLoggerMap = new HashMap<String, SystemLogger>();
        appLoggerMap = new HashMap<String, IApplicationLogger>();
    }

	/**
	 * Registers the given system logger with the name.
	 * 
	 * @param name
	 * @param logger
	 */
	public void addSystemLogger(final String name, final SystemLogger logger) {
		// The text starts with the id and "|" so JSR47MessageId can split it. java.util.logging
		// fills {0} from name when the record is formatted.
		LogManager.logger.log(IapLevel.FINEST, LGGIds.LOGMGR_00+"|Adding SystemLogger with name {0}", name);
        // Registering a name again replaces the earlier logger.
        sysLoggerMap.put(name, logger);
    }

	/**
	 * Returns a system logger with the given name.
	 * 
	 * @param name
	 * @return
	 */
	public SystemLogger getSystemLogger(final String name) {
        logger.log(IapLevel.FINEST, LGGIds.LOGMGR_01+"|Returning SystemLogger with name {0}", name);
        // Returns null for a name that was never registered.
        return sysLoggerMap.get(name);
    }

	/**
	 * Register the given application logger.
	 * 
	 * @param name
	 * @param logger
	 */
	public void addApplicationLogger(final String name, final IApplicationLogger logger) {
		LogManager.logger.log(IapLevel.FINEST, LGGIds.LOGMGR_00+"|Adding IApplicationLogger with name {0}", name);
		appLoggerMap.put(name, logger);
    }

	/**
	 * Returns a registered application logger with the given name.
	 * 
	 * @param name
	 * @return
	 */
	public IApplicationLogger getApplicationLogger(final String name) {
		logger.log(IapLevel.FINEST, LGGIds.LOGMGR_02+"|Returning IApplicationLogger with name {0}", name);
        return appLoggerMap.get(name);
    }
    
    public boolean existsApplicationLogger(String name) {
        // A name registered with a null logger counts as absent.
        return appLoggerMap.get(name) != null;
    }

	public boolean isSystemConfigInitialized() {
		return systemConfigInitialized;
	}

	public void setSystemConfigInitialized(boolean systemConfigInitialized) {
		this.systemConfigInitialized = systemConfigInitialized;
	}
    
    /**
     * Checks if an application configuration is available for the given class 
     * loader or not. Returns <code>true</code> if an application configuration 
     * is available, otherwise <code>false</code>.
     * 
     * @param classLoader
     * @return
     */
    public boolean isAppConfigAvailable(ClassLoader classLoader) {
        // Goes through getAppConfig, so the deprecated-name warning is logged here too.
        return getAppConfig(classLoader) != null;
    }
    
    /**
     * Returns the url of the application configuration for the given class 
     * loader. The method will return <code>null</code> if no configuration
     * can be found.
     * 
     * @param classLoader
     * @return
     */
    public URL getAppConfig(ClassLoader classLoader) {
    	// The current file name is tried first. The deprecated prefix is only a fallback, and it
    	// logs a warning on every lookup that finds it. classLoader must not be null.
    	URL url = classLoader.getResource(LGGIds.PACKAGE+".app-settings.properties");
    	
    	// fall back to the deprecated file name
    	if (url == null) {
    		url = classLoader.getResource(OLD_PROPS_PREFIX+".app-settings.properties");
    		if (url != null) {
    			logger.warning(LGGIds.LOGMGR_03+"|The deprecated name \""+OLD_PROPS_PREFIX+
    					".app-settings.properties\" is still used for the application specific logging configuration file: "+url.getPath());
    		}
    	}
    	return url;
    }
}
