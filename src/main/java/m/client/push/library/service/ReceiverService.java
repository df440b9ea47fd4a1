/*
 * Runs the push library's calls to the receiver server in the background and hands each result
 * back as a map of strings. pushServiceTask picks one private request method by task number, runs
 * it on an AsyncTask and passes the map to the abstract taskCompleted. Most request methods first
 * get an auth key through getAuthKey or getAuthKey2, which reuse a key cached in PushUtils
 * variables. They then post form parameters with PushNetworkManager and read the HEADER/BODY JSON
 * reply, with checkHeader turning a "0000" code into "200". Results also update shared stored
 * values such as the PSIDs, CUID and UPNS_SERVER_URL. Codes are 200 for success, 300 for an
 * IOException, 400 for an auth-key failure, 600 for other errors, or the server's own code.
 */
package m.client.push.library.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.network.PushNetworkManager;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UPNS Receiver Server 와 연동을 처리하는 서비스 클래스
 * UPNS Receiver Server Rest API를  호출 : #####.ctl
 */
public abstract class ReceiverService {

	/**
	 * Log tag passed to PushLog calls.
	 */
	private static final String TAG = ReceiverService.class.getSimpleName();
    /**
     * Attempt count for regPushService. It is also the fallback for regServiceAndUser when
     * PushConstants.MAX_ATTEMPTS is neither "auto" nor a number.
     */
    private final int DEFAULT_MAX_ATTEMPTS = 2;
    /**
     * Base retry wait. Callers add random.nextInt(1000), so the first wait falls between 2000 and
     * 2999 ms.
     */
    private final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * Upper bound of 120000 ms on the doubling wait. Only regServiceAndUser applies it.
     */
    private final int MAX_BACKOFF_MILLI_SECONDS = 2000 * 60;
    /**
     * Used only to add jitter to the first backoff value.
     */
    private final Random random = new Random();
    /**
     * Last auth key obtained. Each request method overwrites it before building its params, so
     * tasks running on the same instance share and replace it. It is also exposed through
     * getAuthKey() and setAuthKey.
     */
    private String mAuthKey = "";

	/**
	 * 푸시서버 등록 비동기 태스크
	 */
	private AsyncTask<Void, Void, Void> mPushServiceTask;

	/**
	 * 푸시서버 등록 비동기 태스크를 구분하고 서버 동기 동작 처리
	 */
	public static AsyncTask<Void, Void, Void> mPushRegTask = null;

	/**
	 * 푸시서버 등록 여부 확인
	 */
	public final int IS_REGISTERED_SERVICE = 0;

	/**
	 * 푸시서버 등록
	 */
	public final int REGISTER_PUSHSERVICE = 1;

	/**
	 * 푸시서버 셋팅 정보 업데이트
	 */
	public final int UPDATE_PUSHSERVICE = 2;

	/**
	 * 푸시서버 해제
	 */
	public final int UNREG_PUSHSERVICE = 3;

	/**
	 * 사용자 등록 (CUID)
	 */
	public final int REGISTER_USER = 4;

	/**
	 * 사용자 등록 해제 (CUID)
	 */
	public final int UNREGISTER_USER = 5;

	/**
	 * 메시지 발송 ACK
	 */
	public final int SENT_MSG_ACK = 6;

	/**
	 * 메시지 R/W ACK
	 */
	public final int READ_MSG_ACK = 7;

	/**
	 * 메시지 전송
	 */
	public final int SEND_MESSAGE = 8;

	/**
	 * 푸시서버 동작 및 시스템 정보 확인
	 */
	public final int GET_SERVER_CONFIG = 9;

	/**
	 * 사용자 그룹 추가
	 */
	public final int REG_GROUP = 10;

	/**
	 * 사용자 그룹 삭제
	 */
	public final int UNREG_GROUP = 11;

	/**
	 * 푸시서버 등록됨 및 정보 셋팅
	 */
	public final int REGISTERED_PUSHSERVICE = 12;

	/**
	 * 푸시서버 및 사용자 등록
	 */
	public final int REGISTER_SERVICE_AND_USER = 13;

	/**
	 * 뱃지 카운트 초기화
	 */
	public final int INITBADGENO = 14;

	/**
	 * AppAlive 요청
	 */
	public final int REQ_APPALIVE = 15;
	/**
	 * 재접속 서버 정보 요청
	 */
	public final int GET_RECONNECT_INFO = 16;

	 /**
	 * 푸시서버 등록
	 */
	public abstract void registService(Context context, PushServiceInfo info);

	 /**
	 * 푸시서버 및 사용자 등록
	 */
    public abstract void registServiceAndUser(Context context, PushServiceInfo info);
	/**
	 * 푸시 서버 해제 (Receiver Server 및 UPNS 서버)
	 */
	public abstract void unRegistService(Context context);

	/**
	 * 푸시 서버 등록 여부 체크
	 */
	public abstract void checkOnService(Context context, PushServiceInfo info);

	/**
	 * 사용자 등록
	 */
	public abstract void registPushUser(Context context, PushServiceInfo info);

	/**
	 * 사용자 해제
	 */
	public abstract void unregistPushUser(Context context, PushServiceInfo info);

	/**
	 * 푸시서버 정보 업데이트
	 */
	public abstract void updatePushServiceDate(Context context, PushServiceInfo info);

	/**
	 * 메시지 전송
	 */
	public abstract void sendMessage(Context context, SendMessageInfo info);

	/**
	 * 푸시 서버 시스템 설정 정보 가져오기
	 */
	public abstract void getServerConfig(Context context);

	/**
	 * 메시지 수신 성공
	 */
	public abstract void sendReadAck(Context context, ReadMessageInfo info);

	/**
	 * 메시지 발송 성공
	 */
	public abstract void sendSentAck(Context context, ReadMessageInfo info);

	/**
	 * 그룹 등록
	 */
	public abstract void regGroup(Context context, String groupName);

	/**
	 * 그룹 해제
	 */
	public abstract void unregGroup(Context context, String groupName);

	/**
	 * 뱃지카운트 초기화
	 */
	public abstract void initBadgeNo(Context context, JSONObject jBadgeNoInfo);

	/**
	 * 앱살아있음 요청
	 */
	public abstract void reqAppAvlie(Context context, JSONObject jAppaliveInfo);

	/**
	 * 접속 IP 요청
	 */
	public abstract void getReconnectInfo(Context context);

	/**
	 * Receives the result map in onPostExecute. The map is never null: an empty map is passed when
	 * no request produced one. It is not called when the final code is "400" or "40100".
	 */
	public abstract void taskCompleted(Map<String, String> resultMap);

