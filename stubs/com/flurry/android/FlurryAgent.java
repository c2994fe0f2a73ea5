// Stand-in for the Flurry analytics SDK: it sends nothing and only logs the sessions it is told of.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static long continueSessionMillis = 10000L;

	public static void setContinueSessionMillis(long millis) {
		continueSessionMillis = millis;
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started with key " + apiKey + ", continue window " + continueSessionMillis + " ms");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}
}
