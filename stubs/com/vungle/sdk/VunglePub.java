// Stand-in for the Vungle video ad SDK: no network. Once initialized it has a 30 s video, which
// displayAdvert plays through the listener; the viewer watches all of it unless a test sets less.
package com.vungle.sdk;

import android.content.Context;
import android.util.Log;

public final class VunglePub {
	public interface EventListener {
		void onVungleAdStart();

		void onVungleAdEnd();

		void onVungleView(double watchedSeconds, double totalAdSeconds);
	}

	private static final double AD_SECONDS = 30;
	private static boolean initialized = false;
	private static double watchedSeconds = AD_SECONDS;
	private static EventListener listener;

	public static void init(Context context, String appId) {
		initialized = true;
	}

	public static String getVersionString() {
		return "stand-in";
	}

	public static boolean isVideoAvailable() {
		return initialized;
	}

	public static boolean isVideoAvailable(boolean debug) {
		return isVideoAvailable();
	}

	public static boolean displayAdvert() {
		if (!initialized) {
			return false;
		}
		Log.i("VunglePub", "playing ad");
		// Callbacks fire before this returns; Vungle's real ad plays afterwards in its own
		// activity.
		if (listener != null) {
			listener.onVungleAdStart();
			listener.onVungleView(watchedSeconds, AD_SECONDS);
			listener.onVungleAdEnd();
		}
		return true;
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void setEventListener(EventListener eventListener) {
		listener = eventListener;
	}

	/** A test's own call: how many seconds of the next ads the viewer watches. */
	public static void setWatchedSeconds(double seconds) {
		watchedSeconds = seconds;
	}
}
