/*
 * Plain stand-in for Firebase (com.google.firebase), which no registry here serves: the app
 * object that FirebaseInstanceId belongs to.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance = null;

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp();
		}
		return instance;
	}
}
