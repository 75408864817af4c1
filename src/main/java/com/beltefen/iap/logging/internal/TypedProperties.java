package com.beltefen.iap.logging.internal;

import com.beltefen.iap.logging.IapLevel;

import dcx.tools.util.common.text.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Adds typed getters on top of Properties. Each type has an isX check, a strict getter that throws
 * IllegalArgumentException when the check fails, and a lenient getter that returns the caller's
 * default instead.
 */
public class TypedProperties
extends Properties
{
    /**
     * Changing this makes instances serialized under the old value fail to deserialize.
     */
    private static final long                   serialVersionUID                = 4032648912434001360L;


    // ====================================================================
    // Constructors
    // ====================================================================
    /**
     * Constructs a TypedProperties object with no default set.
     */
    public TypedProperties()
    {
        super ();
    }

    /**
     * Copy the Properties defined in props to this
     * TypedProperties instance.
     * All values are TRIMMED.  If that's not the desired behavior (ex: you
     * want to preserve whitespace to form strings from a comma-delimited
     * value), then this isn't the correct class to do that.
     * @param props  Properties to copy.
     */
    public TypedProperties(Properties props)
    {
        // Only entries stored directly in props are copied, not its defaults. Every key must be a
        // String with a String value, or the cast or the trim fails.
        Iterator it = props.keySet().iterator();
        
        while (it.hasNext())
        {
            String  key = (String) it.next();
            // Values added later through setProperty are stored untrimmed, and the typed parsers
            // below do not trim them.
            this.setProperty(key, props.getProperty(key).trim());
        }
    }
    

    // ====================================================================
    // Public Methods
    // ====================================================================
    /**
     * Returns <tt>true</tt> if <tt>key</tt> exists in this Properties and
     * has a value of either "true" or "false".
     * @param key  Key to examine.
     * @return <tt>true</tt> if the Property exists and is a boolean.
     */
    public boolean isBoolean(String key)
    {
        String val = this.getProperty(key);
        if (val != null)
        {
            // Case-sensitive exact match, so "True" or "true " is not a boolean and the lenient
            // getter returns its default.
            return (val.equals("true") || val.equals("false"));
        }
        else
            return false;
    }
    
    /**
     * Retrieves a Property that is expected to be a Boolean value.
     * @param key  The key to get.
     * @return the <tt>boolean</tt> associated with <tt>key</tt>.
     * @exception IllegalArgumentException
     *         If the Property is not a boolean, or if a key isn't
     *         defined.
     */
    public boolean getBooleanProperty(String key)
    {
        if (this.isBoolean(key))
            return Boolean.valueOf(this.getProperty(key));
            
        else
            throw new IllegalArgumentException ("Not a Boolean: " + getProperty(key));
    }
    
    
    /**
     * Retrieves a Property that is expected to be a Boolean value.
     * @param key  The key to get.
     * @param defaultVal  The default value to use if the property is not a Boolean.
     * @return the <tt>boolean</tt> associated with <tt>key</tt>, or
     *         <tt>defaultVal</tt> if the Property is not a boolean.
     */
    public boolean getBooleanProperty(String key, boolean defaultVal)
    {
        try
        {
            // Any exception, including a missing key, yields the default.
            return getBooleanProperty(key);
        }
        
        catch (Exception ex)
        {
            // Doesn't matter what the problem was, return default
            return defaultVal;
        }
    }


    /**
     * Returns <tt>true</tt> if <tt>key</tt> exists in this Properties and
     * has a value that could be represented as an int
     * @param key  Key to examine.
     * @return <tt>true</tt> if the Property exists and is an int.
     */
    public boolean isInt(String key)
    {
        String val = this.getProperty(key);
        if (val != null)
        {
            try
            {
                // Accepts an optional sign, such as "+5" or "-5". Values outside the int range,
                // such as "3000000000", fail here, so the lenient getter returns its default for
                // them.
                Integer.parseInt(val);
            }
            
            catch (Exception ex)
            {
               return false;
            }
        }
        else
            return false;
            
        return true;
    }


    /**
     * Retrieves a Property that is expected to be a integer value.
     * @param key  The key to get.
     * @return the integer associated with <tt>key</tt>. 
     * @exception IllegalArgumentException
     *         If the Property is not an integer, or if a key isn't 
     *         defined.
     */
    public int getIntProperty(String key)
    {
        // The value is parsed twice, once in isInt and once here. Both parses read the same stored
        // string.
        if (isInt(key))
            return Integer.parseInt(getProperty(key));
        
        else
            throw new IllegalArgumentException ("Not an Integer: " + getProperty(key));
    }


    /**
     * Retrieves a Property that is expected to be a integer value.
     * @param key  The key to get.
     * @param defaultVal  If the property isn't defined or can't be parsed
     *      to an int, then <tt>defaultVal</tt> will be returned.
     * @return the integer associated with <tt>key</tt>, or <tt>defaultVal</tt>.
     */
    public int getIntProperty(String key, int defaultVal)
    {
        if (isInt(key))
            return this.getIntProperty(key);
        else
            return defaultVal;
    }


    /**
     * Returns <tt>true</tt> if <tt>key</tt> exists in this Properties and
     * has a value that could be represented as a long
     * @param key  Key to examine.
     * @return <tt>true</tt> if the Property exists and is a long.
     */
    public boolean isLong(String key)
    {
        String val = this.getProperty(key);
        if (val != null)
        {
            try
            {
                // Out-of-range values fail here the same way, for example "9223372036854775808".
                Long.parseLong(val);
            }
            
            catch (Exception ex)
            {
               return false;
            }
        }
        else
            return false;
            
        return true;
    }


    /**
     * Retrieves a Property that is expected to be a long value.
     * @param key  The key to get.
     * @return the long associated with <tt>key</tt>. 
     * @exception IllegalArgumentException
     *         If the Property is not a long, or if a key isn't 
     *         defined.
     */
    public long getLongProperty(String key)
    {
        if (isLong(key))
            return Long.parseLong(getProperty(key));
        
        else
            throw new IllegalArgumentException ("Not a Long: " + getProperty(key));
    }


    /**
     * Retrieves a Property that is expected to be a long value.
     * @param key  The key to get.
     * @param defaultVal  If the property isn't defined or can't be parsed
     *      to a long, then <tt>defaultVal</tt> will be returned.
     * @return the long associated with <tt>key</tt>, or <tt>defaultVal</tt>.
     */
    public long getLongProperty(String key, int defaultVal)
    {
        // The int default is widened to long.
        if (isLong(key))
            return this.getLongProperty(key);
        else
            return defaultVal;
    }


    /**
     * Returns <tt>true</tt> if <tt>key</tt> exists in this Properties and
     * has a value that could be represented as an IapLevel
     * @param key  Key to examine.
     * @return <tt>true</tt> if the Property exists and is a level.
     */
    public boolean isLevel(String key)
    {
        String val = getProperty(key);
        if (val != null)
        {
            try
            {
                // Any exception thrown by IapLevel.parse counts as "not a level".
                IapLevel.parse(getProperty(key));
            }
            
            catch (Exception ex)
            {
               return false;
            }
        }
        else
            return false;
            
        return true;
    }


    /**
     * Retrieves a Property that is expected to be a level.
     * @param key  The key to get.
     * @return the IapLevel associated with <tt>key</tt>. 
     * @exception IllegalArgumentException
     *         If the Property is not a level, or if a key isn't 
     *         defined.
     */
    public Level getLevelProperty(String key)
    {
        if (isLevel(key))
            return IapLevel.parse(getProperty(key));
        
        else
            throw new IllegalArgumentException ("Not a Level: " + getProperty(key));
    }


    /**
     * Retrieves a Property that is expected to be a level.
     * @param key  The key to get.
     * @param defaultVal  Returned if the property isn't defined or isn't
     *      a level.
     * @return the IapLevel associated with <tt>key</tt>, or <tt>defaultVal</tt>.
     */
    public Level getLevelProperty(String key, Level defaultVal)
    {
        if (isLevel(key))
            return this.getLevelProperty(key);
        
        else
            return defaultVal;
    }


    /**
     * Retrieves a Property that is expected to be multi-value (separated
     * by commas or whitespace).  Each element in the array has the
     * whitespace trimmed.
     * <BR>An empty array is returned if the property isn't defined.
     * @return  An array of values for <tt>key</tt>.
     */
    public String[] getMultiValueProperty(String key)
    {

        // A key that is present always yields at least one element. An empty value gives a
        // one-element array holding "".
        if (this.containsKey(key))
        {
            // Splits on one whitespace character, or on a comma plus any whitespace after it. "a,
            // b" gives [a, b], but "a  b" gives [a, "", b] and "a ,b" gives [a, "", b]. Leading
            // empties are kept, and trailing empties are dropped by split.
            return this.getProperty(key).split("\\s|,(\\s)*");
        }

        else
            return new String[0];
    }


    /**
     * Retrieves a Property that is expected to be multi-value (separated
     * by commas or whitespace).  Each element in the list has the
     * whitespace trimmed.
     * <BR>An empty list is returned if the property isn't defined.
     * @return  A List of values for <tt>key</tt>.
     */
    public List getMultiValuePropertyAsList(String key)
    {
        return StringUtil.current().asList(this.getMultiValueProperty(key));
    }
}
