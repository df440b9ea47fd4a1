/*
 * Logs with a tag given by the caller, both to android.util.Log and, once setUseFileLogging turns
 * it on, to push_log.txt in the app's files folder. Its three static flags are global to the
 * process. mDebugOn gates d, mUseLogging gates i and e, and a non-null mLogFile receives every
 * line whatever those two flags say.
 */
package m.client.push.library.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import m.client.push.library.utils.DateUtils;

/**
 * Library log. Debug lines reach android.util.Log only while debug is on; info and error lines
 * while logging is in use. With file logging on, every line is also appended to a file in the
 * app's files folder.
 */
public class PushLog {
	public static final int ALL = 0;
	public static final String LOG_FILE_NAME = "push_log.txt";

	/**
	 * The field is public, so it can be read or set directly as well as through setDebugOn.
	 */
	public static boolean mDebugOn = false;
	private static boolean mUseLogging = true;
	private static File mLogFile = null;

	public static void setDebugOn(boolean debugOn) {
		mDebugOn = debugOn;
	}

	public static void setUseLogging(String use, Context context) {
		// Only a case-insensitive "Y" turns logging on. Null, empty or any other value stops i and
		// e from reaching android.util.Log, but not the file.
		mUseLogging = "Y".equalsIgnoreCase(use);
	}

	/**
	 * @param append false starts a new file
	 */
	public static void setUseFileLogging(Context context, String use, boolean append) {
		if (!"Y".equalsIgnoreCase(use)) {
			setUseFileLogDisable();
			return;
		}
		// Each call points the field at the file again; the file itself is created only by the
		// first write.
		mLogFile = new File(context.getFilesDir(), LOG_FILE_NAME);
		if (!append) {
			// delete on a file that does not exist just returns false, so starting fresh also
			// works on a first run.
			mLogFile.delete();
		}
	}

	public static void setUseFileLogDisable() {
		mLogFile = null;
	}

	public static void d(String tag, String msg) {
		if (mDebugOn) {
			Log.d(tag, msg);
		}
		writeFile("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		if (mUseLogging) {
			Log.i(tag, msg);
		}
		writeFile("I", tag, msg);
	}

	public static void e(String tag, String msg) {
		if (mUseLogging) {
			Log.e(tag, msg);
		}
		writeFile("E", tag, msg);
	}

	/**
	 * Synchronized so that lines from different threads never mix within the file. The field is
	 * copied to a local first, so a concurrent setUseFileLogDisable cannot set it to null between
	 * the check and the write.
	 */
	private static synchronized void writeFile(String level, String tag, String msg) {
		File file = mLogFile;
		if (file == null) {
			return;
		}
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(new DateUtils().getCurrentTime2() + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e("PushLog", "file log: " + e.getMessage());
		}
	}
}
