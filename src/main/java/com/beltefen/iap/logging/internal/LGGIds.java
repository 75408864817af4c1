/*
 * Defines the message-id constants for the logging framework: strings made of "LGG" and four
 * digits, grouped in blocks of one hundred per component as the block comments state. Logging code
 * builds a message by joining an id, the "|" separator held in JSR47MessageId.ID_SEPARATOR, and
 * the text; LogManager does this with the LOGMGR ids. JSR47MessageId later reads that prefix back
 * to recover the id. The interface holds only constants, so code can use them qualified or by
 * implementing the interface. PACKAGE is not a message id but a shared name.
 */
package com.beltefen.iap.logging.internal;

/**
 * This interface contains the valid message ids for the logging framework.
 */
public interface LGGIds {
    /**
     * LogManager uses this value as the name of its java.util.logging Logger. It also uses it as
     * the prefix of the class-loader resource PACKAGE + ".app-settings.properties". Only when that
     * lookup returns null does LogManager try the same file name under OLD_PROPS_PREFIX, a
     * different value, and then warn with LOGMGR_03. Changing this string therefore renames both
     * the logger and the configuration file that applications must provide.
     */
    public static final String PACKAGE = "com.ixtatia.iap.logging";
	
	/**
	 * LGG0000-LGG0099 AsyncBuffer
	 */
	public static final String
			ASYNCBUFFER_00 = "LGG0000",
			ASYNCBUFFER_01 = "LGG0001",
			ASYNCBUFFER_02 = "LGG0002",
			ASYNCBUFFER_03 = "LGG0003",
			ASYNCBUFFER_04 = "LGG0004",
			ASYNCBUFFER_05 = "LGG0005",
			ASYNCBUFFER_06 = "LGG0006",
			ASYNCBUFFER_07 = "LGG0007",
			ASYNCBUFFER_08 = "LGG0008",
			ASYNCBUFFER_09 = "LGG0009",
			ASYNCBUFFER_10 = "LGG0010",
			ASYNCBUFFER_11 = "LGG0011";
	
	/**
	 * LGG0100-LGG0199 IAPLogger
	 */
	public static final String
			IAPLOGGER_00 = "LGG0100",
			IAPLOGGER_01 = "LGG0101",
			IAPLOGGER_02 = "LGG0102",
			IAPLOGGER_03 = "LGG0103",
			IAPLOGGER_04 = "LGG0104";
	
	/**
	 * LGG0200-LGG0299 Application logger
	 */
	public static final String
			APPLOGGER_01 = "LGG0200",
            APPLOGGER_02 = "LGG0201",
            APPLOGGER_03 = "LGG0202";

	/**
	 * LGG0300-LGG0399 System logger
	 */
	public static final String
			SYSLOGGER_00 = "LGG0300",
			SYSLOGGER_01 = "LGG0301",
			SYSLOGGER_02 = "LGG0302";

	/**
	 * LGG0400-LGG0499 DB2Handler
	 */
    public static final String
        DB2HANDLER_00 = "LGG0400",
        DB2HANDLER_01 = "LGG0401",
        DB2HANDLER_02 = "LGG0402",
        DB2HANDLER_03 = "LGG0403",
        DB2HANDLER_04 = "LGG0404",
        DB2HANDLER_05 = "LGG0405",
        DB2HANDLER_06 = "LGG0406",
        DB2HANDLER_07 = "LGG0407",
        DB2HANDLER_08 = "LGG0408",
        DB2HANDLER_09 = "LGG0409",
        DB2HANDLER_10 = "LGG0410",
        DB2HANDLER_11 = "LGG0411",
        DB2HANDLER_12 = "LGG0412",
        DB2HANDLER_13 = "LGG0413",
        DB2HANDLER_14 = "LGG0414",
        ABSTR_DB_HANDLER_15 = "LGG0415",
        ABSTR_DB_HANDLER_16 = "LGG0416",
        ABSTR_DB_HANDLER_17 = "LGG0417",
        ABSTR_DB_HANDLER_18 = "LGG0418",
        DB2HANDLER_19 = "LGG0419",
        DB2HANDLER_20 = "LGG0420",
        ABSTR_DB_HANDLER_21 = "LGG0421",
        ABSTR_DB_HANDLER_22 = "LGG0422",
        ABSTR_DB_HANDLER_23 = "LGG0423",
        ABSTR_DB_HANDLER_00 = "LGG0424",
        ABSTR_DB_HANDLER_25 = "LGG0425",
        ABSTR_DB_HANDLER_26 = "LGG0426",
        ABSTR_DB_HANDLER_27 = "LGG0427",
        ABSTR_DB_HANDLER_28 = "LGG0428";

