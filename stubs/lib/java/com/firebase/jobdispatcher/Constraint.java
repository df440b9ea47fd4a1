/*
 * Plain stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry here
 * serves: scheduling starts the job's service at once (see FirebaseJobDispatcher).
 */
package com.firebase.jobdispatcher;

public final class Constraint {
	public static final int ON_ANY_NETWORK = 2;
	public static final int DEVICE_CHARGING = 4;
	public static final int DEVICE_IDLE = 8;
}
