package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.LogManager;

import dcx.tools.util.iap.cfg.ConfigurationReader;
import dcx.tools.util.iap.cfg.PropertiesSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the Logging specific configuration and stores it in a <code>Properties</code> object.<br>
 * An application specific configuration is used if available, otherwise the system wide component
 * configuration is loaded.
 */
class PropertiesLoggingConfiguration extends LoggingConfiguration {

    private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

    /**
     * The string representing final information on Logging Configuration origin.
     */
    private String loggingConfigString;

    /**
     * Creates a new <CODE>PropertiesLoggingConfiguration</CODE>.
     * 
     * @param classLoader
     *            the ClassLoader used for loading the Logging configuration file
     */
    PropertiesLoggingConfiguration(ClassLoader classLoader) throws InitializationException {
        super(classLoader);
    }

    /**
     * Creates a new <CODE>PropertiesLoggingConfiguration</CODE> from the given properties.
     */
    PropertiesLoggingConfiguration(Properties config) {
        super(config);
    }

    /**
     * Load the logging configuration either from the application (in WAS-enabled runtime environment) or the
     * System config
     * 
     * @return the <CODE>Properties</CODE> read from the config file
     * @throws InitializationException
     */
    @Override
    protected Properties retrieveProperties(ClassLoader classLoader) throws InitializationException {
        Properties props;
        try {
            // FileNotFoundException must be caught before IOException, because it is a subclass
            // and would otherwise be reported as a general I/O error.
            props = this.load(classLoader);
        } catch (FileNotFoundException e) {
            String error = "Properties file not found. Check if the properties file is in the classpath or the path is spelled properly.";
            LOGGER.log(Level.SEVERE, "LGG1300|" + error);
            throw new InitializationException(LoggingException.PROPS_CONFIGURATION_00, error, e);
        } catch (IOException e) {
            String error = "An I/O error occured while reading the properties file";
            LOGGER.log(Level.SEVERE, "LGG1301|" + error);
            throw new InitializationException(LoggingException.PROPS_CONFIGURATION_01, error, e);
        }
        return props;
    }

    /**
     * Load the properties file, honoring potential "application specific" files (WAS only!)
     * 
     * @return the retrieved properties
     * @throws IOException
     */
    private Properties load(ClassLoader classLoader) throws IOException {
        // 1. try to retrieve an application specific logging config
        URL configURL = LogManager.getLogManager().getAppConfig(classLoader);
        // Lookup order: application-specific file, then the system config under the current
        // component name, then under the deprecated name. The first one found wins.
        if (configURL == null) {
            // 2. try to retrieve the system config for the new component name
            PropertiesSource configSource = ConfigurationReader.getComponentConfiguration("com.ixtatia.iap.logging", classLoader);
            if (configSource == null)

            {
                // 3. try to retrieve the system config for the old component name (deprecated)
                configSource = ConfigurationReader.getComponentConfiguration("com.beltefen.iap.logging", classLoader);
                if (configSource == null) {
                    // Fails only when all three sources are missing.
                    throw new FileNotFoundException("Logging configuration file not found");
                }
                LOGGER.warning("LGG1305|The deprecated name \"com.beltefen.iap.logging.settings.properties\" is still used for the system wide logging configuration file: "
                        + configSource.getURL().getPath());
            }
            loggingConfigString = "Logging Configuration loaded from: " + configSource.getURL();
            LOGGER.log(Level.FINE, "LGG1304|Logging Configuration loaded from: {0}", configSource.getURL());
            // Marks the file as system-wide; init() then flags the LogManager's system config as
            // initialized. An application-specific file leaves the flag unset.
            systemConfig = true;
            return configSource.getProperties();
        } else {
            // Only the application-specific file is loaded directly from its URL; the system
            // configs come ready-parsed from ConfigurationReader.
            Properties props = new Properties();
            InputStream in = configURL.openStream();
            try {
                props.load(in);
            } finally {
                in.close();
            }
            loggingConfigString = "Application specific Logging configuration loaded from: " + configURL;
            LOGGER.log(Level.FINE, "LGG1303|Application specific Logging configuration loaded from: {0}", configURL);
            return props;
        }
    }

    /**
     * Stays null unless load() has run and found a configuration.
     */
    @Override
    protected String getLoggingConfigurationInfo() {
        return loggingConfigString;
    }
}
