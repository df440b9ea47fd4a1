/*
 * Carries one device registration as plain properties for ReceiverService's request tasks.
 * UPNSReceiverService.unRegistService fills one entirely from stored values, while the other
 * requests take an instance filled by the caller. deviceType starts as "A" and has no setter, so
 * every instance reports that type. oldPsid has only a getter, so nothing here ever gives it a
 * value.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * A device's registration as it travels to ReceiverService (regist_push_info, upns_checkon_info).
 */
public class PushServiceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appId;
	private String deviceId;
	private String deviceType = "A";
	private String phoneNum;
	/**
	 * The user id. unRegistService uses GUEST when no CUID is stored.
	 */
	private String cuid;
	private String cname;
	/**
	 * The push channel, such as UPNS or GCM. unRegistService uses it to choose which stored PSID
	 * to read.
	 */
	private String pnsid;
	/**
	 * unRegistService reads this value from GCM_PSID when the channel is GCM and from UPNS_PSID
	 * otherwise.
	 */
	private String psid;
	private String oldPsid;
	private String version;
	private String serverPolicy;
	/**
	 * The receiver server base URL. unRegistService takes it from the stored RECEIVER_SERVER_URL.
	 */
	private String receivertServerUrl;
	private String upnsServerUrl;
	private String upnsRestartInterval;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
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

	public String getOldPsid() {
		return oldPsid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setServerPolicy(String serverPolicy) {
		this.serverPolicy = serverPolicy;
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
