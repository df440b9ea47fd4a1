/*
 * Paho MQTT callback for the UPNS connection. Each message payload is decoded as UTF-8 and sent on
 * as a package-scoped broadcast. A lost connection is handed to the UPNSJobService singleton,
 * which schedules the reconnect. The only state kept is the Context, which supplies the package
 * name for the action.
 */
package m.client.push.library.mqtt;

import android.content.Context;
import android.content.Intent;

import m.client.push.library.common.PushLog;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;

import mpush.eclipse.paho.client.mqttv3.MqttCallback;
import mpush.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Hands each UPNS message to the app as <package>.UPNS_MESSAGE_ARRIVED and reconnects a lost
 * connection.
 */
public class UPNSCallback implements MqttCallback {
	private static final String TAG = UPNSCallback.class.getSimpleName();
	private Context mContext;

	public UPNSCallback(Context context) {
		mContext = context;
	}

	@Override
	public void connectionLost(Throwable cause) {
		// cause is joined in through its toString, so a null cause is logged as "null".
		PushLog.e(TAG, "[connectionLost] " + cause);
		UPNSJobService.getInstance().scheduleReconnect(mContext);
	}

	/**
	 * The UPNSMESSAGEID extra is what upnsMessageReceiveConfirm takes to acknowledge the message.
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// The payload is always decoded as UTF-8; bytes in another charset would reach the JSON
		// extra as garbled text.
		String payload = new String(message.getPayload(), "UTF-8");
		PushLog.d(TAG, "[messageArrived] " + topic + " : " + payload);

		Intent intent = new Intent(mContext.getPackageName() + ".UPNS_MESSAGE_ARRIVED");
		intent.putExtra("JSON", payload);
		intent.putExtra("PUSH_TYPE", "UPNS");
		// getId is the MQTT message id, an int, put in the extra as its decimal text.
		intent.putExtra("UPNSMESSAGEID", String.valueOf(message.getId()));
		PushUtils.sendBroadcast(mContext, intent);
	}
}
