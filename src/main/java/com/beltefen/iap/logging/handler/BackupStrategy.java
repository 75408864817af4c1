/*
 * Decides when a file backup is due, either because the metered stream has written at least limit
 * bytes or because a configured daily wall-clock time has passed. The backup time is kept as an
 * absolute millisecond instant, recomputed to the next occurrence after each backupDone call.
 */
package com.beltefen.iap.logging.handler;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * This is a container class for the FileHandler backup strategy data. This class is responsible to
 * check if a time based backup is due.
 * </p>
 */
class BackupStrategy {

	/**
	 * Accepts "HH:MM" or "HH:MM:SS"; group 3 is the optional ":SS" part and group 4 its digits.
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("(\\d\\d):(\\d\\d)(:(\\d\\d))?");
	private static final int HOURS_GROUP = 1;
	private static final int MINUTES_GROUP = 2;
	private static final int SECONDS_GROUP = 4;

	private boolean enabled = true;
	private boolean backuptimeReached = false;
	private String backupTime;
	private MeteredStream stream;
	/**
	 * -1 means no backup time is set, which disables the time check and the rescheduling in
	 * backupDone.
	 */
	private long backupTimeMillis = -1;
	private long limit;

	BackupStrategy() {
	}

	BackupStrategy(boolean enabled, long limit) {
		this.enabled = enabled;
		this.limit = limit;
	}

	/**
	 * Checks ranges the pattern cannot express, e.g. "07:30" gives 7, 30, 0 and is valid, while
	 * "24:00" fails on hours.
	 */
	static boolean isValidBackupTime(String time) {
		Matcher m = DATE_PATTERN.matcher(time);

		if (m.matches()) {
			int hours = Integer.parseInt(m.group(HOURS_GROUP));
			int minutes = Integer.parseInt(m.group(MINUTES_GROUP));
			int seconds = m.group(3) != null ? Integer.parseInt(m.group(SECONDS_GROUP)) : 0;
			return (hours <= 23) && (minutes <= 59) && (seconds <= 59);
		}

		return false;
	}

	void setBackupTime(String backupTime) {
		setBackupTime(backupTime, new GregorianCalendar());
	}

	/**
	 * Sets the backup time relative to the given current time.
	 */
	void setBackupTime(String backupTime, Calendar now) {

		Matcher m = DATE_PATTERN.matcher(backupTime);
		// matches() must succeed before group() is read, otherwise the Matcher would throw
		// IllegalStateException.
		if (!(m.matches() && isValidBackupTime(backupTime))) {
			throw new IllegalArgumentException("No valid time: " + backupTime);
		}

		int hours = Integer.parseInt(m.group(HOURS_GROUP));
		int minutes = Integer.parseInt(m.group(MINUTES_GROUP));
		int seconds = m.group(3) != null ? Integer.parseInt(m.group(SECONDS_GROUP)) : 0;

		// Today's date at the given time; if that instant is already past, the next day is used,
		// e.g. now 08:00 with "07:30" yields tomorrow 07:30, while an exactly equal instant stays
		// today.
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(now.getTimeInMillis());
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, seconds);
		cal.set(Calendar.MILLISECOND, 0);

		if (now.after(cal)) {
			cal.add(Calendar.DATE, 1);
		}

		backupTimeMillis = cal.getTime().getTime();
		this.backupTime = backupTime;
	}

	/**
	 * Clears the time-reached flag before moving the backup time to its next daily occurrence.
	 */
	void backupDone() {
		backuptimeReached = false;
		backupDone(System.currentTimeMillis());
	}

	void backupDone(long currentTime) {
		// setting the next backup time in advance
		if (backupTimeMillis != -1) {
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(currentTime);
			setBackupTime(backupTime, cal);
		}
	}

	String getBackupTime() {
		return backupTime;
	}

	long getBackupTimeMillis() {
		return backupTimeMillis;
	}

	void setMeteredStream(MeteredStream stream) {
		this.stream = stream;
	}

	void setLimit(long limit) {
		this.limit = limit;
	}

	long getLimit() {
		return limit;
	}

	boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	boolean isBackuptimeReached() {
		return backuptimeReached;
	}

	boolean isTimeForBackup() {
		return isTimeForBackup(System.currentTimeMillis());
	}

	/**
	 * @param currentTime
	 *            The time to check the backup time against.
	 */
	boolean isTimeForBackup(long currentTime) {

		// The size check runs first, so a size-triggered backup returns without setting
		// backuptimeReached even when the time has also passed.
		if (enabled) {
			if (stream != null) {
				// size check
				long size = stream.getWritten();
				if (size >= limit) {

					FileHandler.ROOT_LOGGER.log(Level.FINE,
							"PAI Logging: Time for backup, written bytes={0}, limit={1}, difference={2}",
							new Object[] { Long.toString(size), Long.toString(limit),
									Long.toString(size - limit) });

					return true;
				}
			}

			// time check
			if (backupTimeMillis != -1) {
				if (currentTime >= backupTimeMillis) {
					FileHandler.ROOT_LOGGER
							.log(Level.FINE,
									"PAI Logging: Time for Backup, currentTime={0}, backupTimeMillis={1}",
									new Object[] { Long.toString(currentTime),
											Long.toString(backupTimeMillis),
											Long.toString(currentTime - backupTimeMillis) });

					// Stays true until backupDone, letting callers tell a time-based backup from a
					// size-based one.
					backuptimeReached = true;
					return true;
				}
			}
		}

		return false;
	}

}
