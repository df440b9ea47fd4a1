/*
 * Writes library log lines under the fixed tag PushLibrary through android.util.Log, filtered by
 * the static setLevel. getLog and getTraceLog only format text, putting a yyyyMMddHHmmss timestamp
 * in brackets in front.
 */
package m.client.push.library.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import m.client.push.library.utils.DateUtils;

/**
 * Untagged library log. Lines below the level in setLevel are dropped; PushLog.ALL lets every
 * line through.
 */
public class Logger {
	private static final String TAG = "PushLibrary";
	private static final int DEBUG = 1;
	private static final int INFO = 2;
	private static final int WARN = 3;
	private static final int ERROR = 4;

	/**
	 * The field is public and static, so one assignment changes filtering for every caller. The
	 * default, INFO, drops debug lines.
	 */
	public static int setLevel = INFO;

	public static void d(String msg) {
		// A line passes when setLevel is at or below the line's level. With setLevel WARN (3), d
		// and i are dropped while w and e pass.
		if (setLevel <= DEBUG) Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (setLevel <= INFO) Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (setLevel <= WARN) Log.w(TAG, msg);
	}

	public static void e(String msg) {
		if (setLevel <= ERROR) Log.e(TAG, msg);
	}

	/**
	 * The text of an error log line as it is sent to the log server.
	 */
	public static String getLog(String msg) {
		return "[" + new DateUtils().getCurrentTime2() + "] " + msg;
	}

	/**
	 * The whole stack trace, one frame per line, becomes the message that follows the timestamp.
	 */
	public static String getTraceLog(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return getLog(writer.toString());
	}
}
