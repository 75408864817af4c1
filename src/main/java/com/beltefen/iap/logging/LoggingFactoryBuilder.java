package com.beltefen.iap.logging;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helper Class to handle multiple instances of LoggingFactory in several ClassLoaders.
 */
class LoggingFactoryBuilder {
    /** Map for the LoggerFactory instances in different ClassLoaders */
    private static Map classLoaderMap = new WeakHashMap();

    /**
     * Get the LoggingFactory instance for a given ClassLoader. If there was none created before a new LoggingFactory will be created by
     * this method. Note: the ClassLoader is used as key for the LoggingFactory map.
     * 
     * @param classLoader
     *          the ClassLoader for which the LoggingFactory instance is to be created
     * 
     * @return
     *          the LoggingFactory instance associated with the specified ClassLoader
     * 
     * @throws InitializationException
     */
    static synchronized InternalLoggingFactory getLoggingFactory(ClassLoader classLoader) throws InitializationException {
        // There is one factory per ClassLoader, created on first request. The method is
        // synchronized so that two threads asking for the same loader cannot each build and store
        // their own instance.
        InternalLoggingFactory loggingFactory = (InternalLoggingFactory) classLoaderMap.get(classLoader);
        if (loggingFactory == null) {
            // The constructor already loads the configuration and throws if it cannot, so no entry
            // is stored for a loader without a readable configuration. init() is not called here
            // and is left to the caller.
            loggingFactory = new LoggingFactoryImpl(classLoader);
            classLoaderMap.put(classLoader, loggingFactory);
        }
        return loggingFactory;
    }
}
