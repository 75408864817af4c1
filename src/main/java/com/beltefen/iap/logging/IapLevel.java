package com.beltefen.iap.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Levels used by the IAP logging, ordered by value:
 * 
 * FATAL(1100)
 * SEVERE(1000)
 * WARNING (900)
 * AUDIT (850)
 * INFO (800)
 * CONFIG (700)
 * DETAIL (625)
 * FINE(500)
 * FINER(400)
 * FINEST(300)
 *
 */

public class IapLevel extends Level {
	private static final long serialVersionUID = 4191404425678894985L;

	public static final IapLevel FATAL = new IapLevel("FATAL", 1100);
	public static final IapLevel AUDIT = new IapLevel("AUDIT", 850);	
	public static final IapLevel DETAIL = new IapLevel("DETAIL", 625);
	
	private static Map nameToLevelMap = new HashMap();

	/**
	 * Ordered by value from ALL to OFF. isLevel checks names only against this array.
	 */
	static final Level[] LEVELS = {Level.ALL, Level.FINEST, Level.FINER, Level.FINE, DETAIL, Level.CONFIG,
										  Level.INFO, AUDIT, Level.WARNING, Level.SEVERE, FATAL, Level.OFF};
	
	
	static {
		nameToLevelMap.put(FATAL.getName(), FATAL);
		nameToLevelMap.put(AUDIT.getName(), AUDIT);
		nameToLevelMap.put(DETAIL.getName(), DETAIL);
	}
	
	protected IapLevel(String name, int value) {
		super(name, value);
	}
	
	/**
	 * Tests if a level exists
	 * @param name name of the level to be tested
	 * @return true if the level exists
	 */
	public static boolean isLevel(String name) {
		// The match is exact and case-sensitive, so "fatal" returns false here even though parse
		// accepts it.
		for (int i = 0; i < IapLevel.LEVELS.length; i++) {
			if (IapLevel.LEVELS[i].getName().equals(name)) {				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the level for a name
	 * @param name name of the level
	 * @return the matching level
	 * @throws IllegalArgumentException if the name is not a valid level
	 */
	public static Level parse(String name) {		
		// The IAP names are matched upper-cased. Any other name goes to Level.parse as given,
		// which throws IllegalArgumentException if it is unknown.
		String upperCase = name.toUpperCase();
		if(nameToLevelMap.containsKey(upperCase)) {
			return (Level) nameToLevelMap.get(upperCase);
		} else {
			return Level.parse(name);
		}
	}
}
