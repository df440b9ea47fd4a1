/*
 * Dispatches push-library commands that arrive as broadcasts. The BUNDLE extra names the
 * operation, the matching serializable or JSON payload is read from the intent, and an anonymous
 * GCMReceiverService performs the server call. Each callback reports back through one shared
 * ACTION_COMPLETED intent carrying API_TYPE "GCM", a result name without the "GCM_" prefix, and
 * the result map as text. Push config is initialised first because several callbacks read
 * getPropertyPushType. When that value is "ALL", the registration-style results are not broadcast,
 * while message, ack, badge and group results always are.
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
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmActionReceiver extends BroadcastReceiver{

    /**
     * Holds the context given to the latest onReceive. The callbacks broadcast through this field
     * rather than through the captured parameter.
     */
    private Context mContext;

    private static final String TAG = GcmActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Set before any dispatch so the callbacks, which may run after onReceive returns, have a
        // context to broadcast with.
        mContext = context;

        // Push Config 정보를 초기화한다.
        PushHandler.getInstance().initPushConfigInfo(context);

        // Push 기능 분기를 위해 Intent에 설정한 Bundle 값을 가져온다.
        String propertyBundle = intent.getStringExtra("BUNDLE");

        // Intent를 통해 Bundle 값이 정상적으로 전달 되었는지 체크한다.
        if(propertyBundle == null)
        {
            // Without a BUNDLE there is nothing to dispatch, so the receiver stops here before it
            // touches the action or extras.
            Logger.i("[GcmActionReceiver] Empty Bundle !!");
            return;
        }


        Logger.d(intent.getAction().toString());
        Logger.i(intent.getExtras().toString());


        //  ACTION_GCM 값이 정상적이지 않을 경우 오류 Log.
        if (!intent.getAction().equals(context.getPackageName() + ".ACTION_GCM")) {
            // A mismatched action is only logged. Dispatch still goes ahead on the BUNDLE value
            // alone.
            Logger.i("[GcmActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_GCM");
        }

        // Only one branch runs per broadcast, so this intent receives a single BUNDLE and RESULT
        // pair, added inside that branch's callback.
        final Intent retIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
        retIntent.putExtra("API_TYPE", "GCM");

        // Bundle 값에 따라 Service를 분기 시켜 준다.
        if(propertyBundle.equals(".GCM_IS_REGISTERED_SERVICE")) {
            // The registration check reads its payload from "upns_checkon_info"; the registration
            // branches read from "regist_push_info".
            PushServiceInfo pushServiceInfo
                    = (PushServiceInfo) intent.getSerializableExtra("upns_checkon_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GCMActionReceiver] ACTION_GCM_CHECKON_SERVICE task Completed! taskNo: " + result.toString());
                    // Always broadcast, whatever the configured push type.
                    retIntent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            receiverService.checkOnService(context, pushServiceInfo);

        }else if(propertyBundle.equals(".GCM_REG_PUSHSERVICE")) {
            PushServiceInfo pushServiceInfo
                    = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! result.toString(): " + result.toString());
                    // The result is withheld when the push type is "ALL". With any other value,
                    // the caller receives ".REG_PUSHSERVICE" together with the result text.
                    if(! "ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())){
                        retIntent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                        retIntent.putExtra("RESULT", result.toString());
                        PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                    }
                }
            };
            receiverService.registService(context, pushServiceInfo);

        }else if(propertyBundle.equals(".GCM_REG_SERVICE_AND_USER")) {

            PushServiceInfo pushServiceInfo
                    = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! result.toString(): " + result.toString());
                    if(! "ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())){
                        retIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                        retIntent.putExtra("RESULT", result.toString());
                        PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                    }
                }
            };
            receiverService.registServiceAndUser(context, pushServiceInfo);

        }else if(propertyBundle.equals(".GCM_REG_SERVICE_AND_USER_FOR_CHANGE")) {
            PushServiceInfo pushServiceInfo
                    = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! result.toString(): " + result.toString());
                    if(! "ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())){
                        retIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
                        retIntent.putExtra("RESULT", result.toString());
                        PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                    }
                }
            };
            receiverService.registServiceAndUser(context, pushServiceInfo);

        }else if(propertyBundle.equals(".GCM_UPDATE_PUSHSERVICE_DATE")) {
            PushServiceInfo pushServiceInfo
                    = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_GCM_UPDATE_PUSHSERVICE_DATE task Completed! result.toString(): " + result.toString());
                    // The date update reports under ".REG_PUSHSERVICE", the same name used by
                    // service registration. Unlike registration, it is sent even when the push
                    // type is "ALL".
                    retIntent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            receiverService.updatePushServiceDate(context, pushServiceInfo);
        }else if(propertyBundle.equals(".GCM_UNREG_PUSHSERVICE")) {
            // Unregistration reads no payload; unRegistService is given only the context.
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! result.toString(): " + result.toString());
                    if(! "ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())){
                        retIntent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                        retIntent.putExtra("RESULT", result.toString());
                        PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                    }
                }
            };
            // Like the registration branches, its result is not broadcast when the push type is
            // "ALL".
            receiverService.unRegistService(context);
        }else if(propertyBundle.equals(".GCM_REG_USER")) {
            PushServiceInfo pushServiceInfo
                    = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_REG_USER task Completed! result.toString(): " + result.toString());
                    if(! "ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())){
                        retIntent.putExtra("BUNDLE", ".REG_USER");
                        retIntent.putExtra("RESULT", result.toString());
                        PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                    }
                }
            };
            receiverService.registPushUser(context, pushServiceInfo);
        }else if(propertyBundle.equals(".GCM_UNREG_USER")) {
            PushServiceInfo pushServiceInfo
                    = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_UNREG_USER task Completed! result.toString(): " + result.toString());
                    // Always broadcast, unlike ".REG_USER", which is withheld under push type
                    // "ALL".
                    retIntent.putExtra("BUNDLE", ".UNREG_USER");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            receiverService.unregistPushUser(context, pushServiceInfo);

        }else if(propertyBundle.equals(".GCM_SEND_MESSAGE")) {
            // The message payload travels as a serializable SendMessageInfo under "send_msg_info".
            SendMessageInfo sendMessageInfo
                    = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_SEND_MESSAGE task Completed! result.toString(): " + result.toString());
                    retIntent.putExtra("BUNDLE", ".SEND_MESSAGE");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            receiverService.sendMessage(context, sendMessageInfo);

        }else if(propertyBundle.equals(".GCM_READ_CONFIRM")) {
            // The read confirmation uses "read_msg_info" and sendReadAck. The receive confirmation
            // below uses the same ReadMessageInfo type under "receive_msg_info", with sendSentAck.
            ReadMessageInfo readMessageInfo
                    = (ReadMessageInfo) intent.getSerializableExtra("read_msg_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_READ_CONFIRM task Completed! result.toString(): " + result.toString());
                    retIntent.putExtra("BUNDLE", ".READ_CONFIRM");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            receiverService.sendReadAck(context, readMessageInfo);
        }else if(propertyBundle.equals(".GCM_RECEIVE_CONFIRM")) {

            ReadMessageInfo readMessageInfo
                    = (ReadMessageInfo) intent.getSerializableExtra("receive_msg_info");
            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_GCM_RECEIVE_CONFIRM task Completed! result.toString(): " + result.toString());
                    retIntent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            receiverService.sendSentAck(context, readMessageInfo);

        }else if(propertyBundle.equals(".GCM_INITBADGENO")) {
            // If badge_info cannot be parsed, the JSONException is printed and null is passed on
            // to initBadgeNo.
            JSONObject tmp = null;
            try {
                tmp = new JSONObject(intent.getStringExtra("badge_info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final JSONObject badgeInfo = tmp;

            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! result.toString(): " + result.toString());
                    retIntent.putExtra("BUNDLE", ".INITBADGENO");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            // Reports ".INITBADGENO" whether or not parsing succeeded.
            receiverService.initBadgeNo(context, badgeInfo);

        }else if(propertyBundle.equals(".GCM_APPALIVE")) {
            // Parsed the same way as the badge payload: an unparsable app_alive_info leaves
            // aliveInfo null.
            JSONObject tmp = null;
            try {
                tmp = new JSONObject(intent.getStringExtra("app_alive_info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final JSONObject aliveInfo = tmp;

            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    // This callback broadcasts nothing. It only records the completion through
                    // PushUtils.setAppAliveUpdate with the key "GCM_APPALIVE_UPDATE".
                    Logger.d(" [GcmActionReceiver] ACTION_GCM_APPALIVE task Completed! taskNo: "+result.toString());
                    PushUtils.setAppAliveUpdate(context, "GCM_APPALIVE_UPDATE");
                }
            };
            receiverService.reqAppAvlie(context, aliveInfo);

        }else if(propertyBundle.equals(".GCM_REG_GROUP")) {
            // Group operations take a plain group name from "group_info", not a serialized object.
            final String groupName = intent.getStringExtra("group_info");

            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: "+result.toString());
                    retIntent.putExtra("BUNDLE", ".REG_GROUP");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            // Reports ".REG_GROUP" regardless of push type.
            receiverService.regGroup(context, groupName);
        }else if(propertyBundle.equals(".GCM_UNREG_GROUP")) {
            // Reads the same "group_info" extra as registration; only the service call and the
            // reported ".UNREG_GROUP" differ.
            final String groupName = intent.getStringExtra("group_info");

            ReceiverService receiverService = new GCMReceiverService() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    PushLog.d(GcmActionReceiver.TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: "+result.toString());
                    retIntent.putExtra("BUNDLE", ".UNREG_GROUP");
                    retIntent.putExtra("RESULT", result.toString());
                    PushUtils.sendBroadcast(GcmActionReceiver.this.mContext, retIntent);
                }
            };
            receiverService.unregGroup(context, groupName);

        } else {
            // Unknown BUNDLE values are only logged, and no ACTION_COMPLETED is sent, so a caller
            // waiting on a result receives nothing.
            PushLog.d(TAG, "[GcmActionReceiver] Not supported GCM action!");
        }
    }
}
