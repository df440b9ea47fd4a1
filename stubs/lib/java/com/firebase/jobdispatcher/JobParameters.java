/*
 * Plain stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry here
 * serves: scheduling starts the job's service at once (see FirebaseJobDispatcher).
 */
package com.firebase.jobdispatcher;

public class JobParameters {
	private final String tag;

	JobParameters(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
