/*
 * Holds the library's configuration as plain fields with getters and setters, filled once at start
 * and read back wherever a setting is needed. For example, UPNSReceiverService.getPnsid reads
 * getPushType on every call through the PushHandler singleton. Values that are used as numbers,
 * such as timeout and upnsRestartInterval, are kept as strings, so whoever uses them must parse
 * them. Several fields have only a setter, so the library cannot read them back through this
 * class.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * Settings read from the asset res/Manifest.xml (PushHandler.initPushConfigInfo).
 */
public class PushConfigInfo implements Serializable {
	/**
	 * Stays fixed at 1 so that serialized instances remain readable after fields are added.
	 * Changing it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The push channel. UPNSReceiverService.getPnsid uses it as the PNSID when PushUtils.isUpns
	 * accepts it and falls back to UPNS otherwise.
	 */
	private String pushType;
	private String propertyPushType;
	private boolean fileLog;
	private boolean allowGuest;
	private String securityIndexes;
	private boolean isSecurityIndexes;
	private boolean dataEnc;
	private String pushPage;
	private String receiverServerUrl;
	private String logServerUrl;
	/**
	 * Kept as text, unlike the int milliseconds that PushNetworkManager.setTimeout takes, so it
	 * must be parsed before it is applied.
	 */
	private String timeout;
	private String deviceType;
	private String version;
	private String customerCode;
	private String serverPolicy;
	/**
	 * Used for the GCM (FCM) channel, whose PNSID GCMReceiverService fixes to GCM.
	 */
	private String gcmSenderId;
	private boolean usePermission;
	private String upnsServiceType;
	/**
	 * This field and agentPackageName are the two values that CheckUpPushAgent.installPushAgent
	 * and isInstalledPushAgent take.
	 */
	private String agentApkName;
	private String agentPackageName;
	private String upnsClassPath;
	private String upnsServerUrl;
	/**
	 * Kept as text like timeout, so it must be parsed before use as an interval.
	 */
	private String upnsRestartInterval;
	private String receiveConfirmType;

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getPropertyPushType() {
		return propertyPushType;
	}

	public void setPropertyPushType(String propertyPushType) {
		this.propertyPushType = propertyPushType;
	}

	/**
	 * The getter names do not all follow the field names: getIsFileLog reads fileLog, getIsDataEnc
	 * reads dataEnc and usePermission() reads usePermission.
	 */
	public boolean getIsFileLog() {
		return fileLog;
	}

	public void setFileLog(boolean fileLog) {
		this.fileLog = fileLog;
	}

	public boolean getAllowGuest() {
		return allowGuest;
	}

	public void setAllowGuest(boolean allowGuest) {
		this.allowGuest = allowGuest;
	}

	public void setSecurityIndexes(String securityIndexes) {
		this.securityIndexes = securityIndexes;
	}

	public void setIsSecurityIndexes(boolean isSecurityIndexes) {
		this.isSecurityIndexes = isSecurityIndexes;
	}

	public boolean getIsDataEnc() {
		return dataEnc;
	}

	public void setDataEnc(boolean dataEnc) {
		this.dataEnc = dataEnc;
	}

	public void setPushPage(String pushPage) {
		this.pushPage = pushPage;
	}

	public String getReceiverServerUrl() {
		return receiverServerUrl;
	}

	public void setReceiverServerUrl(String receiverServerUrl) {
		this.receiverServerUrl = receiverServerUrl;
	}

	public void setLogServerUrl(String logServerUrl) {
		this.logServerUrl = logServerUrl;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getServerPolicy() {
		return serverPolicy;
	}

	public void setServerPolicy(String serverPolicy) {
		this.serverPolicy = serverPolicy;
	}

	public String getGcmSenderId() {
		return gcmSenderId;
	}

	public void setGcmSenderId(String gcmSenderId) {
		this.gcmSenderId = gcmSenderId;
	}

	public boolean usePermission() {
		return usePermission;
	}

	public void setUsePermission(boolean usePermission) {
		this.usePermission = usePermission;
	}

	public String getUpnsServiceType() {
		return upnsServiceType;
	}

	public void setUpnsServiceType(String upnsServiceType) {
		this.upnsServiceType = upnsServiceType;
	}

	public String getAgentApkName() {
		return agentApkName;
	}

	public void setAgentApkName(String agentApkName) {
		this.agentApkName = agentApkName;
	}

	public String getAgentPackageName() {
		return agentPackageName;
	}

	public void setAgentPackageName(String agentPackageName) {
		this.agentPackageName = agentPackageName;
	}

	public void setUpnsClassPath(String upnsClassPath) {
		this.upnsClassPath = upnsClassPath;
	}

	public String getUpnsServerUrl() {
		return upnsServerUrl;
	}

	public void setUpnsServerUrl(String upnsServerUrl) {
		this.upnsServerUrl = upnsServerUrl;
	}

	public String getUpnsRestartInterval() {
		return upnsRestartInterval;
	}

	public void setUpnsRestartInterval(String upnsRestartInterval) {
		this.upnsRestartInterval = upnsRestartInterval;
	}

	public String getReceiveConfirmType() {
		return receiveConfirmType;
	}

	public void setReceiveConfirmType(String receiveConfirmType) {
		this.receiveConfirmType = receiveConfirmType;
	}

}
