/*
 * Loads push settings from the bundled res/Manifest.xml asset into one shared PushConfigInfo, and
 * turns app requests into broadcasts for a UPNS channel, a GCM/FCM channel, or both. Many public
 * methods first load the config if none is loaded. They then branch on its property push type,
 * where ALL means both channels, and on its effective push type (GCM, UPNS or UPNC), fill a
 * PushServiceInfo or SendMessageInfo, and send an intent whose action is a package name plus
 * .ACTION_UPNS or .ACTION_GCM, usually with a BUNDLE extra naming the operation. Work that needs a
 * Firebase token runs in AsyncTasks off the calling thread. User identity, push ids and server
 * URLs sit in key-value storage through PushUtils, and several methods read CUID, CNAME and the
 * PSID keys there instead of taking them as arguments. The guest rule in checkAllowCuid gates the
 * user paths and most service registration paths.
 */
package m.client.push.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.LogNetworkManager;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.utils.FileUtils;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The main class of push service library. This class control the push service.
 */
@SuppressLint("NewApi")
public class PushHandler {
    private static final String TAG = "PushHandler";
    /**
     * Config shared by every method and by the background tasks below. It is loaded lazily by
     * getPushConfigInfo, by checkAllowCuid and by the null checks at the top of many methods. It
     * is replaced whenever initPushConfigInfo finishes building a new object, and cleared by
     * removePushConfigInfo so that the next access reparses the asset.
     */
    private static PushConfigInfo mPushConfigInfo = null;
    /**
     * Lazily created single instance returned by getInstance. The constructor is private, so this
     * is the only way to obtain one; the config is static, so every instance would see the same
     * data anyway.
     */
    private static PushHandler pushHandlerInstance;
    /**
     * Values for sGcmRegType. registerPushService stores REG_SERVICE_ONLY on its GCM-only path,
     * and registerServiceAndUser and registerServiceAndUserForChange store REG_SERVICE_AND_USER on
     * theirs. The ALL paths leave the flag as it was.
     */
    public static int REG_SERVICE_ONLY = 1;
    public static int REG_SERVICE_AND_USER = 2;
    /**
     * Public mutable flag holding which kind of GCM registration the single-channel paths started
     * last; starts as REG_SERVICE_ONLY.
     */
    public static int sGcmRegType = REG_SERVICE_ONLY;

    private PushHandler() {
    }

    /**
     * get singleton instance of push handler
     *
     * @return push handler instacne
     */
    public static PushHandler getInstance() {
        // Created on first call with no locking. The constructor holds no state and the config
        // lives in a static field, so whichever instance a caller gets reads the same data.
        if (pushHandlerInstance == null) {
            pushHandlerInstance = new PushHandler();
        }
        return pushHandlerInstance;
    }

