/*
 * Reuses every UPNS request and only fixes the PNSID to GCM. Through that override,
 * unRegistService reads GCM_PSID instead of UPNS_PSID.
 */
package m.client.push.library.service;

import android.content.Context;

/**
 * Receiver server operations for GCM (FCM): as for UPNS, with PNSID GCM and the stored GCM_PSID.
 */
public abstract class GCMReceiverService extends UPNSReceiverService {

	@Override
	protected String getPnsid(Context context) {
		return "GCM";
	}
}
