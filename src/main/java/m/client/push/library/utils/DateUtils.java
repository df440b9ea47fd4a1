/*
 * Formats the current local time as a 14-digit yyyyMMddHHmmss timestamp for log lines. Locale.US
 * keeps the digits ASCII whatever the device locale is.
 */
package m.client.push.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * @return the current local time as yyyyMMddHHmmss
	 */
	public String getCurrentTime2() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
