package com.beltefen.iap.logging.internal;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Provides the hour/minute offset of the default time zone to GMT as a string, e.g.
 * <pre>
 *  GMT-08:00 for Pacific Standard Time in US West Coast
 *  GMT+02:00 for central european summer time (CEST)
 *  </pre>
 * 
 * Daylight-saving times are included.
 * The time zone string is refreshed at most every 30 seconds, because the
 * gregorian calendar is rather expensive to create.
 */
public class TimeZone {

	public static final int REINIT_INTERVAL = 30000;


	// shared instance
	private static TimeZone instance = new TimeZone();

	public static TimeZone getInstance() {
		return instance;
	}

	private String timeZoneString;
	
	/**
	 * -1 forces the first call with a non-negative time to compute the string.
	 */
	private long nextReinitTime = -1;
    
    private TimeZone() {
    }

    public synchronized String getTimeZoneAsString(long currentTime) {
    	// A time zone or daylight-saving change shows up at most REINIT_INTERVAL ms (30 s) late.
    	if (currentTime > nextReinitTime) {
    		Calendar calendar = new GregorianCalendar();
			calendar.setTime(new Date(currentTime));
			timeZoneString = getTimeZone(calendar);
    		nextReinitTime = currentTime + REINIT_INTERVAL;
    	}
    	return timeZoneString;
    }
    
	/**
	 * Creates the string representation of the timezone of the specified calendar.
	 * The method calculates GMT + time zone offset for the current date. The result 
	 * includes daylight saving times.
	 * @param calendar
	 * @return
	 */
	String getTimeZone(Calendar calendar) {
		int dstOffset = calendar.get(Calendar.DST_OFFSET);
		int gmtOffset = calendar.get(Calendar.ZONE_OFFSET);
		
		// Division truncates toward zero, so both parts share the offset's sign. E.g. -12600000 ms
		// gives hOffset -3 and minOffset -30, printed as "GMT-03:30".
		int hOffset = (gmtOffset + dstOffset) / (60 * 60 * 1000);
		int minOffset = ((gmtOffset + dstOffset) % (60 * 60 * 1000)) / (60 * 1000);
		
		char sign;
		// Both parts are negated together, so the sign appears only once in the result.
		if (hOffset < 0) {
			sign = '-';
			hOffset *= (-1);
			minOffset *= (-1);
		}
		else {
			sign = '+';
		}
			
		
		String hours = (hOffset < 10) ? "0" + hOffset : String.valueOf(hOffset);
		String min = (minOffset < 10) ? "0" + minOffset : String.valueOf(minOffset);
		
		StringBuffer buf = new StringBuffer("GMT");
		buf.append(sign);
		buf.append(hours);
		buf.append(':');
		buf.append(min);
		
		return buf.toString();
	}
}
