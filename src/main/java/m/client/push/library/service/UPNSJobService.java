/*
 * Keeps one MQTT connection to the push server alive for the app and rebuilds it after failures or
 * network changes. actionStart loads the push config from the intent or from PushHandler, may
 * fetch server config, then calls start(). start() connects and registers a connectivity receiver.
 * connect() builds the MqttClient on an AsyncTask from the stored server URL and PSID, and
 * subscribes to a topic equal to the PSID. On failure, scheduleReconnect sets an exact alarm that
 * broadcasts to ServiceHandleReceiver. reconnectIfNecessary is the common entry point for job
 * starts, network changes and explicit reconnects. The connection, context and instance are
 * static, so every caller shares one client, and retry delays persist in storage.
 */
package m.client.push.library.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.mqtt.UPNSCallback;
import m.client.push.library.network.PushConnectivityManager;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.utils.PushUtils;

import mpush.eclipse.paho.client.mqttv3.MqttClient;
import mpush.eclipse.paho.client.mqttv3.MqttConnectOptions;
import mpush.eclipse.paho.client.mqttv3.MqttException;
import mpush.eclipse.paho.client.mqttv3.internal.MemoryPersistence;

public class UPNSJobService extends JobService {
	
    final private String TAG_UPNS = UPNSJobService.class.getSimpleName();

	/**
	 * Shared instance handed out by getInstance, created with new on the first call and kept for
	 * the life of the process.
	 */
	static UPNSJobService jobService;
    /**
     * Static handle to the most recent connect task; each connect() call replaces it, and the
     * timeout path uses it to cancel a running attempt.
     */
    public static AsyncTask<Void, Void, Void> mConnectTask = null;
    /**
     * PSID read from storage in connect(); it serves as MQTT client id, default user name,
     * subscription topic and the source of the password.
     */
    public String mMqttClientId = "";

    /**
     * In-flight guard: onPreExecute sets it, the task's failure path and onPostExecute clear it,
     * and start() resets it, so connect() returns early while it is true.
     */
    private boolean isConnecting = false;
    private AlarmManager mAlarmManager;
    private boolean restartServiceAlarmFlag = true;

    private final String KEY_UPNSSERVICE_STARTED = "isStarted";
    /**
     * Storage key holding the delay in ms for the next reconnect alarm; scheduleReconnect advances
     * it and a successful connect resets it to the first step.
     */
    private final String KEY_RETRY_INTERVAL = "retryInterval";
    /**
     * Storage key holding the upper bound of the random reallocate delay; reconnectIfNecessary
     * advances it and a successful connect resets it.
     */
    private final String KEY_RETRY_REALLOCATE_INTERVAL = "retryReallocateInterval";

    //mqtt connection
    public static MqttClient mConnection = null;

    /**
     * Static context overwritten by nearly every entry point; isNetworkAvailable, being static,
     * depends on it having been set by an earlier call.
     */
    private static Context mContext;
    private PushConfigInfo mPushConfigInfo;
    
    /**
     * Lazy creation without synchronization; the instance holds the non-static state such as
     * mPushConfigInfo, isConnecting and mReconnectCount.
     */
    public static UPNSJobService getInstance() {
        if (jobService == null) {
            PushLog.e("UPNSJOBSERVIE", "CREATE UPNSJOBSERVICE");
            jobService = new UPNSJobService();
        }
        return jobService;
    }
    
    /**
     * Zero means no reconnect run is being timed; scheduleReconnect calls cancelReconnect first,
     * which zeroes it, so the elapsed time it logs is measured from that same call.
     */
    private long mStartTime = 0;
    /**
     * Counts connect attempts made by reconnectIfNecessary since the last success or forced
     * disconnect; at 3 or more the reallocate path is taken instead of another connect.
     */
    private int mReconnectCount = 0;	//reconnect count

