/*
 * Plain stand-in for Firebase Instance ID (com.google.firebase.iid), which no registry here
 * serves: the token stays the same until deleteInstanceId, then a new one is issued.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private String token = null;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public synchronized String getToken(String senderId, String scope) throws IOException {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		return token;
	}

	public synchronized void deleteInstanceId() throws IOException {
		token = null;
	}
}
