/*
 * Holds the push library's shared constants: key names for stored settings and request or response
 * maps, server request paths, push type and status codes, action names and timing defaults. Most
 * fields are static final literals, which Java copies into every class that reads them, so a
 * changed value only reaches those classes once they are recompiled. A few fields are left
 * non-final: the sender id, the keep-alive, retry and reallocation intervals, and the attempt
 * count. These are process-wide mutable state that any code may reassign at run time, and readers
 * get whatever was written last. Codes are kept as strings, so callers must compare them with
 * equals rather than ==.
 */
package m.client.push.library.common;

/**
 * Shared keys, codes and defaults for the push library.
 */
public class PushConstants {
	
	//Library Version Info 
	public static final String PUSH_LIBRARY_RELEASE_VERSION = "5.1.0.11";	
	public static final String PHSH_LIBRARY_RELEASE_DATE = "2018.08.17";
	public static final String PUSH_LIBRARY_RELEASE_TYPE = "FCM";

	public static final int PUSH_ENCRYPT_VERSION = 1;
	public static final String PUSH_SERVER_BASE_VERSION = "4.0";
	
	//Action Scheme 
	public static final String UPNS_PUSH_SERVICE_SCHEME = "upnspushservice://";		
	/**
	 * Both scheme prefixes end in "://", so a path appended directly after them yields a
	 * URI-shaped string.
	 */
	public static final String GCM_PUSH_SERVICE_SCHEME = "gcmpushservice://";
	
	//Push Config File Name
	public static final String PUSH_CONFIG_FILE_NAME =  ".PUSH_CONFIG_40"; 
	
	//Push Service Type  	
	public static final String STR_UPNS_PUSH_TYPE = "UPNS";		
	public static final String STR_UPNC_PUSH_TYPE = "UPNC";		
	public static final String STR_GCM_PUSH_TYPE = "GCM";
	public static final String STR_LOCAL_PUSH_TYPE = "LOCAL";
	public static final String STR_ALL_PUSH_TYPE = "ALL";		
	
	//PushConfig Info  
	public static final String PUSH_CONFIG_INFO = "push_config_info";					//PushConfig
	/**
	 * The *_INFO values are lowercase while most KEY_* values are uppercase. IS_REGISTERED_INFO
	 * holds "upns_checkon_info", not its field name, so search for the literal when tracing stored
	 * data.
	 */
	public static final String REGIST_PUSH_INFO = "regist_push_info";					//PushKey, cuid, pushName
	public static final String SEND_MSG_INFO = "send_msg_info";							//서버로 메시지 전송 시
	public static final String READ_MSG_INFO = "read_msg_info";							//읽음확인 정보
	public static final String RECEIVE_MSG_INFO = "receive_msg_info";					//수신정보
	public static final String GROUP_INFO = "group_info";								//그룹PUSH
	public static final String IS_REGISTERED_INFO = "upns_checkon_info"; 				//UPNS 체크온
	public static final String BADGE_INFO = "badge_info";
    public static final String APP_ALIVE_INFO = "app_alive_info";						//app active 정보
	
	//Status KIND
	public static final String STATUS_SENDID_CONFIRM = "1";
	public static final String STATUS_SEND_CONFIRM = "2";
	public static final String STATUS_READ_CONFIRM = "3";
	
	//Init Default Value
	public static final String INITIAL_UPDATEDATE = "0";
	public static final int INITIAL_INTERVAL_UPDATEDAY = 1;
	public static final int INITIAL_INTERVAL_UPDATETWODAY = 2;
	
	/**
	 * Non-final, so this is one shared, writable value for the whole process rather than an
	 * inlined literal.
	 */
	public static String GCM_SENDER_ID = "";
	// Network Config
	public static final String NETWORK_CONTENT_CHARSET = "UTF-8";
	
	//App Type 
	public static final String APP_TYPE_AGENT = "agent";
	public static final String APP_TYPE_INAPP = "inapp";

	//Plugin Mode 
	public static final int PUSH_PLUGIN_MODE = 0;
	/**
	 * Plugin and library modes are the distinct ints 0 and 1.
	 */
	public static final int PUSH_LIBRARY_MODE = 1;
	
	//PUSH 상태
	public static final String STR_FAIL = "FAIL";
	public static final String STR_SUCCESS = "SUCCESS";	
	public static final String STR_PROCESSING = "PROCESSING";
	
