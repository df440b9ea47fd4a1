/*
 * Plain stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry here
 * serves: scheduling starts the job's service at once (see FirebaseJobDispatcher).
 */
package com.firebase.jobdispatcher;

public final class Trigger {
	public static Trigger executionWindow(int windowStart, int windowEnd) {
		return new Trigger();
	}
}
