/*
 * Static helpers for the push library. They persist settings in one SharedPreferences file named
 * after the package plus ".PUSH_CONFIG_40", where string values pass through PushAESUtil and int,
 * long and boolean values are stored plain. They also derive device identifiers, check
 * registration, network and process state, and send the library's completion broadcasts. Static
 * fields share set-top-box ids and an in-memory variable map across calls. encryptSharedInfo
 * converts legacy plain string entries once, and setEtcParamSettings must run before the STB id
 * helpers have anything to read.
 */
package m.client.push.library.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.network.PushConnectivityManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    /**
     * Set-top-box id cached in memory by setStbId. createStbDeviceUUID prefers it to the stored
     * "STB_ID" value.
     */
    public static String mStdId = null;
    /**
     * Set by setStbDeviceId and returned as the device id by getDeviceId when the configured
     * device type is "stb".
     */
    public static String mStbDeviceId = null;
    public static boolean isJsonType = false;
    public static boolean mIsSendLog = false;
    /**
     * Backing map for setVariable and getVariable. Keys and values are kept in their encrypted
     * form and last only as long as the process.
     */
    public static HashMap<String,String> mHashMap = new HashMap<String,String>();
    /**
     * For the "PHONENUM" key, the opt-out flag set by setUsePhoneNumber is checked first, and ""
     * is returned without reading storage when use is disabled. The flag defaults to true.
     */
    public static String getStringFromStorage(String key, Context context) {
    	if(!TextUtils.isEmpty(key) && key.equals("PHONENUM")) {
    		if(!getUsePhoneNumber(context)) {
    			return "";
    		}
    	}
    	return getStringFromStorage(key, context, "");
    }
    
    /**
     * The key is encrypted before lookup, so a stored entry is only found under its encrypted
     * name. A missing or empty stored value leaves defValue. If encrypt or decrypt throws, the
     * plain key is read instead, which finds entries not yet converted by encryptSharedInfo or
     * written unencrypted by setStringToStorage.
     */
    public static String getStringFromStorage(String key, Context context, String defValue) {
    	
    	PushAESUtil aesUtil = PushAESUtil.getInstance(context);
    	// MODE_MULTI_PROCESS asks the framework to re-check the file on each call, so writes from
    	// the app's other processes are seen here.
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40" , Context.MODE_MULTI_PROCESS);
        String value =defValue;
        try {
        	String encryptKey = aesUtil.encrypt(key);
        	// An empty stored string counts as absent and returns defValue instead of being
        	// decrypted.
        	if(!TextUtils.isEmpty(preferences.getString(encryptKey, defValue)))
        		value = aesUtil.decrypt(preferences.getString(encryptKey, defValue));
		} catch (Exception e) {
			PushLog.d("getStringFromStorage","getStringFromStorage packge: "+context.getPackageName()+" - key: "+key+" - value: "+value);
			value = preferences.getString(key, defValue);
		}
        return value;
    }
    
    /**
     * Both key and value are encrypted before writing. If encryption throws, whatever has been
     * converted so far is stored, and a pair with a plain key stays reachable through the fallback
     * read in getStringFromStorage.
     */
    public static void setStringToStorage(String key, String value, Context context) {

    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40" ,  Context.MODE_MULTI_PROCESS);
    	SharedPreferences.Editor editor = preferences.edit();

    	PushAESUtil aesUtil = PushAESUtil.getInstance(context);
        try {
            key = aesUtil.encrypt(key);
            value = aesUtil.encrypt(value);
		} catch (Exception e) {
			PushLog.d("setStringToStorage","setStringToStorage packge: "+context.getPackageName()+" - key: "+key+" - value: "+value);
		}
        editor.putString(key, value);
        // commit writes synchronously, so a read immediately after this call sees the new value.
        editor.commit();

    }
    
    public static int getIntFromStorage(String key, Context context) {
    	return getIntFromStorage(key, context, 0);
    }
    
    /**
     * Int, long and boolean values use plain keys, so they are not visible to
     * getStringFromStorage, which looks under encrypted names.
     */
    public static int getIntFromStorage(String key, Context context, int defValue) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40" , Context.MODE_MULTI_PROCESS);
        return preferences.getInt(key, defValue);
    }
    
    public static void setIntToStorage(String key, int value, Context context) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40" , Context.MODE_MULTI_PROCESS);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt(key, value);
    	editor.commit();

    }
    
    public static long getLongFromStorage(String key, Context context) {
    	return getLongFromStorage(key, context, 0L);
    }
    
    public static long getLongFromStorage(String key, Context context, long defValue) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40" , Context.MODE_MULTI_PROCESS);
        return preferences.getLong(key, defValue);
    }
    
 
    public static void setLongToStorage(String key, long value, Context context) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40",  Context.MODE_MULTI_PROCESS);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putLong(key, value);
    	editor.commit();
    }
    
    public static boolean getBoolFromStorage(String key, Context context) {
    	// Unlike the int and long getters, a missing boolean defaults to true.
    	return getBoolFromStorage(key, context, true);
    }
    
    public static boolean getBoolFromStorage(String key, Context context, boolean defValue) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40",  Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(key, defValue);
    }
    
    public static void setBoolToStorage(String key, boolean value, Context context) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40",  Context.MODE_MULTI_PROCESS);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean(key, value);
    	editor.commit();

    }
    
    /**
     * The number is cached under "PHONENUM". When the cached value is empty, TelephonyManager is
     * asked and the result is stored, even when it stays "" because getLine1Number returned null.
     * Later calls therefore query again only while the cached value is empty.
     */
    public static String getPhoneNumber(Context context) {
    	if(!getUsePhoneNumber(context)) {
    		return "";
    	}
    	
    	// The opt-out check has already passed above, so the one-argument getter's own check also
    	// passes here.
    	String phoneNumber = getStringFromStorage("PHONENUM", context.getApplicationContext());
    	if(phoneNumber.equals("")) {
    		try {
            	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(manager.getLine1Number() != null) phoneNumber = manager.getLine1Number();
                setStringToStorage("PHONENUM" ,phoneNumber ,context.getApplicationContext());
            } catch(Exception e) {
                // Any failure, such as a missing telephony permission or service, yields "" and
                // stores nothing.
                phoneNumber = "";
            }
    	}
        return phoneNumber;
    }
    
    /**
     * The id is generated once and then persisted under "DEVICE_ID". The device type from the
     * config chooses the strategy, and any type other than the three named ones falls back to
     * createMobileDeviceUUID. For "stb" the id is whatever setStbDeviceId last placed in memory.
     */
    public static String getDeviceId(Context context) {
    	String deviceId = getStringFromStorage("DEVICE_ID", context);
    	// The config's device type is compared with equals below, so it must be non-null before an
    	// id is generated.
    	String deviceType = PushHandler.getInstance().getPushConfigInfo(context).getDeviceType(); 
        if( TextUtils.isEmpty(deviceId) ) {
        	if(deviceType.equals("mobile")) {
        		deviceId = createMobileDeviceUUID(context);
        	} else if(deviceType.equals("mobile_old")) {
        		deviceId = createMobileDeviceUUID_OLD(context);
        	} else if(deviceType.equals("stb")) {
        		deviceId = getStbDeviceId();
        	} else {
        		deviceId = createMobileDeviceUUID(context);
        	}	
        	// After this write, later calls return the same id and skip generation.
        	setStringToStorage("DEVICE_ID" ,  deviceId, context);
        }
        Logger.i("getDeviceId: " + deviceId);
        return deviceId;
    }
    
    public static String createMobileDeviceUUID_OLD(Context context) {
    	// The raw ANDROID_ID is returned as is, with no hashing or formatting.
    	String createdDeviceId =  Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    	Logger.i("createMobileDeviceUUID_OLD: " + createdDeviceId);
        return createdDeviceId;
    }
    
    /**
     * A UUID is built from three hashes. The most significant 64 bits come from the ANDROID_ID
     * hash, and the least significant bits come from shifting the telephony device id hash left 32
     * and OR-ing in the SIM serial hash. The same inputs on the same device therefore give the
     * same id.
     */
    public static String createMobileDeviceUUID(Context context) {
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        String createdDeviceId;
        
        try
        {
              
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // String concatenation turns a null device id or serial into "null", so a missing
            // value still hashes to a fixed number instead of throwing.
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();
         
            
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) |  tmSerial.hashCode());
         
       
            createdDeviceId = deviceUuid.toString();
            
            
        }
        catch (Exception e)
        {
            // When telephony access fails, a name-based UUID (MD5, version 3) is made from the
            // ANDROID_ID bytes. This stays stable per device without needing the telephony values.
            try {
				createdDeviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
			} catch (UnsupportedEncodingException e1) {
				// Last resort: the raw ANDROID_ID is used as the id.
				createdDeviceId =  Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
				e1.printStackTrace();
			}
        }
        
        
        Logger.i("createMobileDeviceUUID: " + createdDeviceId);
        return createdDeviceId;
    }
    
    /**
     * An STB id is required, taken from memory first and then from "STB_ID", and "" is returned
     * when neither has one. The result joins 8 hex characters from the generated UUID with
     * characters 1 to 13 of the STB id, with hyphens removed. Any exception, including an STB id
     * shorter than 14 characters, returns "".
     */
    public static String createStbDeviceUUID(Context context) {
    	
    	String stbId = mStdId;
        if ( TextUtils.isEmpty(stbId))
        	stbId = getStringFromStorage("STB_ID",context);
        
        if ( TextUtils.isEmpty(stbId)) return "";
    	
    	String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    	String createdDeviceId;
    	Logger.i("#######################################################");
    	Logger.i("createStbDeviceUUID: androidId:: " + androidId);
        try {
        	
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) |  tmSerial.hashCode());

            Logger.i("createStbDeviceUUID: Created deviceUuid:: " + deviceUuid.toString());
           	createdDeviceId = deviceUuid.toString();
               
            
            
           	if(!TextUtils.isEmpty(stbId)) {
                // Example: UUID "12345678-abcd-ef01-2345-6789abcdef01" gives substring(9,18)
                // "abcd-ef01", which becomes "abcdef01". An STB id "A12-3456-78901234" gives
                // substring(1,14) "12-3456-78901", which becomes "12345678901". The result is
                // "abcdef0112345678901".
                createdDeviceId = createdDeviceId.substring(9, 18).replace("-", "");
                stbId = stbId.substring(1, 14).replace("-", "");
                createdDeviceId += stbId;
            }

            
            
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        
        Logger.i("createStbDeviceUUID: deviceUuid+stbId:: " + createdDeviceId);
        Logger.i("#######################################################");
        return  createdDeviceId;
    }
    
    /**
     * Lookup order: a "PACKAGE_NAME_REPLACE" override, then the cached "PACKAGE_NAME", then the
     * license file read by FileUtils. The license result is cached under "PACKAGE_NAME", so the
     * file is read only while that entry is empty.
     */
    public static String getAppId(Context context) {
    	String appId = getStringFromStorage("PACKAGE_NAME_REPLACE" ,context);
    	String upnsAppId = "";
    	if( TextUtils.isEmpty(appId) ) {
    		upnsAppId = getStringFromStorage("PACKAGE_NAME" , context);
    		if( TextUtils.isEmpty(upnsAppId) ) {
    			appId = FileUtils.getAppIdFromLicense(context);
    			setStringToStorage("PACKAGE_NAME" ,  appId, context);
    		} else appId = upnsAppId;
    	}
    	return appId;
    }

    

    public static void setLastConnInterval(long time ,Context ctx) {
    	setLongToStorage("CBS_LASTCONNECTION_INTERVAL",time ,ctx);
    }
    
    
    public static void setMqttKeepAliveTime(long time, Context ctx) {
    	setLongToStorage("KEY_MQTT_KEEPALIVE_INTERVAL",time ,ctx);
    }

    /**
     * A stored 0 reads as unset and yields the PushConstants default, so 0 can never be configured
     * as the interval. The same holds for the two other keep-alive getters below.
     */
    public static long getMqttKeepAliveTime(Context ctx) {
    	long time = getLongFromStorage("KEY_MQTT_KEEPALIVE_INTERVAL", ctx);
        if(time == 0L) {
        	time = PushConstants.MQTT_KEEP_ALIVE_INTERVAL;
        }
        return time;
    }
    
    
    public static void setMqttKeepAliveWaitSecs(long time, Context ctx) {
    	setLongToStorage("KEY_MQTT_KEEPALIVE_WAITSECS" ,time ,ctx);
    }

    public static long getMqttKeepAliveWaitTime(Context ctx) {
    	long time = getLongFromStorage("KEY_MQTT_KEEPALIVE_WAITSECS", ctx);
        if(time == 0L) {
        	time = PushConstants.MQTT_KEEP_ALIVE_WAIT;
        }
        return time;
    }
    
    
    public static void setKeepAliveTime(long time, Context ctx) {
    	setLongToStorage("KEEPALIVE_INTERVAL",time, ctx);
    }

    public static long getKeepAliveTime(Context ctx) {
    	long time = getLongFromStorage("KEEPALIVE_INTERVAL", ctx);
        if(time == 0L) time = PushConstants.KEEP_ALIVE_INTERVAL;
        return time;
    }
    
    
    /**
     * Scans at most 100 running services. A match needs this app's package name and a class name
     * equal to the literal "UPNSService".
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List runningServiceInfos = activityManager.getRunningServices(100);
        for(int i =0; i < runningServiceInfos.size() ;i++) {
        	RunningServiceInfo rsInfo = (RunningServiceInfo) runningServiceInfos.get(i);
        	if (rsInfo.service.getPackageName().equals(context.getPackageName()) && rsInfo .service.getClassName().equals("UPNSService"))
        		return true;
        }
        return false;
    }
    
    /**
     * True only when the package of the top activity of the first running task is this app's own
     * package.
     */
    public static boolean isRunningPushApps(Context context) {
    	 boolean isRunning = false;
         String packageName = getForegroundActivityPackageName(context);
         if(packageName.equals(context.getPackageName()))
        	 isRunning = true;
        	 
         return isRunning;
    }
    
    /**
     * Examples: "5.1.1" has length 5 or more, so only "5.1" is parsed, and 5.1 >= 3.1. "4.4" is
     * parsed whole, as are shorter ones such as "9" or "15". A non-numeric prefix throws
     * NumberFormatException.
     */
    public static boolean higherVersion3dot1() {
    	 String version = Build.VERSION.RELEASE;
    	 
    	 // Strings of five or more characters keep only their first three. Example: "10.0.1"
    	 // becomes "10.", which parses to 10.0 and passes. A null or empty release falls through
    	 // and returns false.
    	 if(version != null && version.length() >= 5) {
    		  version = version.substring(0, 3);
    		  
    		  float fversion = Float.parseFloat(version);
    		  if(fversion >= 3.1F)
    			  return true;
    		  else return false;
    	 } else if(version != null && version.length() >= 1) {
   		  	  version = version.substring(0, version.length());
   		  	  float fversion = Float.parseFloat(version);
    		  if(fversion >= 3.1F)
    			  return true;
    		  else return false;
    	 }
		 
		return false;
    }
    
    /**
     * Only the top level of the assets folder is listed, so a file inside an asset subfolder is
     * not found. An IOException leaves the list null and returns false.
     */
    public static boolean checkIfInAssets(Context context, String assetFileName) {
    	List<String> mapList = null;
    	AssetManager am = context.getAssets();
    	try {
    	mapList = Arrays.asList(am.list(""));
    	} catch(IOException e) {
    		e.printStackTrace();
    	}
    	
    	if(mapList != null && mapList.contains(assetFileName)) 
    		return true;
    	else 
    		return false;
    }
    
    @SuppressWarnings({ "unchecked" })
	public static  String getForegroundActivityPackageName(Context context) {
    	  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	 
    	  List<RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);  
    	 
    	  ComponentName systemTopActivity = runningTaskInfo.get(0).topActivity;
    	 
    	  String systemTopActivityPackageName = systemTopActivity.getPackageName();
    	 
    	  return systemTopActivityPackageName;
    	 
    }
    
    /**
     * When not connected, returns false and also broadcasts a completion intent. The intent
     * carries RESULT_CODE "600" in a JSON string, BUNDLE ".NETWORK_CHECK" and the configured push
     * type as API_TYPE, and goes through sendBroadcast so the permission setting applies.
     */
    public static boolean checkNetwork(Context context) {
        PushConnectivityManager connectManager = new PushConnectivityManager(context);
        if( !connectManager.isConnected()) {
            PushLog.d("checkNetwork","Network Error: Not connected.");
            JSONObject obj = new JSONObject();
            try {
                obj.put("RESULT_CODE", "600");
                obj.put("RESULT_MSG", "Network Error : Not Connected");

                // The action is the package name plus ".ACTION_COMPLETED", the suffix that
                // checkValidationOfCompleted requires.
                Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                intent.putExtra("BUNDLE", ".NETWORK_CHECK");
                intent.putExtra("RESULT", obj.toString());
                intent.putExtra("API_TYPE", PushHandler.getInstance().getPushConfigInfo(context).getPushType());
                PushUtils.sendBroadcast(context, intent);
            }catch(JSONException e) {
            	e.printStackTrace();
            }
            
            return false;
        }
        return true;
    }
    
    
  
    
    /**
     * Returns only the in-memory value and does not fall back to the stored "STB_ID".
     */
    public static String getStdId() {
    	return mStdId;
    }
    
    public static void setStbId(String stdId) {
    	PushLog.d("setStbId","setStbId: " + stdId);
    	mStdId = stdId;
    }
    
    public static String getStbDeviceId() {
    	PushLog.d("mStbDeviceId","getStbDeviceId: " + mStbDeviceId);
    	return mStbDeviceId;
    }
    
    public static void setStbDeviceId(String stdDeviceId) {
    	mStbDeviceId = stdDeviceId;
    }
    
    /**
     * Only for device type "stb" is the eth0 address read from sysfs, lowercased and cut to 17
     * characters, the length of "aa:bb:cc:dd:ee:ff". A missing file or shorter content throws and
     * yields "". Other device types get "".
     */
    public static String getStbDeviceMacAddress(Context context) {
    	 String macAddress = "";
    	 String deviceType = PushHandler.getInstance().getPushConfigInfo(context).getDeviceType();
    	 
    	 if(deviceType.equals("stb")) {
	    	 try {
	    		macAddress=  loadFileAsString("/sys/class/net/eth0/address").toLowerCase().substring(0, 17);
	    	 } catch(Exception e) {
	    		PushLog.d("getStbDeviceMacAddress", "/sys/class/net/eth0/address not found.");
	    		macAddress = "";
	    	 }
	    }
    	return macAddress;
    	 
    }
    
    /**
     * The whole file is read in 1024-character chunks with FileReader, which uses the platform
     * default charset.
     */
    private static String loadFileAsString(String filePath) throws java.io.IOException{
    	StringBuffer fileData = new StringBuffer(1000);
    	BufferedReader reader = new BufferedReader(new FileReader(filePath));
    	char[] buf = new char[1024];
    	int numRead=0;
    	while((numRead=reader.read(buf)) != -1){
    		String readData = String.valueOf(buf, 0, numRead);
    		fileData.append(readData);
    	}
    	reader.close();
    	return fileData.toString();
    }
    
    /**
     * Each of the four keys is optional, and an absent or empty value leaves the stored one
     * unchanged. STB_ID and DEVICE_ID are also mirrored into the static fields. A JSONException
     * part way keeps the writes already made.
     */
    public static void setEtcParamSettings(Context context, JSONObject params) {
    	try {
	        if(params == null) { 
	        	return;
	        }

	        String cuid = params.has("CUID") ? params.getString("CUID") : "";
	        if(!TextUtils.isEmpty(cuid))  setStringToStorage("CUID", cuid, context);
	        
	        String cname =  params.has("CNAME") ? params.getString("CNAME") : "";
	        if(!TextUtils.isEmpty(cname))   setStringToStorage("CNAME", cname, context);
	        
	        String stbId = params.has("STB_ID") ? params.getString("STB_ID") : "";
	        if(!TextUtils.isEmpty(stbId))  {
	        	setStringToStorage("STB_ID", stbId, context);
	        	PushUtils.setStbId(stbId);
	        }
	        
	        String deviceId = params.has("DEVICE_ID") ? params.getString("DEVICE_ID") : "";
	        if(!TextUtils.isEmpty(deviceId)) {
	        	// A DEVICE_ID stored here is returned by getDeviceId from then on, which skips
	        	// generation.
	        	setStringToStorage("DEVICE_ID", deviceId, context);
	        	PushUtils.setStbDeviceId(deviceId);
	        }
        
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
    }
    
    
    
    /**
     * One-time conversion of eight known plain string entries to encrypted key/value pairs,
     * guarded by the plain int "ENCRYPT_VERSION". Strings under other keys stay plain.
     */
    public static void encryptSharedInfo(Context context){

    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40" ,	Context.MODE_MULTI_PROCESS);

    	PushAESUtil aesUtil = PushAESUtil.getInstance(context);
    	Map<String, ?> allEntries = preferences.getAll(); //get All SharedPreference Value
    	String[] keys = {"CUID", "CNAME","UPNS_PSID",
    			"GCM_PSID", "DEVICE_ID", "PHONENUM",
    			"RECEIVER_SERVER_URL", "UPNS_SERVER_URL"};
    	
    	try {
    		int encryptVersion = preferences.getInt("ENCRYPT_VERSION", 0);
    		// On an empty preferences file the flag is not written, so the check runs again on a
    		// later call.
    		if(encryptVersion < 1 && allEntries!=null && allEntries.size() > 0) {

    			SharedPreferences.Editor editor = preferences.edit();
    			for(String key : keys)
    			{
    				// A listed key holding a non-string value throws ClassCastException. Because
    				// commit comes after the loop, nothing is saved, the flag stays 0, and the
    				// whole conversion is retried next time.
    				String value = preferences.getString(key, "");
    				if (!TextUtils.isEmpty(value)) {
    					editor.putString(aesUtil.encrypt(key), aesUtil.encrypt(value));
    					editor.remove(key);//delete not encrypted Key
    				}
    			}
    			editor.putInt("ENCRYPT_VERSION", 1);
    			editor.commit();
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns the manifest versionName, or "UNKNOWN" if the package lookup fails.
     */
    public static String getApplictionVersion(Context context) {
		String version = "UNKNOWN";
		
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = i.versionName;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
    
    public static boolean isUpns(String pushType) {
        // pushType must be non-null. "UPNC" is treated as the same family as "UPNS".
        if (pushType.equals("UPNS") || pushType.equals("UPNC")) return true;
        return false;
    }
    
    /**
     * Registration counts as done when CUID and the needed PSIDs are stored non-empty. With
     * property push type "ALL", both PSIDs are required whatever pnsid says. Otherwise "GCM" needs
     * GCM_PSID, and any other value needs UPNS_PSID.
     */
    public static boolean isDoneRegisterService(Context context, String pnsid){
    	String cuid = getStringFromStorage("CUID" ,context ,"");
    	String upns_psid = getStringFromStorage("UPNS_PSID" ,context ,"");
    	String gcm_psid = getStringFromStorage("GCM_PSID" ,context ,"");
    	
    	if(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType().equals("ALL")) {
        	if(cuid.equals("") || upns_psid.equals("") || gcm_psid.equals("")) {
				return false;
			} 
        } else {
        	if(pnsid.equals("GCM")) {
        		if(cuid.equals("") || gcm_psid.equals("")) {
    				return false;
    			}
        	} else  {
        		if(cuid.equals("") || upns_psid.equals(""))  
        			return false;
        	}
        }
    	return true;
    }
    
    public static boolean isDoneRegisterService(Context context) {
    	
    	// Initialises the config lazily, so callers may use this overload before PushHandler has
    	// loaded it.
    	if(PushHandler.getInstance().getPushConfigInfo(context) == null ) {
    		PushHandler.getInstance().initPushConfigInfo(context);
    	}
    	
    	String type = "UPNS";

    	if(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType().equals("ALL")) {
    		type = "ALL";
    	} else {
    		type = PushHandler.getInstance().getPushConfigInfo(context).getPushType();
    	}
        // When the property type is "ALL", the overload ignores the passed type and checks both
        // PSIDs anyway.
        return isDoneRegisterService(context, type);
    }
	/**
	 * Uses the same encryption as setStringToStorage but keeps the pair only in mHashMap, never on
	 * disk.
	 */
	public static void setVariable(Context context, String key, String value) {
		PushAESUtil aesUtil = PushAESUtil.getInstance(context);

        try {
            key = aesUtil.encrypt(key);
            value = aesUtil.encrypt(value);
		} catch (Exception e) {
			PushLog.d("setStringToStorage","setStringToStorage packge: "+context.getPackageName()+" - key: "+key+" - value: "+value);
		}
        
        if(mHashMap == null) mHashMap = new HashMap<String,String>();
        mHashMap.put(key, value);

    }
	
	/**
	 * The key is encrypted to find the entry. defValue is returned when the key is absent or when
	 * encryption or decryption throws.
	 */
	public static String getVariable(Context context, String key, String defValue) {
		PushAESUtil aesUtil = PushAESUtil.getInstance(context);
        String value =defValue;
        try {
        	String encryptKey = aesUtil.encrypt(key);
        	if(mHashMap != null && mHashMap.containsKey(encryptKey)){
        		value = aesUtil.decrypt(mHashMap.get(encryptKey));
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return value;
    }

	/**
	 * Stores the current time in milliseconds under the caller's key, for later checks by
	 * getIsAppAliveUpdateTime.
	 */
	public static void setAppAliveUpdate(Context context, String key) {
		setLongToStorage( key, System.currentTimeMillis(), context );
	}
	
	// true once more than 24 hours have passed since the time stored under key
	public static boolean getIsAppAliveUpdateTime(Context context, String key) {
		// A key never set reads 0, so the first check is true. Example: 0 + 86,400,000 ms is far
		// below the current time.
		long oldTime =  PushUtils.getLongFromStorage(key, context, 0L);
		long currentTime = System.currentTimeMillis();
		
		if(currentTime > (oldTime + 24*60*60*1000L)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Accepts a completion broadcast only when its API_TYPE matches the configured push type,
	 * BUNDLE is present and the action contains ".ACTION_COMPLETED". intent.getExtras() must be
	 * non-null.
	 */
	public static boolean checkValidationOfCompleted(Intent intent, Context context){
		
		
		PushLog.d("MainActivity", "[MainActivity] register action:: "+intent.getAction());
    	Logger.d(PushHandler.getInstance().getPushConfigInfo(context).getPushType());
    	  // intent type 확인
        String resultPushType = intent.getExtras().getString("API_TYPE");
        String configPushType = PushHandler.getInstance().getPushConfigInfo(context).getPushType(); 
        
        // A "UPNC" config is compared as "UPNS", so it accepts intents tagged "UPNS".
        if(!TextUtils.isEmpty(configPushType) && "UPNC".equals(configPushType)) {
        	configPushType = "UPNS";
        }
        
		if(resultPushType != null && resultPushType.equals(configPushType))   {
    
            String bundle = intent.getStringExtra("BUNDLE");
            if(bundle == null) {
            	Logger.i("Not Support Bundle ");
            	return false;
            }
            
            String action=intent.getAction();
            if(action.contains(".ACTION_COMPLETED")==false) 
            {
                Logger.i("worng packege name");
                return false;
            }
            
            return true;
            
        } else {
            Logger.i("worng push type");
            return false;
        }
	}
	
	/**
	 * A null object or missing key returns defVal, and so does a JSONException from getString.
	 */
	public static String getJsonString(JSONObject obj, String key, String defVal) {
    	
    	 if(obj!=null && obj.has(key)) {
    		 try {
				return obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				return defVal;
			}
    	 } else {
    		 return defVal;
    	 }
    	
    }
	
	public static void setUsePhoneNumber(Context context, boolean use) {
		PushUtils.setBoolToStorage("USE_PHONE_NUMBER" , use, context);
    }
    
    public static boolean getUsePhoneNumber(Context context) {
    	return PushUtils.getBoolFromStorage("USE_PHONE_NUMBER", context, true);
    }
    
	/**
	 * Unwraps JSON objects that were embedded as quoted strings. Escaped \n and \r are swapped for
	 * placeholders so they survive the removal of every backslash, then restored. Example:
	 * {"a":"{\"b\":1}"} loses its backslashes to become {"a":"{"b":1}"}, then the "{ and }"
	 * replacements give {"a":{"b":1}}.
	 */
	public static String convertStandardJSONString(String data_json) {
        data_json = data_json.replace("\\n", "^$n^!");
        data_json = data_json.replace("\\r", "^$r^!");
        data_json = data_json.replace("\\", "");
        data_json = data_json.replace("\"{", "{");
        data_json = data_json.replace("}\",", "},");
        data_json = data_json.replace("}\"", "}");
        data_json = data_json.replace("^$n^!", "\\n");
        data_json = data_json.replace("^$r^!", "\\r");
        return data_json;
    }
	
	/**
	 * The configured version must be strictly above 4.0: "4.1" gives true, while "4.0" and "4.0EE"
	 * give false. An unparsable version or any other exception returns false.
	 */
	public static boolean isServerVersionOver41(Context context) {
	    	try {
	    		PushConfigInfo config = PushHandler.getInstance().getPushConfigInfo(context);
	        	String manifestVersionStr = config.getVersion();
	    		
	        	if("4.0EE".equals(manifestVersionStr)) {
	        		manifestVersionStr = "4.0";
	        	}
	        	
	    		double manifestVersion = Double.parseDouble(manifestVersionStr);
	    		if(manifestVersion > 4.0) {
	    			return true;
	    		}
	    		
	    		return false;
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    		return false;
	    	}
	}
	
	/**
	 * Deletes every file in the app's shared_prefs directory, not only the push config file.
	 * Returns quietly when the directory cannot be listed.
	 */
	public static void removeSharedPreferences(Context context){
		  File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
		  String[] children = dir.list();
		  if (children == null) {
		      return;
		  }
		  for (int i = 0; i < children.length; i++) {
		      new File(dir, children[i]).delete();
		  }		 
		}
	
	/**
	 * When the config enables permissions, an ordered broadcast is sent that only receivers
	 * holding the package's ".permission.MPUSH_PERMISSION" can get. Otherwise it is a normal
	 * broadcast.
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		PushConfigInfo config = PushHandler.getInstance().getPushConfigInfo(context);
		if(config.usePermission()) {
			context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.MPUSH_PERMISSION");
		}else {
			context.sendBroadcast(intent);
		}

	}
	
	/**
	 * Same result as getJsonString, except obj must be non-null here.
	 */
	public static String getStringJson(JSONObject obj, String key, String defVal) {
		try {
			return obj.has(key) ? obj.getString(key) : defVal;
		} catch (JSONException e) {
			e.printStackTrace();
			return defVal;
		}
	}
	
	public static String getStringJson(JSONObject obj, String key) {
		return getStringJson(obj, key, "");
	}
	
	/**
	 * Returns the class name of the first launcher activity whose package matches this app,
	 * ignoring case, or null when none is found.
	 */
	public static String getLauncherClassName(Context context){
	    PackageManager pm = context.getPackageManager();
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
	    for (ResolveInfo resolveInfo : resolveInfos) {
	        String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
	        if (pkgName.equalsIgnoreCase(context.getPackageName())) {
	            String className = resolveInfo.activityInfo.name;
	            return className;
	        }
	    }
	    return null;
	 }

}