	/**
	 * Starts one background request chosen by taskNo. obj must have the type that the chosen
	 * method casts to: PushServiceInfo, ReadMessageInfo, SendMessageInfo, a String group name or a
	 * JSONObject. doInBackground fills resultMap, then onPostExecute hands it to taskCompleted and
	 * clears the task references.
	 */
	protected void pushServiceTask(final Context context, final Object obj,
			final int taskNo) {
		// Holds the most recently started task. A later call replaces the reference, and
		// onPostExecute sets it back to null.
		mPushServiceTask = new AsyncTask<Void, Void, Void>() {

			// Stays "200" when resultMap remains null, for example for an unknown taskNo, when
			// getConfigFromServer returns null, or when an exception is thrown before any
			// assignment.
			String resultCode = "200";
			String resultMsg = "";
			// 결과맵
			Map<String, String> resultMap = null;

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// Each case maps a task number to exactly one request method. Only
					// IS_REGISTERED_SERVICE and UPDATE_PUSHSERVICE chain two calls.
					switch (taskNo) {
					case IS_REGISTERED_SERVICE:
						resultMap = checkOnPushService(context, obj);
						// Acts on ISREGISTER only when the check itself succeeded. "N" leads to a
						// fresh registration, and "C" is reported to the caller as a failure.
						if (resultMap.get("RESULT_CODE").equals("200")|| resultMap.get("RESULT_CODE").equals("0000")) {
							if (resultMap.get("ISREGISTER").equals("N")) {
								Logger.e("is register : N ==> re register push service");
								PushServiceInfo info = (PushServiceInfo) obj;
								// Clearing the CUID makes regPushService fall back to "GUEST" for
								// this re-registration.
								info.setCuid("");
								resultMap = regPushService(context, info);
							}else if(resultMap.get("ISREGISTER").equals("C")) {
								Logger.w("사용자 재등록 필요 ");
								// The server answered "0000", but ISREGISTER "C" is turned into
								// "500" so that taskCompleted sees a non-success code.
								resultMap.put("RESULT_CODE", "500");
							}
						}
						break;

					case REGISTER_PUSHSERVICE:
						Logger.i("REGISTER_PUSHSERVICE");
						resultMap = regPushService(context, obj);
						break;

					case UPDATE_PUSHSERVICE:
						// Remembers the new PSID before the info object is changed, because
						// unregPushService reads info.getPsid().
						PushServiceInfo info = (PushServiceInfo) obj;
						String psid = info.getPsid();
						info.setPsid(info.getOldPsid());
						// Unregisters under the old PSID and ignores the result. The new PSID is
						// then put back before registering, so the order of these three steps
						// matters.
						unregPushService(context, info);
						info.setPsid(psid);
						resultMap = regPushService(context, info);
						break;

					case UNREG_PUSHSERVICE:
						resultMap = unregPushService(context, obj);
						break;

					case REGISTER_USER:
						resultMap = regPushUser(context, obj);
						break;

					case UNREGISTER_USER:
						resultMap = unregPushUser(context, obj);
						break;

					case SENT_MSG_ACK:
						resultMap = sentMsgAck(context, obj);
						break;

					case READ_MSG_ACK:
						resultMap = readMsgAck(context, obj);
						break;

					case SEND_MESSAGE:
						resultMap = sendMsg(context, obj);
						break;

					case GET_SERVER_CONFIG:
						resultMap = getConfigFromServer(context);
						break;

					case REG_GROUP:
						resultMap = regGroup(context, obj);
						break;
					case UNREG_GROUP:
						resultMap = unregGroup(context, obj);
						break;

					case REGISTERED_PUSHSERVICE:
						// Makes no network call and only builds a success map. resultMap is still
						// null at this point in a fresh task.
						if (resultMap == null) {
							resultMap = new HashMap<String, String>();
						}
						resultMap.put("RESULT_CODE", "200");
						resultMap.put("RESULT_MSG", "SUCCESS");
						break;

					case REGISTER_SERVICE_AND_USER:
						resultMap = regServiceAndUser(context, obj);
						break;
					case INITBADGENO:
						resultMap = initBadgeNo(context, obj);
						break;
					case REQ_APPALIVE:
						resultMap = reqAppAlive(context, obj);
						break;
					case GET_RECONNECT_INFO:
						resultMap = reAllocateUpns(context);
						break;
					default:
						// An unknown task number leaves resultMap null, so onPostExecute delivers
						// an empty map.
						Logger.e(":::::::::::::" + taskNo);
						break;
					}
				} catch (Exception e) {
					// Catches failed casts and any exception a request method lets through.
					// resultMap keeps whatever it held before, which may be null.
					Logger.e("error : network fail");
					if (PushUtils.mIsSendLog) {
						LogNetworkManager mLogNet = LogNetworkManager.getInstance(context);
						mLogNet.sendErrorLog(Logger.getTraceLog(e));
					}
				}

				if (resultMap != null) {
					// These codes drive both the auth retry below and onPostExecute.
					resultCode = resultMap.get("RESULT_CODE");
					resultMsg = resultMap.get("RESULT_MSG");
				}


				// 인증 오류 시 저장된 인증키를 지우고 한 번 재시도
				if (retrycount < 1) {
					// On "400" or "40100", the cached key is cleared and the same task is started
					// once more. Trace: task A fails with retrycount 0, so it starts task B and
					// sets retrycount to 1. B runs with retrycount 1, takes the else branch and
					// resets it to 0 whatever its result.
					if (resultCode != null
							&& (resultCode.equals("400")
							|| resultCode.equals("40100"))) {
						try {
							PushServiceInfo info = (PushServiceInfo) obj;
							// A non-null PNSID selects the single key slot to clear: "GCM" clears
							// GCM_AUTHKEY, and any other value clears UPNS_AUTHKEY. A null PNSID
							// clears both.
							if (info.getPnsid() != null) {
								String AUTHKEY_TYPE = info.getPnsid()
										.equals(
												"GCM") ? "GCM_AUTHKEY"
										: "UPNS_AUTHKEY";
								PushUtils.setVariable(context, AUTHKEY_TYPE, "");
							} else {
								PushUtils.setVariable(context, "GCM_AUTHKEY", "");
								PushUtils.setVariable(context, "UPNS_AUTHKEY", "");
							}
							// Starts the retry task from this background thread. retrycount is
							// raised after the new task has been started.
							pushServiceTask(context, obj, taskNo);
							retrycount++;
						} catch (Exception e) {
							// Reached when obj is not a PushServiceInfo, such as a group name
							// String, so the cast threw. Both key slots are cleared and the retry
							// goes ahead as above.
							PushUtils.setVariable(context, "GCM_AUTHKEY", "");
							PushUtils.setVariable(context, "UPNS_AUTHKEY", "");
							pushServiceTask(context, obj, taskNo);
							retrycount++;
						}
					}
				} else {
					// Resets the shared counter whenever a task runs with retrycount already at 1
					// or more, so the next auth failure can retry once again.
					retrycount = 0;
				}

				return null;
			}

