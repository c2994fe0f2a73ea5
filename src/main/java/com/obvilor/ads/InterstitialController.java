package com.obvilor.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static holder of the interstitial providers: the activity hands it its lifecycle and native code
 * asks it to show or preload. Shows take the providers in turn, no more often than the minimum
 * interval.
 */
public class InterstitialController
{
	private static final String TAG = "InterstitialController";

	private static final List<IInterstitialProvider> providers = new ArrayList<IInterstitialProvider>();
	private static int nextProvider = 0;
	private static long minimumIntervalMillis = 0;
	private static Long lastShownAt = null;

	/**
	 * Makes a provider for each service whose keys are given, PlayHaven, Chartboost, then Vungle.
	 */
	public static void init(Activity activity, String playhavenToken, String playhavenSecret,
			String chartboostAppId, String chartboostSignature, String vungleAppId)
	{
		// Clearing first lets init run again without keeping providers made for an earlier
		// activity. The turn order and the interval restart as well.
		providers.clear();
		nextProvider = 0;
		lastShownAt = null;
		if (!TextUtils.isEmpty(playhavenToken) && !TextUtils.isEmpty(playhavenSecret))
		{
			providers.add(new PlayHaven(activity, playhavenToken, playhavenSecret));
		}
		if (!TextUtils.isEmpty(chartboostAppId) && !TextUtils.isEmpty(chartboostSignature))
		{
			providers.add(new ChartBoostBridge(activity, chartboostAppId, chartboostSignature));
		}
		if (!TextUtils.isEmpty(vungleAppId))
		{
			providers.add(new Vungle(activity, vungleAppId));
		}
		Log.i(TAG, providers.size() + " interstitial providers");
	}

	public static void setMinimumIntervalInMinutes(int minutes)
	{
		// The long multiplier keeps large minute counts from overflowing int: 60 minutes gives
		// 3,600,000 ms. Zero or less means shows are never held back.
		minimumIntervalMillis = minutes * 60000L;
	}

	/**
	 * Asks the next provider in turn to show, unless the last show is younger than the minimum
	 * interval.
	 */
	public static void showInterstitial(String placement)
	{
		// elapsedRealtime is monotonic and counts deep sleep, so changing the wall clock cannot
		// shorten or stretch the interval.
		long now = SystemClock.elapsedRealtime();
		// A null lastShownAt means nothing has been shown since init, so the first show is never
		// held back.
		if (providers.isEmpty() || (lastShownAt != null && now - lastShownAt < minimumIntervalMillis))
		{
			Log.i(TAG, "no interstitial for " + placement + " now");
			return;
		}
		IInterstitialProvider provider = providers.get(nextProvider);
		// The turn advances and the time is recorded before the provider is asked. A provider with
		// nothing ready still uses up its turn and starts the interval.
		nextProvider = (nextProvider + 1) % providers.size();
		lastShownAt = now;
		Log.i(TAG, "showing " + placement + " through " + provider.getClass().getSimpleName());
		provider.showInterstitial(placement);
	}

	public static void preloadInterstitial(String placement)
	{
		for (IInterstitialProvider provider : providers)
		{
			provider.preloadInterstitial(placement);
		}
	}

	public static void onCreate()
	{
		Log.i(TAG, "onCreate");
		for (IInterstitialProvider provider : providers)
		{
			provider.onCreate();
		}
	}

	public static void onStart()
	{
		Log.i(TAG, "onStart");
		for (IInterstitialProvider provider : providers)
		{
			provider.onStart();
		}
	}

	public static void onStop()
	{
		Log.i(TAG, "onStop");
		for (IInterstitialProvider provider : providers)
		{
			provider.onStop();
		}
	}

	public static void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		for (IInterstitialProvider provider : providers)
		{
			provider.onDestroy();
		}
	}

	/** True when a provider took the back press. */
	public static boolean onBackPressed()
	{
		// Providers are asked in list order, and the first one that takes the press ends the loop,
		// so later providers are not asked.
		for (IInterstitialProvider provider : providers)
		{
			if (provider.onBackPressed())
			{
				return true;
			}
		}
		return false;
	}
}
