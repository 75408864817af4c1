package com.beltefen.iap.logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;

/**
 * Helper Class to perform configuration checks for every configurable item.
 */
public class PropertiesChecker {

    /**
     * Prefix for property names:
     */
    public static final String PREFIX = "PROP_";

    /**
     * List of InvalidPropertyInfo elements.
     */
    private static List invalidProperties = new ArrayList();

    /**
     * Flag to indicate that a property installed is invalid.
     */
    private static boolean invalidConfigAdded;

    /**
     * Checks the config for obsolete or misspelled properties.
     * 
     * @param clazz
     *          the class for which the properties must be checked
     * @param props
     *          the map of properties to be checked
     * 
     * @return
     *          true if all properties can be found, false otherwise
     */
    public static boolean checkProperties(Class clazz, Properties props) {
        // A handler's properties are checked against both HandlerProxy and the handler class,
        // because the factory initializes both from the same properties.
        if (isHandler(clazz)) {
            return checkHandlerProperties(clazz, props);
        }
        return checkProperties(clazz.getName(), clazz, props);
    }

    /**
     * Checks the handler configuration for obsolete or misspelled properties. All properties given for a
     * handler must be allowed by its HandlerProxy or the handler itself.
     * 
     * @param clazz
     *          the class for which the properties must be checked
     * @param props
     *          the map of properties to be checked
     * @return
     *          true if all properties can be found, false otherwise
     */
    static boolean checkHandlerProperties(Class clazz, Properties props) {
        // A null property set counts as valid.
        if (props == null) {
            return true;
        }
        Class[] handlerClasses = new Class[] { HandlerProxy.class, clazz };
        List allConstants = new ArrayList();
        for (int i = 0; i < handlerClasses.length; i++) {
            allConstants.addAll(extractStringConstantValues(handlerClasses[i]));
        }
        return checkProperties(allConstants, props);
    }

    /**
     * Check if the given class is a handler class, or a subclass of it.
     * 
     * @param clazz
     *          the class to check
     * @return
     *          true if it is a handler class or subclass of it
     */
    static boolean isHandler(Class clazz) {
    	// Names are compared rather than Class objects, so a Handler loaded by another ClassLoader
    	// is still recognized. Only the superclass chain is walked; interfaces are not consulted.
    	if (clazz.getName().equals(Handler.class.getName())) {
    		return true;
    	}
    	Class subclass = clazz;
    	Class superclass = subclass.getSuperclass();
    	while (superclass != null) {
    		if (superclass.getName().equals(Handler.class.getName())) {
    			return true;
    		}
    		subclass = superclass;
    		superclass = subclass.getSuperclass();
    	}
    	return false;
    }

    /**
     * Checks the config for obsolete or misspelled properties.
     * 
     * @param identifier
     *          the name of the item for which the properties must be checked
     * @param clazz
     *          the class for which the properties must be checked
     * @param props
     *          the set of properties to be checked
     * 
     * @return
     *          true if all properties can be found, false otherwise
     */
    static boolean checkProperties(String identifier, Class clazz, Properties props) {
        // A null property set counts as valid.
        if (props == null) {
            return true;
        }
        return checkProperties(extractStringConstantValues(clazz), props);
    }

    /**
     * Checks the config for obsolete or misspelled properties.
     * 
     * @param constants
     *          the list of valid property names
     * @param props
     *          the table of properties to be checked
     * 
     * @return
     *          true if all properties can be found, false otherwise
     */
    static boolean checkProperties(List constants, Properties props) {
        // Every unknown key is recorded, not just the first. "class" and "appid" are always
        // accepted. Example: allowed {"level"} with keys {class, level, levle} records "levle" and
        // returns false.
        boolean result = true;
        Iterator it = props.keySet().iterator();
        while (it.hasNext()) {
            String property = (String) it.next();
            if (!constants.contains(property) && !property.equals(LoggingConfiguration.PROP_CLASSNAME)
                    && !property.equals(LoggingConfiguration.APPID)) {
                addInvalidProperty(property);
                result = false;
            }
        }
        return result;
    }

    /**
     * Find all string constants from passed in classes whose names start with identifier PREFIX.
     * 
     * @param classes
     *          the array of classes to be checked
     * 
     * @return
     *          the list of property name constants of the given classes' public API
     */
    static List extractStringConstantValues(Class[] classes) {
        List fieldValues = new ArrayList();
        for (int i = 0; i < classes.length; i++) {
            fieldValues.addAll(extractStringConstantValues(classes[i]));
        }
        return fieldValues;
    }

    /**
     * Find all string constants from passed in classes whose names start with identifier PREFIX.
     * 
     * @param clazz
     *          the class to be checked
     * 
     * @return
     *          the list of property name constants of the given class' public API
     */
    static List extractStringConstantValues(Class clazz) {
        // getFields returns public fields, including inherited ones, so constants declared in
        // superclasses and interfaces count as well. The value is collected, not the name: PROP_X
        // = "x" allows the key "x".
        Field[] fieldArr = clazz.getFields();
        List fieldValues = new ArrayList();
        for (int i = 0; i < fieldArr.length; i++) {
            if (fieldArr[i].getName().indexOf(PREFIX) == 0) {
                if (fieldArr[i].getType().equals(String.class)) {
                    // Only public static fields can be read with a null instance.
                    if (Modifier.isStatic(fieldArr[i].getModifiers()) && Modifier.isPublic(fieldArr[i].getModifiers())) {
                        try {
                            fieldValues.add(fieldArr[i].get(null));
                        } catch (IllegalAccessException e) {
                        	// this should never happen for public fields
                        }
                    }
                }
            }
        }
        return fieldValues;
    }

    /**
     * Adds a detected invalid property.
     * 
     * @param invalidProperty
     *          the invalid property to be added
     */
    private static void addInvalidProperty(String invalidProperty) {
        // The list and flag are static and unsynchronized, so they are shared by every factory
        // that sees this class.
        invalidProperties.add(new InvalidPropertyInfo(invalidProperty));
        invalidConfigAdded = true;
    }

    /**
     * Gets the list of invalid properties.
     *
     *@return
     *          the list of invalid properties
     */
    static List getInvalidProperties() {
        // Returns the live list, not a copy.
        return invalidProperties;
    }

    /**
     * Clears the list of invalid properties.
     */
    static void clearInvalidProperties() {
        invalidProperties.clear();
    }

    /**
     * Indiates whether an invalid config was added.
     * 
     * @return
     *           true if an invalid config was added
     */
    static boolean isInvalidConfigAdded() {
        return invalidConfigAdded;
    }

    /**
     * Resets the flag indicating whether an invalid config was added.
     */
    static void resetInvalidConfigAdded() {
        invalidConfigAdded = false;
    }

    /**
     * Adds the name of the component to which the invalid property relates.
     * 
     * @param identifier
     *          the name of the component to which the invalid property relates
     */
    static void addIdentifierToInvalidConfig(String identifier) {
        // Only the most recent record is tagged; an empty list is left unchanged.
        if (invalidProperties.size() > 0) {
            InvalidPropertyInfo info = (InvalidPropertyInfo) invalidProperties.get(invalidProperties.size() - 1);
            info.identifier = identifier;
        }
    }

    /**
     * Helper class for invalid property info.
     */
    static class InvalidPropertyInfo {
        private String identifier;

        private String invalidProperty;

        InvalidPropertyInfo(String invalidProperty) {
            this.invalidProperty = invalidProperty;
        }

        String getIdentifier() {
            return identifier;
        }

        String getInvalidProperty() {
            return invalidProperty;
        }

    }

}
