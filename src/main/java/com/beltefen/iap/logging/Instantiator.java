/*
 * Creates an object from a class name using this class's loader and its no-argument constructor.
 * Each failure is logged as a warning under an id and rethrown as an InitializationException with
 * that id plus "X" and the cause attached. The failures handled are a missing class, a class that
 * cannot be instantiated or accessed, and a RuntimeException.
 */
package com.beltefen.iap.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

class Instantiator {
	private static final Logger logger = Logger.getLogger("com.ixtatia.iap.logging");
	
	static Object create(String clazz) throws InitializationException {
		try {
			return Class.forName(clazz, true, Instantiator.class.getClassLoader()).newInstance();
		} catch (ClassNotFoundException e) {
			String error = "Could not instantiate " + clazz + ". Class not found.";
			logger.log(Level.WARNING, "LGG0507|" + error);
			throw new InitializationException("LGG0507X", error, e);
		} catch (InstantiationException e) {
			String error = "Could not instantiate " + clazz;
			logger.log(Level.WARNING, "LGG0508|" + error);
			throw new InitializationException("LGG0508X", error, e);
		} catch (IllegalAccessException e) {
			String error = "Could not instantiate " + clazz;
			logger.log(Level.WARNING, "LGG0509|" + error);
			throw new InitializationException("LGG0509X", error, e);
		} catch (RuntimeException e) {
			String error = "RuntimeException caught while instantiation. Could not instantiate " + clazz + " RuntimeException message: " + e.getMessage();
			logger.log(Level.WARNING, "LGG0510|" + error);
			throw new InitializationException("LGG0510X", error, e);
		}
	}
}
