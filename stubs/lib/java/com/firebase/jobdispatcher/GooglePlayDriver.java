/*
 * Plain stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry here
 * serves: scheduling starts the job's service at once (see FirebaseJobDispatcher).
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
	final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context;
	}
}
