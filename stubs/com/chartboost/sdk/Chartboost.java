// Stand-in for the Chartboost ad SDK: no network. An interstitial is cached when asked, shown when
// cached, and a showing one is closed by back.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Set<String> cached = new HashSet<String>();
	private static ChartboostDelegate delegate;
	private static String showing;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "started with app id " + appId);
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		showing = null;
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void cacheInterstitial(String location) {
		// Caching ends at once, on the caller's thread, where the SDK fetches over the network and
		// calls didCacheInterstitial later.
		if (delegate.shouldRequestInterstitial(location)) {
			cached.add(location);
			delegate.didCacheInterstitial(location);
		}
	}

	public static void showInterstitial(String location) {
		if (cached.contains(location) && delegate.shouldDisplayInterstitial(location)) {
			cached.remove(location);
			showing = location;
			Log.i(TAG, "showing interstitial " + location);
		}
	}

	public static boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		String location = showing;
		showing = null;
		delegate.didCloseInterstitial(location);
		delegate.didDismissInterstitial(location);
		return true;
	}
}