    /**
     * LGG0500-LGG0599 LoggingFactory
     */
    public static final String
        LOGGINGFACTORY_00 = "LGG0500",
        LOGGINGFACTORY_01 = "LGG0501",
        LOGGINGFACTORY_02 = "LGG0502",
        LOGGINGFACTORY_03 = "LGG0503",
        LOGGINGFACTORY_04 = "LGG0504",
        LOGGINGFACTORY_05 = "LGG0505",
        LOGGINGFACTORY_06 = "LGG0506",
        LOGGINGFACTORY_07 = "LGG0507",
        LOGGINGFACTORY_08 = "LGG0508",
        LOGGINGFACTORY_09 = "LGG0509",
        LOGGINGFACTORY_10 = "LGG0510",
        LOGGINGFACTORY_11 = "LGG0511",
        LOGGINGFACTORY_12 = "LGG0512", LOGGINGFACTORY_13 = "LGG0513";

    /**
     * LGG0600-LGG0699 HandlerProxy
     */
    public static final String
        HANDLERPROXY_00 = "LGG0600",
        HANDLERPROXY_01 = "LGG0601",
        HANDLERPROXY_02 = "LGG0602",
        HANDLERPROXY_03 = "LGG0603",
        HANDLERPROXY_04 = "LGG0604",
        HANDLERPROXY_05 = "LGG0605",
        HANDLERPROXY_06 = "LGG0606",
        HANDLERPROXY_07 = "LGG0607";


    /**
     * LGG0700-LGG0799 FileHandler
     */
    public static final String
        FILEHANDLER_00 = "LGG0700", 
        FILEHANDLER_01 = "LGG0701",
        FILEHANDLER_02 = "LGG0702",
        FILEHANDLER_03 = "LGG0703",
        FILEHANDLER_04 = "LGG0704",
        FILEHANDLER_05 = "LGG0705",
        FILEHANDLER_06 = "LGG0706", 
        FILEHANDLER_07 = "LGG0707",
        FILEHANDLER_08 = "LGG0708",
        FILEHANDLER_09 = "LGG0709",
        FILEHANDLER_10 = "LGG0710",
        FILEHANDLER_11 = "LGG0711",
        FILEHANDLER_12 = "LGG0712",
        FILEHANDLER_13 = "LGG0713",
        FILEHANDLER_14 = "LGG0714",
        FILEHANDLER_15 = "LGG0715"; 
        
    /**
     * LGG0800-LGG0899 FileHandler helper
     */
    public static final String 
        FILEHANDLER_HELPER_00 = "LGG0800",
        FILEHANDLER_HELPER_01 = "LGG0801";
     
    /**
     * LGG0900-LGG0999 ConsoleHandler
     */
    public static final String 
        CONSOLEHANDLER_00 = "LGG0900";
    
    /**
     * LGG1000-LGG1099 DebugHandler
     */
    public static final String
        DEBUGHANDLER_00 = "LGG1000",
        DEBUGHANDLER_01 = "LGG1001",
        DEBUGHANDLER_02 = "LGG1002";
    
    /**
     * LGG1100-LGG1199 BaseFormatter
     */
    public static final String
        BASEFORMATTER_00 = "LGG1100",
        BASEFORMATTER_01 = "LGG1101",
        BASEFORMATTER_02 = "LGG1102";
    
    /**
     * LGG1200-LGG1299 MessageIdFilter
     */
    public static final String
        MESSAGEID_FILTER_00 = "LGG1200";

	/**
     * LGG1300-LGG1399 Properties based configuration
     */
    public static final String
        PROPS_CONFIGURATION_00 = "LGG1300",
        PROPS_CONFIGURATION_01 = "LGG1301",
        PROPS_CONFIGURATION_02  = "LGG1303",
        PROPS_CONFIGURATION_03  = "LGG1304",
        PROPS_CONFIGURATION_04 =  "LGG1305";

    /**
     * LGG1400-LGG1499 CLFF formatter
     */
    public static final String
        CLFFFORMATTER_00 = "LGG1400";
        
    /**
     * LGG1500-LGG1599 StandardFormatter
     */
    public static final String
        STANDARDFORMATTER_00 = "LGG1500",
        STANDARDFORMATTER_01 = "LGG1501";
    
