/*
 * Stand-in for the Firebase Analytics client, which no package registry reachable here serves.
 * It has only the members the app calls, writes each call to Logcat under the tag
 * "FirebaseAnalytics" and keeps nothing.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	
	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}
	
	public void setAnalyticsCollectionEnabled(boolean enabled) {
		Log.i(TAG, "collection enabled: " + enabled);
	}
	
	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "event: " + name + " " + params);
	}
	
	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.i(TAG, "screen: " + screenName);
	}
}
