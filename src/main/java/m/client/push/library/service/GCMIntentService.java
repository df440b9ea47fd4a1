/*
 * Runs on the IntentService worker thread for each intent that GCMBroadCastReceiver starts. It
 * turns the message extras into a flat JSON object of strings, normalises it with
 * PushUtils.convertStandardJSONString and broadcasts the result. In every case, including errors
 * and skipped intents, completeWakefulIntent ends the wakeful start made by the receiver.
 */
package m.client.push.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import m.client.push.library.common.PushLog;
import m.client.push.library.receiver.GCMBroadCastReceiver;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;

/**
 * Hands an FCM message that GCMBroadCastReceiver received to the app as
 * <package>.GCM_MESSAGE_ARRIVED, its extras as JSON in the JSON extra.
 */
public class GCMIntentService extends IntentService {
	private static final String TAG = GCMIntentService.class.getSimpleName();

	public GCMIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			// An intent with no extras, or one carrying registration_id, is not forwarded as a
			// message.
			if (extras != null && !extras.containsKey("registration_id")) {
				JSONObject json = new JSONObject();
				for (String key : extras.keySet()) {
					// Every value becomes its String.valueOf text, so numbers and nested bundles
					// arrive as strings and a null value as "null".
					json.put(key, String.valueOf(extras.get(key)));
				}
				String message = PushUtils.convertStandardJSONString(json.toString());
				PushLog.d(TAG, "[onHandleIntent] " + message);

				Intent arrived = new Intent(getPackageName() + ".GCM_MESSAGE_ARRIVED");
				arrived.putExtra("JSON", message);
				PushUtils.sendBroadcast(this, arrived);
			}
		} catch (Exception e) {
			PushLog.e(TAG, "[onHandleIntent] " + e.getMessage());
		} finally {
			GCMBroadCastReceiver.completeWakefulIntent(intent);
		}
	}
}
