/*
 * Gives the app one lazily created PushManager that forwards each push request to the PushHandler
 * singleton and the PushUtils storage helpers. Its only state is mIsInitialised:
 * initPushConfigInfo sets it, the unregister methods clear it, and most entry points load the
 * config first when it is false. Registration entry points return at once when there is no
 * network. The receive and read confirm methods parse notification JSON in one of two layouts, a
 * nested "mps" object or flat upper-case keys, into a ReadMessageInfo with a status code before
 * handing it to PushHandler.
 */
package m.client.push.library;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import m.client.push.library.common.CheckUpPushAgent;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	private static final String TAG = PushManager.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and kept for the life of the process, so every caller
	 * shares one mIsInitialised flag.
	 */
	private static PushManager mPushInstance = null;
	
	/**
	 * Set to true only by initPushConfigInfo. Each unregisterPushService overload sets it back to
	 * false, so the next call loads the config again. initPushServer only reads it and never sets
	 * it.
	 */
	private boolean mIsInitialised = false;
	
	/**
	 * Lazy creation with no locking. The first call builds the instance and later calls return
	 * that same object.
	 */
	public static PushManager getInstance() {
		if (null == mPushInstance) {
			mPushInstance = new PushManager();
		}	
		
		return mPushInstance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Drops the config held by PushHandler when this object is collected.
		PushHandler.getInstance().removePushConfigInfo();
		super.finalize();
	}
	
	public void initPushServer(Context context){
		initPushServer(context, null);
	}
	
	@Deprecated
	public void initPushServer(Context context, JSONObject ipInfo, String stbId){
		if(!TextUtils.isEmpty(stbId)){
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
			PushLog.e(TAG, "[initPushServer] stbId is null.");
		}
		
		initPushServer(context, ipInfo); 
	}
	
	public void initPushServer(Context context, JSONObject params){
		Log.i(TAG, "============================ Push Library Info ============================");
		Log.i(TAG, "Push Library Release Version : 5.1.0.11");
		Log.i(TAG, "Push Library Release Date : 2018.08.17");
		Log.i(TAG, "Push Library Release TYPE : FCM");
		Log.i(TAG, "===========================================================================");
		
		// This guard only returns once initPushConfigInfo has run, so repeated initPushServer
		// calls before any register or getter call reload the settings each time.
		if(mIsInitialised){
			PushLog.d(TAG, "[initPushServer] Already Registered.");
			return;
		}
		
		// Runs before the settings are loaded, so the stored shared values go through
		// PushUtils.encryptSharedInfo before params are applied.
		PushUtils.encryptSharedInfo(context);
		
		loadManifestSettings(context, params);
		PushUtils.setEtcParamSettings(context, params);
	}

	/**
	 * Loads the stored config the first time if needed, then returns PushHandler's config object.
	 */
	public PushConfigInfo getPushConfigInfo(Context context){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		return PushHandler.getInstance().getPushConfigInfo(context);
	}
	
	private void initPushConfigInfo(Context context){
		PushHandler.getInstance().initPushConfigInfo(context);
		mIsInitialised = true;
	}
	
	/**
	 * Passes the caller's params to the PushHandler config loader. The no-argument
	 * initPushConfigInfo path does not take params.
	 */
	private void loadManifestSettings(Context context, JSONObject params){
		//init
		PushHandler.getInstance().initPushConfigInfo(context, params);
	}
	public void changePushService(Context context, JSONObject params){
		try {
			// The key is read only for the log line. If EDIT_PUSH_TYPE is missing, the
			// JSONException is printed and the change is still forwarded below.
			PushLog.e(TAG, "[changePushService] "+ params.getString("EDIT_PUSH_TYPE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PushHandler.getInstance().changePushService(context, params);
	}
	
	public void startPushService(Context context){
		PushHandler.getInstance().startPushService(context);
	}
	
	/** 푸시 서비스 중지가 필요한 경우에 사용 */
	public void stopPushService(Context context){
		PushHandler.getInstance().stopPushService(context);
	}
	
	/**
	 * Used when registration is already done. It refreshes the registered service and sends an
	 * app-alive request instead of registering again.
	 */
	private void checkOnService(Context context){
		PushHandler.getInstance().getResigterService(context);
		PushHandler.getInstance().reqAppAlive(context);
	}
	
	public void registerPushService(Context context){
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		} 
		
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		// Registers only when PushUtils reports that registration has not been completed.
		// Otherwise it only does the alive check. The JSONObject overload below skips this test
		// and always registers.
		if(!PushUtils.isDoneRegisterService(context)){
			PushHandler.getInstance().registerPushService(context);
		}else{
			getInstance().checkOnService(context);
		}
	}
	
	@Deprecated
	public void registerPushService(Context context, String stbId){
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		} 
		
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		if(!TextUtils.isEmpty(stbId)){
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
			PushLog.e(TAG, "[registerPushService] stbId is null.");
		}
		
		registerPushService(context);
	}
	
	@Deprecated
	public void registerPushService(Context context, String stbId, String cname){
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		} 
		
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		if(!TextUtils.isEmpty(stbId)){
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
			PushLog.e(TAG, "[registerPushService] stbId is null.");
		}
		
		// cname is stored under CNAME without an emptiness check, unlike stbId.
		PushUtils.setStringToStorage("CNAME", cname, context);
		registerPushService(context);
	}
	
	/**
	 * Applies params through setEtcParamSettings first, so the registration request below sees
	 * them.
	 */
	public void registerPushService(Context context, JSONObject params){
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		} 
		
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushUtils.setEtcParamSettings(context, params);
		PushHandler.getInstance().registerPushService(context);
	}
	
	/**
	 * 서비스 등록해제를 서버에 요청한다.
	 * @param context
	 */
	public void unregisterPushService(Context context){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		PushHandler.getInstance().unregisterPushService(context);
		mIsInitialised = false;
	}
	
	@Deprecated
	public void unregisterPushService(Context context, String stbId){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		if(!TextUtils.isEmpty(stbId)){
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
			PushLog.e(TAG, "[unregisterPushService] stbId is null.");
		}
		
		PushHandler.getInstance().unregisterPushService(context);
		mIsInitialised = false;
	}
	
	public void unregisterPushService(Context context, JSONObject params){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushUtils.setEtcParamSettings(context, params);
		PushHandler.getInstance().unregisterPushService(context);
		mIsInitialised = false;
	}

	@Deprecated
	public void registerPushUser(Context context, String cuid, String cname){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().registPushUser(context, cuid, cname);
	}
	
	public void registerPushUser(Context context, JSONObject params){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		try{
			PushUtils.setEtcParamSettings(context, params);
			// A missing CUID or CNAME key becomes an empty string rather than an error. A
			// JSONException skips the whole registration and is only printed.
			String userId = params.has("CUID") ? params.getString("CUID") : "";
			String profileId = params.has("CNAME") ? params.getString("CNAME") : "";
			PushHandler.getInstance().registPushUser(context, userId, profileId);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public void unregisterPushUser(Context context, String cuid, String cname){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().unregistPushUser(context, cuid, cname);
	}
	
	/**
	 * Unlike registerPushUser, this overload does not pass params to setEtcParamSettings. Only
	 * CUID and CNAME are read, and each defaults to "".
	 */
	public void unregisterPushUser(Context context, JSONObject params){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		try{
			String userId = params.has("CUID") ? params.getString("CUID") : "";
			String profileId = params.has("CNAME") ? params.getString("CNAME") : "";
			PushHandler.getInstance().unregistPushUser(context, userId, profileId);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the network and loads the config, then asks PushHandler to register the service and
	 * the user in one request.
	 */
	public void registerServiceAndUser(Context context, String cuid, String cname){
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "[registerServiceAndUser] network is not connected.");
			return;
		} 
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().registerServiceAndUser(context, cuid, cname);
	}
	
	public void registerServiceAndUser(Context context, JSONObject params){
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "[registerServiceAndUser] network is not connected.");
			return;
		} 
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		try{
			PushUtils.setEtcParamSettings(context, params);
			String userId = params.has("CUID") ? params.getString("CUID") : "";
			String profileId = params.has("CNAME") ? params.getString("CNAME") : "";
			PushHandler.getInstance().registerServiceAndUser(context, userId, profileId);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public void registerServiceAndUser(Context context, String userId, String cname, String stbId){
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "[registerServiceAndUser] network is not connected.");
			return;
		} 
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		if(!TextUtils.isEmpty(stbId)){
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
		}else{
			PushLog.e(TAG, "[registerServiceAndUser] stbId is null.");
		}
		
		registerServiceAndUser(context, userId, cname);
	}
	
	public void sendPushMessage(Context context, String message, String ext, String cuid, String serviceCode){
		Date nDate = new Date();
		// The send time is local device time in the pattern yyyy/MM/dd HH:mm:ss. A new formatter
		// is made on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String sendDate = formatter.format(nDate);
		
		// An empty or null cuid falls back to the CUID saved in storage.
		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringFromStorage("CUID", context);
		}
		// Fills the fixed fields of the full overload: this package as app id, sound "alert.aif",
		// type "E", sender "device-android", priority "3", public flag "N", and the caller's
		// service code.
		PushHandler.getInstance().sendPushMessage(context, cuid, context.getPackageName(), message, "alert.aif", sendDate, "E", "device-android", ext, "3", "N", serviceCode);
		
	}
	
	@Deprecated
	public void sendPushMessage(Context context, String message, String ext, String cuid){
		Date nDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String sendDate = formatter.format(nDate);
		
		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringFromStorage("CUID", context);
		}
		// Same defaults as the five-argument overload, but the service code is fixed to "0002".
		PushHandler.getInstance().sendPushMessage(context, cuid, context.getPackageName(), message, "alert.aif", sendDate, "E", "device-android", ext, "3", "N", "0002");
		
	}
	
	/**
	 * Passes every field through as given. Only an empty cuid is replaced from storage, and
	 * sendDate is not generated here.
	 */
	public void sendPushMessage(Context context, String cuid, String appId, String message, String sound, 
								String sendDate, String type, String sender, String ext, String priority,
								String isPublicPush, String serviceCode){
		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringFromStorage("CUID", context);
		}
		PushHandler.getInstance().sendPushMessage(context, cuid, appId, message, sound, sendDate, type, sender, ext, priority, isPublicPush, serviceCode);
	} 
	
	public void sendPushMessage(Context context, String cuid, String appId, String message, String sound, 
								String sendDate, String type, String sender, String ext, String priority,
								String isPublicPush, String serviceCode, String badge){
		if(TextUtils.isEmpty(cuid)){
			cuid = PushUtils.getStringFromStorage("CUID", context);
		}
		PushHandler.getInstance().sendPushMessage(context, cuid, appId, message, sound, sendDate, type, sender, ext, priority, isPublicPush, serviceCode, badge);
	}
	/**
	 * 앱에서 템플릿 푸시의 수신에 대한 수신 확인에 대한 처리. receive_confirm_type이 비어 있거나 auto이면 처리하지 않음
	 * @param context
	 * @param msgID - 메시지 고유 키로 사용
	 */
	public void upnsMessageReceiveConfirm(Context context, String msgID){
		// Loads the config first if needed so that the receive-confirm type read on the next line
		// is available.
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		
		String type = getPushConfigInfo(context).getReceiveConfirmType();
		// A null, empty or "auto" type means nothing is broadcast. Any other value sends a status
		// "1" record keyed by msgID.
		if(TextUtils.isEmpty(type) || "auto".equals(type)){
			PushLog.d(TAG, "[upnsMessageReceiveConfirm] "+"Not Supported type.");
			return;
		}else{
			ReadMessageInfo msgInfo = new ReadMessageInfo();
			msgInfo.setStatus("1");
			msgInfo.setMsgUniqueKey(msgID);
			msgInfo.setPnsid("UPNS");
			// The action is built from the app's package name plus ".ACTION_UPNS". The BUNDLE
			// extra names the request for the receiver.
			Intent intent = new Intent(context.getPackageName()+".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
			intent.putExtra("receive_msg_info", msgInfo);
			PushUtils.sendBroadcast(context, intent);
		}
	}
	
	/**
	 * UPNS 구독 요청을 브로드캐스트로 전달
	 * @param context
	 */
	public void upnsSubscribe(Context context){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		// Sends the same package-scoped action as the receive confirm, but with only the BUNDLE
		// extra and no message info.
		Intent intent = new Intent(context.getPackageName()+".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_SUBSCRIBE");
		PushUtils.sendBroadcast(context, intent);
	}
	
	/**
	 * 앱에서 푸시의 수신에 대한 수신 확인에 대한 처리
	 * @param context
	 * @param notification
	 */
	public void pushMessageReceiveConfirm(Context context, String notification){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		try {
			JSONObject msgObj = new JSONObject(notification);
			String clientId = "";
			String psid = "";
			String messageId = "";
			String seqNo = "";
			String senderCode = "";
			String sendDate = "";
			
			ReadMessageInfo msgInfo = new ReadMessageInfo();
			// Without an "mps" object the ids come from flat upper-case keys in the message and
			// the source is marked UPNS. With it, PSID and CUID come from storage (GCM_PSID,
			// CUID), the rest from lower-case keys inside mps, and the source is marked GCM.
			if(!msgObj.has("mps")){
				clientId = PushUtils.getStringJson(msgObj, "CUID");
				psid = PushUtils.getStringJson(msgObj, "PSID");
				messageId = PushUtils.getStringJson(msgObj, "MESSAGEID");
				seqNo = PushUtils.getStringJson(msgObj, "SEQNO");
				senderCode = PushUtils.getStringJson(msgObj, "SENDERCODE");
				sendDate = PushUtils.getStringJson(msgObj, "SENDDATE");
				// The value read here is discarded. The DB_IN and db_in lookups in this method do
				// not feed into msgInfo.
				PushUtils.getStringJson(msgObj, "DB_IN", "");
				msgInfo.setPnsid("UPNS");
			}else{
				JSONObject mpsObj = msgObj.getJSONObject("mps");
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
				clientId = PushUtils.getStringFromStorage("CUID", context);
				messageId = PushUtils.getStringJson(mpsObj, "messageuniquekey");
				seqNo = PushUtils.getStringJson(mpsObj, "seqno");
				senderCode = PushUtils.getStringJson(mpsObj, "sender");
				sendDate = PushUtils.getStringJson(mpsObj, "senddate");
				PushUtils.getStringJson(mpsObj, "db_in");
				msgInfo.setPnsid("GCM");
			}

			msgInfo.setAppId(PushUtils.getAppId(context));
			// Status "2" marks a receive confirm, while pushMessageReadConfirm sends "3" and
			// upnsMessageReceiveConfirm sends "1".
			msgInfo.setStatus("2");
			msgInfo.setSeqNo(seqNo);
			msgInfo.setSenderCode(senderCode);
			msgInfo.setSendDate(sendDate);
			msgInfo.setMsgUniqueKey(messageId);
			msgInfo.setPsid(psid);
			msgInfo.setCuid(clientId);
			msgInfo.setVersion(PushHandler.getInstance().getPushConfigInfo(context).getVersion());
			
			PushHandler.getInstance().pushMessageReceiveConfirm(context, msgInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pushMessageReadConfirm(Context context, String nofiticationdata){
		// "-1" is not "1", so the badge number sent is "-1" instead of the one in the message.
		pushMessageReadConfirm(context, nofiticationdata, "-1");
	}
	
	/**
	 * 앱에서 푸시의 읽음에 대한 읽음 확인에 대한 처리
	 * @param context
	 * @param notification
	 * @param badgeType - "1"이면 메시지의 배지 번호 사용
	 */
	public void pushMessageReadConfirm(Context context, String notification, String badgeType){
		// This path initialises through initPushServer, which leaves mIsInitialised false, unlike
		// most methods that call initPushConfigInfo.
		if(!mIsInitialised){ 
			getInstance().initPushServer(context);
		}
		// badgeNo keeps the caller's badgeType unless badgeType is "1". For example, "1" with
		// BADGENO "5" sends "5", "1" without BADGENO sends "0", and "-1" sends "-1".
		String badgeNo = badgeType;
		ReadMessageInfo msgInfo = new ReadMessageInfo();
		try { 
			
			JSONObject msgObj = new JSONObject(notification);
			
			String clientId = "";
			String psid = "";
			String messageId = "";
			String seqNo = "";
			String senderCode = "";
			String sendDate = "";
			String dbIn = "";
			
			if(!msgObj.has("mps")){
				clientId = PushUtils.getStringJson(msgObj, "CUID");
				psid = PushUtils.getStringJson(msgObj, "PSID");
				messageId = PushUtils.getStringJson(msgObj, "MESSAGEID");
				seqNo = PushUtils.getStringJson(msgObj, "SEQNO");
				senderCode = PushUtils.getStringJson(msgObj, "SENDERCODE");
				sendDate = PushUtils.getStringJson(msgObj, "SENDDATE");
				dbIn = PushUtils.getStringJson(msgObj, "DB_IN");
				// badgeType must not be null here. A NullPointerException would land in the catch
				// below and no read confirm would be sent.
				if(badgeType.equals("1")){
					badgeNo = PushUtils.getStringJson(msgObj, "BADGENO", "0");
				}
				
				msgInfo.setPnsid("UPNS");
			}else{
				JSONObject mpsObj = msgObj.getJSONObject("mps");
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
				clientId = PushUtils.getStringFromStorage("CUID", context);
				messageId = PushUtils.getStringJson(mpsObj, "messageuniquekey");
				seqNo = PushUtils.getStringJson(mpsObj, "seqno");
				senderCode = PushUtils.getStringJson(mpsObj, "sender");
				sendDate = PushUtils.getStringJson(mpsObj, "senddate");
				dbIn = PushUtils.getStringJson(mpsObj, "db_in");
				// Only the mps layout carries a push key. The flat UPNS layout leaves it unset.
				msgInfo.setPushKey(PushUtils.getStringJson(mpsObj, "pushkey"));
				if(badgeType.equals("1")){
					badgeNo = PushUtils.getStringJson(mpsObj, "badgeno", "0");
				}
				
				msgInfo.setPnsid("GCM");
			}

			msgInfo.setCuid(clientId);
			msgInfo.setPsid(psid);
			msgInfo.setSeqNo(seqNo);
			msgInfo.setAppId(PushUtils.getAppId(context));
			msgInfo.setSenderCode(senderCode);
			msgInfo.setSendDate(sendDate);
			msgInfo.setDbIn(dbIn);
			msgInfo.setStatus("3");
			msgInfo.setCurrentBadgeNo(badgeNo);
			msgInfo.setMsgUniqueKey(messageId);
			// Each lookup goes through PushHandler's config so the read confirm carries the
			// current receiver URL, UPNS URL and restart interval.
			msgInfo.setReceivertServerUrl(PushHandler.getInstance().getPushConfigInfo(context).getReceiverServerUrl());
			msgInfo.setUpnsServerUrl(PushHandler.getInstance().getPushConfigInfo(context).getUpnsServerUrl());
			msgInfo.setUpnsRestartInterval(PushHandler.getInstance().getPushConfigInfo(context).getUpnsRestartInterval());
			
			PushHandler.getInstance().pushMessageReadConfirm(context, msgInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * KeepAlive 주기 설정
	 * @param context
	 * @param interval
	 */
	public void setKeepAliveInterval(Context context, long interval){
		PushHandler.getInstance().setKeepAliveInterval(context, interval);
	}
	
	/**
	 * MQTT KeepAlive 주기 설정
	 * @param context
	 * @param interval
	 */
	public void setMqttKeepAliveInterval(Context context, long interval) {
		PushHandler.getInstance().setMqttKeepAliveInterval(context, interval);
	}
	
	public boolean isInstalledPushAgent(Context context){
		CheckUpPushAgent checkUtil = new CheckUpPushAgent(context);
		// Reads the agent package name straight from PushHandler's config without loading it
		// through initPushConfigInfo first.
		String checkPkg = PushHandler.getInstance().getPushConfigInfo(context).getAgentPackageName();
		return checkUtil.isInstalledPushAgent(checkPkg);
	}
	
	public void installPushAgent(Context context){
		CheckUpPushAgent checkUtil = new CheckUpPushAgent(context);
		// Installs the agent from the APK file name given in the config.
		String fileName = PushHandler.getInstance().getPushConfigInfo(context).getAgentApkName();
		checkUtil.installPushAgent(fileName);
	}
	
	public void runPushAgent(Context context){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().runPushAgent(context);
	}
	
	public void stopPushAgent(Context context){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().stopPushAgent(context);
	}
	
	/**
	 * Initialises through initPushServer when the flag is false, then returns the stored PSID from
	 * PushHandler.
	 */
	public String getPushPsid(Context context){
		if(!mIsInitialised){
			getInstance().initPushServer(context);
		}
		return PushHandler.getInstance().getPushPsid(context);
	}
	
	public String getPushCuid(Context context){
		if(!mIsInitialised){
			getInstance().initPushServer(context);
		}
		return PushHandler.getInstance().getPushCuid(context);
	}
	
	/**
	 * Plain passthroughs to PushHandler for the callback, user info and JSON data stores. None of
	 * them loads the config first.
	 */
	public void setCurrentCallback(Context context, String callback){
		PushHandler.getInstance().setCurrentCallback(context, callback);
	}
	
	public String getCurrentCallback(Context context){
		return PushHandler.getInstance().getCurrentCallback(context);
	}
	
	public void setUserInfo(Context context, String cuid, String name, String phonenumber){
		PushHandler.getInstance().setUserInfo(context, cuid, name, phonenumber);
	}
	
	public JSONObject getUserInfo(Context context){
		return PushHandler.getInstance().getUserInfo(context);
	}
	
	public void removeUserInfo(Context context){
		PushHandler.getInstance().removeUserInfo(context);
	}
	
	public String getPushJsonData(Context context) {
		return PushHandler.getInstance().getPushJsonData(context);
	} 
	
	public void setPushJsonData(Context context, String jsonString) {
		PushHandler.getInstance().setPushJsonData(context, jsonString);
	}
	
	public void removePushJsonData(Context context) {
		PushHandler.getInstance().removePushJsonData(context);
	}
	
	public String hasPushJsonData(Context context) {
		return PushHandler.getInstance().hasPushJsonData(context);
	}
	
	/**
	 * Changes the shared PushLog debug switch for every class that logs through it.
	 */
	public void setPushDebugOn(boolean debugOn){
		PushLog.setDebugOn(debugOn);
	}
	public void registerUserGroup(Context context, String groupSeq){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().registerUserGroup(context, groupSeq);
	}
	
	public void unregisterUserGroup(Context context, String groupSeq){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().unregisterUserGroup(context, groupSeq);
	}
	
	/**
	 * The result is delivered through the given Handler, not returned.
	 */
	public void isGCMTokenChanged(Context context, Handler handler){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().isGCMTokenChanged(context, handler);
	}
	
	/**
	 * badge no 초기화를 위한 함수
	 * @param context
	 * @param badgeNo
	 */
	public void initBadgeNo(Context context, String badgeNo){
		if(!mIsInitialised){
			initPushConfigInfo(context);
		}
		try {
			// Clamps the count to 0..1000. For example, "-5" becomes "0", "1500" becomes "1000"
			// and "42" stays "42". Text that is not a number throws, the exception is printed, and
			// the string is passed on unchanged.
			int num = Integer.parseInt(badgeNo);
			if(num < 0){
				badgeNo = "0";
			}
			if(num > 999){
				badgeNo = "1000";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		PushHandler.getInstance().initBadgeNo(context, badgeNo);
	}
	
	/**
	 * 런처 배지 카운트 변경 브로드캐스트 전송
	 */
	public void setDeviceBadgeCount(Context context, String badgeNo){
		// A broadcast that carries the package, the launcher class and the count. badgeNo must be
		// a decimal integer string, because the parseInt below is not guarded.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", PushUtils.getLauncherClassName(context));
		intent.putExtra("badge_count", Integer.parseInt(badgeNo));
		context.sendBroadcast(intent);
    }
	
	/**
	 * 푸시 등록 상태에 대해서 리턴
	 * @param context
	 * @return - 
	 *    0. SUCCESS  : 푸시 등록이 완료 후 성공상태
	 *    1. RUNNING  : 푸시 등록이 백그라운드 처리 중 인경우
	 *    2. IDLE     : 푸시 등록이 아직 시도하지 않은 경우
	 */
	public int getPushRegStatus(Context context) {
		// The status comes from the registration task in ReceiverService and the stored UPNS_PSID.
		int result = PushConstants.PushRegistStatus.NOT_REGISTERED;
		String psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
		
		// The running check comes first, so a registration in progress reports running even when a
		// PSID is already stored. A finished or absent task with a non-empty PSID reports
		// registered, and anything else reports not registered.
		if(ReceiverService.mPushRegTask != null && ReceiverService.mPushRegTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 푸시 등록 처리 중.
			result = PushConstants.PushRegistStatus.REGISTER_RUNNING;
		} else if(!TextUtils.isEmpty(psid)) {
			// 푸시 등록 완료
			result = PushConstants.PushRegistStatus.ALREADY_REGISTERED;
		} else {
			// 먼저 등록이 실행되지 않은 경우
			result = PushConstants.PushRegistStatus.NOT_REGISTERED;
		}
		
		return result;
	}
}
