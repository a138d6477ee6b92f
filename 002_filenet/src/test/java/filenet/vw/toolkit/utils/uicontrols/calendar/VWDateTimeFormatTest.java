/*
 * Checks that VWDateTimeFormat.getDateObject parses strings in the default locale's short
 * date-time and medium date formats, and returns null for trailing text or blank input.
 */
package filenet.vw.toolkit.utils.uicontrols.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.DateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class VWDateTimeFormatTest
{
	@Test
	void readsTheLocaleFormatsWholeAndNothingElse()
	{
		DateFormat shortDateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		// Truncated to whole minutes because the SHORT format drops seconds; e.g. 125,000 ms
		// becomes 120,000 ms, so it can round-trip equal.
		Date minute = new Date((System.currentTimeMillis() / 60000L) * 60000L);
		assertEquals(minute, VWDateTimeFormat.getDateObject(shortDateTime.format(minute)));

		String dateOnly = DateFormat.getDateInstance(DateFormat.MEDIUM).format(minute);
		assertEquals(dateOnly, DateFormat.getDateInstance(DateFormat.MEDIUM).format(VWDateTimeFormat.getDateObject(dateOnly)));

		assertNull(VWDateTimeFormat.getDateObject(shortDateTime.format(minute) + " trailing"));
		assertNull(VWDateTimeFormat.getDateObject("  "));
	}
}
