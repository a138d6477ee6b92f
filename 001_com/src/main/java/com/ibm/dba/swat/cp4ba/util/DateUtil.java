/*
 * Static helpers that convert between java.util.Date and java.time, read timestamps from several
 * text and epoch formats into a target zone, round times to quarter hours for display, and render
 * millisecond durations as readable text. The ISO string parsers read an instant (or UTC wall
 * time), shift it with withZoneSameInstant into the requested zone and drop the zone, returning a
 * LocalDateTime; a null zone there falls back to the JVM default captured at class load. The two
 * SimpleDateFormat instances are shared by all threads and are only touched while synchronized on
 * them.
 */
package com.ibm.dba.swat.cp4ba.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneRulesException;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private static String GENERAL_DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * SimpleDateFormat keeps mutable state, so these shared static instances are only used while
	 * synchronized on them.
	 */
	private static SimpleDateFormat GENERAL_DATETIME_FORMAT = new SimpleDateFormat(GENERAL_DATETIME_PATTERN);

	private static String DATEONLY_DISPLAY_PATTERN = "yyyy-MM-dd";
	private static SimpleDateFormat DATEONLY_DISPLAY_FORMAT = new SimpleDateFormat(DATEONLY_DISPLAY_PATTERN);

	/**
	 * Captured once during class initialization, so a later change of the JVM default zone is not
	 * seen by the null fallback.
	 */
	private static ZoneId CURRENTZONEID = ZoneId.systemDefault();

	/**
	 * SimpleDateFormat writes in the JVM default time zone it picked up when constructed, without
	 * offset or millis, so the text carries no zone information.
	 */
	public static String convertGeneralDateTime(Date date) {
		synchronized (GENERAL_DATETIME_FORMAT) {
			return GENERAL_DATETIME_FORMAT.format(date);
		}
	}

	public static Date convertGeneralDateTime(String dateStr) {
		try {
			// Parsing uses the pattern of the formatting method, yyyy-MM-dd'T'HH:mm:ss, read in the
			// JVM default zone. Unparseable input returns null after logging.
			synchronized (GENERAL_DATETIME_FORMAT) {
				return GENERAL_DATETIME_FORMAT.parse(dateStr);
			}
		} catch (ParseException e) {
			System.err.println("Date '" + dateStr + "' could not be parsed");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Used by the ISO parsers only; a null zone is logged together with a stack trace built from a
	 * fresh Exception, so the log shows which caller passed null, then the startup zone is
	 * returned.
	 */
	private static ZoneId getZoneId(ZoneId zoneId) {
		if (zoneId == null) {
			System.out.println("zoneId was passed as null falling back to system zoneId");
			System.out.println(Util.getStacktrace(new Exception()));
			return CURRENTZONEID;
		}
		return zoneId;
	}

	/**
	 * Lenient form: an unknown or malformed id yields null after logging instead of an exception.
	 */
	public static ZoneId getZoneId(String zoneId) {
		return getZoneId(zoneId, false);
	}

	/**
	 * ZoneRulesException is a subclass of DateTimeException, so it must be caught first; it
	 * signals a well-formed but unknown region id, while DateTimeException covers malformed ids. A
	 * null id makes ZoneId.of throw NullPointerException, which neither block catches.
	 */
	public static ZoneId getZoneId(String zoneId, boolean throwException) {
		try {
			return ZoneId.of(zoneId);
		} catch (ZoneRulesException e) {
			if (throwException) {
				throw new RuntimeException("Error converting timezone overwrite id '" + zoneId + "' into ZoneId" + " - Error: " + e, e);
			} else {
				SysOut.println("Error converting timezone overwrite id '" + zoneId + "' into ZoneId" + " - Error: " + e);
			}
		} catch (DateTimeException e) {
			if (throwException) {
				throw new RuntimeException("Error converting timezone overwrite id '" + zoneId + "' into ZoneId" + " - Error: " + e, e);
			} else {
				SysOut.println("Error converting timezone overwrite id '" + zoneId + "' into ZoneId" + " - Error: " + e);
			}
		}
		// Reached only when throwException is false and ZoneId.of failed.
		return null;
	}

	/**
	 * Needs ISO text with offset or zone, e.g. "2021-11-11T23:54:49Z"; with Europe/Berlin (UTC+1
	 * in November) this returns 2021-11-12T00:54:49, so the date can change.
	 */
	public static LocalDateTime parseGraphQLDateWithTimezone(ZoneId zoneId, String dateStr) {
		ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateStr);
		return zonedDateTime.withZoneSameInstant(getZoneId(zoneId)).toLocalDateTime();
	}

	/**
	 * Same conversion as the GraphQL parser: the offset in the text fixes the instant, the zone
	 * only decides the wall time returned.
	 */
	public static LocalDateTime parseATOMDateWithTimezone(ZoneId zoneId, String dateStr) {
		ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateStr);
		return zonedDateTime.withZoneSameInstant(getZoneId(zoneId)).toLocalDateTime();
	}

	/**
	 * The text has no offset, so it is taken as UTC wall time; "2021-11-30T19:56:18.887" becomes
	 * 20:56:18.887 for Europe/Berlin and 14:56:18.887 for US/Eastern.
	 */
	public static LocalDateTime parseRPASaaSDateWithTimezone(ZoneId zoneId, String dateStr) {
		// 2021-11-30T19:56:18.887
		LocalDateTime ldt = LocalDateTime.parse(dateStr);
		OffsetDateTime odt = ldt.atOffset(ZoneOffset.UTC);
		return ZonedDateTime.from(odt).withZoneSameInstant(getZoneId(zoneId)).toLocalDateTime();
	}

	/**
	 * The input counts seconds and is scaled to millis; the zone does not go through the null
	 * fallback, so withZoneSameInstant rejects null. Example: 1631621108 is 2021-09-14T12:05:08Z,
	 * giving 14:05:08 in Europe/Berlin.
	 */
	public static LocalDateTime convertADSTimeToLocalDateTime(ZoneId zoneId, long timeValueInSeconds) {
		return OffsetDateTime.ofInstant(Instant.ofEpochMilli(timeValueInSeconds * 1000l), ZoneId.of("UTC")).toZonedDateTime().withZoneSameInstant(zoneId).toLocalDateTime();
	}

	/**
	 * Same as the ADS conversion but the epoch value is already in milliseconds.
	 */
	public static LocalDateTime convertPMTimeToLocalDateTime(ZoneId zoneId, long timeValueInMilliSeconds) {
		return OffsetDateTime.ofInstant(Instant.ofEpochMilli(timeValueInMilliSeconds), ZoneId.of("UTC")).toZonedDateTime().withZoneSameInstant(zoneId).toLocalDateTime();
	}

	public static LocalDateTime parseJSONDateWithTimezone(ZoneId zoneId, String dateStr) {
		ZonedDateTime zonedDateTime = ZonedDateTime.parse(dateStr);
		return zonedDateTime.withZoneSameInstant(getZoneId(zoneId)).toLocalDateTime();
	}

	/**
	 * No shift happens: the wall time is kept and the zone attached; for a wall time inside a
	 * daylight saving gap atZone moves it forward by the gap length.
	 */
	public static ZonedDateTime parseExcelWebexMeetingDateTime(ZoneId zoneId, String dateStr) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime localDateTime = LocalDateTime.parse(dateStr, formatter);
		return localDateTime.atZone(zoneId);
	}

	/**
	 * Replacing 'T' with a space lets both "2022-08-09 09:05:10" and "2022-08-09T09:05:10" match
	 * the pattern; seconds are required and the result has no zone.
	 */
	public static LocalDateTime parseExcelWebexMeetingDateTime(String dateStr) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		return LocalDateTime.parse(dateStr.replace("T", " "), formatter);
	}

	/**
	 * Converts the local date and time to a String 
	 * - formatted according to the following pattern: MM-dd HH:mm and
	 * - rounded to the closest 15 min (quarter hours)
	 * 
	 * @param localDateTime to be formatted
	 * @return String formatted and rounded date/time
	 */
	public static String toStringNoYearNoSecondsToQuarterHour(LocalDateTime localDateTime) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM-dd HH:mm");

		// Rounding shared by all quarter-hour formatters: a remainder below 8 rounds down,
		// otherwise up. Seconds are ignored, so 09:07:59 gives 09:00 and 09:08 gives 09:15.
		int unroundedMinutes = localDateTime.getMinute();
		int mod = unroundedMinutes % 15;

		int newMinutes = unroundedMinutes + (mod < 8 ? -mod : (15 - mod));
		// Truncating to the hour clears minutes, seconds and nanos before the rounded minutes are
		// added back; at 09:53 newMinutes is 60, so plusMinutes carries to 10:00, and at 23:53 it
		// rolls into the next day.
		LocalDateTime lastQuarter = localDateTime.truncatedTo(ChronoUnit.HOURS).plusMinutes(newMinutes);

		return lastQuarter.format(formatter);
	}

	/**
	 * Converts the local date and time to a String 
	 * -rounded to the closest 15 min (quarter hours) formatted according to the pattern: HH:mm
	 * 
	 * @param localDateTime to be formatted
	 * @return String formatted and rounded date/time
	 */
	public static String toStringOnlyQuarterHourDisplay(LocalDateTime localDateTime) {
		// Same rounding as above; Locale.ENGLISH fixes the formatting symbols regardless of the
		// JVM default locale.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

		int unroundedMinutes = localDateTime.getMinute();
		int mod = unroundedMinutes % 15;

		int newMinutes = unroundedMinutes + (mod < 8 ? -mod : (15 - mod));
		LocalDateTime lastQuarter = localDateTime.truncatedTo(ChronoUnit.HOURS).plusMinutes(newMinutes);

		return lastQuarter.format(formatter);
	}

	/**
	 * Converts the local date and time to a String 
	 * - formatted according to the following pattern: LLL dd HH:mm and
	 * - rounded to the closest 15 min (quarter hours)
	 * 
	 * @param localDateTime to be formatted
	 * @return String formatted and rounded date/time
	 */
	public static String toStringNoYearNoSecondsToQuarterHourDisplay(LocalDateTime localDateTime) {
		// Pattern letter L is the stand-alone month form, printed with English names here;
		// rounding is the same as the other quarter-hour formatters.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("LLL dd HH:mm", Locale.ENGLISH);

		int unroundedMinutes = localDateTime.getMinute();
		int mod = unroundedMinutes % 15;

		int newMinutes = unroundedMinutes + (mod < 8 ? -mod : (15 - mod));
		LocalDateTime lastQuarter = localDateTime.truncatedTo(ChronoUnit.HOURS).plusMinutes(newMinutes);

		return lastQuarter.format(formatter);
	}

	/**
	 * Formats the local date and time according to the following pattern: yyyy-MM-dd HH:mm
	 * 
	 * @param localDateTime to be formatted
	 * @return String formatted date/time
	 */
	public static String toStringNoSeconds(LocalDateTime localDateTime) {
		// Seconds are simply dropped, not rounded: 09:05:59 prints as 09:05.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		return localDateTime.format(formatter);
	}

	/**
	 * Converts the local date and time to a String 
	 * - formatted according to the following pattern: yyyy-MM-dd HH:mm
	 * - rounded to the closest 15 min (quarter hours)
	 * 
	 * @param localDateTime to be formatted
	 * @return String formatted and rounded date/time
	 */
	public static String toStringNoSecondsToQuarterHour(LocalDateTime localDateTime) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

		int unroundedMinutes = localDateTime.getMinute();
		int mod = unroundedMinutes % 15;

		int newMinutes = unroundedMinutes + (mod < 8 ? -mod : (15 - mod));
		LocalDateTime lastQuarter = localDateTime.truncatedTo(ChronoUnit.HOURS).plusMinutes(newMinutes);

		return lastQuarter.format(formatter);
	}

	/**
	 * Strict comparison: equal dates give false here and in isAfterDate.
	 */
	public static boolean isBeforeDate(LocalDate date, LocalDate boundary) {
		return date.isBefore(boundary);
	}

	public static boolean isAfterDate(LocalDate date, LocalDate boundary) {
		return date.isAfter(boundary);
	}

	public static String convertMillisToString(long millis) {
		return convertMillisToString(millis, false);
	}

	/**
	 * Splits the value into units by division and remainder; 3723004 gives "1 hour, 2 mins, 3
	 * secs, 4 msecs". Units with a zero count are skipped and the rest are joined with ", ".
	 */
	public static String convertMillisToString(long millis, boolean noMillis) {
		long mil = millis % 1000;
		long s = (millis / 1000) % 60;
		long m = (millis / 60000) % 60;
		long h = (millis / 3600000) % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0) {
			sb.append(h);
			if (h > 1) {
				sb.append(" hours");
			} else {
				sb.append(" hour");
			}
		}
		if (m > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(m);
			if (m > 1) {
				sb.append(" mins");
			} else {
				sb.append(" min");
			}
		}

		if (s > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(s);
			if (s > 1) {
				sb.append(" secs");
			} else {
				sb.append(" sec");
			}
		}

		// For non-negative input mil is never below zero, so milliseconds are appended whenever
		// noMillis is false, even at zero: 60000 gives "1 min, 0 msec".
		if (mil >= 0 && !noMillis) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(mil);
			if (mil > 1) {
				sb.append(" msecs");
			} else {
				sb.append(" msec");
			}
		}

		String result = sb.toString();
		// Empty output happens with noMillis set and no larger unit above zero, e.g. 500 ms gives
		// "<1 sec".
		if (result.length() == 0) {
			return "<1 sec";
		}
		return result;

	}
	
	/**
	 * Manual demo that prints sample conversions to standard output.
	 */
	public static void main(String[] args) {
		

		ZoneId zoneIdAPAC = ZoneId.of("Asia/Shanghai");		
		
		String time = "2022-08-09 09:05:10";
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime date = LocalDateTime.parse(time, formatter);
		ZonedDateTime zonedTime = date.atZone(zoneIdAPAC);
		System.out.println(zonedTime);

		// With 09:05:10 the minute remainder is 5, so this prints "08-09 09:00" and the next line
		// "2022-08-09 09:00".
		System.out.println(toStringNoYearNoSecondsToQuarterHour(date));
		System.out.println(toStringNoSecondsToQuarterHour(date));
		System.out.println(toStringNoYearNoSecondsToQuarterHourDisplay(date));
		
		
		String timeStamp = "2021-11-11T23:54:49Z";
		ZonedDateTime zonedDateTime = ZonedDateTime.parse(timeStamp);

		ZoneId zoneIdUSEastern = ZoneId.of("US/Eastern");
		ZoneId zoneIdDE = ZoneId.of("Europe/Berlin");
		ZonedDateTime zonedADS, zonedPM;

		OffsetDateTime offsetADS, offsetPM; 
		
		long timeValueADS = 1631621108l;
		long timeValuePM = 1637164514110l;
		
		// Repeats the body of convertADSTimeToLocalDateTime step by step to show the UTC,
		// US/Eastern and Europe/Berlin forms of one epoch-seconds value.
		offsetADS = OffsetDateTime.ofInstant(Instant.ofEpochMilli(timeValueADS * 1000l), ZoneId.of("UTC"));
		zonedADS = offsetADS.toZonedDateTime();
		System.out.println("ADS\n" + offsetADS + "\n" + zonedADS + "\n" + "US " + zonedADS.withZoneSameInstant(zoneIdUSEastern) + "\n" + "DE " + zonedADS.withZoneSameInstant(zoneIdDE) + "\n");

		// Same walk-through for the millisecond epoch value used by convertPMTimeToLocalDateTime.
		offsetPM = OffsetDateTime.ofInstant(Instant.ofEpochMilli(timeValuePM), ZoneId.of("UTC"));
		zonedPM = offsetPM.toZonedDateTime();
		System.out.println("PM\n" + offsetPM + "\n" + zonedPM + "\n" + "US " + zonedPM.withZoneSameInstant(zoneIdUSEastern) + "\n" + "DE " + zonedPM.withZoneSameInstant(zoneIdDE) + "\n");
		
		LocalDateTime ldtDE = DateUtil.parseRPASaaSDateWithTimezone(zoneIdDE, "2021-11-30T19:56:18.887");
		System.out.println("RPA\n" + "DE " + ldtDE.toString());
		
		LocalDateTime ldtUS = DateUtil.parseRPASaaSDateWithTimezone(zoneIdUSEastern, "2021-11-30T19:56:18.887");
		System.out.println("US " + ldtUS.toString() + "\n");
		
		// The parsed zone is the "Z" offset, so toLocalDateTime keeps 23:54:49, while the Berlin
		// version shows 2021-11-12T00:54:49.
		System.out.println("General\n" + zonedDateTime.toString() + " - " + zonedDateTime.toLocalDateTime() + " - " + zonedDateTime.getZone().toString() + "\n" + zonedDateTime.withZoneSameInstant(zoneIdDE) + "\n" + zonedDateTime.withZoneSameInstant(zoneIdDE).toLocalDateTime() + "\n");
	}
}
