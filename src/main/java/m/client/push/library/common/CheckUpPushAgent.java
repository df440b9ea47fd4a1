/*
 * Checks whether a package is installed and can install an APK shipped in the app's assets. The
 * APK is first copied to the app's external files folder, and then the system installer is opened
 * on that copy. Failures never reach the caller: they are logged and end as false or as no action.
 */
package m.client.push.library.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks for and installs the push agent app, whose APK an app may ship in its assets.
 */
public class CheckUpPushAgent {
	private static final String TAG = CheckUpPushAgent.class.getSimpleName();
	private Context mContext;

	public CheckUpPushAgent(Context context) {
		mContext = context;
	}

	/**
	 * getPackageInfo throws for an unknown package, so any exception is taken to mean not
	 * installed.
	 */
	public boolean isInstalledPushAgent(String packageName) {
		try {
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			PushLog.d(TAG, "[isInstalledPushAgent] not installed: " + packageName);
			return false;
		}
	}

	/**
	 * Copies the APK from the assets to a file the installer can read, then starts the installer.
	 */
	public void installPushAgent(String apkName) {
		try {
			// Only the last path part of apkName is kept. For example, the asset "apk/agent.apk"
			// is copied to agent.apk in the external files folder.
			File apkFile = new File(mContext.getExternalFilesDir(null), new File(apkName).getName());
			try (InputStream in = mContext.getAssets().open(apkName);
				 OutputStream out = new FileOutputStream(apkFile)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// NEW_TASK is required for starting an activity when mContext is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			PushLog.e(TAG, "[installPushAgent] " + apkName + ": " + e.getMessage());
		}
	}
}