	/**
	 * Three distinct int states, 0 to 2, kept in a nested static class instead of an enum, so any
	 * int can be passed where a state is expected. Callers must check the range themselves.
	 */
	public static class PushRegistStatus {	
		public static final int ALREADY_REGISTERED = 0;
		public static final int REGISTER_RUNNING = 1;		
		public static final int NOT_REGISTERED = 2;
	}
	
	public static final String APP_STATUS_START = "START";
	public static final String APP_STATUS_ACTIVE = "ACTIVE";					
	public static final String APP_STATUS_BACKGROUND = "BACKGROUND";
	
	//PushType
	public static final String PUSH_NORMAL_TYPE = "1";	
	public static final String PUSH_WEB_TYPE = "2";	
	public static final String PUSH_VIDEO_TYPE = "3";
	public static final String PUSH_IMAGE_TYPE = "4";
	public static final String PUSH_SECRET_TYPE = "5";
	
	//UPNS Service Start & Stop 용 값 
	public static final String PERMISSION_PUSHSERVICE = ".permission.MPUSH_PERMISSION";	
	/**
	 * Every value in this group begins with a dot, unlike the ACTION_*_UPNSSERVICE values below,
	 * so the two groups never hold equal strings.
	 */
	public static final String ACTION_START_PUSHSERVICE = ".START_PUSHSERVICE";	//Push Service 최초시작
	public static final String ACTION_STOP_PUSHSERVICE = ".STOP_PUSHSERVICE";		//Push stop 요청
	public static final String ACTION_RECONNECT_PUSHSERVICE = ".RESTART_PUSHSERVICE";	//Reconnect 요청
	public static final String ACTION_KEEPALIVE_PUSHSERVICE = ".KEEPALIVE_PUSHSERVICE";	//KEEPALIVE Packet Ping 요청 	
	public static final String ACTION_REALLOCATE_PUSHSERVICE = ".REALLOCATE_PUSHSERVICE"; //Realloctation 요청 	
	
	public static final String ACTION_START_UPNSSERVICE = "ACTION_UPNS_START";				
	public static final String ACTION_STOP_UPNSSERVICE = "ACTION_UPNS_STOP";			
	public static final String ACTION_RECONNECT_UPNSSERVICE = "ACTION_UPNS_RECONNECT";	
	public static final String ACTION_KEEPALIVE_UPNSSERVICE = "ACTION_UPNS_KEEPALIVE";	 	
	public static final String ACTION_RECEIVE_ACK = "ACTION_RECEIVE_ACK";
	public static final String ACTION_SUBSCRIBE = "ACTION_SUBSCRIBE";
	
	//UPNS Service Start & Stop 용 값 
	public static final String ACTION_REALLOCATE_SERVERINFO = "ACTION_REALLOCATE_SERVERINFO";  //SERVER Reallocation 요청 	
	
		
	
	//UPNS 메시지 도착에 대한 BroadCast를 App에서 받기 위해서 
	public static final String ACTION_UPNS_MESSAGE_ARRIVED = ".UPNS_MESSAGE_ARRIVED";
	public static final String ACTION_GCM_MESSAGE_ARRIVED = ".GCM_MESSAGE_ARRIVED";
	public static final String ACTION_LOCAL_MESSAGE_ARRIVED = ".LOCAL_MESSAGE_ARRIVED";
	
	//UPNS Config	
	public static int KEEP_ALIVE_INTERVAL = 60000;
	
	/**
	 * These two are shorts, unlike the int and long intervals around them. The values 60 and 10
	 * are far inside the short range of up to 32,767.
	 */
	public static final short MQTT_KEEP_ALIVE_INTERVAL = 60;
    public static final short MQTT_KEEP_ALIVE_WAIT = 10;
    
	/**
	 * The three retry intervals are each 1000 * 10 = 10,000, stored as long and non-final, so each
	 * can be reassigned on its own at run time.
	 */
	public static long RETRY_INTERVAL_CNT1 = 1000 * 10;
	public static long RETRY_INTERVAL_CNT2 = 1000 * 10;
	public static long RETRY_INTERVAL_CNT3 = 1000 * 10;
	/**
	 * Both the maximum and the slow retry interval evaluate to 60,000.
	 */
	public static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60;	
	public static final long SLOW_RETRY_INTRERVAL = 1000 * 60;
	
