package com.beltefen.iap.logging;

import java.util.Properties;

/**
 * A component created from configuration. A factory calls init with the properties of the
 * component's own section.
 */
public interface Initializable {
	
	/**
	 * <p>This method is only intended for the internal use of the IAP logging framework and has to be called
	 * by a logging factory. DO NOT CALL!</p>
	 * 
	 * @param properties configuration properties of this component
	 * @throws InitializationException this exception will be thrown in case of a configuration error 
	 */
	public void init(Properties properties, LoggingFactory factory) throws InitializationException;
	
	/**
	 * Returns whether this component is initialized or not.
	 * @return true, if initialized, else false.
	 */ 
	public boolean isInitialized();
}
