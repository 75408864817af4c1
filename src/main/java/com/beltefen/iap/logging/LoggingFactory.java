package com.beltefen.iap.logging;

import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;

/**
 * The <CODE>LoggingFactory</CODE> is the central entry for the Logging Framework. It loads the configuration file
 * and creates the hierarchy of Loggers, Handlers, Filters and Formatters.
 */
public interface LoggingFactory {
    
    /**
     * Returns the requested <CODE>HandlerProxy</CODE> and registers an <CODE>IapLogger</CODE> with it. If
     * the requested <CODE>HandlerProxy</CODE> cannot be found <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>HandlerProxy</CODE> as it appears in the configuration file
     * @param logger
     *          the <CODE>IapLogger</CODE> that the <CODE>HandlerProxy</CODE> will be registered with
     * 
     * @return
     *          a registered <CODE>HandlerProxy</CODE>
     */
    HandlerProxy getHandler(String name, IapLogger logger);

    /**
     * Returns the requested <CODE>HandlerProxy</CODE> and registers a non-IAP
     * <CODE>Handler</CODE> with it. If the requested <CODE>HandlerProxy</CODE> cannot be found <CODE>null</CODE> will be
     * returned as result.
     * 
     * @param name
     *          the name of the <CODE>HandlerProxy</CODE> as it appears in the configuration file
     * @param referencer
     *          the non-IAP <CODE>Handler</CODE> that the <CODE>HandlerProxy</CODE> will be registered with
     * 
     * @return
     *          a registered <CODE>HandlerProxy</CODE>
     */
    HandlerProxy getHandler(String name, Handler referencer);

    /**
     * Returns the requested <CODE>ErrorManager</CODE>. If the requested <CODE>ErrorManager</CODE> can not be found
     * <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>ErrorManager</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>ErrorManager</CODE>
     */
    ErrorManager getErrorManager(String name);

    /**
     * Returns the requested <CODE>Interceptor</CODE>. If the requested <CODE>Interceptor</CODE> can not be found
     * <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>Interceptor</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>Interceptor</CODE>
     */
    Interceptor getInterceptor(String name);

    /**
     * Returns the requested <CODE>Filter</CODE>. If the requested <CODE>Filter</CODE> can not be found <CODE>null</CODE>
     * will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>Filter</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>Filter</CODE>
     */
    Filter getFilter(String name);

    /**
     * Returns the requested <CODE>Formatter</CODE>. If the requested <CODE>Formatter</CODE> can not be found
     * <CODE>null</CODE> will be returned as result.
     * 
     * @param name
     *          the name of the <CODE>Formatter</CODE> as it appears in the configuration file
     * 
     * @return
     *          the requested <CODE>Formatter</CODE>
     */
    Formatter getFormatter(String name);

    /**
     * Returns the logger properties of the requested <CODE>IapLogger</CODE>.
     * 
     * @param loggerName
     *          the name of the <CODE>IapLogger</CODE> as it appears in the configuration file
     * 
     * @return
     *          the properties associated with the requested <CODE>IapLogger</CODE>
     */
    Properties getLoggerProperties(String loggerName);

    /**
     * Returns the mapping of application IDs to names as defined in the configuration file.
     * 
     * @return
     *          an <CODE>ApplicationIdMap</CODE> containing the specific mappings
     */
    ApplicationIdMap getApplicationIdMap();
}