	/**
	 * The reallocation intervals are ints rather than longs, and they are non-final; each
	 * evaluates to 60,000.
	 */
	public static int REALLOCATE_INTERVAL_CNT1 = 1000 * 60;
	public static int REALLOCATE_INTERVAL_CNT2 = 1000 * 60;
	public static int REALLOCATE_INTERVAL_CNT3 = 1000 * 60;
	
	/**
	 * Held as the String "2", so callers must parse it, for example with Integer.parseInt, to get
	 * the number 2.
	 */
	public static String MAX_ATTEMPTS = "2";
	
	/**
	 * The product is computed in int arithmetic before it is widened to long: 1000 * 60 * 60 * 48
	 * = 172,800,000, which is below Integer.MAX_VALUE (2,147,483,647), so it does not overflow.
	 * ONE_DAYS is exactly half, 86,400,000. A longer span such as 25 days (2,160,000,000) would
	 * overflow, and would need a 1000L operand.
	 */
	public static final long TWO_DAYS_INTRERVAL = 1000 * 60 * 60 * 48; 
	public static final long ONE_DAYS_INTRERVAL = 1000 * 60 * 60 * 24; 
	
	//Val
	public final static String SUCCESS_RESULT_CODE = "200";
	
	//Send NotiMessage
	public final static String VALUE_ACTION_SENDMSG = "SENDMSG";
	
	//KEY
	public final static String KEY_UPNS_SERVICE_PATH = "SERVICE_PATH";
	public final static String KEY_ENCRYPT_VERSION = "ENCRYPT_VERSION";
	public final static String KEY_CUID = "CUID";
	public final static String KEY_PSID = "PSID";
	public final static String KEY_CNAME = "CNAME";
	public final static String KEY_DEVICE_MD = "DEVICE_MD";	 
	public final static String KEY_OS_VER = "OS_VER";
	public final static String KEY_APP_VER = "APP_VER";
	public final static String KEY_UPNS_PSID = "UPNS_PSID";
	public final static String KEY_GCM_PSID = "GCM_PSID";
	
	public final static String KEY_PACKAGE_NAME = "PACKAGE_NAME";
	public final static String PACKAGE_NAME_REPLACE = "PACKAGE_NAME_REPLACE";
	
	public final static String KEY_SENDER_CODE = "SENDERCODE";
	public final static String KEY_DB_IN = "DB_IN";
	public final static String KEY_SEND_DATE = "SENDDATE";
	public static final String KEY_IS_PUBLIC_PUSH = "ISPUBLICPUSH";
	public static final String KEY_SERVICE_CODE = "SERVICECODE";
	public static final String KEY_MSG_UNIQUE_KEY = "MESSAGEUNIQUEKEY";
	public static final String KEY_STATUS_KIND = "STATUS_KIND";

	/**
	 * Despite the KEY_ prefix, these four hold short digit strings. The GCM and UPNS update-date
	 * keys are both "0", so used as map keys they address one and the same entry.
	 */
	public final static String KEY_GCM_UPDATEDATE = "0";
	public final static String KEY_UPNS_UPDATEDATE = "0";	
	public final static String KEY_PSID_UPDATE_INTERVALDAY = "1";	
	public final static String KEY_PSID_UPDATE_INTERVALTWODAY = "2";	
	public final static String KEY_PSID_DELETED = "PSID_DELETED";
	
	public final static String KEY_APP_ID = "APP_ID";
	public final static String KEY_APPID = "APPID";
	public final static String KEY_ACTION = "ACTION";
	public final static String KEY_PHONE_NUMBER = "PHONENUM";	
	public final static String KEY_GROUP_SEQ = "GROUPSEQ";		 		

	public final static String KEY_DEVICE_ID = "DEVICE_ID";
	public final static String KEY_DEVICE_TYPE = "DEVICE_TYPE";
	
	public final static String KEY_PNSID = "PNSID";
	public final static String KEY_CBSID = "CBSID";
	
	public final static String KEY_HEADER = "HEADER";
	public final static String KEY_BODY = "BODY";
	public final static String KEY_RESULT_BODY = "RESULT_BODY";
	public final static String KEY_RESULT_CODE = "RESULT_CODE";
	public final static String KEY_RESULT_MSG = "RESULT_MSG";
	
	public final static String KEY_STB_ID = "STB_ID";
	
	public final static String KEY_RECEIVER_SERVER_URL = "RECEIVER_SERVER_URL";
	public final static String KEY_LOG_SERVER_URL = "LOG_SERVER_URL";
	
