/*
 * Posts an error log line to the log server on AsyncTask's shared thread pool, so sendErrorLog
 * returns at once and the caller never learns the result. The server URL and timeout are read from
 * storage on every send, so a changed value applies to the next log. When no LOG_SERVER_URL is
 * stored, nothing is sent.
 */
package m.client.push.library.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import m.client.push.library.common.PushLog;
import m.client.push.library.network.PushNetworkManager;
import m.client.push.library.utils.PushUtils;

/**
 * Sends error logs to the log server (LOG_SERVER_URL + putAppLog.ctl).
 */
public class LogNetworkManager {
	private static final String TAG = LogNetworkManager.class.getSimpleName();
	private static LogNetworkManager mInstance = null;
	private final Context mContext;

	private LogNetworkManager(Context context) {
		// Keeps the application context so that the singleton does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used; contexts passed to later calls are ignored.
	 */
	public static synchronized LogNetworkManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LogNetworkManager(context);
		}
		return mInstance;
	}

	public void sendErrorLog(final String log) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String logServerUrl = PushUtils.getStringFromStorage("LOG_SERVER_URL", mContext);
				if (TextUtils.isEmpty(logServerUrl)) {
					PushLog.d(TAG, "[sendErrorLog] no log server.");
					return;
				}
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("APP_ID", PushUtils.getAppId(mContext));
					params.put("DEVICE_ID", PushUtils.getDeviceId(mContext));
					params.put("LOG", log);
					PushNetworkManager networkManager = new PushNetworkManager();
					// 10000 ms is passed as the value to use when no KEY_RECEIVER_SERVER_TIMEOUT
					// is stored; it matches PushNetworkManager's own default.
					networkManager.setTimeout(PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", mContext, 10000));
					networkManager.post(logServerUrl + "putAppLog.ctl", params);
				} catch (Exception e) {
					PushLog.e(TAG, "[sendErrorLog] " + e.getMessage());
				}
			}
		});
	}
}
