/*
 * Wraps the static Chartboost SDK as an interstitial provider, forwarding the host activity's
 * lifecycle calls and placement requests to it. onCreate must run before the other calls, because
 * it starts the SDK with the stored app id and signature and installs the delegate.
 * showInterstitial shows a cached ad when one exists; otherwise it only starts caching, so a miss
 * shows nothing on that call. The delegate approves every display and request, and it re-caches a
 * location as soon as that location's ad is dismissed.
 */
package com.obvilor.ads;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;

public class ChartBoostBridge implements IInterstitialProvider
{
	private static final String TAG = "ChartBoostBridge";
	
	/**
	 * Static, so it holds the activity passed to the most recently constructed bridge.
	 */
	public static Activity publicContext = null;
	
	private Activity context = null;
	
	private String CB_appID;
	private String CB_appSig;

	public ChartBoostBridge(Activity context, String appId, String appSignature)
	{
		Log.i(TAG, "Chartboost initializing...");
		
		this.context = context;
		publicContext = context;
		CB_appID = appId;
		CB_appSig = appSignature;
	}
	   
	public void onCreate()
	{
		Chartboost.startWithAppId(context, CB_appID, CB_appSig);
		// Logging is set to the SDK's most verbose level.
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(chartBoostDelegate);
		Chartboost.onCreate(context);
	}
	
	public void onStart()
	{
		Chartboost.onStart(context);
	}
	
	public boolean onBackPressed() {
		return Chartboost.onBackPressed();
	}

	public void onStop()
	{
		Chartboost.onStop(context);
	}
	
	public void onPause()
	{
		Chartboost.onPause(context);
	}
	
	public void onResume()
	{
		Chartboost.onResume(context);
	}
	
	public void onDestroy() {
		Chartboost.onDestroy(context);
	}
	
	@Override
	public void preloadInterstitial(String placement) {
		Log.i(TAG, "Chartboost preloading ad..." + placement);
		
		// A placement that already has a cached ad is left as it is rather than requested again.
		if(!Chartboost.hasInterstitial(placement))
		{
			Log.i(TAG, "Chartboost preloading ad... cacheInterstitial");
			Chartboost.cacheInterstitial(placement);
		}
	}

	@Override
	public void showInterstitial(String placement) {
		Log.i(TAG, "Chartboost showing ad..." + placement);
		
		if(Chartboost.hasInterstitial(placement))
		{
			Log.i(TAG, "Chartboost showing ad... showInterstitial");
			Chartboost.showInterstitial(placement);
		}
		else
		{
			preloadInterstitial(placement);
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so the delegate already exists when
	 * onCreate installs it.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate(){
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
			return true;
		}
		
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
			return true;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
		}
		
		@Override
		public void didDismissInterstitial(String location) {
			// cache a new interstitial when a user closes the interstitial
			Chartboost.cacheInterstitial(location);
			Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
		}
		
		@Override
		public void didCloseInterstitial(String location) {
			Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
		}
		
		@Override
		public void didClickInterstitial(String location) {
			Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
			
		}
		
	};

}