    /**
     * Entry point for a full start: settles mPushConfigInfo, stops early for GCM, then calls
     * start() either after the server-config task completes or at once when offline.
     */
    public void actionStart(Context context, Intent intent) {
        mContext = context;
        PushLog.d(TAG_UPNS, TAG_UPNS + " upnsservice actionStart");

        /*
    	 * 전달 받은 인텐트의 인포값을 가져와 configInfo를 셋팅한다.
    	 * 후에 이 SDK가 사용될 곳에서는 이곳에 꼭 SDK 콘피그정보를 넣어주어야한다.
    	 */

        if (intent.getSerializableExtra("push_config_info") != null) {
            // Values saved to storage here are the ones other code reads later, such as the
            // receive-confirm type that connect() uses to pick the MqttClient constructor.
            mPushConfigInfo = (PushConfigInfo) intent.getSerializableExtra("push_config_info");
            if (mPushConfigInfo != null) {
                PushUtils.setStringToStorage("RESTART_INTERVAL", mPushConfigInfo.getUpnsRestartInterval(), context);
                PushUtils.setStringToStorage("API_TYPE", mPushConfigInfo.getPushType(), context);
                PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", mPushConfigInfo.getReceiveConfirmType(), context);

                try {
                    // Restart interval is stored in seconds and kept here in ms, e.g. "30" gives
                    // 30000; a null or non-numeric value makes parseInt throw, which falls back to
                    // 60000 and reloads the config from PushHandler.
                    PushConstants.KEEP_ALIVE_INTERVAL = (Integer.parseInt(mPushConfigInfo.getUpnsRestartInterval())) * 1000;
                } catch (Exception e) {
                    PushConstants.KEEP_ALIVE_INTERVAL = 60000;
                    try {
                        PushHandler.getInstance().initPushConfigInfo(mContext);
                        mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(mContext);
                    } catch (Exception ex) {
                        //nothing
                    }
                }

            }
        }
        // Reached when the intent carried no config or the reload above failed to replace it.
        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(mContext);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(mContext);

            if (mPushConfigInfo != null && mPushConfigInfo.getIsFileLog()) {
                PushLog.setUseFileLogging(mContext, "Y", true);
            }
        }

        //<1.1> API가 GCM인 경우, UPNSService를 종료한다.
        if ((mPushConfigInfo != null) && (!mPushConfigInfo.getPushType().equals("GCM"))) {
            //nothing
        } else {
            // Also taken when no config could be loaded at all, so the service never connects
            // without one.
            PushLog.e("UPNSService", "[UPNSService] UPNS SERVICE ActionStop.");
            return;
        }

