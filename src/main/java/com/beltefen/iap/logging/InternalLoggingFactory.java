package com.beltefen.iap.logging;

/**
 * The factory interface used inside the framework. It also records which logger names have already
 * been configured.
 */
interface InternalLoggingFactory extends LoggingFactory {
	public boolean isLoggerConfigured(String name);

	public void setLoggerConfigured(String name);

	/**
	 * Initializes the logging framework named component with the name N uses the properties of the section with the prefix N.
	 * If one class is instantiated and this class gets an "init" ability "init" is called with the properties of this section.
	 *
	 * @throws InitializationException
	 *             this exception will thrown, if the initialization failed
	 *
	 * @see Initializable
	 */
	public void init() throws InitializationException;

	/*
	 * Returns true, if the logging factory is initialized using the init() method
	 */
	public boolean isInitialized();

	/**
	 * 
	 * @return the logging root name N, of the logging configuration for this logging factory
	 */
	public String getLoggingRoot();
}
