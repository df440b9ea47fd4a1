/*
 * Implements each ReceiverService request by passing one argument and a request code to
 * pushServiceTask. The argument is a PushServiceInfo, ReadMessageInfo, SendMessageInfo, group
 * name, JSONObject or null, and the code tells the task which request it is. Only unRegistService
 * builds its own argument, from stored values, because its caller passes none. Subclasses change
 * the channel by overriding getPnsid, as GCMReceiverService does.
 */
package m.client.push.library.service;

import android.content.Context;

import m.client.push.library.PushHandler;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;

/**
 * Receiver server operations for UPNS: each runs as its pushServiceTask. Only taskCompleted is
 * left to the caller.
 */
public abstract class UPNSReceiverService extends ReceiverService {

	/**
	 * The configured UPNS type (UPNS or UPNC), UPNS while the config is on another channel.
	 */
	protected String getPnsid(Context context) {
		// The config is looked up through the PushHandler singleton on every call. For example,
		// pushType UPNC, if isUpns accepts it, gives UPNC, while pushType GCM gives UPNS.
		String pushType = PushHandler.getInstance().getPushConfigInfo(context).getPushType();
		return PushUtils.isUpns(pushType) ? pushType : "UPNS";
	}

	@Override
	public void registService(Context context, PushServiceInfo info) {
		pushServiceTask(context, info, REGISTER_PUSHSERVICE);
	}

	@Override
	public void registServiceAndUser(Context context, PushServiceInfo info) {
		pushServiceTask(context, info, REGISTER_SERVICE_AND_USER);
	}

	/**
	 * Unregisters the stored registration of this channel.
	 */
	@Override
	public void unRegistService(Context context) {
		PushServiceInfo info = new PushServiceInfo();
		info.setPnsid(getPnsid(context));
		// The stored key follows the channel: GCM, from GCMReceiverService, reads GCM_PSID, and
		// UPNS or UPNC read UPNS_PSID.
		info.setPsid(PushUtils.getStringFromStorage("GCM".equals(info.getPnsid()) ? "GCM_PSID" : "UPNS_PSID", context));
		// When no user is stored, the registration is removed as GUEST.
		info.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
		info.setAppId(PushUtils.getAppId(context));
		info.setDeviceId(PushUtils.getDeviceId(context));
		info.setPhoneNum(PushUtils.getPhoneNumber(context));
		// The receiver server URL comes from storage, not from PushConfigInfo.
		info.setReceivertServerUrl(PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context));
		pushServiceTask(context, info, UNREG_PUSHSERVICE);
	}

	@Override
	public void checkOnService(Context context, PushServiceInfo info) {
		pushServiceTask(context, info, IS_REGISTERED_SERVICE);
	}

	@Override
	public void registPushUser(Context context, PushServiceInfo info) {
		pushServiceTask(context, info, REGISTER_USER);
	}

	@Override
	public void unregistPushUser(Context context, PushServiceInfo info) {
		pushServiceTask(context, info, UNREGISTER_USER);
	}

	@Override
	public void updatePushServiceDate(Context context, PushServiceInfo info) {
		pushServiceTask(context, info, UPDATE_PUSHSERVICE);
	}

	@Override
	public void sendMessage(Context context, SendMessageInfo info) {
		pushServiceTask(context, info, SEND_MESSAGE);
	}

	@Override
	public void getServerConfig(Context context) {
		// This request carries no argument, so pushServiceTask gets null.
		pushServiceTask(context, null, GET_SERVER_CONFIG);
	}

	@Override
	public void sendReadAck(Context context, ReadMessageInfo info) {
		pushServiceTask(context, info, READ_MSG_ACK);
	}

	@Override
	public void sendSentAck(Context context, ReadMessageInfo info) {
		pushServiceTask(context, info, SENT_MSG_ACK);
	}

	@Override
	public void regGroup(Context context, String groupName) {
		// The group name itself is the task's argument; no info object wraps it.
		pushServiceTask(context, groupName, REG_GROUP);
	}

	@Override
	public void unregGroup(Context context, String groupName) {
		pushServiceTask(context, groupName, UNREG_GROUP);
	}

	@Override
	public void initBadgeNo(Context context, JSONObject jBadgeNoInfo) {
		// The JSON is passed on unchanged; this class neither reads nor checks its keys.
		pushServiceTask(context, jBadgeNoInfo, INITBADGENO);
	}

	@Override
	public void reqAppAvlie(Context context, JSONObject jAppaliveInfo) {
		pushServiceTask(context, jAppaliveInfo, REQ_APPALIVE);
	}

	@Override
	public void getReconnectInfo(Context context) {
		// As with getServerConfig, the task gets null as its argument.
		pushServiceTask(context, null, GET_RECONNECT_INFO);
	}
}