	public final static String KEY_UPNS_SERVER_URL = "UPNS_SERVER_URL";	
	public final static String KEY_RESTART_INTERVAL = "RESTART_INTERVAL";
	public final static String KEY_KEEPALIVE_INTERVAL = "KEEPALIVE_INTERVAL";
	public final static String KEY_MQTT_KEEPALIVE_INTERVAL = "KEY_MQTT_KEEPALIVE_INTERVAL";
	public final static String KEY_MQTT_KEEPALIVE_WAITSECS = "KEY_MQTT_KEEPALIVE_WAITSECS";
	
	//MSGKEY
	public final static String KEY_MSGKEY = "MSGKEY";
	public static final String KEY_RECEIVE_CONFIRM_TYPE = "KEY_RECEIVE_CONFIRM_TYPE";	

	public static final String KEY_RECEIVER_SERVER_TIMEOUT = "KEY_RECEIVER_SERVER_TIMEOUT";
	public final static String KEY_MESSAGE = "MESSAGE";
	public final static String KEY_SOUND_FILE = "SOUNDFILE";
	public final static String KEY_BADGE_NO = "BADGENO";
	public final static String KEY_PRIORITY = "PRIORITY";
	public final static String KEY_RESERVED_DATE = "RESERVEDDATE";
	public final static String KEY_TYPE = "TYPE";
	public final static String KEY_EXT = "EXT";
	public final static String KEY_LOWERCASE_EXT = "ext";
	
	//UPNS
	public final static String KEY_MESSAGEID = "MESSAGEID";	
	public final static String KEY_CUID_LIST = "CUID_LIST";
	public final static String KEY_UPNS_CONFIG = "UPNS_CONFIG";
	public final static String KEY_RECONNECT_PERIOD = "RECONNECT_PERIOD";
	public final static String KEY_KEEPALIVE_PERIOD = "KEEPALIVE_PERIOD";
	public final static String KEY_SERVICE_STOP = "SERVICE_STOP";
	/**
	 * Same string as KEY_VERSION further down, so in one map the two keys address a single entry.
	 */
	public final static String KEY_UPNS_VERSION = "VERSION"; 
	public final static String KEY_LASTCONN_INTERVAL = "CBS_LASTCONNECTION_INTERVAL";
	public final static String KEY_UPNS_STOP = "UPNS_STOP";	
	
	public static final String KEY_VERSION_INSTALL = "INSTALL_VERSION";
	public static final String KEY_VERSION_UPDATE = "UPDATE_VERSION";
	public static final String KEY_VERSION = "VERSION";
		
	/**
	 * Same string as STR_SUCCESS above.
	 */
	public static final String KEY_SUCCESS = "SUCCESS";
	public static final String KEY_RESULT = "RESULT";
	
	public final static String KEY_PUBLIC = "PUBLIC";
	public final static String KEY_ALARM = "ALARM";	
	public final static String KEY_SERVICE_NAME = "SERVICE_NAME";
	/**
	 * The stored key is "API_TYPE", not "PUSH_TYPE". KEY_PUSHTYPE further down is the field whose
	 * value is "PUSH_TYPE".
	 */
	public final static String KEY_PUSH_TYPE = "API_TYPE";
	public final static String KEY_AUTHKEY = "AUTHKEY";
	public final static String KEY_GCM_AUTHKEY = "GCM_AUTHKEY";
	public final static String KEY_UPNS_AUTHKEY = "UPNS_AUTHKEY";
	
	public final static String KEY_CONFIG_TYPE = "CONFIG_TYPE";
	
	public final static String KEY_SEQNO = "SEQNO";
	
	public final static String KEY_JSON_DATA = "JSON_DATA";
	
	public final static String KEY_CALLBACK = "CALLBACK";
	public final static String KEY_ISREGISTER = "ISREGISTER";
	
	public final static String KEY_UPNSIP = "UPNSIP";
	/**
	 * The port keys are stored as "PORT" and "PRE_PORT", without the UPNS part of their field
	 * names.
	 */
	public final static String KEY_UPNSPORT = "PORT";
	public final static String KEY_PRE_UPNSIP = "PRE_UPNSIP";
	public final static String KEY_PRE_UPNSPORT = "PRE_PORT";
	public final static String KEY_CONNECT_IP = "CONNECT_IP";
	public final static String KEY_CONNECT_PORT = "CONNECT_PORT";
	
