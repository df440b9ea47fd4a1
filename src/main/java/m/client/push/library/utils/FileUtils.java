/*
 * Reads the first app-id element from the licence XML in the app's assets. Every failure gives an
 * empty string: a missing file, bad XML or a missing element.
 */
package m.client.push.library.utils;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import m.client.push.library.common.PushLog;

import org.w3c.dom.NodeList;

public class FileUtils {
	/**
	 * The licence file an app ships in its assets. The library ships none.
	 */
	public static final String LICENSE_FILE_NAME = "res/License.xml";

	/**
	 * @return the app-id of the app's licence file, or "" when the app ships no licence
	 */
	public static String getAppIdFromLicense(Context context) {
		try (InputStream in = context.getAssets().open(LICENSE_FILE_NAME)) {
			NodeList appId = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("app-id");
			// Only the first app-id element counts. With none, item(0) returns null, and the
			// resulting exception is caught and also gives "".
			return appId.item(0).getTextContent().trim();
		} catch (Exception e) {
			PushLog.d("FileUtils", "[getAppIdFromLicense] no licence: " + e.getMessage());
			return "";
		}
	}
}