    /**
     * LGG1600-LGG1699 Logging configuration
     */
    public static final String
        LOGGINGCONFIGURATION_00 = "LGG1600",
        LOGGINGCONFIGURATION_01 = "LGG1601", LOGGINGCONFIGURATION_02 = "LGG1602", LOGGINGCONFIGURATION_03 = "LGG1603",
     	LOGGINGCONFIGURATION_04 = "LGG1604",

     	LOGGINGCONFIGURATION_05 = "LGG1605";

    
    /**
     * LGG1700-LGG1799 Logging level synchronization
     */
    public static final String
        LEVEL_SYNC_00 = "LGG1700",
        LEVEL_SYNC_01 = "LGG1701",
        LEVEL_SYNC_02 = "LGG1702",
        LEVEL_SYNC_03 = "LGG1703",
        LEVEL_SYNC_04 = "LGG1704",
        LEVEL_SYNC_05 = "LGG1705",
        LEVEL_SYNC_06 = "LGG1706",
        LEVEL_SYNC_07 = "LGG1707",
        LEVEL_SYNC_08 = "LGG1708",
        LEVEL_SYNC_09 = "LGG1709",
        LEVEL_SYNC_10 = "LGG1710",
        LEVEL_SYNC_11 = "LGG1711",
        LEVEL_SYNC_12 = "LGG1712",
        LEVEL_SYNC_13 = "LGG1713",
        LEVEL_SYNC_14 = "LGG1714",
        LEVEL_SYNC_15 = "LGG1715",
        LEVEL_SYNC_16 = "LGG1716",
        LEVEL_SYNC_17 = "LGG1717";

    /**
     * LGG1800-LGG1899 Logging manager methods
     */
    public static final String
        LOGMGR_00 = "LGG1800", // Adding SystemLogger with name {0}
        LOGMGR_01 = "LGG1801", // Returning SystemLogger with name {0}
        LOGMGR_02 = "LGG1802", // Returning IApplicationLogger with name {0}
        LOGMGR_03 = "LGG1803"; // The deprecated name is still used for the application specific logging configuration file:

    /**
     * LGG1900-LGG1999 Abstract statement executor handling
     */
    public static final String
        ABSTRACT_EXECUTOR_00 = "LGG1900",
        ABSTRACT_EXECUTOR_01 = "LGG1901";
     
    /**
     * LGG2000-LGG2099 Statement executor handling
     */
    public static final String
        STMT_EXECUTOR_00 = "LGG2000",
        STMT_EXECUTOR_01 = "LGG2001",
        STMT_EXECUTOR_02 = "LGG2002";
     
    /**
     * LGG2100-LGG2199 Prepared statement executor handling
     */
    public static final String
        PREP_STMT_EXECUTOR_00 = "LGG2100",
        PREP_STMT_EXECUTOR_01 = "LGG2101",
        PREP_STMT_EXECUTOR_02 = "LGG2102";

    /**
     * LGG2200-LGG2299 Prepared statement generator handling
     */
    public static final String
        PREP_STMT_GENERATOR_00 = "LGG2200",
        PREP_STMT_GENERATOR_01 = "LGG2201";

    /**
     * LGG2300-LGG2399 Abstract statement generator handling
     */
    public static final String ABSTR_STMT_GENERATOR_00 = "LGG2300";

    /**
     * LGG2400-LGG2499 Dump handler
     */
    public static final String
    DUMP_HANDLER_00 = "LGG2400",
    DUMP_HANDLER_01 = "LGG2401",
    DUMP_HANDLER_02 = "LGG2402";

    /**
     * Ids in the 2500 block. Each value is 2500 plus the two-digit suffix of the constant name;
     * for example, APP_LOGGER_FAC_00 is LGG2500. Declaring each id separately, rather than in one
     * comma-separated list as above, produces the same constants.
     */
    public static final String APP_LOGGER_FAC_00 = "LGG2500";
    /**
     * Follows the same rule: suffix 01 gives LGG2501.
     */
    public static final String APP_LOGGER_FAC_01 = "LGG2501";
    public static final String APP_LOGGER_FAC_02 = "LGG2502";
    /**
     * The last id in this block. A new id here would take the next number, LGG2504, so that no
     * value is shared with an existing constant.
     */
    public static final String APP_LOGGER_FAC_03 = "LGG2503";
    
    /**
     * In the 2600 block, each constant name equals its value, so a reference such as
     * LGGIds.LGG2601 shows the id it yields. A message built from it still needs the "|" separator
     * before the text, as in LogManager, for JSR47MessageId to find the id.
     */
    public static final String
        LGG2600 = "LGG2600",
        LGG2601 = "LGG2601",
        LGG2602 = "LGG2602";

}
