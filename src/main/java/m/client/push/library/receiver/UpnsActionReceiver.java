/*
 * Carries out UPNS push requests sent to the app as "<package>.ACTION_UPNS" broadcasts, where the
 * "BUNDLE" extra names the operation and other extras carry its data. Each branch reads its typed
 * extra, builds a new anonymous UPNSReceiverService and calls one ReceiverService method on it.
 * When the service finishes, the overridden taskCompleted fills the shared reply intent
 * "<package>.ACTION_COMPLETED" with API_TYPE "UPNS", the operation's BUNDLE name with the "UPNS_"
 * part dropped, and the result map as text, then broadcasts it through PushUtils. The
 * "_FOR_CHANGE" unregister, subscribe, app-alive and status "1" receive-confirm branches send no
 * reply. The push config is loaded before any branch runs.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.service.UPNSReceiverService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpnsActionReceiver extends BroadcastReceiver {

    /**
     * Set at the start of every onReceive and read later by the taskCompleted callbacks, which may
     * run after onReceive has returned.
     */
    private Context mContext;
    private static final String TAG = UpnsActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Must be stored before any branch runs, because the reply intent's action and every
        // callback's broadcast read it.
        mContext = context;

        // Loads the push config into PushHandler first, so every ReceiverService call below sees
        // the current settings.
        PushHandler.getInstance().initPushConfigInfo(context);

        String bundle = intent.getStringExtra("BUNDLE");

        // Without a BUNDLE operation name nothing can be dispatched, so the broadcast is dropped
        // after a log line.
        if(bundle == null) {
            Logger.i("[UpnsActionReceiver] Empty Bundle !!");
            return;
        } else {
            Logger.i(intent.getAction().toString());
            Logger.i(intent.getExtras().toString());
        }

        // A broadcast with another action is only logged here; the BUNDLE value alone decides what
        // runs below.
        if (!intent.getAction().equals(context.getPackageName() + ".ACTION_UPNS")) {
            Logger.i("[UpnsActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_UPNS");
        }

        // One reply intent per broadcast, declared final so each anonymous callback can capture it
        // and add BUNDLE and RESULT before sending.
        final Intent retIntent = new Intent(mContext.getPackageName()+ ".ACTION_COMPLETED");
        retIntent.putExtra("API_TYPE", "UPNS");

        // Checks whether the service is registered, using the PushServiceInfo sent under
        // "upns_checkon_info", and replies with ".IS_REGISTERED_SERVICE".
        if(bundle.equals(".UPNS_IS_REGISTERED_SERVICE")) {
            PushServiceInfo pushServiceInfo = (PushServiceInfo) intent.getSerializableExtra("upns_checkon_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_IS_REGISTERED_SERVICE
                @Override
                public void taskCompleted(Map<String, String> result) {
                    Logger.e(result.toString());

                    retIntent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
                    // RESULT is Map.toString(), for example "{RESULT_CODE=0000}", not JSON, so
                    // receivers must parse that text form.
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.checkOnService(context, pushServiceInfo);
        } else if (bundle.equals(".UPNS_REG_PUSHSERVICE")) {
            // Registering the service, the service plus user, a user alone, or removing a user all
            // read the same "regist_push_info" extra.
            PushServiceInfo pushServiceInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_REG_PUSHSERVICE
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_REG_PUSHSERVICE task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.registService(context, pushServiceInfo);
        } else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE")) {
            // Plain unregister takes no extra; the service call works from the context alone.
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_UNREG_PUSHSERVICE
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.unRegistService(context);
        } else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE")) {
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_UNREG_PUSHSERVICE
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());
                }
            };
            receiverService.unRegistService(context);
        } else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER")) {
            PushServiceInfo pushServiceInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_UPNS_REG_SERVICE_AND_USER
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.registServiceAndUser(context, pushServiceInfo);
        } else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE")) {
            PushServiceInfo pushServiceInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_UPNS_REG_SERVICE_AND_USER
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.registServiceAndUser(context, pushServiceInfo);
        } else if (bundle.equals(".UPNS_REG_USER")) {
            PushServiceInfo pushServiceInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_REG_USER
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_REG_USER task Completed! package Name: ");

                    retIntent.putExtra("BUNDLE", ".REG_USER");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.registPushUser(context, pushServiceInfo);
        } else if (bundle.equals(".UPNS_UNREG_USER")) {
            PushServiceInfo pushServiceInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_UNREG_USER
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_USER task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".UNREG_USER");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.unregistPushUser(context, pushServiceInfo);
        } else if (bundle.equals(".UPNS_SEND_MESSAGE")) {
            // Sends an outgoing push message described by the SendMessageInfo under
            // "send_msg_info"; the reply BUNDLE is ".SEND_MESSAGE".
            SendMessageInfo sendMessageInfo = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_SEND_MESSAGE
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_SEND_MESSAGE task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".SEND_MESSAGE");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.sendMessage(context, sendMessageInfo);
        } else if (bundle.equals(".UPNS_READ_CONFIRM")) {
            // Read receipts use the "read_msg_info" extra and reply with ".READ_CONFIRM"; receipt
            // confirmations below use "receive_msg_info" instead.
            ReadMessageInfo readMessageInfo = (ReadMessageInfo) intent.getSerializableExtra("read_msg_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_READ_CONFIRM
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".READ_CONFIRM");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.sendReadAck(context, readMessageInfo);
        } else if (bundle.equals(".UPNS_RECEIVE_CONFIRM")) {
            ReadMessageInfo readMessageInfo = (ReadMessageInfo) intent.getSerializableExtra("receive_msg_info");

            // Status "1" sends a publish acknowledgement for the message key straight through
            // UPNSJobService, with no reply broadcast; any other status, null included, goes
            // through sendSentAck and replies with ".RECEIVE_CONFIRM".
            if("1".equals(readMessageInfo.getStatus())) {
                UPNSJobService.getInstance().actionPubAck(mContext, readMessageInfo.getMsgUniqueKey());
            } else {
                ReceiverService receiverService = new UPNSReceiverService() {
                    //ACTION_UPNS_RECEIVE_CONFIRM
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM task Completed! taskNo: " + result.toString());

                        retIntent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
                        retIntent.putExtra("RESULT", result.toString());

                        PushUtils.sendBroadcast(mContext, retIntent);
                    }
                };
                receiverService.sendSentAck(context, readMessageInfo);
            }

        } else if (bundle.equals(".UPNS_REG_GROUP")) {
            // Group register and unregister both take a plain group name string under
            // "group_info", not a serialized object.
            String groupName = intent.getStringExtra("group_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_REG_GROUP
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".REG_GROUP");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.regGroup(context, groupName);
        } else if (bundle.equals(".UPNS_UNREG_GROUP")) {
            String groupName = intent.getStringExtra("group_info");
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_UNREG_GROUP
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());

                    retIntent.putExtra("BUNDLE", ".UNREG_GROUP");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.unregGroup(context, groupName);
        } else if (bundle.equals(".UPNS_SUBSCRIBE")) {
            // Subscribing goes straight to the job service on its own connection; no
            // ReceiverService is built and no reply is sent.
            UPNSJobService.getInstance().actionSubscribe(mContext);
        } else if (bundle.equals(".UPNS_INITBADGENO")) {
            // If "badge_info" is not valid JSON the stack trace is printed and jsonObject stays
            // null, and that null is still passed to initBadgeNo.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(intent.getStringExtra("badge_info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_INITBADGE_COMPLETED
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! result.toString(): " + result.toString());

                    retIntent.putExtra("BUNDLE", ".INITBADGENO");
                    retIntent.putExtra("RESULT", result.toString());

                    PushUtils.sendBroadcast(mContext, retIntent);
                }
            };
            receiverService.initBadgeNo(context, jsonObject);
        } else if (bundle.equals(".UPNS_APPALIVE")) {
            // "app_alive_info" is parsed the same way as the badge data, so a parse failure also
            // passes null on to reqAppAvlie.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(intent.getStringExtra("app_alive_info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ReceiverService receiverService = new UPNSReceiverService() {
                //ACTION_UPNS_APPALIVE
                @Override
                public void taskCompleted(Map<String, String> result) {
                    Logger.d("[UpnsActionReceiver] ACTION_UPNS_APPALIVE task Completed! taskNo: " + result.toString());

                    // The app-alive callback records an update marker through PushUtils instead of
                    // broadcasting a reply.
                    PushUtils.setAppAliveUpdate(context, "UPNS_APPALIVE_UPDATE");
                }
            };
            receiverService.reqAppAvlie(context, jsonObject);
        } else {
            // An unknown BUNDLE value is only logged and no reply is sent.
            PushLog.d(TAG, "[UpnsActionReceiver] Not supported UPNS action!");
        }
    }
}