			protected void onPostExecute(Void result) {

				// Auth failures end here without calling taskCompleted. Only the task references
				// are cleared.
				if (resultCode.equals("400")
						|| resultCode.equals("40100")) {
					mPushServiceTask = null;
					if (taskNo == REGISTER_SERVICE_AND_USER) {
						mPushRegTask = null;
					}
					return;
				}

				if (resultMap == null) {
					// Ensures taskCompleted always receives a non-null map.
					resultMap = new HashMap<String, String>();
                }

				taskCompleted(resultMap);

				mPushServiceTask = null;

				if (taskNo == REGISTER_SERVICE_AND_USER) {
					// Lets a new combined service-and-user registration be recognized as no longer
					// running.
					mPushRegTask = null;
				}
			}
		};

		// Published before execute so other code reading the static mPushRegTask sees the combined
		// registration as in flight. The field is shared across all instances.
		if (taskNo == REGISTER_SERVICE_AND_USER) {
			mPushRegTask = mPushServiceTask;
		}
		// The three nulls are passed as the Void varargs, which doInBackground ignores.
		mPushServiceTask.execute(null, null, null);
	}

	/**
	 * Shared by every instance and task, and switched between 0 and 1 as traced in doInBackground.
	 */
	static int retrycount = 0;

    /**
     * 인증키 가져오기
     * <p>
     *     저장된 인증키가 없으면 UPNS Receiver Server에서 받아온다.
     * </p>
     *
     * @throws Exception
     */
    private String getAuthKey(Context context, String cuid, String psid, String receiverServerUrl,
        String pnsid)  throws Exception {
        // Appended to the caller's receiver URL, so that URL must end where the endpoint name can
        // follow.
        String serverUrl = receiverServerUrl + "asking_authorization.ctl";

        // An empty PSID sends the fixed CUID "TMP0GUEST" whatever CUID was passed. With a PSID, a
        // null or blank CUID becomes "GUEST". Examples: ("user1", "") gives "TMP0GUEST", and (" ",
        // "abc") gives "GUEST".
        if (TextUtils.isEmpty(psid)) {
            cuid = "TMP0" + "GUEST";
        } else {
            if (cuid == null || cuid.trim().equals("")) {
                cuid = "GUEST";
            }
        }
        
        if(TextUtils.isEmpty(cuid)){
            cuid = "GUEST";
        }

        
        Map<String, String> params = new HashMap<String, String>();
		params.put("CUID", cuid);
		params.put("PSID", psid);
		params.put("APP_ID", PushUtils.getAppId(context));
        // pnsid must not be null: equals on null throws NullPointerException outside the try,
        // straight to the caller. "GCM" uses the GCM_AUTHKEY slot, and any other value uses
        // UPNS_AUTHKEY.
        String AUTHKEY_TYPE = pnsid.equals("GCM") ? "GCM_AUTHKEY" :"UPNS_AUTHKEY";

        // The cached key is read first. When it is present, the params built above are never sent.
        String _authKey = PushUtils.getVariable(context, AUTHKEY_TYPE, "");
        try {
			/** 저장된 인증키가 있으면 재사용 **/
            if (_authKey != null && !_authKey.equals("")) {
                // A cached key is returned as stored. A fresh key is stored as received and
                // returned trimmed.
                return _authKey;
            }
            
            PushNetworkManager mNetworkManager = new PushNetworkManager();
            // Timeout comes from stored KEY_RECEIVER_SERVER_TIMEOUT, defaulting to 10000.
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
						
            String resStr = mNetworkManager.post(serverUrl, params);

            JsonParser jsonparser = new JsonParser();
            
            JsonObject jsonRootObj = jsonparser.parse(resStr).getAsJsonObject();
            JsonObject jsonHeadObj = jsonRootObj.getAsJsonObject("HEADER");
            JsonArray jsonBodyArr = jsonRootObj.getAsJsonArray("BODY");
            
            // BODY must be a non-empty array. If it is missing or empty, this throws and the catch
            // clears the slot.
            JsonObject jsonBodyObj = jsonBodyArr.get(0).getAsJsonObject();

            // Any header code other than "0000" clears the slot and fails with the server's
            // RESULT_BODY text.
            if (!jsonHeadObj.get("RESULT_CODE").getAsString().equals("0000")) {
            	PushUtils.setVariable(context, AUTHKEY_TYPE, "");
                throw new Exception(jsonHeadObj.get("RESULT_BODY").getAsString());
            }

            PushUtils.setVariable(context, AUTHKEY_TYPE, jsonBodyObj.get("AUTHKEY").getAsString());

            return jsonBodyObj.get("AUTHKEY").getAsString().trim();

		} catch (Exception e) {

			// Every failure, whether network, parse or server refusal, empties the slot and is
			// rethrown as a plain Exception carrying only the message. Callers therefore cannot
			// tell an IOException apart here.
			PushUtils.setVariable(context, AUTHKEY_TYPE, "");
			throw new Exception(e.getMessage());
		}
	}

    /**
     * getAuthKey2
     * <p>
     *     psid가 없으면 CUID 앞에 TMP0 를 붙여 요청한다.
     * </p>
     *
     * @throws Exception
     */
    private String getAuthKey2(Context context, String cuid, String psid, String receiverServerUrl,
        String pnsid)  throws Exception {
        // Same flow as getAuthKey except when PSID is empty: the caller's CUID is kept and
        // prefixed with "TMP0", so "user1" is sent as "TMP0user1". Only regServiceAndUser uses
        // this variant.
        String serverUrl = receiverServerUrl + "asking_authorization.ctl";

        if (TextUtils.isEmpty(psid)) {
            cuid = "TMP0" + cuid;
        } else {
            if (cuid == null || cuid.trim().equals("")) {
                cuid = "GUEST";
            }
        }
        
        if(TextUtils.isEmpty(cuid)){
            cuid = "GUEST";
        }

        
        Map<String, String> params = new HashMap<String, String>();
		params.put("CUID", cuid);
		params.put("PSID", psid);
		params.put("APP_ID", PushUtils.getAppId(context));
        String AUTHKEY_TYPE = pnsid.equals("GCM") ? "GCM_AUTHKEY" :"UPNS_AUTHKEY";
		
        String _authKey = PushUtils.getVariable(context, AUTHKEY_TYPE, "");

        try {
			/** 저장된 인증키가 있으면 재사용 **/
            if (_authKey != null && !_authKey.equals("")) {
                return _authKey;
            }
            
            PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
						
            String resStr = mNetworkManager.post(serverUrl, params);

            JsonParser jsonparser = new JsonParser();
            
            JsonObject jsonRootObj = jsonparser.parse(resStr).getAsJsonObject();
            JsonObject jsonHeadObj = jsonRootObj.getAsJsonObject("HEADER");
            JsonArray jsonBodyArr = jsonRootObj.getAsJsonArray("BODY");
            
            JsonObject jsonBodyObj = jsonBodyArr.get(0).getAsJsonObject();

            if (!jsonHeadObj.get("RESULT_CODE").getAsString().equals("0000")) {
            	PushUtils.setVariable(context, AUTHKEY_TYPE, "");
                throw new Exception(jsonHeadObj.get("RESULT_BODY").getAsString());
            }

            PushUtils.setVariable(context, AUTHKEY_TYPE, jsonBodyObj.get("AUTHKEY").getAsString());

            return jsonBodyObj.get("AUTHKEY").getAsString().trim();

		} catch (Exception e) {

			PushUtils.setVariable(context, AUTHKEY_TYPE, "");
			throw new Exception(e.getMessage());
		}
	}
    
    /**
     * 푸시서버 등록 여부 확인
     * 
     * @return {RESULT_CODE, RESULT_MSG, ISREGISTER};
     */
    private Map<String, String> checkOnPushService(Context context, Object obj) {
		PushServiceInfo info = (PushServiceInfo) obj;
        // Uses the URL from info directly, not the stored RECEIVER_SERVER_URL.
        String serverUrl = info.getReceivertServerUrl()
            + "rcv_get_service.ctl";

        // 결과맵
        Map<String, String> resultMap = new HashMap<String, String>();
        // Defaults to success with ISREGISTER "Y". Only a parsed reply changes them.
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        resultMap.put("ISREGISTER", "Y");
        
        try {
            // An auth-key failure returns "400", which lets pushServiceTask clear the key and
            // retry once.
            mAuthKey = getAuthKey(context, info.getCuid(), info.getPsid(), info.getReceivertServerUrl(), info.getPnsid());
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 오류: " + e.getMessage());
            return resultMap;
        }
        
        Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("PSID", info.getPsid());
		params.put("APP_ID", info.getAppId());
		params.put("CUID", info.getCuid());
		
		params.put("DEVICE_ID", info.getDeviceId());
		params.put("DEVICE_TYPE", info.getDeviceType());
		params.put("PNSID", info.getPnsid());
        params.put("PHONENUM", info.getPhoneNum());

        // Device fields fall back to "UNKNOWN" if reading any of them throws. APNS_MODE is only
        // set when no exception occurs.
        try {
			params.put("DEVICE_MD", Build.MODEL);
			params.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
			params.put("APP_VER", PushUtils.getApplictionVersion(context));
			// IOS Only
			params.put("APNS_MODE", "UNKNOWN");
		} catch (Exception e) {
			params.put("DEVICE_MD", "UNKNOWN");
			params.put("OS_VER", "UNKNOWN");
			params.put("APP_VER", "UNKNOWN");
		}
		
		try {

			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);

            // Sets RESULT_CODE from the header ("0000" becomes "200"). A malformed reply throws
            // here and ends as "600".
            checkHeader(returnStr, resultMap);

			JsonParser jsonparser = new JsonParser();
			JsonObject jsonRoot = jsonparser.parse(returnStr).getAsJsonObject();

            // 결과헤더
			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
			JsonArray jsonBody = jsonRoot.getAsJsonArray("BODY");
            
            DateUtils dateUtil = new DateUtils();
            if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

                // The first BODY element's ISREGISTERED value decides among three outcomes: "Y",
                // "C" or anything else.
                JsonObject jsonBodyObj = jsonBody.get(0).getAsJsonObject();
                if (jsonBodyObj.get("ISREGISTERED").getAsString().equals("Y")) {
                    
                    // With no PSID in info, the stored one for the same push type is used. The GCM
                    // slot is read after UPNS and replaces it.
                    String psid = info.getPsid();

                    if (TextUtils.isEmpty(psid)) {
                        psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
                        if (info.getPnsid().equals("GCM")) {
                            psid = PushUtils.getStringFromStorage("GCM_PSID", context);
                        }
                    }
                    
                    if (info.getPnsid().equals("GCM")) {
                        // Keeps the PSID and writes the first eight characters of
                        // getCurrentTime2() under key "0" for the push type in use.
                        PushUtils.setStringToStorage("0", dateUtil
                            .getCurrentTime2().substring(0, 8), context);
                        PushUtils.setStringToStorage("GCM_PSID", psid, context);
                    } else {
                        PushUtils.setStringToStorage("0", dateUtil
                            .getCurrentTime2().substring(0, 8), context);
                        PushUtils.setStringToStorage("UPNS_PSID", psid, context);
                    }

                } else if (jsonBodyObj.get("ISREGISTERED").getAsString().equals("C")) {

                    String psid = info.getPsid();

                    if (TextUtils.isEmpty(psid)) {
                        psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
                        if (info.getPnsid().equals("GCM")) {
                            psid = PushUtils.getStringFromStorage("GCM_PSID", context);
                        }
                    }
                    
                    if (info.getPnsid().equals("GCM")) {
                        PushUtils.setStringToStorage("0", dateUtil
                            .getCurrentTime2().substring(0, 8), context);
                        PushUtils.setStringToStorage("GCM_PSID", psid, context);
                    } else {
                        PushUtils.setStringToStorage("0", dateUtil
                            .getCurrentTime2().substring(0, 8), context);
                        PushUtils.setStringToStorage("UPNS_PSID", psid, context);
                    }
                    // Stores the same values as "Y", but reports "C", which pushServiceTask turns
                    // into "500".
                    resultMap.put("ISREGISTER", "C");

                } else {
                    if (info.getPnsid().equals("GCM")) {
						// An unregistered device gets key "0" reset to "0" and its PSID slot
						// emptied, and "N" makes pushServiceTask register again.
						PushUtils.setStringToStorage("0", "0", context);
						PushUtils.setStringToStorage("GCM_PSID", "", context);
					} else {
						PushUtils.setStringToStorage("0", "0", context);
						PushUtils.setStringToStorage("UPNS_PSID", "", context);
					}
                    resultMap.put("ISREGISTER", "N");
                }
            } else {
                // A refused check keeps the server's code and RESULT_BODY, and ISREGISTER stays
                // "Y".
                resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
                resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
            }
            
            return resultMap;

		} catch (IOException e) {
			// Transport failures from post map to "300". Parse and other errors map to "600".
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}

	/**
	 * 푸시서버 등록
	 * 
	 * @return {RESULT_CODE, RESULT_MSG};	
	 */
	private Map<String, String> regPushService(Context context, Object obj) {
		PushServiceInfo info = (PushServiceInfo) obj;
		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
		PushLog.i(TAG, "registering device (regId = " + info.getPsid() + ")");
		
		// The stored RECEIVER_SERVER_URL takes precedence, and the URL in info is only its
		// default.
		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, info.getReceivertServerUrl());
		String regServiceUrl = receiverServerUrl + "rcv_register_service.ctl";

		String cuid = info.getCuid();

		// The CUID becomes "GUEST" when it is empty or when there is no PSID yet. For example,
		// CUID "user1" with an empty PSID still registers as "GUEST".
		if (TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}
		if (TextUtils.isEmpty(info.getPsid())) {
			cuid = "GUEST";
		}
                
		try {
			mAuthKey = getAuthKey(context, cuid, info.getPsid(), receiverServerUrl, info.getPnsid());
		} catch (Exception e) {
			resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 오류: " + e.getMessage());
			return resultMap;
		}

		// A network call is made only for GCM or when no PSID is known. UPNS with an existing PSID
		// skips the server, starts the push service and reports success with the current key.
		if (info.getPnsid().equals("GCM") || info.getPsid() == null || info.getPsid().equals("")) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("APP_ID", info.getAppId());
			params.put("CUID", cuid);
            params.put("DEVICE_ID", info.getDeviceId());
			params.put("DEVICE_TYPE", info.getDeviceType());
			params.put("PNSID", info.getPnsid());
			params.put("PSID", info.getPsid());
            params.put("PHONENUM", info.getPhoneNum());
            params.put("CNAME", info.getCname());
			try {
				params.put("DEVICE_MD", Build.MODEL);
				params.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
				params.put("APP_VER", PushUtils.getApplictionVersion(context));
			} catch (Exception e) {
				params.put("DEVICE_MD", "UNKNOWN");
				params.put("OS_VER", "UNKNOWN");
				params.put("APP_VER", "UNKNOWN");
			}

			// As the server might be down, we will retry it a couple
			// times.
			long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
			// Retries happen only on exceptions. Any parsed reply, including a refusal, breaks out
			// after the first attempt.
			for (int i = 1; i <= DEFAULT_MAX_ATTEMPTS; i++) {
				PushLog.d(TAG, "Attempt #" + i + " to register");
				try {
					PushNetworkManager mNetworkManager = new PushNetworkManager();
					int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
					mNetworkManager.setTimeout(timeout);
					String resStr = mNetworkManager.post(regServiceUrl, params);

					PushLog.d(TAG, "#### 푸쉬서비스 등록 요청 응답값 수신");

					checkHeader(resStr, resultMap);
					
					JsonParser jsonparser = new JsonParser();
					JsonObject jsonRoot = jsonparser.parse(resStr).getAsJsonObject();

					// 결과헤더
					JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
					JsonArray jsonBody = jsonRoot.getAsJsonArray("BODY");

					if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {						
						JsonObject bodyObject = jsonBody.get(0).getAsJsonObject();

						String receiverAuthKey = bodyObject.get("AUTHKEY").getAsString();
						String psid = bodyObject.get("PSID").getAsString();

						DateUtils dateUtil = new DateUtils();

						if (info.getPnsid().equals("GCM")) {
							// For GCM the PSID from the caller is stored, not the PSID in the
							// reply.
							PushUtils.setStringToStorage("GCM_PSID", info.getPsid(), context);
							PushUtils.setStringToStorage("0", dateUtil
									.getCurrentTime2().substring(0, 8), context);
						} else if (PushUtils.isUpns(info.getPnsid())) {
							// The previous UPNS PSID is read before being overwritten so that a
							// change can be detected below.
							String oldPsid = PushUtils.getStringFromStorage("UPNS_PSID",context.getApplicationContext(), null);

							PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
							PushUtils.setStringToStorage("0", dateUtil
									.getCurrentTime2().substring(0, 8), context);

							// UPNS 서버 IP 설정
							String upns_ip = bodyObject.has("UPNSIP")? bodyObject.get("UPNSIP").getAsString(): null;
							String upns_port = bodyObject.has("PORT")? bodyObject.get("PORT").getAsString(): null;
							String pre_upns_ip = bodyObject.has("PRE_UPNSIP")? bodyObject.get("PRE_UPNSIP").getAsString(): null;
							String pre_upns_port = bodyObject.has("PRE_PORT")? bodyObject.get("PRE_PORT").getAsString(): null;
							PushLog.i("UPNS IP", "upnServerUrl tcp://"+upns_ip+":"+upns_port );
							PushLog.i("UPNS IP", "preUpnServerUrl tcp://"+pre_upns_ip+":"+pre_upns_port );
							if(upns_ip != null && upns_port != null){
								upns_ip = upns_ip.replaceAll("tcp://", "");
								upns_ip = upns_ip.replaceAll("tcp//", "");
								String oldUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);
								String newUrl = "tcp://" + upns_ip + ":" + upns_port;
								PushUtils.setStringToStorage("UPNS_SERVER_URL", newUrl, context);
								// Built from PRE_UPNSIP and PRE_PORT as received and passed to
								// every reconnect below.
								String prevUpnsUrl = "tcp://" + pre_upns_ip + ":" + pre_upns_port;


								// Only the first matching branch runs: no previous URL starts the
								// service, then a changed PSID, then a changed URL, and otherwise
								// a conditional reconnect. oldUrl is known to be non-empty by the
								// third branch.
								if(TextUtils.isEmpty(oldUrl)) {
									PushLog.e("UPNS IP", "#### call startPushService");
									PushManager.getInstance().startPushService(context);
								} else if (!TextUtils.isEmpty(oldPsid) && !oldPsid.equals(psid)) {
									PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
									UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", prevUpnsUrl);
								} else if(!oldUrl.equals(newUrl)){
									PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
									UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", prevUpnsUrl);
								} else {
									PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
									UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", prevUpnsUrl);
								}
							}
						}

						// After a successful registration the stored CUID goes back to "GUEST".
						PushUtils.setStringToStorage("CUID", "GUEST",
								context.getApplicationContext()); // 등록 성공시 CUID값을 초기화
						resultMap.put("RESULT_CODE", "200");
						resultMap.put("RESULT_MSG", "SUCCESS");
						// The reply's AUTHKEY is returned to the caller in the map.
						resultMap.put("AUTHKEY", receiverAuthKey);

					} else {
						resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
						resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
					}

					break;

				} catch (Exception e) {
					// Here we are simplifying and retrying on any error;
					// in a real application, it should retry only on
					// unrecoverable errors (like HTTP error code 503).
					if (i == DEFAULT_MAX_ATTEMPTS) {
						resultMap.put("RESULT_CODE", "600");
						resultMap.put("RESULT_MSG", "푸시 등록 오류가 발생: " + e.getMessage());
						break;
					}
					try {
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						// Restores the interrupt flag and marks "600", but the loop still makes
						// its next attempt, which can overwrite these values.
						Thread.currentThread().interrupt();
						resultMap.put("RESULT_CODE", "600");
						resultMap.put("RESULT_MSG", "푸시 등록 오류가 발생");
					}
					// increase back off exponentially
					backoff *= 2;
				}
			}
		} else {
			// This branch returns early, so the cached key is kept.
			PushManager.getInstance().startPushService(context);
			resultMap.put("RESULT_CODE", "200");
			resultMap.put("RESULT_MSG", "SUCCESS");
			resultMap.put("AUTHKEY", mAuthKey);
			return resultMap;
		}

		// After the retry loop, whether it succeeded or failed, the cached key for this push type
		// is cleared so the next request fetches a new one.
		String AUTHKEY_TYPE = info.getPnsid().equals("GCM") ? "GCM_AUTHKEY" :"UPNS_AUTHKEY";
		PushUtils.setVariable(context, AUTHKEY_TYPE, "");

		return resultMap;
	}

    /**
     * 푸시서버 및 사용자 등록
     * 
     * @return {RESULT_CODE, RESULT_MSG};
     */
    private Map<String, String> regServiceAndUser(Context context, Object obj) {
        
        PushServiceInfo info = (PushServiceInfo) obj;

        Map<String, String> params = null;

        // 결과맵
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, info.getReceivertServerUrl());
        // Registers the service and the user in a single request to a separate endpoint.
        String regServiceUrl = receiverServerUrl + "new_rcv_register_service_and_user.ctl";

        // First wait is 2000 to 2999 ms. It doubles after each failed attempt and is capped below.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        
        int max = DEFAULT_MAX_ATTEMPTS;
        try {
            // "auto" allows up to Integer.MAX_VALUE attempts, a number such as "5" allows five,
            // and anything else falls back to 2.
            max = "auto".equals(PushConstants.MAX_ATTEMPTS) ? Integer.MAX_VALUE : Integer.parseInt(PushConstants.MAX_ATTEMPTS);
        } catch (NumberFormatException e) {
           PushLog.d(TAG, "retry-regist-count check!!");
            max = DEFAULT_MAX_ATTEMPTS;
        }
                
        // As the server might be down, we will retry it a couple time.
        for (int i = 1; i <= max; i++) {
            PushLog.d(TAG, "Attempt registerServiceAndUser#" + i + " to register");
        	
            try {
              
            	// Fetched inside the loop, so auth-key failures are retried like network failures.
            	mAuthKey = getAuthKey2(context, info.getCuid(), info.getPsid(), receiverServerUrl, info.getPnsid());

                params = new HashMap<String, String>();
                params.put("AUTHKEY", mAuthKey);
                params.put("APP_ID", info.getAppId());
                params.put("DEVICE_ID", info.getDeviceId());
                params.put("DEVICE_TYPE", info.getDeviceType());
                params.put("PNSID", info.getPnsid());
                params.put("PSID", info.getPsid());
                params.put("PHONENUM", info.getPhoneNum());
				try{
					// CNAME and CUID are sent URL-encoded as UTF-8. If encoding throws, for
					// example on a null value, the raw values are sent instead.
					params.put("CNAME", URLEncoder.encode(info.getCname(), "utf-8"));
					params.put("CUID", URLEncoder.encode(info.getCuid(), "utf-8"));
				}catch(Exception e1){
					params.put("CNAME", info.getCname());
					params.put("CUID", info.getCuid());
				}

                PushNetworkManager mNetworkManager = new PushNetworkManager();
                int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
                mNetworkManager.setTimeout(timeout);
				String resStr = mNetworkManager.post(regServiceUrl, params);
				// Normalizes RESULT_CODE before the full parse. Malformed JSON throws into the
				// retry handling.
				checkHeader(resStr, resultMap);

				PushLog.d(TAG, "#### regServiceAndUser: 푸쉬서비스 등록 and 사용자 등록 요청 응답값 수신");

				JsonParser jsonparser = new JsonParser();
				JsonObject jsonRoot = jsonparser.parse(resStr).getAsJsonObject();

				// 결과헤더
				JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
				JsonArray jsonBody = jsonRoot.getAsJsonArray("BODY");

				if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {
					JsonObject bodyObject = jsonBody.get(0).getAsJsonObject();
					String receiverAuthKey = bodyObject.get("AUTHKEY").getAsString();
					String psid = bodyObject.get("PSID").getAsString();
					DateUtils dateUtil = new DateUtils();

					if (info.getPnsid().equals("GCM")) {
						// Same GCM handling as regPushService: the caller's PSID is stored, along
						// with the date prefix under key "0".
						PushUtils.setStringToStorage("GCM_PSID", info.getPsid(),context);
						PushUtils.setStringToStorage("0",dateUtil.getCurrentTime2().substring(0, 8), context);
					} else if (PushUtils.isUpns(info.getPnsid())) {

						// The previous UPNS PSID is captured before the reply's PSID replaces it.
						String oldPsid = PushUtils.getStringFromStorage("UPNS_PSID",context.getApplicationContext(), null);

						// Successfully registered with the server.
						PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
						PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);

						// UPNS 서버 IP 설정
						String upns_ip = bodyObject.has("UPNSIP")? bodyObject.get("UPNSIP").getAsString(): null;
						String upns_port = bodyObject.has("PORT")? bodyObject.get("PORT").getAsString(): null;
						String pre_upns_ip = bodyObject.has("PRE_UPNSIP")? bodyObject.get("PRE_UPNSIP").getAsString(): null;
						String pre_upns_port = bodyObject.has("PRE_PORT")? bodyObject.get("PRE_PORT").getAsString(): null;
						PushLog.i("UPNS IP", "upnServerUrl tcp://"+upns_ip+":"+upns_port );

						if(upns_ip != null && upns_port != null){

							String savedUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);

                            upns_ip = upns_ip.replaceAll("tcp://", "");
                            upns_ip = upns_ip.replaceAll("tcp//", "");
							String newUrl = "tcp://" + upns_ip + ":" + upns_port;
							PushUtils.setStringToStorage("UPNS_SERVER_URL",newUrl , context);
							final String prevUpnsUrl = "tcp://" + pre_upns_ip + ":" + pre_upns_port;


							// The same branch order as regPushService decides whether to start the
							// service or reconnect, and for which cause.
							if(TextUtils.isEmpty(savedUrl)) {
								PushLog.e("UPNS IP", "#### call startPushService");
								PushManager.getInstance().startPushService(context);
							} else if(!TextUtils.isEmpty(oldPsid) && !oldPsid.equals(psid)){
								PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
								UPNSJobService.getInstance().actionReconnect(context, "CHANGED_PSID", prevUpnsUrl);
							} else if(!savedUrl.equals(newUrl)){
								PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
								UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", prevUpnsUrl);
							} else{
								PushLog.e("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
								// The conditional reconnect is posted to the main looper after 100
								// ms instead of being called on this background thread.
								// prevUpnsUrl is final so the Runnable can capture it.
								Handler mHandler = new Handler(Looper.getMainLooper());
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										UPNSJobService.getInstance().actionReconnect(context, "RECONNECT_IF_NECESSARY", prevUpnsUrl);
									}
								}, 100);

							}
						}
					}

					// Unlike regPushService, the caller's own CUID, not URL-encoded, is stored on
					// success.
					PushUtils.setStringToStorage("CUID", info.getCuid(),context.getApplicationContext()); // 등록성공시 CUID 셋팅
					PushLog.d(TAG, "#### regServiceAndUser: 정상등록 등록아이디:" + info.getCuid());
					resultMap.put("RESULT_CODE", "200");
					resultMap.put("RESULT_MSG","SUCCESS");

					// AUTHKEY is added to the map only when the reply carries a non-empty one.
					if (!TextUtils.isEmpty(receiverAuthKey)) {
						resultMap.put("AUTHKEY", receiverAuthKey);
					}
				} else {
					PushLog.d(TAG, "#### regServiceAndUser: 등록 실패 등록아이디:" + info.getCuid());
					resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
					resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
				}
				// Any parsed reply, success or refusal, ends the loop.
				break;

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				resultMap.put("RESULT_CODE", "600");
				resultMap.put("RESULT_MSG", "사용자 등록 내부 오류 발생: "+ e.getMessage());
				break;
			} catch (Exception e) {
				e.printStackTrace();
				// Here we are simplifying and retrying on any error;
				// in a real application, it should retry only on
				// unrecoverable errors (like HTTP error code 503).
          
				if (i == max) {
					resultMap.put("RESULT_CODE", "600");
					resultMap.put("RESULT_MSG","사용자 등록 내부 오류 발생: " + e.getMessage());
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag and records "600". The loop still continues with
					// the next attempt.
					Thread.currentThread().interrupt();
					resultMap.put("RESULT_CODE", "600");
					resultMap.put("RESULT_MSG","사용자 등록 내부 오류 발생");
				}
				// increase back off exponentially
				backoff *= 2;
				if (backoff >= MAX_BACKOFF_MILLI_SECONDS) {
                    backoff = MAX_BACKOFF_MILLI_SECONDS;
                }
            }
        }
        
        return resultMap;
    }
    
    
    /**
     * Returns the shared key field as last written by any request or setAuthKey.
     */
    public String getAuthKey() {
        return mAuthKey;
    }

    /**
     * Replaces the shared key. The next request overwrites it again with its own getAuthKey
     * result.
     */
    public void setAuthKey(String AuthKey) {
        mAuthKey = AuthKey;
    }
	/**
	 * 푸시서버 해제 (Receiver Server 및 UPNS 서버)
	 * 
	 * @return {RESULT_CODE, RESULT_MSG};
	 */
	private Map<String, String> unregPushService(Context context, Object obj) {
		PushServiceInfo info = (PushServiceInfo) obj;

		String psid = info.getPsid();

		// With no PSID in info, the stored PSID for the push type is used, with the GCM slot
		// taking precedence for "GCM".
		if (TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			if (info.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			}
		}

		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, info.getReceivertServerUrl());
		String serverUrl = receiverServerUrl + "rcv_delete_service.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
        try {
        	// An auth-key failure returns "400", which triggers pushServiceTask's single retry.
        	mAuthKey = getAuthKey(context, info.getCuid(), psid, receiverServerUrl, info.getPnsid());
        	
        } catch (Exception e) {
        	resultMap.put("RESULT_CODE", "400");
        	resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
            return resultMap;
        }
        
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("PSID", psid);
			params.put("APP_ID", info.getAppId());
			params.put("CUID", info.getCuid());
			params.put("DEVICE_ID", info.getDeviceId());
			// DEVICE_TYPE is always sent as "A", not the value from info.
			params.put("DEVICE_TYPE", "A");
			params.put("PNSID", info.getPnsid());
			params.put("PHONENUM", info.getPhoneNum());

			PushNetworkManager mNetworkManager = new PushNetworkManager();
                        int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
                        mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);

			checkHeader(returnStr, resultMap);

			JsonParser jsonparser = new JsonParser();
			JsonObject jsonRoot = jsonparser.parse(returnStr).getAsJsonObject();

			// 결과헤더
			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");

			if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				// On success the matching PSID slot is emptied and key "0" is reset. The CUID is
				// cleared only if the other push type has no PSID either, so unregistering GCM
				// while UPNS_PSID is set keeps the CUID.
				if (info.getPnsid().equals("GCM")) {
					PushUtils.setStringToStorage("0", "0", context);
					PushUtils.setStringToStorage("GCM_PSID", "", context);
					if (PushUtils.getStringFromStorage("UPNS_PSID", context).equals("")) {
						PushUtils.setStringToStorage("CUID", "", context);
					}
				} else {
					PushUtils.setStringToStorage("0", "0", context);
					PushUtils.setStringToStorage("UPNS_PSID", "", context);
					if (PushUtils.getStringFromStorage("GCM_PSID", context).equals("")) {
						PushUtils.setStringToStorage("CUID", "", context);
					}
				}

				
			} else {
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}
			
			return resultMap;

		} catch (IOException e) {
			// IOException maps to "300", and anything else, including parse errors, maps to "600".
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}

	/**
	 * 사용자 등록
	 * 
	 * @return {RESULT_CODE, RESULT_MSG};
	 */
	private Map<String, String> regPushUser(Context context, Object obj) {
		PushServiceInfo info = (PushServiceInfo) obj;
		
		String psid = info.getPsid();

		// With no PSID in info, the stored PSID for the push type is used.
		if (TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context.getApplicationContext());
			if (info.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context.getApplicationContext());
			}
		}

		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, info.getReceivertServerUrl());
		String serverUrl = receiverServerUrl + "rcv_register_user.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
        try {
        	// Auth-key failures are only printed. The request is still sent with whatever mAuthKey
        	// held before.
        	mAuthKey = getAuthKey(context, info.getCuid(), psid, receiverServerUrl, info.getPnsid());
        } catch (Exception e) {
            e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("PSID", psid);
		params.put("APP_ID", info.getAppId());
		params.put("DEVICE_ID", info.getDeviceId());
		params.put("DEVICE_TYPE", info.getDeviceType());
		params.put("PNSID", info.getPnsid());
		params.put("PHONENUM", info.getPhoneNum());
		try{
			// CNAME and CUID are URL-encoded when possible, with the raw values sent if encoding
			// throws.
			params.put("CNAME", URLEncoder.encode(info.getCname(), "utf-8"));
			params.put("CUID", URLEncoder.encode(info.getCuid(), "utf-8"));
		}catch(Exception e1){
			params.put("CNAME", info.getCname());
			params.put("CUID", info.getCuid());
		}

		try {
			
			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnValue = mNetworkManager.post(serverUrl, params);

			checkHeader(returnValue, resultMap);

                    PushLog.d(TAG, "#### 사용자 등록:" + returnValue);

					JsonParser jsonparser = new JsonParser();
					JsonObject jsonRoot = jsonparser.parse(returnValue).getAsJsonObject();

                    // 결과헤더
                    JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");

					// On success the caller's CUID is stored with the date prefix under key "0".
					// On refusal key "0" is reset to "0".
					if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {
						DateUtils dateUtil = new DateUtils();

                        PushUtils.setStringToStorage("CUID", info.getCuid(), context);
                        PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
                        PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);

			} else {
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());

				PushUtils.setStringToStorage("0", "0", context);
				PushUtils.setStringToStorage("0", "0", context);
			}
		} catch (IOException e) {
			// Transport errors map to "300" and all others to "600". The map is returned after
			// either path.
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
		}
		
		return resultMap;
	}

	/**
	 * 사용자 해제
	 * 
	 * @return {RESULT_CODE, RESULT_MSG};
	 */
	private Map<String, String> unregPushUser(Context context, Object obj) {
		PushServiceInfo info = (PushServiceInfo) obj;
		
		String psid = info.getPsid();

		if (TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			if (info.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			}
		}

		// Uses the URL from info and the same endpoint as regPushUser. The parameters below send
		// CUID "GUEST" with empty PHONENUM and GROUPSEQ.
		String serverUrl = info.getReceivertServerUrl() + "rcv_register_user.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
        try {
        	// As in regPushUser, an auth-key failure is only printed and the previous key is sent.
        	mAuthKey = getAuthKey(context, info.getCuid(), psid, info.getReceivertServerUrl(), info.getPnsid());
        } catch (Exception e) {
            e.printStackTrace();
       	}
		
		try {

			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("PSID", psid);
			params.put("APP_ID", info.getAppId());
			params.put("CUID", "GUEST");
			params.put("DEVICE_ID", info.getDeviceId());
			params.put("DEVICE_TYPE", info.getDeviceType());
			params.put("PNSID", info.getPnsid());
			params.put("PHONENUM", "");
            params.put("GROUPSEQ", "");

			PushNetworkManager mNetworkManager = new PushNetworkManager();
                        int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
                        mNetworkManager.setTimeout(timeout);
			String returnValue = mNetworkManager.post(serverUrl, params);

			checkHeader(returnValue, resultMap);

			JsonParser jsonparser = new JsonParser();
			JsonObject jsonRoot = jsonparser.parse(returnValue).getAsJsonObject();

			// 결과헤더
			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");

			// On success the stored CUID returns to "GUEST" and the date prefix is written under
			// key "0". The push registration itself stays in place.
			if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				DateUtils dateUtil = new DateUtils();

				// 사용자 해제가 되었지만 푸시 서버는 활성화 되어 있다.
				PushUtils.setStringToStorage("CUID", "GUEST", context);
				PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2()
					.substring(0, 8), context);
				PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2()
					.substring(0, 8), context);
			} else {
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString().trim());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}

			PushLog.d(TAG, "########## unreg user success.");
			return resultMap;

		} catch (IOException e) {
			// IOException maps to "300" and other errors to "600".
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}

	/**
	 * 메시지 발송 ACK
	 */
	private Map<String, String> sentMsgAck(Context context, Object obj) {
		
		ReadMessageInfo info = (ReadMessageInfo) obj;

		// Sends no AUTHKEY. Every parameter comes from the ReadMessageInfo except DEVICE_ID.
		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, info.getReceivertServerUrl());
		String serverUrl = receiverServerUrl + "rcv_register_sent_ack.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		Map<String, String> params = new HashMap<String, String>();

		params.put("SEQNO", info.getSeqNo());
		params.put("CUID", info.getCuid());
		params.put("APP_ID", info.getAppId());
		params.put("PSID", info.getPsid());
		params.put("PNSID", info.getPnsid());
		params.put("SENDDATE", info.getSendDate());
		params.put("SENDERCODE", info.getSenderCode());
		params.put("STATUS_KIND", info.getStatus());
		params.put("DB_IN", info.getDbIn());
		params.put("DEVICE_ID", PushUtils.getDeviceId(context));

		try {
			
			PushNetworkManager mNetworkManager = new PushNetworkManager();
			// No timeout is set on this manager, unlike the other requests.
			String returnStr = mNetworkManager.post(serverUrl, params);
			// The result comes from the reply header only, and no body fields are read.
			checkHeader(returnStr, resultMap);

			PushLog.d(TAG, "###수신확인 응답: "+ returnStr);

			return resultMap;

		} catch (IOException e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", "수신 확인 오류 발생");
			return resultMap;
		}
	}

	/**
	 * 메시지 읽음 ACK
	 */
	private Map<String, String> readMsgAck(Context context, Object obj) {
		ReadMessageInfo info = (ReadMessageInfo) obj;
		
		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, info.getReceivertServerUrl());
		// Like sentMsgAck, but it also sends the message key, badge number and push key, uses the
		// stored timeout and posts to the send-result endpoint.
		String serverUrl = receiverServerUrl + "rcv_register_send_result.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		Map<String, String> params = new HashMap<String, String>();

		params.put("SEQNO", info.getSeqNo());
		params.put("CUID", info.getCuid());
		params.put("APP_ID", info.getAppId());
		params.put("PSID", info.getPsid());
		params.put("PNSID", info.getPnsid());
		params.put("SENDDATE", info.getSendDate());
		params.put("SENDERCODE", info.getSenderCode());
		params.put("MESSAGEUNIQUEKEY", info.getMsgUniqueKey());
		params.put("STATUS_KIND", info.getStatus());
		params.put("DB_IN", info.getDbIn());
		params.put("DEVICE_ID", PushUtils.getDeviceId(context));
		params.put("BADGENO", info.getBadgeNo());
		params.put("KEY_PUSH_KEY", info.getPushKey());

		try {
			PushNetworkManager mNetworkManager = new PushNetworkManager();
			int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
			// Only the header code is taken from the reply.
			checkHeader(returnStr, resultMap);

			return resultMap;

		} catch (IOException e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", "읽음 확인 오류 발생");
			return resultMap;
		}
	}

	/**
	 * 메시지 전송
	 */
	private Map<String, String> sendMsg(Context context, Object obj) {
		
		SendMessageInfo info = (SendMessageInfo) obj;

		// Uses the receiver URL from info, not the stored one.
		String serverUrl = info.getReceivertServerUrl()
			+ "rcv_register_message.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		String psid = info.getPsid();

		if (TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			if (info.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			}
		}

        try {
        	// An auth-key failure here reports "600", not "400", so pushServiceTask does not clear
        	// the key or retry.
        	mAuthKey = getAuthKey(context, info.getCuid(), psid, info.getReceivertServerUrl(), info.getPnsid());
        } catch (Exception e) {
            e.printStackTrace();
        	resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			
			return resultMap;
       	}
        
		try {
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("AUTHKEY", mAuthKey);
			params.put("CUID", info.getCuid());
			params.put("PSID", psid);
			params.put("APP_ID", info.getAppId());

			// 메시지는 URL 인코딩하여 전송
			String encodeMessage = URLEncoder.encode(info.getMessage(), "UTF-8");
			params.put("MESSAGE", encodeMessage);

			params.put("SOUNDFILE", info.getSound());
			params.put("BADGENO", info.getUseBadgeNo());
			params.put("PRIORITY", info.getPriority());
			params.put("RESERVEDDATE", info.getSendDate());
			params.put("TYPE", info.getType());
			params.put("EXT", info.getExt());
			params.put("SENDERCODE", info.getSender());
			params.put("ISPUBLICPUSH", info.getIsPublicPush());
			params.put("SERVICECODE", info.getServiceCode());
			params.put("DB_IN", "Y");
			params.put("TARGET", "CUID");

			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
			checkHeader(returnStr, resultMap);

			PushLog.d(TAG, "###메세지 보내기: " + returnStr);

			return resultMap;

		} catch (IOException e) {
			// Transport errors map to "300", and encoding, parse and other errors map to "600".
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}

	/**
	 * Receiver Server로 부터 시스템 설정값 가져오기
	 */
	private Map<String, String> getConfigFromServer(Context context) {

		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context);
		String serverUrl = receiverServerUrl + "rcv_comm_configuration.ctl";

		String pushType = PushUtils.getStringFromStorage("API_TYPE", context);

		// Returns null before any request when the device is not registered. pushServiceTask then
		// delivers an empty map.
		if (!PushUtils.isDoneRegisterService(context, pushType)) {
			return null;
		}
		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
		String cuid = PushUtils.getStringFromStorage("CUID", context);
		String psid = "";
		
		// A missing stored CUID is sent as "GUEST".
		if (TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}
        
        try {
			if (pushType.equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			} else {
				psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			}

        	// Auth-key failures are only printed, and the request goes on with the previous key.
        	// pushType gets its "UPNS" default only after this lookup.
        	mAuthKey = getAuthKey(context, cuid, psid, PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context), pushType);
        } catch (Exception e) {
            e.printStackTrace();
       	}
						        
		if (TextUtils.isEmpty(pushType)) {
			pushType = "UPNS";
		}
		
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("PNSID", pushType);
		params.put("PSID", psid);
		params.put("DEVICE_ID", PushUtils.getDeviceId(context));
		params.put("APP_ID", PushUtils.getAppId(context));

		try {

			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
						
			checkHeader(returnStr, resultMap);
			
			JsonParser jsonparser = new JsonParser();
			JsonObject jsonRoot = jsonparser.parse(returnStr).getAsJsonObject();

			// 결과헤더
			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
			// Here BODY is a JSON object, not the array used by the registration replies.
			JsonObject jsonBody = jsonRoot.getAsJsonObject("BODY");

			if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {				
				// The app's own versionName is the default, and the reply's VERSION replaces it
				// when present.
				PackageInfo ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String cvsVersion = ver.versionName;  
				long interval=0;
				long keepalive=0;
				String serviceStop = "N";

					// RECONNECT_PERIOD, KEEPALIVE_PERIOD and SERVICE_STOP must be present. A
					// missing one throws, and the catch at the end reports it as 600.
					interval = jsonBody.get("RECONNECT_PERIOD").getAsLong();
					keepalive = jsonBody.get("KEEPALIVE_PERIOD").getAsLong();
					serviceStop = jsonBody.get("SERVICE_STOP").getAsString();
					if (jsonBody.has("VERSION")) {
						cvsVersion = jsonBody.get("VERSION").getAsString();
					}
				
				// upns 서버 IP 설정
				String upns_ip = jsonBody.has("CONNECT_IP")? jsonBody.get("CONNECT_IP").getAsString(): null;
				String upns_port = jsonBody.has("CONNECT_PORT")? jsonBody.get("CONNECT_PORT").getAsString(): null;
	            PushLog.i("UPNS IP", "tcp://"+upns_ip+":"+upns_port );

	            if(upns_ip != null && upns_port != null)
	            	PushUtils.setStringToStorage("UPNS_SERVER_URL", "tcp://" + upns_ip + ":" + upns_port, context);

				// The server values are scaled: KEEPALIVE_PERIOD 5 becomes 300, capped at 60000,
				// and RECONNECT_PERIOD 10 is stored as 600000.
				keepalive = keepalive * 60;
				long oldKeepalive =PushUtils.getMqttKeepAliveTime(context);
				PushUtils.setLastConnInterval(interval*60*1000, context);
				boolean isStart = false;
				if(keepalive>60000){
					keepalive=60000;
				}
				PushUtils.setMqttKeepAliveTime(keepalive, context);
				
				// A changed keep-alive triggers a reconnect unless a connect task is running.
				// isStart is set either way, which suppresses the first-config reconnect below.
				if(keepalive!=oldKeepalive){
					if (UPNSJobService.mConnectTask == null || 
							UPNSJobService.mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
						PushLog.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
						UPNSJobService.getInstance().actionReconnect(context);
					}
					isStart = true;
				}
				
				PushUtils.setStringToStorage("VERSION", cvsVersion, context);
				
				// SERVICE_STOP "Y" sets UPNS_STOP and stops the service when no connect task is
				// running. Any other value clears the flag.
				if(TextUtils.equals(serviceStop,"Y")){
					PushUtils.setBoolToStorage("UPNS_STOP", true, context);
					if (UPNSJobService.mConnectTask == null || 
							UPNSJobService.mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
						PushLog.d(TAG, "########## 이곳이 실행됨 다시 STOP");
						UPNSJobService.stop();
					}
				}else{
					PushUtils.setBoolToStorage("UPNS_STOP", false, context);
				}
				
				// On the first successful config, while UPNS_CONFIG is still false, a reconnect is
				// requested unless one was already triggered above. The flag is then set so this
				// happens only once.
				if(!isStart && !PushUtils.getBoolFromStorage("UPNS_CONFIG", context)){
					if (UPNSJobService.mConnectTask == null || 
							UPNSJobService.mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
						PushLog.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
						UPNSJobService.getInstance().actionReconnect(context);
					}
				}
				PushUtils.setBoolToStorage("UPNS_CONFIG", true, context);
			} else {
				// A refused request keeps the server's code and message, and no stored values
				// change.
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString().trim());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}

			PushLog.d(TAG, "########## get server config!");			

		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
		}

		return resultMap;
	}
	
	/**
	 * Receiver Server로 부터 reAllocateUpns  가져오기
	 */
	private Map<String, String> reAllocateUpns(Context context) {
		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context);
		String serverUrl = receiverServerUrl + "reAllocateUpns.ctl";

		String pushType = PushUtils.getStringFromStorage("API_TYPE", context);
		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
		String cuid = PushUtils.getStringFromStorage("CUID", context);
		String psid = "";
		
		if (TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}
		
		// Unlike getConfigFromServer, the "UPNS" default is applied before choosing the PSID slot
		// and fetching the key.
		if (TextUtils.isEmpty(pushType)) {
			pushType = "UPNS";
		}
        
        try {
			if (pushType.equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			} else {
				psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			}

        	// On an auth-key failure "400" is recorded, but the request is still sent with the
        	// previous key.
        	mAuthKey = getAuthKey(context, cuid, psid, PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context), pushType);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
       	}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("APP_ID", PushUtils.getAppId(context));
		params.put("DEVICE_ID", PushUtils.getDeviceId(context));
		params.put("PNSID", pushType);
		params.put("UPNSIP", "");
		params.put("PORT", "");
		try {
			String upnsServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);

			if(!TextUtils.isEmpty(upnsServerUrl)) {
				upnsServerUrl = upnsServerUrl.replaceAll("tcp://","");
				upnsServerUrl = upnsServerUrl.replaceAll("tcp//","");
				String[] infos = upnsServerUrl.split(":");
				params.put("UPNSIP", infos[0]);
				if(infos.length>1) {
					params.put("PORT", infos[1]);
				}
			}
		} catch (Exception e) {
			PushLog.e(TAG, e.getMessage());
			params.put("UPNSIP", "");
			params.put("PORT", "");
		}
		try {
			PushNetworkManager mNetworkManager = new PushNetworkManager();
			int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
			checkHeader(returnStr, resultMap);
			JsonParser jsonparser = new JsonParser();
			JsonObject jsonRoot = jsonparser.parse(returnStr).getAsJsonObject();
			// 결과헤더
			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
			// The new address is read from a BODY object.
			JsonObject jsonBody = jsonRoot.getAsJsonObject("BODY");
			if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				String upns_ip = jsonBody.has("UPNSIP")? jsonBody.get("UPNSIP").getAsString(): null;
				String upns_port = jsonBody.has("PORT")? jsonBody.get("PORT").getAsString(): null;
				PushLog.i("UPNS IP", "tcp://"+upns_ip+":"+upns_port);
				// The stored UPNS URL is replaced only when both the new IP and port are
				// non-empty.
				if (!TextUtils.isEmpty(upns_ip) && !TextUtils.isEmpty(upns_port)) {
					PushUtils.setStringToStorage("UPNS_SERVER_URL", "tcp://" + upns_ip + ":" + upns_port, context);
				}
			} else {
				// A refused request keeps the server's trimmed code and RESULT_BODY.
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString().trim());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", "서버 재할당 요청 오류");
		}
		return resultMap;
	}
	
	/**
	 * 사용자 그룹 등록
	 * 
	 * @param context
	 * @param obj 그룹명
	 * @return
	 */
	private Map<String, String> regGroup(Context context, Object obj) {
	    // obj must be a String. It is sent as GROUPSEQ.
	    String groupName = (String) obj;
	    
		// A missing stored receiver URL defaults to "", leaving only the endpoint name.
		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
		String serverUrl = receiverServerUrl + "rcv_register_usergroup_user.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
		// The stored API_TYPE selects the PSID slot: "GCM" reads GCM_PSID, and anything else reads
		// UPNS_PSID.
		String pnsid = PushUtils.getStringFromStorage("API_TYPE", context);
		String psid;
		
		if (pnsid.equals("GCM")) {
			psid = PushUtils.getStringFromStorage("GCM_PSID", context);
		} else {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
		}
		
		
		// The stored CUID is sent as is. getAuthKey substitutes "GUEST" only inside its own key
		// request.
		String cuid = PushUtils.getStringFromStorage("CUID", context);
							
    	try {
    		// An auth-key failure returns "400". pushServiceTask's retry cast to PushServiceInfo
    		// then fails, so both key slots are cleared.
    		mAuthKey = getAuthKey(context, cuid, psid, receiverServerUrl, pnsid);       	
    	} catch (Exception e) {
    		resultMap.put("RESULT_CODE", "400");
    		resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
    		return resultMap;
    	}
    	
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("CUID", cuid);
			params.put("PSID", psid);
			params.put("GROUPSEQ", groupName);

			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
			// The outcome is taken from the reply header alone.
			checkHeader(returnStr, resultMap);
			
			return resultMap;

		} catch (IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", "그룹 등록 오류가 발생");
			return resultMap;
		}

	}
	
	/**
	 * 사용자 그룹 삭제
	 * 
	 * @param context
	 * @param obj 그룹명
	 * @return
	 */
	private Map<String, String> unregGroup(Context context, Object obj) {
	    // Mirrors regGroup against the delete endpoint, sending the same CUID, PSID and GROUPSEQ.
	    String groupName = (String) obj;
	    
		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
		String serverUrl = receiverServerUrl + "rcv_delete_usergroup_user.ctl";

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		String pnsid = PushUtils.getStringFromStorage("API_TYPE", context);
		String psid;
		
		if (pnsid.equals("GCM")) {
			psid = PushUtils.getStringFromStorage("GCM_PSID", context);
		} else {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
		}
		
		String cuid = PushUtils.getStringFromStorage("CUID", context);
							
    	try {
    		// A "400" here takes the same retry path as in regGroup.
    		mAuthKey = getAuthKey(context, cuid, psid, receiverServerUrl, pnsid);       	
    	} catch (Exception e) {
    		resultMap.put("RESULT_CODE", "400");
    		resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
    		return resultMap;
    	}
		
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("CUID", cuid);
			params.put("PSID", psid);
            params.put("GROUPSEQ", groupName);

			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
			// Only the reply header sets the result.
			checkHeader(returnStr, resultMap);
			
			return resultMap;

		} catch (IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", "사용자 그룹 해제 오류 발생");
			return resultMap;
		}
	}

	private Map<String, String> initBadgeNo(Context context, Object obj) {
		// obj must be a JSONObject. PNSID defaults to "" and BADGENO to "0", and a JSONException
		// keeps those defaults.
		JSONObject jObj = (JSONObject) obj;
		String deviceID = PushUtils.getDeviceId(context);
		String receiverServerUrl = "";
		
		String pnsid = "";
		String badgeNo = "";
		try {
			pnsid = jObj.has("PNSID") ? jObj.getString("PNSID") : "";
			badgeNo = jObj.has("BADGENO") ? jObj.getString("BADGENO") : "0";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
		// Only "GCM" selects GCM_PSID, and an empty or other PNSID reads UPNS_PSID.
		String psid = PushUtils.getStringFromStorage(pnsid.equals("GCM")? "GCM_PSID":"UPNS_PSID", context);  
		String cuid = PushUtils.getStringFromStorage("CUID", context);
		
		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		
    	try {
    		// An empty PNSID uses the UPNS_AUTHKEY slot. A failure reports "600", so no auth retry
    		// follows.
    		mAuthKey = getAuthKey(context, cuid, psid, receiverServerUrl, pnsid);       	
    	} catch (Exception e) {
    		e.printStackTrace();
    		resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			
			return resultMap;
    	}
		
		try {
			String serverUrl = receiverServerUrl +"rcv_init_badgeNo.ctl";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("DEVICE_ID", deviceID);
			params.put("PNSID", pnsid);
			params.put("APP_ID", PushUtils.getAppId(context));
			params.put("BADGENO", badgeNo);
			params.put("PSID", psid);
			params.put("CUID", cuid);
			
			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
			// Only the reply header sets the result code.
			checkHeader(returnStr, resultMap);
			PushLog.d(TAG, "###badge count 초기화 : "+ returnStr);
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
		
	}

	private Map<String, String> reqAppAlive(Context context, Object obj) {
		JSONObject jObj = (JSONObject) obj;
		String deviceID = PushUtils.getDeviceId(context);
		String receiverServerUrl = "";

		String pnsid = "";
		try {
			// Reads only PNSID from the JSONObject, defaulting to "". The other values come from
			// storage.
			pnsid = jObj.has("PNSID") ? jObj.getString("PNSID") : "";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, "");
		String cuid = PushUtils.getStringFromStorage("CUID", context);

		// 결과맵
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		String psid = "";
		if(pnsid.equals("GCM")) {
			psid = PushUtils.getStringFromStorage("GCM_PSID", context);
		}else{
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
		}

		try {
			// Auth-key failure maps to "600", as in initBadgeNo.
			mAuthKey = getAuthKey(context, cuid, psid, receiverServerUrl, pnsid);
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());

			return resultMap;
		}

		try {
			String serverUrl = receiverServerUrl +"rcv_appAlive.ctl";
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("APP_ID", PushUtils.getAppId(context));
			params.put("PSID", psid);
			params.put("CUID", cuid);
			params.put("DEVICE_ID", deviceID);
			params.put("PNSID", pnsid);

			PushNetworkManager mNetworkManager = new PushNetworkManager();
            int timeout = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            mNetworkManager.setTimeout(timeout);
			String returnStr = mNetworkManager.post(serverUrl, params);
			// Only the reply header sets the result code.
			checkHeader(returnStr, resultMap);
			PushLog.d(TAG, "### appalive result : "+ returnStr);
			return resultMap;
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}
	
	/**
	 * Writes the trimmed HEADER.RESULT_CODE into map and turns "0000" into "200". For example "
	 * 0000 " gives "200" and "9999" stays "9999". Malformed JSON or a missing HEADER or
	 * RESULT_CODE throws, and callers' catch blocks turn that into "600".
	 */
	private void checkHeader(String jsonString, Map<String, String> map) {
		JsonParser jsonparser = new JsonParser();
		JsonObject jsonRoot = jsonparser.parse(jsonString).getAsJsonObject();
		JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
		
		String resultCode = jsonHead.get("RESULT_CODE").getAsString().trim();

		map.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString().trim());
		
		if (resultCode.equals("0000")) {
			map.put("RESULT_CODE", "200");
		}
	}

}