        //<1.5> 네트워크 체크 후 서버의 설정정보를 가져온다.
        if (PushUtils.checkNetwork(mContext)) {
            PushLog.d(TAG_UPNS, TAG_UPNS + " [upnsservice actionStart] network true.");

            //액션리시브(여기서는 옵서버)정의
            ReceiverService service = new UPNSReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG_UPNS, TAG_UPNS + "SERVER CONFIG task Completed! resultCode:: " + result.toString());
                    start(context);
                }
            };
            service.getServerConfig(mContext);
        } else {
            // Offline start still registers the connectivity receiver in start(), so a later
            // CONNECTIVITY_ACTION broadcast triggers the connection.
            start(context);
        }
    }

    /**
     * Loads config lazily if needed; both network branches call reconnectIfNecessary, so the
     * network check does not change the outcome.
     */
    public void actionReconnect(Context context) {
        mContext = context;
        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(mContext);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(mContext);
            if (mPushConfigInfo != null && mPushConfigInfo.getIsFileLog()) {
                PushLog.setUseFileLogging(mContext, "Y", true);
            }
        }
        if (PushUtils.checkNetwork(mContext)) {
            reconnectIfNecessary(context);
        } else {
            reconnectIfNecessary(context);
        }
    }

    /**
     * Instance wrapper around the static stop() that logs the MqttException instead of throwing
     * it.
     */
    public void actionStop() {
        try {
            stop();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * A changed PSID or server URL forces the live connection to drop, so that
     * reconnectIfNecessary builds a new client from the new stored values; any other callFrom only
     * reconnects if needed.
     */
    public void actionReconnect(Context context, String callFrom, String upnsServerUrlReq) {
        mContext = context;
        if ((PushUtils.checkNetwork(context)) && (!TextUtils.isEmpty(callFrom)) && (mConnection != null && mConnection.isConnected())) {
            try {
                if (("CHANGED_PSID".equals(callFrom)) || ("CHANGED_UPNS_URL".equals(callFrom))) {
                    mConnection.disconnect(0);
                    mConnection = null;
                    // Resetting the count keeps this forced reconnect from being routed to the
                    // reallocate path.
                    mReconnectCount = 0;
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        reconnectIfNecessary(context);
    }

    public void actionReallocate(Context context) {
        mContext = context;
        Random rand = new Random();

        // The delay is drawn from 1 to the stored bound inclusive, e.g. a bound of 10000 gives 1
        // to 10000 ms; a stored bound of zero or less makes nextInt throw.
        int currentIntervalRetry = PushUtils.getIntFromStorage(KEY_RETRY_REALLOCATE_INTERVAL, mContext, PushConstants.REALLOCATE_INTERVAL_CNT1);
        final int interval = 1 + rand.nextInt(currentIntervalRetry);

        PushLog.d(TAG_UPNS, "[UPNSService] actionReallocate...interval: " + interval);
        // The main looper runs the delayed reallocate on the UI thread, so calls from any thread
        // are serialized there.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        reallocate(context);
                    }
                },
                interval);
    }

    /**
     * Requests fresh reconnect info from the server, then drops any live connection and reconnects
     * so the new server info is used; without a stored URL or network it only logs.
     */
    private void reallocate(final Context context) {
        String upnsServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);
        if (PushUtils.checkNetwork(mContext) && (!TextUtils.isEmpty(upnsServerUrl))) {
            //액션리시브(여기서는 옵서버)정의
            ReceiverService service = new UPNSReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG_UPNS, TAG_UPNS + " RECONNECT_SERVERINFO task Completed! resultCode:: " + result.toString());
                    // Disconnecting first is what forces reconnectIfNecessary to open a new
                    // connection instead of just notifying the existing one.
                    if (mConnection != null && mConnection.isConnected()) {
                        try {
                            mConnection.disconnect(0);
                            mConnection = null;
                            mReconnectCount = 0;
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                    reconnectIfNecessary(context);
                }
            };
            service.getReconnectInfo(mContext);
        } else {
            // Nothing is retried from here; the next reconnect trigger must come from an alarm, a
            // job or a network change.
            if (TextUtils.isEmpty(upnsServerUrl)) {
                Logger.e("UPNS SERVER INFO( Url ) is NULL");
            } else {
                if (!PushUtils.checkNetwork(mContext)) {
                    Logger.e("Network Error: Not connected.");
                }
            }
        }
    }

    /**
     * The context argument is unused; the ack goes over the shared static connection.
     */
    public void actionPubAck(Context context, String msgId) {
        pubAckToServer(msgId);

    }

    /**
     * Resubscribes the current mMqttClientId topic at QoS 1 on the existing connection, without
     * reconnecting.
     */
    public void actionSubscribe(Context context) {
        mContext = context;
        reSubscribe();
    }

    /**
     * PubAck 전송
     *
     * @param msgId
     */
    private void pubAckToServer(String msgId) {

		try {
            // When not connected the ack is dropped, not queued; exceptions are only printed.
            if (mConnection == null || (!mConnection.isConnected())) {
            } else {
                mConnection.pubAck(msgId);

            }
		} catch (Exception e) {
			e.printStackTrace();
        }

    }

    /**
     * MQTT 재구독
     */
    private void reSubscribe() {
        try {
            // Resubscribe is skipped silently when there is no live connection.
            if (mConnection == null || !mConnection.isConnected()) {
                //nothing
            } else {
                mConnection.subscribe(mMqttClientId, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks run in order: the in-flight guard, then the network, then a non-empty PSID, then the
     * existing connection. Only when all pass does it create the connect task and wait up to 7 s
     * for it.
     */
    private void connect(Context context) {
        mContext = context;
        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(mContext);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(mContext);

        }
        PushLog.d(TAG_UPNS, "[UPNSService] Connecting...");
        if (isConnecting) {
            PushLog.d(TAG_UPNS, "[UPNSService] isConnecting..." + isConnecting);
            return;
        }
        if (isNetworkAvailable()) {
            // The PSID is read fresh on every attempt, so a changed PSID in storage is picked up
            // by the next connect.
            mMqttClientId = PushUtils.getStringFromStorage("UPNS_PSID", mContext);
            PushLog.d(TAG_UPNS, "[UPNSService] connect mMqttClientId: " + mMqttClientId);

            //psid가 null 인 경우는 서버와 연결할 수 없기에 바로 리턴한다.
            if (TextUtils.isEmpty(mMqttClientId)) {
                PushLog.e(TAG_UPNS, "[UPNSService] psid is null");
                return;
            }

            if (mConnection != null && mConnection.isConnected()) {
                isConnecting = true;
                Logger.e("is connect [ connecting ]");
                return;
            }
        }
        else {
            return;
        }
        // The task does the blocking MQTT connect off the calling thread; onPostExecute schedules
        // a reconnect whenever it finishes without a live connection.
        mConnectTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                isConnecting = true;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    // The URL is read at run time; when it is empty no client is created and
                    // onPostExecute schedules a reconnect.
                    String upnsServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", mContext);
                    String receiveConfirmType = PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", mContext, "auto");

                    mpush.eclipse.paho.client.mqttv3.internal.logging.PushLog.setDebugOn(PushLog.mDebugOn);
                    mpush.eclipse.paho.client.mqttv3.internal.logging.PushLog.setUseLogging((PushLog.mDebugOn) ? "Y" : "N", mContext);

                    PushLog.d(TAG_UPNS, "[UPNSService] Request upns server url:" + upnsServerUrl);
                    if (!TextUtils.isEmpty(upnsServerUrl)) {
                        // Only the exact string "manual" selects the four-argument constructor;
                        // any other value, including the "auto" default, uses the three-argument
                        // form.
                        if (!TextUtils.isEmpty(receiveConfirmType) && ("manual".equals(receiveConfirmType))) {
                            mConnection = new MqttClient(upnsServerUrl, mMqttClientId, new MemoryPersistence(), true);
                        } else {
                            mConnection = new MqttClient(upnsServerUrl, mMqttClientId, new MemoryPersistence());
                        }
                        mConnection.setCallback(new UPNSCallback(mContext));

                        MqttConnectOptions options = new MqttConnectOptions();
                        // A non-clean session asks the broker to keep the subscription and pending
                        // QoS 1 messages across reconnects with the same client id.
                        options.setCleanSession(false);
                        // Paho takes these values in seconds, so the connect attempt gives up
                        // after 10 s.
                        options.setConnectionTimeout(10);
                        options.setKeepAliveInterval((int) PushUtils.getMqttKeepAliveTime(mContext));
                        options.setKeepAliveWaitSecs((int) PushUtils.getMqttKeepAliveWaitTime(mContext));

                        // Password is the hex of String.hashCode of the PSID, e.g. "abc" hashes to
                        // 96354, which gives "17862"; a negative hash gives 8 hex digits.
                        String passWd = Integer.toHexString(mMqttClientId.hashCode());
                        options.setUserName(mMqttClientId);
                        options.setPassword(passWd.toCharArray());

                        //롤백 진행될 경우는 rollback_con으로 설정한다.
                        String rollbackConInfo = PushUtils.getStringFromStorage("ROLLBACK_CON", mContext, "N");
                        // The rollback flag replaces only the user name; the password stays
                        // derived from the PSID, and the flag is set back to "N" after a
                        // successful connect.
                        if ("Y".equals(rollbackConInfo)) {
                            options.setUserName("ROLLBACK_CON");
                        }

                        mConnection.connect(options);
                        // Topic equals the client id; subscribing right after connect is what lets
                        // messages reach UPNSCallback.
                        mConnection.subscribe(mMqttClientId, 1);

                        //초기화합니다.
                        mStartTime = 0;
                        mReconnectCount = 0;

                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! upns server url:" + upnsServerUrl);
                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! 접속아이디:" + mMqttClientId + " ::: 구독정보:" + mMqttClientId);
                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! Keep alive time:" + PushUtils.getMqttKeepAliveTime(mContext));
                        PushLog.d(TAG_UPNS, "[UPNSService] 접속 성공!! Keep alive wait secs:" + PushUtils.getMqttKeepAliveWaitTime(mContext));

                        PushUtils.setStringToStorage("ROLLBACK_CON", "N", mContext);
                        PushUtils.setLongToStorage(KEY_RETRY_INTERVAL, PushConstants.RETRY_INTERVAL_CNT1, mContext);
                        PushUtils.setIntToStorage(KEY_RETRY_REALLOCATE_INTERVAL, PushConstants.REALLOCATE_INTERVAL_CNT1, mContext);
                    }
                } catch (Exception e) {
                    // Clearing the guard lets a later connect run; mConnection may still point to
                    // the unconnected client, which onPostExecute treats as a failure.
                    isConnecting = false;
                    if (e instanceof MqttException) {
                        // Reason codes only change what is logged; every failure follows the same
                        // path.
                        if (((MqttException) e).getReasonCode() == 6) {
                            PushLog.d(TAG_UPNS, "[UPNSService] ResponseCode: " + 6 + " (접속할 다른 서버를 알아내는 로직 구현해야함.)");
                        } else if (((MqttException) e).getReasonCode() == 2) {
                            PushLog.d(TAG_UPNS, "[UPNSService] ResponseCode: " + 2 + " (해당 클라이언트아이디 허용하지 않음.)");
                        }
                        PushLog.d(TAG_UPNS, "[UPNSService] ResponseCode: " + ((MqttException) e).getReasonCode());
                        e.printStackTrace();
                    } else {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground; a missing or disconnected client
                // means the attempt failed and a retry alarm is set.
                isConnecting = false;

                if (mConnection == null || (!mConnection.isConnected())) {
                    scheduleReconnect(context);
                }
            }
        };

        // A task that was just created is always PENDING, so the execute under this condition does
        // not run and the block below starts the task.
        Logger.e(mConnectTask.getStatus().toString());
        if(mConnectTask.getStatus() != AsyncTask.Status.PENDING)
        mConnectTask.execute(null, null, null);
        try {
            PushLog.d(TAG_UPNS, "[UPNSService] Start 상태:" + mConnectTask.getStatus());
            if (mConnectTask != null && mConnectTask.getStatus() == AsyncTask.Status.PENDING) {
                // get() blocks the calling thread for up to 7000 ms; a timeout or task exception
                // lands in the catch below.
                mConnectTask.execute().get(7000L, TimeUnit.MILLISECONDS);
            }
        } catch (Exception ex) {
            PushLog.e(TAG_UPNS, "[UPNSService] Connection Error: " + ex.getMessage() + "::: mConnectTask.getStatus(): " + mConnectTask.getStatus() + " :::mConnection: " + mConnection);

            // On timeout the running task is cancelled and the client cleared before scheduling;
            // onPostExecute may schedule again, and that alarm replaces this one because both
            // share the same PendingIntent.
            if ((mConnection == null) || (!mConnection.isConnected())) {
                if (mConnectTask != null && mConnectTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mConnectTask.cancel(true);
                }
                isConnecting = false;
                mConnection = null;
                scheduleReconnect(context);
            }
        }
    }

    /**
     * Reconnect and persistent connection
     */
    public void scheduleReconnect(Context context) {
        // Sets the single restart alarm using a three-step delay cycle kept in storage. The stored
        // value is used for this alarm and the next step is saved for the next failure.
        mContext = context;
        PushLog.d(TAG_UPNS, "[UPNSService] scheduleReconnect...");
        // Drops any live connection before the alarm is set, so the alarm always leads to a fresh
        // connect.
        cancelReconnect(context);

        //<2.1> 현재시간및 시작시간을 가져온 후 현재시간및 시작시간의 차연산을 한다.
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
        long currTime = System.currentTimeMillis();
        long diffTime = currTime - mStartTime;


        PushLog.d(TAG_UPNS, "[UPNSService] (현재시간-시작시간) = 경과시간: (" + currTime + "-" + mStartTime + ") =" + diffTime + "ms.");

        //<2.3> 다음재접속 시간으로 SP에 저장한다.
        long interval = PushUtils.getLongFromStorage(KEY_RETRY_INTERVAL, mContext, PushConstants.RETRY_INTERVAL_CNT1);

        long intervalRetry = PushConstants.RETRY_INTERVAL_CNT1;
        if (interval == PushConstants.RETRY_INTERVAL_CNT1) {
            intervalRetry = PushConstants.RETRY_INTERVAL_CNT2;
        } else if (interval == PushConstants.RETRY_INTERVAL_CNT2) {
            intervalRetry = PushConstants.RETRY_INTERVAL_CNT3;
        }
        PushLog.d(TAG_UPNS, "[UPNSService] scheduleReconnect: " + interval + "ms.");
        PushUtils.setLongToStorage(KEY_RETRY_INTERVAL, intervalRetry, mContext);

        //<2.4> 알람매니저(alarmMng)로 다음의 간격으로 재접속이 되도록한다.
        Intent i = new Intent();
        i.setClass(mContext, ServiceHandleReceiver.class);
        i.setAction(mContext.getPackageName() + ".RESTART_PUSHSERVICE");
        i.putExtra("ACTION", ".RESTART_PUSHSERVICE");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with the same component and action matches the reallocate intent under
        // Intent.filterEquals, which ignores extras. Both therefore share one PendingIntent:
        // FLAG_UPDATE_CURRENT swaps in the new extras and the new alarm replaces any pending one.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        
        
        // RTC_WAKEUP uses wall-clock time and wakes the device; from API 23
        // setExactAndAllowWhileIdle also fires during Doze, and before API 19 set() may be
        // delivered inexactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (currTime + interval), sender);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, (currTime + interval), sender);  //api 19 이상사용
        }else{
        	mAlarmManager.set(AlarmManager.RTC_WAKEUP, (currTime + interval), sender);  //api 19 이하사용
        }
    }

    /**
     * Static, so it uses the shared mContext; it checks through PushConnectivityManager, not
     * PushUtils.checkNetwork.
     */
    public static boolean isNetworkAvailable() {
        PushConnectivityManager mConnManager = new PushConnectivityManager(mContext);
        return mConnManager.isConnected();
    }

    /**
     * Only zeroes mStartTime and drops a live connection; alarms already set stay in place.
     */
    public void cancelReconnect(Context context) {
        mContext = context;

        mStartTime = 0;
        PushLog.d(TAG_UPNS, "[UPNSService] cancelReconnect...");
        if (mConnection != null && mConnection.isConnected()) {
            try {
                mConnection.disconnect(0);
                mConnection = null;
                mReconnectCount = 0;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that overlapping triggers on this instance do not interleave the count
     * update and the connect call.
     */
    private synchronized void reconnectIfNecessary(Context context) {
        mContext = context;
        PushLog.d(TAG_UPNS, "[UPNSService] reconnectIfNecessary Reconnecting...");
        if (mConnection != null && mConnection.isConnected()) {
            PushLog.d(TAG_UPNS, "[UPNSService] reconnectIfNecessary else.");
            try {
                mConnection.sendNotifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (isNetworkAvailable()) {
                PushLog.d(TAG_UPNS, "[UPNSService] Reconnecting...isNetworkAvailable");
                PushLog.d(TAG_UPNS, "[UPNSService] Reconnecting...mReconnectCount: " + mReconnectCount);
                String upnServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", mContext);
                // Reallocation needs a server version over 4.1, a stored URL and at least 3
                // attempts. Trace: calls 1 to 3 each raise the count and connect; if none
                // succeeds, call 4 sets the reallocate alarm and resets the count to 0.
                if ((PushUtils.isServerVersionOver41(mContext)) && (!TextUtils.isEmpty(upnServerUrl)) && (mReconnectCount >= 3)) {
                    Random rand = new Random();
                    //alarm 을 설정하여 reallocate를 실행한다.
                    int currentIntervalRetry = PushUtils.getIntFromStorage(KEY_RETRY_REALLOCATE_INTERVAL, mContext, PushConstants.REALLOCATE_INTERVAL_CNT1);
                    int intervalRetry = PushConstants.REALLOCATE_INTERVAL_CNT1;
                    if (currentIntervalRetry == PushConstants.REALLOCATE_INTERVAL_CNT1) {
                        intervalRetry = PushConstants.REALLOCATE_INTERVAL_CNT2;
                    } else if (currentIntervalRetry == PushConstants.REALLOCATE_INTERVAL_CNT2) {
                        intervalRetry = PushConstants.REALLOCATE_INTERVAL_CNT3;
                    }
                    PushUtils.setIntToStorage(KEY_RETRY_REALLOCATE_INTERVAL, intervalRetry, mContext);

                    // These delays are short jitter: 1 to currentIntervalRetry ms after now,
                    // inclusive.
                    final int interval = 1 + rand.nextInt(currentIntervalRetry);
                    final long currTime = System.currentTimeMillis();
                    mReconnectCount = 0;
                    PushLog.d(TAG_UPNS, "[UPNSService] Reconnecting...interval: " + interval);

                    Intent i = new Intent();
                    i.setClass(mContext, ServiceHandleReceiver.class);
                    i.setAction(mContext.getPackageName() + ".RESTART_PUSHSERVICE");
                    // Only the extra differs from scheduleReconnect's intent, so this alarm
                    // replaces any pending restart alarm instead of adding a second one.
                    i.putExtra("ACTION", ".REALLOCATE_PUSHSERVICE");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (currTime + interval), sender);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, (currTime + interval), sender);  //api 19 이상사용
                    } else {
                        mAlarmManager.set(AlarmManager.RTC_WAKEUP, (currTime + interval), sender);  //api 19 이하사용
                    }
                } else {
                    // The count rises before connecting, so it also counts attempts that connect()
                    // abandons early.
                    mReconnectCount++;
                    connect(context);
                }
            } else {
                Logger.i("isNetworkAvailable : false");
            }
        }
    }

    /**
     * Registered on the application context by start(); a restored network triggers a reconnect,
     * and a lost network makes the service forget the client.
     */
    private BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            PushLog.d(TAG_UPNS, "[UPNSService] 네트워크 상태:" + isNetworkAvailable() + " :: 브로커 연결상태 :" + mConnection);
            if (isNetworkAvailable()) {
                try {
                    reconnectIfNecessary(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    if (mConnection != null) {
                        // The reference is dropped without disconnecting; the next reconnect
                        // builds a new MqttClient.
                        mConnection = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Synchronized entry that connects unless already connected, then makes sure the connectivity
     * receiver is registered exactly once.
     */
    private synchronized void start(Context context) {
        mContext = context;
        PushLog.d(TAG_UPNS, "[UPNSService] Starting service...");
        // Resetting the guard keeps a flag left over from an earlier attempt from blocking this
        // start.
        isConnecting = false;
        if (mConnection != null && mConnection.isConnected()) {
            PushLog.d(TAG_UPNS, "[UPNSService] Attempt to start connection that is already active");
            return;
        }
        connect(context);

        //연결이 해지된 후 연결이 가능해졌을때 연결을 시도하기위한 브로드케스트 리시버등록
        //단, 서비스가 종료된 경우는 mConnectReceiver를 해제.
        try {
            if (mConnectReceiver != null) {
                // Unregistering first prevents a second registration on repeated start() calls;
                // the exception thrown when it was never registered is ignored.
                context.getApplicationContext().unregisterReceiver(mConnectReceiver);
            }
        } catch (Exception e) {
            //not registered yet
        }
        context.getApplicationContext().registerReceiver(mConnectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Static so it can be called without an instance; it disconnects with a zero quiesce timeout
     * and clears the shared client.
     */
    public static void stop() throws MqttException {
        if (mConnection != null) {
            mConnection.disconnect(0);
            mConnection = null;
        }
    }

    /**
     * Returning false tells the dispatcher the work is finished; any connect runs on its own
     * AsyncTask, not under this job.
     */
    @Override
    public boolean onStartJob(JobParameters job) {

        PushLog.e("UPNSJobService", "start job service ["+job.getTag()+"]");
        reconnectIfNecessary(getApplicationContext());
        return false;
    }

    /**
     * Returning false asks the dispatcher not to reschedule this job; the connection is closed and
     * the connectivity receiver removed.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        Logger.e("stop job");
        try {
            stop();
            if (mConnectReceiver != null) {
                unregisterReceiver(mConnectReceiver);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return false;
    }
}