    /**
     * get push configuration information from assets and custom url in
     * sharedpreference
     *
     * @param context
     * @return push configuration information
     */
    public PushConfigInfo getPushConfigInfo(Context context) {
        // Parses the asset only when no config is loaded, for example on the first call or after
        // removePushConfigInfo. If that parse fails before a config object is created, the field
        // stays null and null is returned.
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }
        return mPushConfigInfo;
    }


    /**
     * remove push configuration information
     */
    public void removePushConfigInfo() {
        // Only the reference is cleared. Stored values such as the custom URLs,
        // RECEIVER_SERVER_URL and RESTART_INTERVAL stay in storage, so the next load starts from
        // them again.
        if (mPushConfigInfo != null) {
            mPushConfigInfo = null;
        }
    }


    /**
     * initialization push configuration information
     *
     * @param context
     */
    public void initPushConfigInfo(Context context) {
        // Loading without JSON leaves any custom server URLs already in storage untouched, so
        // earlier overrides keep applying on this reload.
        initPushConfigInfo(context, null);
    }

    /**
     * initialization push configuration information
     *
     * @param context
     * @param jsonObject
     */
    public void initPushConfigInfo(Context context, JSONObject jsonObject) {
        // With JSON given, both custom URLs are always written. A key that is absent is stored as
        // an empty string, which makes the parse below fall back to the manifest tags. For
        // example, passing only CUSTOM_UPNS_SERVER_URL also clears a stored custom receiver URL.
        if (jsonObject != null) {
            String receiverUrl = "";
            String upnsUrl = "";
            try {
                receiverUrl = jsonObject.has("CUSTOM_RECEIVER_SERVER_URL") ? jsonObject.getString("CUSTOM_RECEIVER_SERVER_URL") : "";
                upnsUrl = jsonObject.has("CUSTOM_UPNS_SERVER_URL") ? jsonObject.getString("CUSTOM_UPNS_SERVER_URL") : "";
                PushUtils.setStringToStorage("CUSTOM_RECEIVER_SERVER_URL",
                        receiverUrl, context);
                PushUtils.setStringToStorage("CUSTOM_UPNS_SERVER_URL",
                        upnsUrl, context);
            } catch (JSONException e) {
                // A JSONException here skips the remaining storage writes, but the asset is still
                // parsed below.
                PushLog.e(TAG,"[initPushConfigInfo] Check user settings.");
            }

        }

        // The config is built in this local, which hides the shared field, and is handed to the
        // field once the parse ends, so other threads never read a half-filled config.
        PushConfigInfo mPushConfigInfo = null;
        try {
            String filename = "res/Manifest.xml";
            AssetManager assetManager = context.getAssets();
            // The asset is opened before anything else. A missing file throws IOException into the
            // outer catch, so no new config object is created and the shared field keeps its
            // previous value.
            InputStream inputStream = assetManager.open(filename);

            // AppId
            String appId = FileUtils.getAppIdFromLicense(context);
            // Push Service Type
            String pushType = "UPNS";
            // The new config object is made here, before any tag is read. If opening the asset or
            // reading the license throws first, the previous object stays in place, which is null
            // on a first load. If a later unguarded read throws, the new object is handed on only
            // partly filled.
            mPushConfigInfo = new PushConfigInfo();
            // Defaults before the asset is read: both the effective and the property push type
            // start as UPNS and are overwritten for each receiver element below.
            mPushConfigInfo.setPushType(pushType);
            mPushConfigInfo.setPropertyPushType(pushType);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
            // The whole asset is parsed into a DOM before any value is read; a malformed document
            // throws into the outer catch.
            Document doc = docBuilder.parse(new InputSource(inputStream));
            // normalize merges adjacent text nodes, so item(0) of each element's child list holds
            // the full text that every lookup below reads.
            doc.getDocumentElement().normalize();

            // get data of receiver
            NodeList receiverNodeList = doc.getElementsByTagName("receiver");

            // Every receiver element in the document is visited in order. With more than one, each
            // pass overwrites the same config fields, so the last receiver's values win.
            for (int s = 0; s < receiverNodeList.getLength(); s++) {

                Node node = receiverNodeList.item(s);
                // The cast gives access to getElementsByTagName, which then searches all
                // descendants of this receiver, not only its direct children.
                Element element = (Element) node;

                // get log file option
                try {
                    // Each optional tag below follows one pattern. item(0) is null when the tag is
                    // missing, and getChildNodes().item(0) is null when the tag is empty, so
                    // reading the value throws and the catch applies a default. Here y in any case
                    // turns file logging on, and any other value turns it off.
                    NodeList indexKey = element.getElementsByTagName("file-log");
                    String allow = indexKey.item(0).getChildNodes().item(0)
                            .getNodeValue();
                    mPushConfigInfo.setFileLog(allow.toLowerCase().equals("y"));
                    PushLog.d("init", "file log :" + mPushConfigInfo.getIsFileLog());
                    if (mPushConfigInfo.getIsFileLog()) {
                        PushLog.setUseFileLogging(context, "Y", true);
                    } else {
                        PushLog.setUseFileLogDisable();
                    }
                } catch (Exception e) {
                    PushLog.d("init", "allow-guest defalut setting : true");
                    // A missing or empty file-log tag sets the flag false without calling
                    // setUseFileLogDisable, so the logger keeps whatever file setting it already
                    // had.
                    mPushConfigInfo.setFileLog(false);
                }

                // get Allow Guest option
                try {
                    NodeList indexKey = element.getElementsByTagName("allow-guest");
                    String allow = indexKey.item(0).getChildNodes().item(0)
                            .getNodeValue();
                    // Only y in any case allows guests. A present tag with any other value, such
                    // as no or true, disables guests, and checkAllowCuid then rejects empty or
                    // guest CUIDs.
                    mPushConfigInfo.setAllowGuest(allow.toLowerCase().equals("y"));
                    PushLog.d("init", "allow-guest :" + mPushConfigInfo.getAllowGuest());
                } catch (Exception e) {
                    PushLog.d("init", "allow-guest defalut setting : true");
                    // A missing allow-guest tag allows guests.
                    mPushConfigInfo.setAllowGuest(true);
                }

                // get security index(DO NOT MODIFY)
                try {
                    NodeList indexKey = element.getElementsByTagName("security-indexes");
                    String securityIndex = indexKey.item(0).getChildNodes().item(0)
                            .getNodeValue();

                    // The value is stored as written. The isSecurityIndexes flag records that it
                    // came from the manifest and not from the fallback list.
                    mPushConfigInfo.setSecurityIndexes(securityIndex);
                    mPushConfigInfo.setIsSecurityIndexes(true);

                } catch (Exception e) {
                    PushLog.d("init", "security-indexes defalut setting.");
                    // Fallback list used when the tag is absent or empty; the flag is set false so
                    // readers can tell that the manifest did not supply it.
                    mPushConfigInfo
                            .setSecurityIndexes("0x4ba 0x36e 0x72f 0x7ab 0x243 0x276 0x4fa 0x77d 0x598 0x72e 0x21b 0x5de 0x267 0x296 0x5f2 0x694");
                    mPushConfigInfo.setIsSecurityIndexes(false);
                }

                // get push-type
                String editPushType = PushUtils.getStringFromStorage(
                        "EDIT_PUSH_TYPE", context);

                // A push type saved under EDIT_PUSH_TYPE, which changePushService writes, takes
                // priority over the manifest. The android-push-type read is not inside a try, so
                // with no saved type a missing tag throws into the outer catch and ends the parse
                // here.
                if (TextUtils.isEmpty(editPushType)) {
                    NodeList pushTypeNodeList = element
                            .getElementsByTagName("android-push-type");
                    pushType = pushTypeNodeList.item(0).getChildNodes().item(0)
                            .getNodeValue();
                } else {
                    pushType = editPushType;
                }

                // UPNS All Option 시
                if (pushType.equals("ALL")) {
                    // ALL sets the effective type to UPNS while the property type below stays ALL.
                    // The rest of the class checks getPropertyPushType for ALL to drive both
                    // channels and getPushType for the single-channel choice.
                    mPushConfigInfo.setPushType("UPNS");
                } else {
                    mPushConfigInfo.setPushType(pushType);
                }
                // The property type keeps the raw value. For example, android-push-type ALL gives
                // push type UPNS and property type ALL, while GCM gives GCM for both.
                mPushConfigInfo.setPropertyPushType(pushType);

                // data-encryption check. default는 n으로 동작.
                String data_enc = "n";
                try {
                    NodeList dataEncNodeList = element
                            .getElementsByTagName("data-encryption");
                    data_enc = dataEncNodeList.item(0).getChildNodes().item(0)
                            .getNodeValue();
                } catch (Exception e) {
                }

                // Encryption overrides the effective type chosen above, whatever it was: y,
                // trimmed and in any case, sets UPNC and the data-encryption flag. For example,
                // ALL with data-encryption y ends as push type UPNC and property type ALL. A
                // missing tag keeps the default n.
                if (!TextUtils.isEmpty(data_enc) && data_enc.toLowerCase().trim().equals("y")) {
                    mPushConfigInfo.setPushType("UPNC");
                    mPushConfigInfo.setDataEnc(true);
                }
                PushLog.d("init", "data-encryption : " + data_enc);


                try {
                    NodeList pushPageNodeList = element.getElementsByTagName("page");
                    // page
                    String pushPage = pushPageNodeList.item(0).getChildNodes().item(0)
                            .getNodeValue();
                    // 맨앞 "/" 표시 삭제.
                    if (pushPage.startsWith("/")) {
                        // Only one leading slash is removed: /www/index.html becomes
                        // www/index.html, while //page.html becomes /page.html.
                        pushPage = pushPage.substring(1, pushPage.length());
                    }
                    mPushConfigInfo.setPushPage(pushPage);
                } catch (Exception e) {
                    // A missing page tag stores an empty page path.
                    PushLog.e(TAG, "page tag default setting.");
                    mPushConfigInfo
                            .setPushPage("");
                }

                // server url//get receiver-url(host address)
                // custom server url setting

                NodeList receiverServerUrlNodeList = null;
                // The receiver URL is resolved in two steps: first the server tag, then a
                // non-empty CUSTOM_RECEIVER_SERVER_URL from storage replaces it.
                String receiverServerUrl = "";
                try {
                    receiverServerUrlNodeList = element.getElementsByTagName("server");
                    receiverServerUrl = receiverServerUrlNodeList.item(0).getChildNodes().item(0)
                            .getNodeValue();
                } catch (Exception e) {
                    PushLog.e(TAG, "Not exist server tag.");
                }

                String customUrl = PushUtils.getStringFromStorage(
                        "CUSTOM_RECEIVER_SERVER_URL", context, "");
                // An empty string, which is what initPushConfigInfo stores when the JSON lacked
                // this key, means there is no override.
                if (!customUrl.equals("")) {
                    receiverServerUrl = PushUtils.getStringFromStorage(
                            "CUSTOM_RECEIVER_SERVER_URL", context);
                }

                // Check last character '/' exits
                if (!receiverServerUrl.endsWith("/")) {
                    receiverServerUrl += "/";
                }

                mPushConfigInfo.setReceiverServerUrl(receiverServerUrl);
                // The resolved URL is also stored under RECEIVER_SERVER_URL, so code that reads
                // storage sees the same value as the config.
                PushUtils.setStringToStorage("RECEIVER_SERVER_URL",
                        receiverServerUrl, context);

                // get receiver-log-url(host address)
                // custom server url setting
                NodeList logServerUrlNodeList = null;
                String logServerUrl = "";
                try {
                    logServerUrlNodeList = element.getElementsByTagName("log-server");
                    logServerUrl = logServerUrlNodeList.item(0).getChildNodes().item(0)
                            .getNodeValue();
                } catch (Exception e) {
                    PushLog.e(TAG, "Not exist server tag.");
                }

                // The log URL follows the same override rule as the receiver URL. This class only
                // reads CUSTOM_LOG_SERVER_URL; the JSON passed to initPushConfigInfo does not set
                // it.
                String customLogUrl = PushUtils.getStringFromStorage(
                        "CUSTOM_LOG_SERVER_URL", context, "");
                if (!customLogUrl.equals("")) {
                    logServerUrl = PushUtils.getStringFromStorage(
                            "CUSTOM_LOG_SERVER_URL", context);
                }
                // The trailing slash rule matches the receiver URL, but a log URL is set on the
                // config only when it is non-empty; an empty one clears the stored URL.
                if (!TextUtils.isEmpty(logServerUrl)) {
                    if (!logServerUrl.endsWith("/")) {
                        logServerUrl += "/";
                    }
                    mPushConfigInfo.setLogServerUrl(logServerUrl);
                    PushUtils.setStringToStorage("LOG_SERVER_URL",
                            logServerUrl, context);
                } else {
                    PushUtils.setStringToStorage("LOG_SERVER_URL", logServerUrl, context);
                }

                NodeList receiverServerTimeoutNodeList = element.getElementsByTagName(
                        "timeout");

                // Timeout is optional, but when the tag is present its text must parse as an int.
                // A non-numeric value throws into the outer catch after setTimeout has already
                // run, which ends the parse. The value is kept as text in the config and as an int
                // under KEY_RECEIVER_SERVER_TIMEOUT.
                if (receiverServerTimeoutNodeList != null && receiverServerTimeoutNodeList.item(0) != null) {
                    String timeout = receiverServerTimeoutNodeList.item(0).getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setTimeout(timeout);
                    PushUtils.setIntToStorage("KEY_RECEIVER_SERVER_TIMEOUT", Integer.parseInt(timeout), context);

                }

                // get log option
                NodeList pushLogNodeList = element.getElementsByTagName("log");
                // Without a log tag, the debug and logging settings are left as they were. y in
                // any case turns debug on and sets the Logger level to ALL; any other value turns
                // logging off.
                if (pushLogNodeList.item(0) != null) {
                    String pushLog = pushLogNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();

                    boolean isDebugOn = pushLog.equalsIgnoreCase("y");
                    PushLog.setDebugOn(isDebugOn);

                    if (isDebugOn) {
                        PushLog.setUseLogging("Y", context);
                        Logger.setLevel = PushLog.ALL;
                    } else {
                        PushLog.setUseLogging("N", context);
                    }
                }

                // device type
                try {
                    NodeList deviceTypeNodeList = element.getElementsByTagName("device-type");

                    String deviceType = deviceTypeNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();
                    // The device type decides later whether registerUpnsService replaces the CNAME
                    // with a set-top box id, which it does only for the value stb.
                    mPushConfigInfo.setDeviceType(deviceType);
                } catch (Exception e) {
                    // nodelist.getlength ==  0 일 경우
                    PushLog.e(TAG, "device-type tag default setting.");
                    // A missing device-type tag falls back to mobile, so no set-top box handling
                    // takes place.
                    mPushConfigInfo.setDeviceType("mobile");
                }

                // version
                try {
                    NodeList versionNodeList = element.getElementsByTagName("version");
                    String version = versionNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();
                    mPushConfigInfo.setVersion(version);
                } catch (Exception e) {
                    PushLog.e(TAG, "version tag default setting.");
                    // The version, 4.0 by default, is sent with the UPNS registrations and with
                    // the GCM service-and-user registrations.
                    mPushConfigInfo.setVersion("4.0");
                }

                try {
                    NodeList customerCodeNodeList = element.getElementsByTagName("customer-code");

                    String customerCode = customerCodeNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();
                    mPushConfigInfo.setCustomerCode(customerCode);
                } catch (Exception e) {
                    PushLog.e(TAG, "customer-code tag default setting.");
                    mPushConfigInfo.setCustomerCode("");
                }

                try {
                    NodeList policyNodeList = element.getElementsByTagName("policy");
                    String policy = policyNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();
                    // A server policy of user lets the GCM paths send the real CUID, and any other
                    // value makes several of them send GUEST instead. A missing tag gives user.
                    mPushConfigInfo.setServerPolicy(policy);
                } catch (Exception e) {
                    PushLog.e(TAG, "policy tag default setting.");
                    mPushConfigInfo.setServerPolicy("user");
                }

                // A sender id is needed when GCM runs alone or alongside UPNS. This read is not
                // inside a try, so a missing gcm-sender-id throws into the outer catch and stops
                // the parse. Because the data-encryption step runs first, a GCM type turned into
                // UPNC does not reach this branch unless the property type is ALL.
                if (mPushConfigInfo.getPushType().equals(
                        "GCM")
                        || mPushConfigInfo.getPropertyPushType().equals(
                        "ALL")) {
                    NodeList gcmSenderIdNodeList = element.getElementsByTagName("gcm-sender-id");
                    String gcmSenderId = gcmSenderIdNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();
                    mPushConfigInfo.setGcmSenderId(gcmSenderId);
                    // The sender id is also copied into the static PushConstants field, so readers
                    // of that constant see the last parsed value.
                    PushConstants.GCM_SENDER_ID = gcmSenderId;
                }

                // set use phone number option
                try {
                    NodeList usePhoneNumNodeList = element.getElementsByTagName("use-phone_number");

                    String usePhoneNumStr = usePhoneNumNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();
                    // This option is stored through PushUtils and not on the config. Only y in any
                    // case enables it, and a missing tag also enables it.
                    PushUtils.setUsePhoneNumber(context, usePhoneNumStr
                            .toLowerCase().equals("y"));
                } catch (Exception e) {
                    PushLog.e(TAG, "use-phone_number tag default setting.");
                    PushUtils.setUsePhoneNumber(context, true);
                }

                // use-permission 정책 검사(default is N)
                // set use receive permission option
                try {
                    NodeList usePermStrNodeList = element.getElementsByTagName("use-permission");
                    String usePermStr = usePermStrNodeList.item(0).getChildNodes()
                            .item(0).getNodeValue();
                    // Only Y in any case turns the receive permission on; a missing tag leaves it
                    // off.
                    mPushConfigInfo.setUsePermission("Y".equalsIgnoreCase(usePermStr));
                    PushLog.d(TAG, "useReceivePermission: " + usePermStr);
                } catch (Exception e) {
                    PushLog.d(TAG,
                            "use-permission tag default setting. useReceivePermission: N");
                    mPushConfigInfo.setUsePermission(false);
                }

            }

            // PACKAGE_NAME is stored once, after all receivers, and holds the app id read from the
            // license, not the Android package name.
            PushUtils.setStringToStorage("PACKAGE_NAME", appId,
                    context);

            // upns일경우에만 동작.
            if (!mPushConfigInfo.getPushType().equals("GCM")) {
                // Agent Service Type(agent or inapp)
                // get data of upns
                NodeList upnsNodeList = doc.getElementsByTagName("upns");

                // UPNS settings are read only when the effective type is not GCM, which covers
                // UPNS, UPNC and the ALL case. Each upns element is processed in turn, and later
                // ones overwrite earlier values.
                for (int s = 0; s < upnsNodeList.getLength(); s++) {
                    Node node = upnsNodeList.item(s);
                    Element element = (Element) node;

                    if (element != null) {

                        NodeList upnsServiceType = element
                                .getElementsByTagName("agent-service-type");
                        // getElementsByTagName returns a possibly empty list. A missing
                        // agent-service-type therefore makes item(0) null, and the exception lands
                        // in the outer catch, which ends the parse with the config filled only so
                        // far.
                        if (upnsServiceType != null) {
                            mPushConfigInfo.setUpnsServiceType(upnsServiceType
                                    .item(0).getChildNodes().item(0).getNodeValue());
                        }

                        // Agent mode reads three more tags that name the separate agent app;
                        // getReceivedPackageName later uses agent-package-name as the broadcast
                        // target. Any other service type, such as inapp, skips these tags.
                        if ("agent".equals(mPushConfigInfo
                                .getUpnsServiceType())) {
                            NodeList agentApkName = element
                                    .getElementsByTagName("agent-apk-name");
                            if (agentApkName != null) {
                                mPushConfigInfo.setAgentApkName(agentApkName
                                        .item(0).getChildNodes().item(0)
                                        .getNodeValue());
                            }

                            NodeList agentPackageName = element
                                    .getElementsByTagName("agent-package-name");
                            if (agentPackageName != null) {
                                mPushConfigInfo
                                        .setAgentPackageName(agentPackageName
                                                .item(0).getChildNodes().item(0)
                                                .getNodeValue());
                            }

                            NodeList upnsClassPath = element
                                    .getElementsByTagName("agent-classpath");
                            if (upnsClassPath != null) {
                                mPushConfigInfo.setUpnsClassPath(upnsClassPath
                                        .item(0).getChildNodes().item(0)
                                        .getNodeValue());
                            }
                        }

                        if (!mPushConfigInfo.getPushType().equals("GCM")) {
                            // upns server url(host address)
                            // custom server url setting
                            NodeList upnsServerUrlNodeList = null;
                            String upnsServerUrl = "";
                            // The UPNS server URL gets no trailing slash, unlike the receiver URL.
                            // A non-empty CUSTOM_UPNS_SERVER_URL from storage replaces the
                            // agent-server-url tag, and with neither of them the value is an empty
                            // string.
                            try {
                                upnsServerUrlNodeList = element.getElementsByTagName("agent-server-url");
                                upnsServerUrl = upnsServerUrlNodeList.item(0).getChildNodes().item(0)
                                        .getNodeValue();
                            } catch (Exception e) {
                                PushLog.d(TAG, "Not exist agent-server-url tag.");
                            }
                            String customUrl = PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL", context, "");
                            if (!customUrl.equals("")) {
                                upnsServerUrl = PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL", context);
                            }
                            mPushConfigInfo.setUpnsServerUrl(upnsServerUrl);

                            // Restart interval
                            NodeList upnsRestartIntervalNodeList = element.getElementsByTagName("agent-restart-interval");

                            // The restart interval is given in seconds: 120 becomes a keep-alive
                            // of 120000 ms. If the text does not parse as a long, the keep-alive
                            // time is left unchanged, but the raw text is still stored under
                            // RESTART_INTERVAL.
                            if (upnsRestartIntervalNodeList != null
                                    && upnsRestartIntervalNodeList.item(0) != null) {
                                String upnsRestartInterval = upnsRestartIntervalNodeList
                                        .item(0).getChildNodes().item(0)
                                        .getNodeValue();

                                mPushConfigInfo
                                        .setUpnsRestartInterval(upnsRestartInterval);

                                try {
                                    long value = Long.parseLong(upnsRestartInterval);
                                    Logger.e("restart interval : " + value);
                                    // The value is multiplied as a long, so large second counts do
                                    // not wrap around as they would in int arithmetic.
                                    PushUtils.setKeepAliveTime(value * 1000, context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                PushUtils.setStringToStorage("RESTART_INTERVAL", upnsRestartInterval, context);
                                // The MQTT keep-alive wait is reset to the PushConstants value on
                                // both branches.
                                PushUtils.setMqttKeepAliveWaitSecs(PushConstants.MQTT_KEEP_ALIVE_WAIT, context);
                            } else {
                                // Without the tag, the interval defaults to 60 seconds, stored as
                                // text and applied as 60000 ms.
                                PushUtils.setStringToStorage("RESTART_INTERVAL", "60", context);
                                Logger.i("restart interval (default setting) :" + "60");
                                PushUtils.setKeepAliveTime(60 * 1000, context);

                                PushUtils.setMqttKeepAliveWaitSecs(PushConstants.MQTT_KEEP_ALIVE_WAIT, context);
                            }

                            NodeList receiveConfirmTypeNodeList = element.getElementsByTagName("agent-receive-confirm");

                            // The receive-confirm type is optional and is copied to both the
                            // config and KEY_RECEIVE_CONFIRM_TYPE in storage.
                            if (receiveConfirmTypeNodeList != null && receiveConfirmTypeNodeList.item(0) != null) {
                                String type = receiveConfirmTypeNodeList.item(0).getChildNodes().item(0).getNodeValue();
                                mPushConfigInfo.setReceiveConfirmType(type);
                                PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", type, context);
                            }

                            // reconnect interval
                            try {
                                NodeList retryIntervalNodeList = element.getElementsByTagName("reconnect-interval");
                                String retry_interval = retryIntervalNodeList.item(0).getChildNodes().item(0).getNodeValue();
                                // Seconds are split on commas and converted to ms. One value sets
                                // all three retry steps: 5 gives 5000, 5000, 5000. Three or more
                                // values use the first three: 3,10,30 gives 3000, 10000, 30000.
                                // Exactly two values match neither branch and leave the constants
                                // as they were. Values above 2147483 seconds wrap around in the
                                // int multiplication.
                                String[] arr = retry_interval.split(",");
                                // 1개 또는 3개의 값이 있어야 함.
                                if (arr != null && arr.length == 1) {
                                    int interval = Integer.parseInt(arr[0].trim());
                                    // seconds 단위를 msec로변경.
                                    PushConstants.RETRY_INTERVAL_CNT1 = interval * 1000;
                                    PushConstants.RETRY_INTERVAL_CNT2 = interval * 1000;
                                    PushConstants.RETRY_INTERVAL_CNT3 = interval * 1000;
                                } else if (arr != null && arr.length > 2) {
                                    int interval1 = Integer.parseInt(arr[0].trim());
                                    int interval2 = Integer.parseInt(arr[1].trim());
                                    int interval3 = Integer.parseInt(arr[2].trim());

                                    PushConstants.RETRY_INTERVAL_CNT1 = interval1 * 1000;
                                    PushConstants.RETRY_INTERVAL_CNT2 = interval2 * 1000;
                                    PushConstants.RETRY_INTERVAL_CNT3 = interval3 * 1000;

                                }
                                PushLog.d(TAG, "reconnect-interval:  reconnect-interval1: "
                                        + PushConstants.RETRY_INTERVAL_CNT1
                                        + " reconnect-interval2: "
                                        + PushConstants.RETRY_INTERVAL_CNT2
                                        + " reconnect-interval3: "
                                        + PushConstants.RETRY_INTERVAL_CNT3);
                            } catch (Exception e) {
                                // A missing tag or a non-numeric entry keeps the current
                                // PushConstants values. In the three-value case all three parses
                                // run before any assignment, so a bad third entry changes nothing.
                                PushLog.d(TAG,
                                        "reconnect-interval tag default setting:  reconnect-interval1: "
                                                + PushConstants.RETRY_INTERVAL_CNT1
                                                + " reconnect-interval2: "
                                                + PushConstants.RETRY_INTERVAL_CNT2
                                                + " reconnect-interval3: "
                                                + PushConstants.RETRY_INTERVAL_CNT3);
                            }

                            // reallocate interval
                            try {
                                NodeList reAllocIntervalNodeList = element.getElementsByTagName("reallocate-interval");
                                String retry_interval = reAllocIntervalNodeList.item(0).getChildNodes().item(0).getNodeValue();
                                // Same format and rules as reconnect-interval, applied to the
                                // reallocate constants instead.
                                String[] arr = retry_interval.split(",");
                                // 1개 또는 3개의 값이 있어야 함.
                                if (arr != null && arr.length == 1) {
                                    int interval = Integer.parseInt(arr[0].trim());
                                    // seconds 단위를 msec로변경.
                                    PushConstants.REALLOCATE_INTERVAL_CNT1 = interval * 1000;
                                    PushConstants.REALLOCATE_INTERVAL_CNT2 = interval * 1000;
                                    PushConstants.REALLOCATE_INTERVAL_CNT3 = interval * 1000;
                                } else if (arr != null && arr.length > 2) {
                                    int interval1 = Integer.parseInt(arr[0].trim());
                                    int interval2 = Integer.parseInt(arr[1].trim());
                                    int interval3 = Integer.parseInt(arr[2].trim());
                                    PushConstants.REALLOCATE_INTERVAL_CNT1 = interval1 * 1000;
                                    PushConstants.REALLOCATE_INTERVAL_CNT2 = interval2 * 1000;
                                    PushConstants.REALLOCATE_INTERVAL_CNT3 = interval3 * 1000;
                                }

                                PushLog.d(TAG, "reallocate-interval:  reallocate-interval1: " + PushConstants.REALLOCATE_INTERVAL_CNT1
                                        + " reallocate-interval2: " + PushConstants.REALLOCATE_INTERVAL_CNT2
                                        + " reallocate-interval3: " + PushConstants.REALLOCATE_INTERVAL_CNT3);
                            } catch (Exception e) {

                                PushLog.d(TAG, "reallocate-interval tag default setting:  reallocate-interval1: "
                                        + PushConstants.REALLOCATE_INTERVAL_CNT1
                                        + " reallocate-interval2: "
                                        + PushConstants.REALLOCATE_INTERVAL_CNT2
                                        + " reallocate-interval3: "
                                        + PushConstants.REALLOCATE_INTERVAL_CNT3);
                            }

                            // retry regist count
                            try {
                                NodeList retryIntervalNodeList = element.getElementsByTagName("retry-regist-count");
                                String retry_count = retryIntervalNodeList.item(0).getChildNodes().item(0).getNodeValue();
                                // The retry count is stored as raw text, with no numeric check
                                // here.
                                PushConstants.MAX_ATTEMPTS = retry_count;
                            } catch (Exception e) {
                                PushLog.d(TAG, "retry-regist-count tag default setting. retry-regist-count: "
                                        + PushConstants.MAX_ATTEMPTS);
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            // Any exception from the asset, the parser or a read outside the inner try blocks
            // lands here. The stack trace is printed and control falls through to the hand-off
            // below.
            e.printStackTrace();
        }
        if (mPushConfigInfo != null) {
            // The shared field is replaced only when a new object was created, so a failure before
            // that point keeps the previous config.
            PushHandler.mPushConfigInfo = mPushConfigInfo;
        }
    }

    /**
     * change push service
     *
     * @param context
     * @param obj
     */
    public void changePushService(final Context context, final JSONObject obj) {
        // The config is loaded first so that the current effective type is known.
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }


        try {
            String savedPushType = mPushConfigInfo.getPushType();
            // EDIT_PUSH_TYPE is required in the argument. getString throws when it is missing, and
            // the catch below ends the method with nothing changed.
            String editPushType = obj.getString("EDIT_PUSH_TYPE");

            // A change happens only for a non-empty type that differs from the effective type. The
            // effective type is compared, not the property type: with ALL loaded the effective
            // type is UPNS, so a request for UPNS counts as no change, while a request for ALL
            // goes ahead.
            if (!TextUtils.isEmpty(editPushType) && !editPushType.equals(savedPushType)) {
                // The new type is saved first because initPushConfigInfo below reads
                // EDIT_PUSH_TYPE from storage and so rebuilds the config with it.
                PushUtils.setStringToStorage("EDIT_PUSH_TYPE", editPushType, context);


                // A missing CUID or CNAME falls back to the stored value, then to GUEST. They are
                // read before the unregister below, which clears the stored CUID.
                final String cuid = (obj.has("CUID")) ? obj.getString("CUID") :
                        PushUtils.getStringFromStorage("CUID", context, "GUEST");
                final String cname = (obj.has("CNAME")) ? obj.getString("CNAME") :
                        PushUtils.getStringFromStorage("CNAME", context, "GUEST");

                // unregister Pushtype
                if ("GCM".equals(savedPushType)) {
                    // The old channel is unregistered according to its effective type: GCM alone,
                    // UPNS alone, and any other value, such as UPNC, both channels. These calls
                    // broadcast or start background tasks and return before that work is done.
                    unregisterGcmServiceForChange(context);
                } else if ("UPNS".equals(savedPushType)) {
                    unregisterUpnsServiceForChange(context);
                } else {
                    unregisterGcmServiceForChange(context);
                    unregisterUpnsServiceForChange(context);
                }


                // re-initliazaton.
                initPushConfigInfo(context);

                // The guest rule is checked against the rebuilt config, so a guest setting in the
                // new manifest section takes effect.
                if (!checkAllowCuid(context, cuid)) {
                    return;
                }


                // Registration is posted 500 ms later on a Handler bound to the calling thread's
                // Looper, so this method must be called from a thread that has one, such as the
                // main thread. The unregister work above has been started by then, but its results
                // are not awaited.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // register Pushservice
                        registerServiceAndUserForChange(context, cuid, cname);
                    }
                }, 500);
            } else {
                PushLog.e(TAG, "changePushService editPushType: " + editPushType);
                PushLog.e(TAG, "changePushService savedPushType: " + savedPushType);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * start push service
     *
     * @param context
     */
    public void startPushService(Context context) {

        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }
        // Only non-GCM types start the local service, and only once a UPNS_SERVER_URL value exists
        // in storage; this class only reads that key. The whole config is attached to the intent
        // as an extra.
        if (!mPushConfigInfo.getPushType().equals("GCM")) {
            String upnsServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null);

            if (upnsServerUrl != null) {
                Intent startPushService = new Intent(context.getPackageName() + ".START_PUSHSERVICE");
                startPushService.putExtra("push_config_info", mPushConfigInfo);
                PushUtils.sendBroadcast(context, startPushService);
            }
        }
    }

    /**
     * stop push service
     *
     * @param context
     */
    public void stopPushService(Context context) {

        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }
        // The stop intent carries no config. GCM-only setups send nothing, since no local service
        // is started for them.
        if (!mPushConfigInfo.getPushType().equals("GCM")) {
            Intent startPushService = new Intent(context.getPackageName() + ".STOP_PUSHSERVICE");
            PushUtils.sendBroadcast(context, startPushService);
        }
    }


    /**
     * User register broadcast. This method use user information saved in storage
     * preference.
     *
     * @param context
     */
    public void registPushUser(Context context) {
        // The stored identity falls back to GUEST when no CUID or CNAME has been saved.
        String cuid = PushUtils.getStringFromStorage("CUID", context, "GUEST");
        String cname = PushUtils.getStringFromStorage("CNAME", context, "GUEST");
        registPushUser(context, cuid, cname);
    }

    /**
     * User register. This method use only CUID and CNAME as parameter.
     *
     * @param context
     * @param cuid
     * @param cname
     */
    public void registPushUser(final Context context, String cuid, String cname) {

        // checkAllowCuid also loads the config when none is loaded, so it must run before the
        // config reads below.
        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        // Under ALL, UPNS is always registered, and GCM only under the user policy. Otherwise
        // effective type UPNS takes the UPNS path, and any other effective type takes the GCM
        // path.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            if (mPushConfigInfo.getServerPolicy().equals("user")) {
                registGcmPushUser(context, cuid, cname);
            }
            registUpnsPushUser(context, cuid, cname);
        } else if (mPushConfigInfo.getPushType().equals("UPNS")) {
            registUpnsPushUser(context, cuid, cname);
        } else {
            registGcmPushUser(context, cuid, cname);
        }
    }

    /**
     * Sends the UPNS user registration. The pnsid is UPNS for that effective type and UPNC for any
     * other, while the action and BUNDLE are the same in both branches, so the pnsid is what tells
     * the receiver which one it is.
     */
    private void registUpnsPushUser(final Context context, String cuid, String cname) {

        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        PushServiceInfo pushServiceInfo = new PushServiceInfo();
        pushServiceInfo.setAppId(PushUtils.getAppId(context));
        pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        pushServiceInfo.setCuid(cuid);
        pushServiceInfo.setCname(cname);
        pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());

        Intent intent = null;

        if (mPushConfigInfo.getPushType().equals("UPNS")) {
            pushServiceInfo.setPnsid("UPNS");
            pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_REG_USER");
        } else {
            pushServiceInfo.setPnsid("UPNC");
            pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_REG_USER");
        }
        intent.putExtra("regist_push_info", pushServiceInfo);
        PushUtils.sendBroadcast(context, intent);
    }

    /**
     * The GCM user registration reuses the stored GCM_PSID token and does not fetch a new one,
     * unlike the service registration tasks.
     */
    private void registGcmPushUser(final Context context, String cuid, String cname) {

        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        PushServiceInfo pushServiceInfo = new PushServiceInfo();
        pushServiceInfo.setAppId(PushUtils.getAppId(context));
        pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        pushServiceInfo.setCuid(cuid);
        pushServiceInfo.setCname(cname);
        pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());


        pushServiceInfo.setPnsid("GCM");
        pushServiceInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

        Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
        intent.putExtra("BUNDLE", ".GCM_REG_USER");
        intent.putExtra("regist_push_info", pushServiceInfo);
        PushUtils.sendBroadcast(context, intent);
    }

    /**
     * User unregister. This method use user information saved in storage
     * preference.
     *
     * @param context
     */
    public void unregistPushUser(Context context) {
        String cuid = PushUtils.getStringFromStorage("CUID", context, "GUEST");
        String cname = PushUtils.getStringFromStorage("CNAME", context, "GUEST");
        unregistPushUser(context, cuid, cname);
    }

    /**
     * User unregister. This method use only CUID and CNAME as parameter.
     *
     * @param context
     * @param cuid
     * @param cname
     */
    public void unregistPushUser(final Context context, String cuid, String cname) {

        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        // Same routing as registPushUser: under ALL, GCM is unregistered only with the user
        // policy.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            if (mPushConfigInfo.getServerPolicy().equals("user")) {
                unregistGcmPushUser(context, cuid, cname);
            }
            unregistUpnsPushUser(context, cuid, cname);
        } else if (mPushConfigInfo.getPushType().equals("UPNS")) {
            unregistUpnsPushUser(context, cuid, cname);
        } else {
            unregistGcmPushUser(context, cuid, cname);
        }
    }

    /**
     * Mirror of registUpnsPushUser with the UNREG operation; the pnsid again separates UPNS from
     * UPNC.
     */
    private void unregistUpnsPushUser(final Context context, String cuid, String cname) {
        if (!checkAllowCuid(context, cuid)) {
            return;
        }
        PushServiceInfo pushServiceInfo = new PushServiceInfo();
        pushServiceInfo.setAppId(PushUtils.getAppId(context));
        pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        pushServiceInfo.setCuid(cuid);
        pushServiceInfo.setCname(cname);
        pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        Intent intent = null;
        if (mPushConfigInfo.getPushType().equals("UPNS")) {
            pushServiceInfo.setPnsid("UPNS");
            pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_UNREG_USER");
        } else {
            pushServiceInfo.setPnsid("UPNC");
            pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_UNREG_USER");
        }
        intent.putExtra("regist_push_info", pushServiceInfo);
        PushUtils.sendBroadcast(context, intent);
    }

    private void unregistGcmPushUser(final Context context, String cuid, String cname) {
        if (!checkAllowCuid(context, cuid)) {
            return;
        }
        PushServiceInfo pushServiceInfo = new PushServiceInfo();
        pushServiceInfo.setAppId(PushUtils.getAppId(context));
        pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        // With a non-user policy, GCM unregistration sends GUEST as the CUID, while the CNAME is
        // still the given name.
        if (mPushConfigInfo.getServerPolicy().equals("user")) {
            pushServiceInfo.setCuid(cuid);
        } else {
            pushServiceInfo.setCuid("GUEST");
            Logger.w("UnRegister GCM [ GUEST ]");
        }
        pushServiceInfo.setCname(cname);
        pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        pushServiceInfo.setPnsid("GCM");
        pushServiceInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

        Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
        intent.putExtra("BUNDLE", ".GCM_UNREG_USER");
        intent.putExtra("regist_push_info", pushServiceInfo);
        PushUtils.sendBroadcast(context, intent);
    }

    /**
     * Push service register broadcast
     *
     * @param context
     */
    public void registerPushService(Context context) {
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        // ALL registers both channels. Otherwise PushUtils.isUpns picks between the UPNS path and
        // the GCM path, and only the GCM-only path records REG_SERVICE_ONLY.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            registerGcmService(context);
            registerUpnsService(context);
        } else {
            if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
                registerUpnsService(context);
            } else {
                sGcmRegType = REG_SERVICE_ONLY;
                registerGcmService(context);
            }
        }
    }

    /**
     * Push service Unregister broadcast
     *
     * @param context
     */
    public void unregisterPushService(Context context) {
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        // Same routing as registerPushService, used for unregistration.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            unregisterGcmService(context);
            unregisterUpnsService(context);
        } else {
            if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
                unregisterUpnsService(context);
            } else {
                unregisterGcmService(context);
            }
        }
    }

    private void registerUpnsService(final Context context) {
        // In inapp mode, the local service is started first when it is not running and a UPNS
        // server URL is stored. In agent mode this step is skipped and the broadcast below goes to
        // the agent package.
        String apptype = getPushConfigInfo(context).getUpnsServiceType();

        if (apptype.equals("inapp")
                && !PushUtils.isServiceRunning(context)) {

            String serverInfo = PushUtils.getStringFromStorage(
                    "UPNS_SERVER_URL", context, null);

            if (serverInfo != null) {
                startPushService(context);
            }
            PushLog.d(TAG, "registerUpnsService start pushservice!!");
        }

        final PushServiceInfo upnsServiceInfo = new PushServiceInfo();
        upnsServiceInfo.setAppId(PushUtils.getAppId(context));
        upnsServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        upnsServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        upnsServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
        // The pnsid is UPNS under ALL and the effective type otherwise, then UPNC whenever data
        // encryption is on and the type is not GCM. For example, ALL with encryption gives UPNC.
        String pushType = "ALL".equals(mPushConfigInfo.getPropertyPushType()) ?
                "UPNS" : mPushConfigInfo.getPushType();

        // data encryption 검사.
        if (!mPushConfigInfo.getPushType().equals("GCM")) {
            if (mPushConfigInfo.getIsDataEnc()) {
                pushType = "UPNC";
            }
        }
        upnsServiceInfo.setPnsid(pushType);
        // Identity comes from storage with GUEST as the default. The guest rule is then applied to
        // that stored CUID after the object is built, and a refusal sends nothing.
        upnsServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
        upnsServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
        upnsServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        upnsServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        upnsServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        upnsServiceInfo.setServerPolicy(mPushConfigInfo.getServerPolicy());

        if (!checkAllowCuid(context, upnsServiceInfo.getCuid())) {
            return;
        }

        // Version Setting (default : 4.0)
        upnsServiceInfo.setVersion(mPushConfigInfo.getVersion());
        // device type setting (default:mobile,   stb)
        String deviceType = mPushConfigInfo.getDeviceType();


        // For set-top boxes, the CNAME becomes a box id from PushUtils.getStdId, or else the
        // stored STB_ID. If both are empty, the stored CNAME stays.
        if (deviceType.equals("stb")) {
            String stbId = PushUtils.getStdId();
            if (TextUtils.isEmpty(stbId)) {
                stbId = PushUtils.getStringFromStorage("STB_ID", context);
            }
            if (!TextUtils.isEmpty(stbId)) {
                upnsServiceInfo.setCname(stbId);
            }
        }


        // In agent mode the action is prefixed with the agent package, so the agent app receives
        // the broadcast instead of this app.
        String packageName = getReceivedPackageName(context);
        Intent intent = new Intent(packageName + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_REG_PUSHSERVICE");
        intent.putExtra("regist_push_info", upnsServiceInfo);
        PushLog.d(TAG, "registerUpnsService sendBroadcast!!");
        PushUtils.sendBroadcast(context, intent);
    }

    private void unregisterUpnsService(Context context) {
        // Unregistration carries no PushServiceInfo, only the BUNDLE operation, and it always
        // targets this app's package, never an agent package.
        Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE");
        PushUtils.sendBroadcast(context, intent);
    }


    /**
     * Differs from unregisterUpnsService only in the FOR_CHANGE operation name, which
     * changePushService uses.
     */
    private void unregisterUpnsServiceForChange(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE");
        PushUtils.sendBroadcast(context, intent);
    }


    /**
     * get registering push service information
     *
     * @param context
     */
    public void getResigterService(final Context context) {
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        // Asks each active channel whether a registration exists. The answer arrives through
        // whatever handles these broadcasts, not as a return value.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            getUpnsRegisterService(context);
            getGCMRegisterService(context);
        } else {
            if (mPushConfigInfo.getPushType().equals("GCM")) {
                getGCMRegisterService(context);
            } else {
                getUpnsRegisterService(context);
            }
        }
    }

    /**
     * The query is built from storage with no GUEST default for the CUID, so a missing CUID
     * reaches checkAllowCuid null or empty and is refused when guests are not allowed.
     */
    private void getUpnsRegisterService(final Context context) {
        PushServiceInfo pushServiceInfo = new PushServiceInfo();
        pushServiceInfo.setAppId(PushUtils.getAppId(context));
        String pushType = "ALL".equals(mPushConfigInfo.getPropertyPushType()) ?
                "UPNS" : mPushConfigInfo.getPushType();

        // data encryption 검사.
        if (!mPushConfigInfo.getPushType().equals("GCM")) {
            if (mPushConfigInfo.getIsDataEnc()) {
                pushType = "UPNC";
            }
        }

        pushServiceInfo.setPnsid(pushType);
        pushServiceInfo.setPsid(PushUtils
                .getStringFromStorage("UPNS_PSID", context));
        pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
        pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        pushServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context));
        pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());

        if (!checkAllowCuid(context, pushServiceInfo.getCuid())) {
            return;
        }

        String packageName = getReceivedPackageName(context);

        Intent intent = new Intent(packageName
                + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_IS_REGISTERED_SERVICE");
        // The query travels under the upns_checkon_info extra, not regist_push_info, and the GCM
        // query uses the same key.
        intent.putExtra("upns_checkon_info", pushServiceInfo);
        PushLog.d(TAG, "[getUpnsRegisterService] getRegister upns service sendBroadcast!!");
        PushUtils.sendBroadcast(context, intent);
    }

    /**
     * The GCM query reads the stored GCM_PSID token and does not request a new one.
     */
    private void getGCMRegisterService(final Context context) {
        PushServiceInfo pushServiceInfo = new PushServiceInfo();
        pushServiceInfo.setAppId(PushUtils.getAppId(context));

        pushServiceInfo.setPnsid("GCM");
        pushServiceInfo.setPsid(PushUtils
                .getStringFromStorage("GCM_PSID", context));
        pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
        pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        pushServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context));
        pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());

        if (!checkAllowCuid(context, pushServiceInfo.getCuid())) {
            return;
        }
        String packageName = getReceivedPackageName(context);

        Intent intent = new Intent(packageName + ".ACTION_GCM");
        intent.putExtra("BUNDLE", ".GCM_IS_REGISTERED_SERVICE");
        intent.putExtra("upns_checkon_info", pushServiceInfo);
        PushLog.d(TAG, "[getGCMRegisterService] getRegister gcm service sendBroadcast!!");
        PushUtils.sendBroadcast(context, intent);
    }


    /**
     * register push service and user.
     *
     * @param context
     * @param cuid
     * @param cname
     */
    public void registerServiceAndUser(final Context context, final String cuid, final String cname) {

        // Under ALL, the GCM side registers the real user only under the user policy and
        // GUEST/GUEST otherwise, while UPNS always gets the given user. Single-channel GCM records
        // REG_SERVICE_AND_USER.
        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            // group 정책시 guest로 셋팅한다.
            if (mPushConfigInfo.getServerPolicy().equals("user")) {
                registerGcmServiceAndUser(context, cuid, cname);
            } else {
                registerGcmServiceAndUser(context, "GUEST", "GUEST");
            }
            registerUpnsServiceAndUser(context, cuid, cname);
        } else {
            if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
                registerUpnsServiceAndUser(context, cuid, cname);
            } else {
                sGcmRegType = REG_SERVICE_AND_USER;
                registerGcmServiceAndUser(context, cuid, cname);
            }
        }

    }

    /**
     * push-type 변경
     *
     * @param context
     * @param cuid
     * @param cname
     */
    public void registerServiceAndUserForChange(final Context context, final String cuid, final String cname) {
        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        // Unlike registerServiceAndUser, the ALL path passes the real user to GCM here. The GCM
        // task itself switches the CUID to GUEST under a non-user policy but keeps the given
        // CNAME.
        if (mPushConfigInfo.getPropertyPushType()
                .equals("ALL")) {

            registerGcmServiceAndUserForChange(context, cuid, cname);
            registerUpnsServiceAndUserForChange(context, cuid, cname);

        } else {
            if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
                registerUpnsServiceAndUserForChange(context, cuid, cname);
            } else {
                sGcmRegType = REG_SERVICE_AND_USER;
                registerGcmServiceAndUserForChange(context, cuid, cname);
            }
        }


    }

    /**
     * Unlike registerUpnsService, the given CUID and CNAME are used as they are, with no set-top
     * box substitution and no server policy attached.
     */
    private void registerUpnsServiceAndUser(final Context context, final String cuid, final String cname) {

        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        String apptype = getPushConfigInfo(context).getUpnsServiceType();

        if (apptype.equals("inapp")
                && !PushUtils.isServiceRunning(context)) {

            String serverInfo = PushUtils.getStringFromStorage(
                    "UPNS_SERVER_URL", context, null);

            if (serverInfo != null) {
                startPushService(context);
            }
            PushLog.d(TAG, "[registerUpnsServiceAndUser] start pushservice!!");

        }
        PushServiceInfo upnsServiceInfo = new PushServiceInfo();
        upnsServiceInfo.setAppId(PushUtils.getAppId(context));
        upnsServiceInfo.setCuid(cuid);
        upnsServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        upnsServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        upnsServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

        String pushType = "ALL".equals(mPushConfigInfo.getPropertyPushType()) ?
                "UPNS" : mPushConfigInfo.getPushType();

        // data encryption 검사.
        if (!mPushConfigInfo.getPushType().equals("GCM")) {
            if (mPushConfigInfo.getIsDataEnc()) {
                pushType = "UPNC";
            }
        }
        upnsServiceInfo.setPnsid(pushType);
        upnsServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        upnsServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        upnsServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        upnsServiceInfo.setVersion(mPushConfigInfo.getVersion());
        upnsServiceInfo.setCname(cname);

        String packageName = getReceivedPackageName(context);

        Intent intent = new Intent(packageName + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER");
        intent.putExtra("regist_push_info", upnsServiceInfo);
        PushLog.d(TAG, "[registerUpnsServiceAndUser] sendBroadcast!!");
        PushUtils.sendBroadcast(context, intent);

    }


    /**
     * Same as registerUpnsServiceAndUser except for the FOR_CHANGE operation name used by the push
     * type change flow.
     */
    private void registerUpnsServiceAndUserForChange(final Context context, final String cuid, final String cname) {
        if (!checkAllowCuid(context, cuid)) {
            return;
        }

        String apptype = getPushConfigInfo(context).getUpnsServiceType();

        if (apptype.equals("inapp")
                && !PushUtils.isServiceRunning(context)) {

            String serverInfo = PushUtils.getStringFromStorage(
                    "UPNS_SERVER_URL", context, null);

            if (serverInfo != null) {
                startPushService(context);
            }
            PushLog.d(TAG, "[registerUpnsServiceAndUserForChange] start pushservice!!");

        }
        PushServiceInfo upnsServiceInfo = new PushServiceInfo();
        upnsServiceInfo.setAppId(PushUtils.getAppId(context));
        upnsServiceInfo.setCuid(cuid);
        upnsServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
        upnsServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        upnsServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

        String pushType = "ALL".equals(mPushConfigInfo.getPropertyPushType()) ?
                "UPNS" : mPushConfigInfo.getPushType();
        // data encryption 검사.
        if (!mPushConfigInfo.getPushType().equals("GCM")) {
            if (mPushConfigInfo.getIsDataEnc()) {
                pushType = "UPNC";
            }
        }
        upnsServiceInfo.setPnsid(pushType);
        upnsServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        upnsServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        upnsServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        upnsServiceInfo.setVersion(mPushConfigInfo.getVersion());
        upnsServiceInfo.setCname(cname);

        String packageName = getReceivedPackageName(context);

        Intent intent = new Intent(packageName + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE");
        intent.putExtra("regist_push_info", upnsServiceInfo);
        PushLog.d(TAG, "[registerUpnsServiceAndUserForChange] sendBroadcast!!");
        PushUtils.sendBroadcast(context, intent);
    }

    /**
     * Agent mode sends broadcasts to the agent package; every other service type uses this app's
     * own package.
     */
    private String getReceivedPackageName(Context context) {
        String packageName = context.getPackageName();
        String apptype = getPushConfigInfo(context).getUpnsServiceType();

        // 서비스 타입이 agent인경우 (GCM reads no upns settings, so it has no type)
        if ("agent".equals(apptype)) {
            packageName = getPushConfigInfo(context).getAgentPackageName();
        }
        return packageName;
    }

    private void registerGcmService(final Context context) {
        // The token fetch must run off the main thread because FirebaseInstanceId.getToken blocks
        // on network I/O. The task broadcasts from its background thread and returns nothing.
        AsyncTask<Void, Void, String> mPushServiceTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String regId = "";
                try {
                    // Without a network, nothing is sent and no remote error log is made.
                    if (!PushUtils.checkNetwork(context)) {
                        Logger.e("Network is Not Support");
                        return null;
                    }

                    // A null or empty token does not stop the flow. The error is only reported
                    // when remote logging is on, and the registration broadcast still carries that
                    // token as the psid.
                    regId = FirebaseInstanceId.getInstance().getToken(
                            mPushConfigInfo.getGcmSenderId(), "FCM");

                    if (TextUtils.isEmpty(regId)) {
                        if (PushUtils.mIsSendLog) {
                            LogNetworkManager.getInstance(context).sendErrorLog(
                                    Logger.getLog("gcm token is null"));
                        }
                    }
                    PushLog.d(TAG, "registerGcmService regId:: " + regId);

                    PushServiceInfo gcmServiceInfo = new PushServiceInfo();

                    gcmServiceInfo.setAppId(PushUtils.getAppId(context));
                    gcmServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
                    gcmServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    // The fresh token goes only into the broadcast. This path does not save
                    // GCM_PSID or the user fields, unlike registerGcmServiceAndUser.
                    gcmServiceInfo.setPsid(regId);
                    gcmServiceInfo.setPnsid("GCM");
                    gcmServiceInfo.setReceivertServerUrl(mPushConfigInfo
                            .getReceiverServerUrl());
                    gcmServiceInfo
                            .setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
                    gcmServiceInfo.setUpnsRestartInterval(mPushConfigInfo
                            .getUpnsRestartInterval());
                    gcmServiceInfo.setServerPolicy(mPushConfigInfo.getServerPolicy());

                    // gcm 전용 receiver를 타게 한다.
                    Intent intent = new Intent(context.getPackageName()
                            + ".ACTION_GCM");
                    intent.putExtra("BUNDLE", ".GCM_REG_PUSHSERVICE");
                    intent.putExtra("regist_push_info",
                            gcmServiceInfo);

                    PushUtils.sendBroadcast(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (PushUtils.mIsSendLog)
                        LogNetworkManager.getInstance(context).sendErrorLog(
                                Logger.getTraceLog(e));
                }
                return null;
            }
        };

        // From Honeycomb on, execute runs tasks one at a time, so the thread pool executor lets
        // this token fetch run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPushServiceTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mPushServiceTask.execute(null, null, null);
        }
    }

    private void registerGcmServiceAndUser(final Context context,
                                           final String cuid, final String cname) {
        AsyncTask<Void, Void, String> mPushServiceTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (!PushUtils.checkNetwork(context)) {
                        Logger.e("Network is Not Support");
                        return null;
                    }

                    PushLog.d(TAG, "Firebase App Init");
                    // FirebaseApp is initialized before the token is requested on this path.
                    FirebaseApp.initializeApp(context);
                    PushLog.d(TAG, "Firebase App Init end ");

                    String regId = FirebaseInstanceId.getInstance().getToken(
                            mPushConfigInfo.getGcmSenderId(), "FCM");

                    PushLog.d(TAG, "[registerGcmServiceAndUser] regId: " + regId);

                    if (TextUtils.isEmpty(regId)) {
                        if (PushUtils.mIsSendLog) {
                            LogNetworkManager.getInstance(context).sendErrorLog(
                                    Logger.getLog("gcm token is null"));
                        }
                    }
                    // CUID, CNAME and the new token are saved before the broadcast, so later calls
                    // that read storage, such as registPushUser, getPushPsid and
                    // isGCMTokenChanged, see them whatever the receiver does.
                    PushUtils.setStringToStorage("CUID", cuid, context);
                    PushUtils.setStringToStorage("CNAME", cname, context);

                    PushUtils.setStringToStorage("GCM_PSID", regId, context);

                    PushServiceInfo gcmServiceInfo = new PushServiceInfo();
                    gcmServiceInfo.setAppId(PushUtils.getAppId(context));
                    gcmServiceInfo.setCuid(cuid);
                    gcmServiceInfo.setCname(cname);
                    gcmServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
                    gcmServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    gcmServiceInfo.setPsid(regId);
                    gcmServiceInfo.setPnsid("GCM");
                    gcmServiceInfo.setReceivertServerUrl(mPushConfigInfo
                            .getReceiverServerUrl());
                    gcmServiceInfo
                            .setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
                    gcmServiceInfo.setUpnsRestartInterval(mPushConfigInfo
                            .getUpnsRestartInterval());
                    gcmServiceInfo.setVersion(mPushConfigInfo.getVersion());

                    // gcm 전용 receiver를 타게 한다.
                    Intent intent = new Intent(context.getPackageName()
                            + ".ACTION_GCM");
                    intent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER");
                    intent.putExtra("regist_push_info",
                            gcmServiceInfo);
                    PushUtils.sendBroadcast(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (PushUtils.mIsSendLog)
                        LogNetworkManager.getInstance(context).sendErrorLog(
                                Logger.getTraceLog(e));
                }
                return null;
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPushServiceTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mPushServiceTask.execute(null, null, null);
        }
    }

    private void registerGcmServiceAndUserForChange(final Context context, final String cuid, final String cname) {
        AsyncTask<Void, Void, String> mPushServiceTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // This runs on a worker thread, so a missing config is loaded here in the
                    // background.
                    if (mPushConfigInfo == null) {
                        initPushConfigInfo(context);
                    }
                    if (!PushUtils.checkNetwork(context)) {
                        Logger.e("Network is Not Support");
                        return null;
                    }

                    String regId = FirebaseInstanceId.getInstance().getToken(
                            mPushConfigInfo.getGcmSenderId(), "FCM");
                    PushLog.d(TAG, "[registerGcmServiceAndUserForChange] regId: " + regId);

                    if (TextUtils.isEmpty(regId)) {
                        if (PushUtils.mIsSendLog) {
                            LogNetworkManager.getInstance(context).sendErrorLog(
                                    Logger.getLog("gcm token is null"));
                        }
                    }
                    PushUtils.setStringToStorage("CUID", cuid, context);
                    PushUtils.setStringToStorage("CNAME", cname, context);
                    PushUtils.setStringToStorage("GCM_PSID", regId, context);

                    PushServiceInfo gcmServiceInfo = new PushServiceInfo();
                    gcmServiceInfo.setAppId(PushUtils.getAppId(context));

                    // group 정책시 guest로 셋팅한다.
                    if (mPushConfigInfo.getServerPolicy().equals("user")) {
                        // Under a non-user policy the CUID sent becomes GUEST, but the stored CUID
                        // and the CNAME keep the given values.
                        gcmServiceInfo.setCuid(cuid);
                    } else {
                        gcmServiceInfo.setCuid("GUEST");
                        Logger.w("UnRegister GCM [ GUEST ]");
                    }
                    gcmServiceInfo.setCname(cname);
                    gcmServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
                    gcmServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    gcmServiceInfo.setPsid(regId);
                    gcmServiceInfo.setPnsid("GCM");
                    gcmServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
                    gcmServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
                    gcmServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
                    gcmServiceInfo.setVersion(mPushConfigInfo.getVersion());

                    // gcm 전용 receiver를 타게 한다.
                    Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
                    intent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER_FOR_CHANGE");
                    intent.putExtra("regist_push_info", gcmServiceInfo);
                    PushUtils.sendBroadcast(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (PushUtils.mIsSendLog)
                        LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(e));
                }
                return null;
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPushServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mPushServiceTask.execute(null, null, null);
        }
    }

    /**
     * deleteInstanceId invalidates the current Firebase token and blocks, so this runs in a task.
     * An IOException from it skips the unregistration below; it is the only exception type caught.
     */
    private void unregisterGcmService(final Context context) {
        AsyncTask<Void, Void, String> mPushServiceTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (mPushConfigInfo == null) {
                        initPushConfigInfo(context);
                    }

                    FirebaseApp.initializeApp(context);
                    FirebaseInstanceId.getInstance().deleteInstanceId();

                    String pushId = PushUtils.getStringFromStorage(
                            "GCM_PSID", context);

                    PushServiceInfo pushServiceInfo = new PushServiceInfo();
                    if (mPushConfigInfo.getServerPolicy().equals("user")) {
                        pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
                    } else {
                        pushServiceInfo.setCuid("GUEST");
                        Logger.w("UnRegister GCM [ GUEST ]");
                    }
                    pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));

                    pushServiceInfo.setAppId(PushUtils.getAppId(context));
                    pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
                    pushServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    pushServiceInfo.setPnsid("GCM");
                    pushServiceInfo.setPsid(pushId);


                    // GCMReceiverService performs the unregistration. taskCompleted reports the
                    // result map back to the app as an ACTION_COMPLETED broadcast with API_TYPE
                    // GCM and the map's text form in RESULT.
                    ReceiverService receiverService = new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> resultMap) {
                            PushLog.d("unregisterGcmService",
                                    "[unregisterGcmService] task Completed! resultCode : " + resultMap.toString());
                            Intent intent = new Intent(context.getPackageName()
                                    + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "GCM");
                            intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                            intent.putExtra("RESULT", resultMap.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    };

                    receiverService.unRegistService(context);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPushServiceTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mPushServiceTask.execute(null, null, null);
        }
    }



    /**
     * Same steps as unregisterGcmService, but the completion is only logged and no
     * ACTION_COMPLETED broadcast is sent; changePushService schedules the new registration on its
     * own 500 ms timer.
     */
    private void unregisterGcmServiceForChange(final Context context) {
        AsyncTask<Void, Void, String> mPushServiceTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (mPushConfigInfo == null) {
                        initPushConfigInfo(context);
                    }

                    FirebaseApp.initializeApp(context);
                    FirebaseInstanceId.getInstance().deleteInstanceId();

                    String pushId = PushUtils.getStringFromStorage(
                            "GCM_PSID", context);

                    PushServiceInfo pushServiceInfo = new PushServiceInfo();
                    if (mPushConfigInfo.getServerPolicy().equals("user")) {
                        pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
                    } else {
                        pushServiceInfo.setCuid("GUEST");
                        Logger.w("UnRegister GCM [ GUEST ]");
                    }
                    pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));

                    pushServiceInfo.setAppId(PushUtils.getAppId(context));
                    pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
                    pushServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    pushServiceInfo.setPnsid("GCM");
                    pushServiceInfo.setPsid(pushId);


                    ReceiverService receiverService = new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> resultMap) {
                            PushLog.d("unregisterGcmServiceForChange",
                                    "[unregisterGcmServiceForChange] task Completed! resultCode : " + resultMap.toString());
                        }
                    };

                    receiverService.unRegistService(context);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPushServiceTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mPushServiceTask.execute(null, null, null);
        }
    }


    /**
     * Do send push message to target user
     *
     * @param context
     * @param cuid
     * @param appId
     * @param message
     * @param sound
     * @param sendDate
     * @param type
     * @param sender
     * @param ext
     * @param priority
     * @param publicPush
     * @param serviceCode
     */
    public void sendPushMessage(Context context, String cuid, String appId,
                                String message, String sound, String sendDate, String type,
                                String sender, String ext, String priority, String publicPush,
                                String serviceCode) {
        // Delegates with badge value 1 through the singleton. Since the config is static, this is
        // the same as calling the other overload on this instance.
        PushHandler.getInstance().sendPushMessage(context, cuid, appId,
                message, sound, sendDate, type, sender, ext, priority,
                publicPush, serviceCode, "1");
    }

    /**
     * Do send push message to target user
     *
     * @param context
     * @param cuid
     * @param appId
     * @param message
     * @param sound
     * @param sendDate
     * @param type
     * @param sender
     * @param ext
     * @param priority
     * @param publicPush
     * @param serviceCode
     * @param badge
     */
    public void sendPushMessage(Context context, String cuid, String appId,
                                String message, String sound, String sendDate, String type,
                                String sender, String ext, String priority, String publicPush,
                                String serviceCode, String badge) {

        // UPNS 전용
        if (!mPushConfigInfo.getPushType().equals("GCM")) {
            // The effective type is read without loading the config, so a config must already be
            // loaded by an earlier call. Any non-GCM type goes to UPNS with a pnsid equal to that
            // type, UPNS or UPNC, and the stored UPNS_PSID; GCM uses GCM_PSID.
            SendMessageInfo sendMsgInfo = new SendMessageInfo();
            sendMsgInfo.setCuid(cuid);
            sendMsgInfo.setAppId(PushUtils.getAppId(context));
            sendMsgInfo.setMessage(message);
            sendMsgInfo.setSound(sound);
            sendMsgInfo.setSendDate(sendDate);
            sendMsgInfo.setType(type);
            sendMsgInfo.setSender(sender);
            sendMsgInfo.setExt(ext);
            sendMsgInfo.setPriority(priority);
            sendMsgInfo.setIsPublicPush(publicPush);
            sendMsgInfo.setServiceCode(serviceCode);
            sendMsgInfo.setUseBadgeNo(badge);

            sendMsgInfo.setPnsid(mPushConfigInfo.getPushType());
            sendMsgInfo.setPsid(PushUtils
                    .getStringFromStorage("UPNS_PSID", context));
            sendMsgInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
            sendMsgInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
            sendMsgInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
            Intent intent = new Intent(context.getPackageName()
                    + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_SEND_MESSAGE");
            intent.putExtra("send_msg_info", sendMsgInfo);
            PushUtils.sendBroadcast(context, intent);
        } else {
            SendMessageInfo sendMsgInfo = new SendMessageInfo();
            sendMsgInfo.setCuid(cuid);
            sendMsgInfo.setAppId(PushUtils.getAppId(context));
            sendMsgInfo.setMessage(message);
            sendMsgInfo.setSound(sound);
            sendMsgInfo.setSendDate(sendDate);
            sendMsgInfo.setType(type);
            sendMsgInfo.setSender(sender);
            sendMsgInfo.setExt(ext);
            sendMsgInfo.setPriority(priority);
            sendMsgInfo.setIsPublicPush(publicPush);
            sendMsgInfo.setServiceCode(serviceCode);
            sendMsgInfo.setUseBadgeNo(badge);

            sendMsgInfo.setPnsid("GCM");
            sendMsgInfo.setPsid(PushUtils
                    .getStringFromStorage("GCM_PSID", context));
            sendMsgInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
            sendMsgInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
            sendMsgInfo.setUpnsRestartInterval(mPushConfigInfo
                    .getUpnsRestartInterval());

            Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
            intent.putExtra("BUNDLE", ".GCM_SEND_MESSAGE");
            intent.putExtra("send_msg_info", sendMsgInfo);
            PushUtils.sendBroadcast(context, intent);
        }
    }

    /**
     * Send push message receive confirm
     *
     * @param context
     * @param msg
     */
    public void pushMessageReceiveConfirm(Context context, ReadMessageInfo msg) {
        Intent intent = null;
        // Routing follows the message's own pnsid, not the config: only GCM goes to the GCM
        // action, and UPNS, UPNC or anything else goes to the UPNS action. The pnsid must not be
        // null.
        if (msg.getPnsid().equals("GCM")) {
            intent = new Intent(context.getPackageName() + ".ACTION_GCM");
            intent.putExtra("BUNDLE", ".GCM_RECEIVE_CONFIRM");
        } else {
            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
        }
        intent.putExtra("receive_msg_info", msg);
        PushUtils.sendBroadcast(context, intent);

    }

    /**
     * send push message read confirm
     *
     * @param context
     * @param msg
     */
    public void pushMessageReadConfirm(Context context, ReadMessageInfo msg) {
        Intent intent = null;
        // Same routing rule as pushMessageReceiveConfirm, with the read-confirm operation and the
        // read_msg_info extra.
        if (msg.getPnsid().equals("GCM")) {
            intent = new Intent(context.getPackageName() + ".ACTION_GCM");
            intent.putExtra("BUNDLE", ".GCM_READ_CONFIRM");
        } else {
            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_READ_CONFIRM");
        }
        intent.putExtra("read_msg_info", msg);
        PushUtils.sendBroadcast(context, intent);

    }

    public void setKeepAliveInterval(Context context, long keepAlive) {
        // The value is passed through in whatever unit PushUtils expects. The manifest path passes
        // milliseconds, seconds times 1000.
        PushUtils.setKeepAliveTime(keepAlive, context);
    }

    public void setMqttKeepAliveInterval(Context context, long keepAlive) {
        // The MQTT keep-alive is stored separately from the keep-alive time set above.
        PushUtils.setMqttKeepAliveTime(keepAlive, context);
    }

    /**
     * Run push agent application
     *
     * @param context
     */
    public void runPushAgent(Context context) {

        // Nothing is done when the service is already running.
        if (PushUtils.isServiceRunning(context)) {
            return;
        }

        String apptype = getPushConfigInfo(context).getUpnsServiceType();

        if (apptype.equals("agent")) {
            String packageName = getPushConfigInfo(context).getAgentPackageName();
            // setPackage makes the service intent explicit, which startService requires on Android
            // 5.0 and later. The action is the agent package plus .START_PUSHSERVICE.
            Intent intent = new Intent(packageName + ".START_PUSHSERVICE");
            intent.setPackage(packageName);
            context.startService(intent);
        } else {
            // In inapp mode the local service starts only once a UPNS server URL is stored.
            String serverInfo = PushUtils.getStringFromStorage(
                    "UPNS_SERVER_URL", context, null);
            if (serverInfo != null) {
                startPushService(context);
            }
        }

    }

    /**
     * stop push agent with application
     *
     * @param context
     */
    public void stopPushAgent(Context context) {
        if (PushUtils.isServiceRunning(context)) {
            return;
        }

        String apptype = getPushConfigInfo(context).getUpnsServiceType();
        if (apptype.equals("agent")) {
            String packageName = getPushConfigInfo(context).getAgentPackageName();
            // The agent service is addressed with the same START_PUSHSERVICE action and package
            // used to start it, so stopService resolves to the same service.
            Intent intent = new Intent(packageName + ".START_PUSHSERVICE");
            intent.setPackage(packageName);
            context.stopService(intent);
        } else {
            stopPushService(context);
        }
    }

    /**
     * Get push registering id
     *
     * @param context
     * @return PUSH_ID
     */
    public String getPushPsid(Context context) {
        // This needs a loaded config. Only effective type GCM reads GCM_PSID; UPNS, UPNC and ALL,
        // whose effective type is UPNS or UPNC, read UPNS_PSID.
        if (mPushConfigInfo.getPushType().equals("GCM")) {
            return PushUtils.getStringFromStorage("GCM_PSID", context);
        } else {
            return PushUtils.getStringFromStorage("UPNS_PSID", context);
        }
    }

    /**
     * get registered user id
     *
     * @param context
     * @return CUID
     */
    public String getPushCuid(Context context) {
        return PushUtils.getStringFromStorage("CUID", context);
    }

    /**
     * save current callback
     *
     * @param context
     * @param callback
     */
    public void setCurrentCallback(Context context, String callback) {
        // The callback text is stored as given and read back by getCurrentCallback; this class
        // does not interpret it.
        PushUtils.setStringToStorage("CALLBACK", callback,
                context);
    }

    public String getCurrentCallback(Context context) {
        return PushUtils.getStringFromStorage("CALLBACK",
                context);
    }

    /**
     *
     * @param context
     * @param cuid
     * @param name
     * @param phonenumber
     */
    public void setUserInfo(Context context, String cuid, String name,
                            String phonenumber) {
        // Writes the identity that registPushUser and unregistPushUser later read; nothing is
        // registered or sent here.
        PushUtils.setStringToStorage("CUID", cuid, context);
        PushUtils.setStringToStorage("CNAME", name, context);
        PushUtils.setStringToStorage("PHONENUM", phonenumber, context);
    }

    /**
     * clear stored user info
     * 
     * @param context
     */
    public void removeUserInfo(Context context) {
        // Clears by storing empty strings instead of removing the keys.
        PushUtils.setStringToStorage("CUID", "", context);
        PushUtils.setStringToStorage("CNAME", "", context);
        PushUtils.setStringToStorage("PHONENUM", "", context);
    }

    /**
     * get user info in preference
     * 
     * @param context
     * @return JSONObject
     */
    public JSONObject getUserInfo(Context context) {
        // The returned keys differ from the storage names, for example CUID is returned as
        // CLIENT_UID. getPushPsid needs a loaded config; any exception is caught and the object
        // comes back with the keys added so far.
        JSONObject obj = new JSONObject();
        try {
            obj.put("CLIENT_UID", PushUtils.getStringFromStorage("CUID", context));
            obj.put("CLIENT_NAME",
                    PushUtils.getStringFromStorage("CNAME", context));
            obj.put("CLIENT_PHONENUMBER",
                    PushUtils.getStringFromStorage("PHONENUM", context));
            obj.put("CLIENT_PSID", getPushPsid(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getPushJsonData(final Context context) {
        return PushUtils.getStringFromStorage("JSON_DATA", context);
    }

    public void setPushJsonData(final Context context, String str) {
        PushUtils.setStringToStorage("JSON_DATA", str, context);
    }

    public String hasPushJsonData(final Context context) {
        // Reports presence as text: SUCCESS when the stored JSON_DATA is non-empty, FAIL when it
        // is empty or missing.
        String result = "FAIL";
        String str = PushUtils.getStringFromStorage("JSON_DATA", context);
        if (!TextUtils.isEmpty(str)) {
            result = "SUCCESS";
        }
        return result;
    }

    public void removePushJsonData(final Context context) {
        // Removal stores an empty string, which hasPushJsonData then reports as FAIL.
        PushUtils.setStringToStorage("JSON_DATA", "", context);
    }

    public void registerUserGroup(Context context, String groupseq) {
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        Intent intent = null;
        // Group calls use the UPNS action under ALL or effective type UPNS; every other effective
        // type, UPNC included, uses the GCM action.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")
                || mPushConfigInfo.getPushType().equals(
                "UPNS")) {
            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_REG_GROUP");
        } else {
            intent = new Intent(context.getPackageName() + ".ACTION_GCM");
            intent.putExtra("BUNDLE", ".GCM_REG_GROUP");
        }
        intent.putExtra("group_info", groupseq);
        PushUtils.sendBroadcast(context, intent);
    }

    public void unregisterUserGroup(Context context, String groupseq) {
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        Intent intent = null;
        // Same routing as registerUserGroup, with the UNREG operations.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")
                || mPushConfigInfo.getPushType().equals(
                "UPNS")) {
            intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
            intent.putExtra("BUNDLE", ".UPNS_UNREG_GROUP");
        } else {
            intent = new Intent(context.getPackageName() + ".ACTION_GCM");
            intent.putExtra("BUNDLE", ".GCM_UNREG_GROUP");
        }
        intent.putExtra("group_info", groupseq);
        PushUtils.sendBroadcast(context, intent);
    }

    public void isGCMTokenChanged(final Context context, final Handler handler) {
        AsyncTask<Void, Void, String> mPushServiceTask = new AsyncTask<Void, Void, String>() {
            // Written in doInBackground on the worker thread and read in onPostExecute on the main
            // thread; AsyncTask orders these two steps, so no extra locking is used.
            boolean isChanged = false;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Without a network the flag stays false, so the handler is told the token did
                    // not change.
                    if (!PushUtils.checkNetwork(context)) {
                        Logger.e("Network is Not Support");
                        return null;
                    }

                    String regId = FirebaseInstanceId.getInstance().getToken(
                            mPushConfigInfo.getGcmSenderId(), "FCM");

                    if (TextUtils.isEmpty(regId)) {
                        if (PushUtils.mIsSendLog) {
                            LogNetworkManager.getInstance(context).sendErrorLog(
                                    Logger.getLog("gcm token is null"));
                        }
                    }

                    // Compares the freshly fetched token with the GCM_PSID that the
                    // service-and-user tasks saved; the new token is not saved here.
                    String oldRegId = PushUtils.getStringFromStorage(
                            "GCM_PSID", context);
                    PushLog.d(TAG, "[isGCMTokenChanged] regId: " + regId);
                    PushLog.d(TAG, "[isGCMTokenChanged] oldRegId: " + oldRegId);
                    if (!regId.equals(oldRegId)) {
                        isChanged = true;
                        if (TextUtils.isEmpty(regId)) {
                            if (PushUtils.mIsSendLog) {
                                LogNetworkManager.getInstance(context).sendErrorLog(
                                        Logger.getLog("getToken : null"));
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (PushUtils.mIsSendLog) {
                        LogNetworkManager.getInstance(context).sendErrorLog(
                                Logger.getTraceLog(e));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                // onPostExecute runs on the main thread. The handler gets what 1 when the token
                // changed and what 2 otherwise, each with an Integer 0 as obj; for example, a
                // stored token that differs from the fetched one gives what 1.
                if (isChanged) {
                    Message msg = handler.obtainMessage(1, 0);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(2, 0);
                    handler.sendMessage(msg);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPushServiceTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mPushServiceTask.execute(null, null, null);
        }
    }

    public void initBadgeNo(final Context context, String badgeno) {
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        // ALL updates both channels. Otherwise UPNS goes to UPNS and every other effective type
        // goes to GCM.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            initBadgeNoGCM(context, badgeno);
            initBadgeNoUPNS(context, badgeno);
        } else {
            if (mPushConfigInfo.getPushType().equals("UPNS")) {
                initBadgeNoUPNS(context, badgeno);
            } else {
                initBadgeNoGCM(context, badgeno);
            }
        }
    }

    private void initBadgeNoGCM(final Context context, String badgeno) {

        // Nothing is sent, only an error log, unless PushUtils reports the GCM service
        // registration as done.
        if (!PushUtils.isDoneRegisterService(context, "GCM")) {
            Logger.e("[initBadgeNoUPNS] unregister service");
            return;
        }

        Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
        intent.putExtra("BUNDLE", ".GCM_INITBADGENO");
        // The badge number is sent as text inside a JSON string, for example
        // {"PNSID":"GCM","BADGENO":"3"} for badge 3.
        JSONObject obj = new JSONObject();
        try {
            obj.put("PNSID", "GCM");
            obj.put("BADGENO", badgeno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("badge_info", obj.toString());
        PushUtils.sendBroadcast(context, intent);
    }

    private void initBadgeNoUPNS(final Context context, String badgeno) {

        if (!PushUtils.isDoneRegisterService(context, "UPNS")) {
            Logger.e("[initBadgeNoUPNS] unregister service");
            return;
        }
        Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_INITBADGENO");
        JSONObject obj = new JSONObject();
        try {
            obj.put("PNSID", "UPNS");
            obj.put("BADGENO", badgeno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("badge_info", obj.toString());
        PushUtils.sendBroadcast(context, intent);
    }

    public void reqAppAlive(final Context context) {

        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }
        // Same channel routing as initBadgeNo.
        if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
            reqAppAliveGCM(context);
            reqAppAliveUPNS(context);
        } else {
            if (mPushConfigInfo.getPushType().equals("UPNS")) {
                reqAppAliveUPNS(context);
            } else {
                reqAppAliveGCM(context);
            }
        }
    }

    /**
     * upns 일경우.
     *
     * @param context
     */
    private void reqAppAliveUPNS(final Context context) {
        // Two gates apply: the UPNS service must be registered, and PushUtils must report that an
        // update is due for the UPNS_APPALIVE_UPDATE key. If either fails, nothing is sent.
        if (!PushUtils.isDoneRegisterService(context, "UPNS")) {
            Logger.e("[reqAppAliveUPNS]unregister service");
            return;
        }

        // app alive 갱신 시간 검사
        if (!PushUtils.getIsAppAliveUpdateTime(context, "UPNS_APPALIVE_UPDATE")) {
            Logger.e("[reqAppAliveUPNS] not yet app alive update");
            return;
        }

        Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
        intent.putExtra("BUNDLE", ".UPNS_APPALIVE");
        JSONObject obj = new JSONObject();
        try {
            obj.put("PNSID", "UPNS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("app_alive_info", obj.toString());
        PushUtils.sendBroadcast(context, intent);
    }

    private void reqAppAliveGCM(final Context context) {

        // Same two gates as reqAppAliveUPNS, checked against the GCM registration and the
        // GCM_APPALIVE_UPDATE key.
        if (!PushUtils.isDoneRegisterService(context, "GCM")) {
            Logger.e("[reqAppAliveGCM] unregister service");
            return;
        }

        // app alive 갱신 시간 검사
        if (!PushUtils.getIsAppAliveUpdateTime(context, "GCM_APPALIVE_UPDATE")) {
            Logger.e("[reqAppAliveGCM] not yet app alive update");
            return;
        }

        Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
        intent.putExtra("BUNDLE", ".GCM_APPALIVE");
        JSONObject obj = new JSONObject();
        try {
            obj.put("PNSID", "GCM");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        intent.putExtra("app_alive_info", obj.toString());
        PushUtils.sendBroadcast(context, intent);
    }


    /**
     * Returns false only when the config forbids guests and the CUID is null, empty, or guest in
     * any case. With allow-guest n, GUEST and an empty string are refused while user01 passes. It
     * loads the config when none is loaded, which is why callers can read the config right after
     * calling it.
     */
    private boolean checkAllowCuid(Context context, String cuid) {
        boolean result = true;
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }
        if (mPushConfigInfo.getAllowGuest() == false) {
            if (TextUtils.isEmpty(cuid) || cuid.toLowerCase().equals("guest")) {
                result = false;
                Logger.i("CUID IS Empty : " + cuid);
            }
        }
        return result;
    }
}
