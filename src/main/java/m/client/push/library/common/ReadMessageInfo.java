/*
 * Holds one message confirmation as plain String properties. The caller fills it, and the
 * ReceiverService task started by UPNSReceiverService.sendReadAck or sendSentAck reads it. Counts
 * and dates are strings as well, so values such as seqNo, badgeNo and sendDate travel as text and
 * need no conversion here.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * A receive or read confirmation of one message (receive_msg_info, read_msg_info).
 */
public class ReadMessageInfo implements Serializable {
	/**
	 * Stays fixed at 1 so that serialized instances remain readable after fields are added. A
	 * changed value makes older data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String status;
	private String msgUniqueKey;
	/**
	 * The channel, as in PushServiceInfo, such as UPNS or GCM.
	 */
	private String pnsid;
	private String appId;
	private String cuid;
	private String psid;
	private String seqNo;
	private String senderCode;
	private String sendDate;
	private String dbIn;
	private String pushKey;
	/**
	 * The setter for this field is named setCurrentBadgeNo, not setBadgeNo. Code that pairs a
	 * getter and a setter by name therefore finds only getBadgeNo.
	 */
	private String badgeNo;
	/**
	 * This field, upnsServerUrl and upnsRestartInterval have setters only, so nothing in this
	 * class reads them back. Only receivertServerUrl of the server fields has a getter.
	 */
	private String version;
	private String receivertServerUrl;
	private String upnsServerUrl;
	private String upnsRestartInterval;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsgUniqueKey() {
		return msgUniqueKey;
	}

	public void setMsgUniqueKey(String msgUniqueKey) {
		this.msgUniqueKey = msgUniqueKey;
	}

	public String getPnsid() {
		return pnsid;
	}

	public void setPnsid(String pnsid) {
		this.pnsid = pnsid;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getPsid() {
		return psid;
	}

	public void setPsid(String psid) {
		this.psid = psid;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getSenderCode() {
		return senderCode;
	}

	public void setSenderCode(String senderCode) {
		this.senderCode = senderCode;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getDbIn() {
		return dbIn;
	}

	public void setDbIn(String dbIn) {
		this.dbIn = dbIn;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public String getBadgeNo() {
		return badgeNo;
	}

	public void setCurrentBadgeNo(String badgeNo) {
		this.badgeNo = badgeNo;
	}

	public void setVersion(String version) {
		this.version = version;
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
