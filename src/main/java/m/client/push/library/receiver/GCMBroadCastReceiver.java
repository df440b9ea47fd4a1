/*
 * Receives GCM broadcasts and logs every extra. When a registration_id arrives, it registers that
 * token with the push server on a background task. It then forwards the same intent to
 * GCMIntentService under a wake lock. The registration result comes back as a package-scoped
 * ACTION_COMPLETED broadcast. Its BUNDLE extra tells listeners which registration mode ran, as
 * chosen by PushHandler.sGcmRegType.
 */
package m.client.push.library.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Map;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.service.GCMIntentService;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.LogNetworkManager;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.utils.PushUtils;

public class GCMBroadCastReceiver extends WakefulBroadcastReceiver {

	String TAG = GCMBroadCastReceiver.class.getName();

	@Override
	public void onReceive(final Context context, Intent intent) {

		Log.i(TAG, "|=================|");
		// GCM으로부터 전달받은 모든 파라메터는 Bundle에 담겨지게 된다.
		final Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			Log.i(TAG, "|" + String.format("%s : %s (%s)", key, value.toString(),
					value.getClass().getName()) + "|");

			// GCM으로 부터 받은 토큰을 서버로 전송한다.
			if (key.equalsIgnoreCase("registration_id")) {
				// The token is held in a final local so the background task can still read it
				// after onReceive has returned.
				final String regId = bundle.getString(key);
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						try {
							// 1. 저장된 CUID, CNAME 및 단말 정보로 PushServiceInfo를 객체화 및 값 셋팅.
							PushServiceInfo pushServiceInfo = new PushServiceInfo();
							// CUID and CNAME fall back to "GUEST" when nothing has been stored
							// yet.
							pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context,"GUEST"));
							pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context,"GUEST"));
							pushServiceInfo.setAppId(PushUtils.getAppId(context));
							pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
							pushServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
							pushServiceInfo.setPnsid("GCM");
							pushServiceInfo.setPsid(regId);

							// REG_SERVICE_ONLY registers only the device service. Any other value
							// registers service and user together. The two results are told apart
							// by BUNDLE, ".REG_PUSHSERVICE" versus ".REG_SERVICE_AND_USER".
							if (PushHandler.sGcmRegType == PushHandler.REG_SERVICE_ONLY) {
								// 2. 결과를 ACTION_COMPLETED 브로드캐스트로 전달하는 receiver를 객체화.
								ReceiverService receiverService = new GCMReceiverService() {
									@Override
									public void taskCompleted(Map<String, String> result) {
										// Runs when the server call finishes. It reports the
										// result map as text and never parses it.
										Log.i(GCMBroadCastReceiver.this.TAG, "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());

										Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
										intent.putExtra("API_TYPE", "GCM");
										intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
										intent.putExtra("RESULT", result.toString());
										PushUtils.sendBroadcast(context, intent);
									}
								};
								// 3. Push 서비스 등록 호출.
								receiverService.registService(context, pushServiceInfo);
							} else {
								// 2. 결과를 ACTION_COMPLETED 브로드캐스트로 전달하는 receiver를 객체화.
								ReceiverService receiverService = new GCMReceiverService() {
									@Override
									public void taskCompleted(Map<String, String> result) {
										Log.i(GCMBroadCastReceiver.this.TAG, "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());

										Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
										intent.putExtra("API_TYPE", "GCM");
										intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
										intent.putExtra("RESULT", result.toString());
										PushUtils.sendBroadcast(context, intent);
									}
								};
								// 3. Push 서비스,사용자 정보 등록 호출.
								receiverService.registServiceAndUser(context, pushServiceInfo);
							}

						} catch (Exception e) {
							e.printStackTrace();
							// On failure the stack trace is printed and, when PushUtils.mIsSendLog
							// is set, also sent as an error log. No ACTION_COMPLETED is broadcast
							// in that case.
							if(PushUtils.mIsSendLog) LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(e));
						}

						// The return value is unused; completion is reported only through the
						// taskCompleted callback.
						return null;
					}
				}.execute(null, null, null);
			}
		}
		Log.i(TAG, "|=================|");

		// GCMIntentService 클래스에서 GCM 수신 데이터 처리를 할 수 있도록 설정.
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
	}
}