	public final static String KEY_GCM_APPALIVE_UPDATE = "GCM_APPALIVE_UPDATE";
	public final static String KEY_UPNS_APPALIVE_UPDATE = "UPNS_APPALIVE_UPDATE";
		
	/**
	 * Lowercase "enc". Key lookups are case-sensitive, so it will not match an uppercase spelling.
	 */
	public final static String KEY_ECN_TYPE = "enc";
	public final static String ENC_PBK = "PBK";
	public final static String ENC_PVK = "PVK";
	
	
	public final static String KEY_EDIT_PUSH_TYPE = "EDIT_PUSH_TYPE";
		
	public final static String KEY_PUSH_KEY = "KEY_PUSH_KEY";
	
	public final static String KEY_USE_PHONENUMBER = "USE_PHONE_NUMBER";
		
	/**
	 * Badge modes are the strings "-1", "0" and "1".
	 */
	public final static String BADGE_TYPE_KEEP = "-1";
	public final static String BADGE_TYPE_RESET = "0";
	public final static String BADGE_TYPE_UPDATE = "1";
	
	public final static String KEY_JSON = "JSON";
	public final static String KEY_UPNSMESSAGEID = "UPNSMESSAGEID";
	/**
	 * These lowercase keys differ from uppercase ones only by case: for example, "seqno" here and
	 * "SEQNO" in KEY_SEQNO are different keys.
	 */
	public final static String KEY_APS = "aps";
	public final static String KEY_MPS = "mps";
	public final static String KEY_GCM_ALERT = "alert";
	public final static String KEY_GCM_SEQNO = "seqno";
	public final static String KEY_TITLE = "TITLE";
	
	public final static String KEY_PUSHTYPE = "PUSH_TYPE";
	
	public final static String KEY_MESSAGE_ENCRYPT = "message_encrypt"; 
			
	//URL PATH		
	public final static String GETAUTHKEY_URL = "asking_authorization.ctl";
	public final static String REGIST_URL = "rcv_register_service.ctl";		
	public final static String UNREGIST_URL = "rcv_delete_service.ctl";
	public final static String REGUSERID_URL = "rcv_register_user.ctl";
	public final static String DELUSERID_URL = "rcv_delete_user.ctl";
	public final static String CHECKONPUSHSERVICE_URL = "rcv_get_service.ctl";
	public final static String SENTACK_URL = "rcv_register_sent_ack.ctl";
	public final static String READACK_URL = "rcv_register_send_result.ctl";	
	public final static String SERVERCONFIG_URL = "rcv_comm_configuration.ctl";
	public final static String SENDMESSAGE_URL = "rcv_register_message.ctl";
	public final static String REGGROUP_URL = "rcv_register_usergroup_user.ctl";
	public final static String UNREGGROUP_URL = "rcv_delete_usergroup_user.ctl";	
	public final static String REGSERVICEANDUSER_URL = "new_rcv_register_service_and_user.ctl";
	public final static String INITBADGENO_URL = "rcv_init_badgeNo.ctl";	
	public final static String APPALIVE_URL = "rcv_appAlive.ctl";
	public final static String REALLOCATEUPNS_URL = "reAllocateUpns.ctl";
	public final static String LOG_CTL_URL = "putAppLog.ctl";
	
	public final static String KEY_CUSTOM_RECEIVER_SERVER_URL = "CUSTOM_RECEIVER_SERVER_URL";
	public final static String KEY_CUSTOM_UPNS_SERVER_URL = "CUSTOM_UPNS_SERVER_URL";
	public final static String KEY_CUSTOM_LOG_SERVER_URL = "CUSTOM_LOG_SERVER_URL";
	
	public final static String KEY_ORIGINAL_PAYLOAD_STRING = "ORIGINAL_PAYLOAD_STRING";
	public final static String KEY_ORIGINAL_PAYLOAD_BYTES = "ORIGINAL_PAYLOAD_BYTES";
				
	
    public static final String RESULTCODE_OK = "200"; 
    public static final String RESULTCODE_HTTP_ERR  = "300"; 
    public static final String RESULTCODE_AUTHKEY_ERR  = "400"; 
    public static final String RESULTCODE_RESPONSE_ERR = "500"; 
    public static final String RESULTCODE_INTERNAL_ERR = "600"; 
    /**
     * "40100" begins with "400", so a startsWith("400") test would match both it and
     * RESULTCODE_AUTHKEY_ERR. Only equals tells them apart.
     */
    public static final String RESULTCODE_AUTHKEY_ERR2 = "40100"; 
		
}
