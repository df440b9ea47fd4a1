/*
 * Takes a one-time snapshot of the active network when constructed and reports whether it is a
 * connected mobile, Wi-Fi or WiMAX link. The constructor runs checkNetwork once, so every getter
 * answers from that snapshot and never queries the system again.
 */
package m.client.push.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PushConnectivityManager {

	private ConnectivityManager connectivityManager = null;
	private NetworkInfo networkInfo = null;
	
	private boolean isWifiConn = false;
	private boolean isMobileConn = false;
	private boolean isWibroConn = false;
	private boolean isConnected = false;
	
	public PushConnectivityManager(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		checkNetwork(context);
	}
	
	
	/**
	 * The active network is fetched on each pass, but it has one type, so at most one flag is set.
	 * Any exception is swallowed and leaves every flag false.
	 */
	private void checkNetwork(Context context) {
		
		int[] network = {ConnectivityManager.TYPE_MOBILE,
				ConnectivityManager.TYPE_WIFI,
				ConnectivityManager.TYPE_WIMAX};

		try {
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			for (int checkType : network) {
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				
				if (networkInfo != null && networkInfo.getType() == checkType) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						isMobileConn = networkInfo.isConnected();

					} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						isWifiConn = networkInfo.isConnected();

					} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
						isWibroConn = networkInfo.isConnected();
					}
				}
			}
		} catch (Exception e) {}
	}
	
	
	/**
	 * Recomputed from the snapshot flags on each call. It is true when any one of the three flags
	 * is set, and false when checkNetwork found nothing or failed.
	 */
	public boolean isConnected() {
		if (isWifiConn || isMobileConn) isConnected = true;
		else if (isWibroConn) isConnected = true;
		else isConnected = false;
		return isConnected;
	}
	

	public boolean isWifiConnected() {
		return isWifiConn;
	}
	
	
	public boolean isMobileConnected() {
		return isMobileConn;
	}
	

	public boolean isWibroConnected() {
		return isWibroConn;
	}
}
