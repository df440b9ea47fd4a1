/*
 * Holds one outgoing message as String properties for the ReceiverService task that
 * UPNSReceiverService.sendMessage starts. Flags such as isPublicPush and useBadgeNo are strings
 * too, not booleans. Their accepted values are therefore whatever the receiving side parses, and
 * nothing here checks them. The caller fills the fields, including the channel (pnsid) and the
 * device's psid, before the task runs.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * A message to send through the receiver server (send_msg_info).
 */
public class SendMessageInfo implements Serializable {
	/**
	 * Stays fixed at 1 so that serialized instances remain readable after fields are added. A
	 * changed value makes older data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String cuid;
	private String appId;
	/**
	 * The channel, as in PushServiceInfo, such as UPNS or GCM.
	 */
	private String pnsid;
	private String psid;
	private String message;
	private String sound;
	private String sendDate;
	private String type;
	private String sender;
	private String ext;
	private String priority;
	/**
	 * A flag kept as text, so any value, empty included, is accepted here.
	 */
	private String isPublicPush;
	private String serviceCode;
	/**
	 * Kept as text like isPublicPush.
	 */
	private String useBadgeNo;
	/**
	 * Of the three server fields, only this one has a getter. upnsServerUrl and
	 * upnsRestartInterval have setters only.
	 */
	private String receivertServerUrl;
	private String upnsServerUrl;
	private String upnsRestartInterval;

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPnsid() {
		return pnsid;
	}

	public void setPnsid(String pnsid) {
		this.pnsid = pnsid;
	}

	public String getPsid() {
		return psid;
	}

	public void setPsid(String psid) {
		this.psid = psid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getIsPublicPush() {
		return isPublicPush;
	}

	public void setIsPublicPush(String isPublicPush) {
		this.isPublicPush = isPublicPush;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getUseBadgeNo() {
		return useBadgeNo;
	}

	public void setUseBadgeNo(String useBadgeNo) {
		this.useBadgeNo = useBadgeNo;
	}

	public String getReceivertServerUrl() {
		return receivertServerUrl;
	}

	public void setReceivertServerUrl(String receivertServerUrl) {
		this.receivertServerUrl = receivertServerUrl;
	}

	public void setUpnsServerUrl(String upnsServerUrl) {
		this.upnsServerUrl = upnsServerUrl;
	}

	public void setUpnsRestartInterval(String upnsRestartInterval) {
		this.upnsRestartInterval = upnsRestartInterval;
	}

}
