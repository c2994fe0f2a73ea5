/*
 * Sets up the game activity on top of a shared base activity and connects analytics, interstitial
 * and rewarded-video ads, and game services. Native libraries load once when the class is
 * initialized. The constructor then copies credentials for the current edition and store into
 * instance fields. onCreate hands those values to the ad and services libraries, and the lifecycle
 * overrides forward start, stop, destroy and back events to them.
 */
package com.obvilor.punchquest;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.obvilor.ads.InterstitialController;
import com.obvilor.ads.VungleIncentivized;
import com.obvilor.noodlenews.NoodleGameServices;
import com.obvilor.noodlenews.ObvilorGameActivity;

public class punchquest extends ObvilorGameActivity
{
	/* API Keys */
	private static String TAG = "Punch Quest";
	private static String	flurry_key_full								=	"YOUR_FLURRY_API_KEY";
	private static String	flurry_key_free								=	"" ;

	private static String	playhaven_token_full						= "YOUR_PLAYHAVEN_TOKEN";
	private static String	playhaven_secret_full						= "YOUR_PLAYHAVEN_SECRET";
	private static String	playhaven_token_free						= "";
	private static String	playhaven_secret_free						= "";

	private static String	chartboost_appid_full_google				=	"YOUR_CHARTBOOST_GOOGLE_APP_ID";
	private static String	chartboost_signature_full_google			=	"YOUR_CHARTBOOST_GOOGLE_SIGNATURE";
	private static String	chartboost_appid_free_google				=	"";
	private static String	chartboost_signature_free_google			=	"";

	private static String	chartboost_appid_full_amazon				=	"YOUR_CHARTBOOST_AMAZON_APP_ID";
	private static String	chartboost_signature_full_amazon			=	"YOUR_CHARTBOOST_AMAZON_SIGNATURE";
	private static String	chartboost_appid_free_amazon				=	"";
	private static String	chartboost_signature_free_amazon			=	"";

	private static String	vungle_appid_google				            =	"YOUR_VUNGLE_APP_ID";

	private static String	crittercism_id_full				            =	"YOUR_CRITTERCISM_APP_ID";
	private static String	crittercism_id_free				            =	"";
		
	// Key bytes handed to the base class on Google builds
	private static final byte[] google_bytes_value = new byte[392];
	
	/**
	 * These fields are filled only by setAPIKeys. They stay null if version is neither 40 nor 30,
	 * and onCreate and onStart pass them on unchanged.
	 */
	private String			flurry_key;
	private String			playhaven_token;
	private String			playhaven_secret;
	private String			chartboost_appid;
	private String			chartboost_signature;
	private String			crittercism_id;
	private String			vungle_appid;
	
	public punchquest()
	{
		// The base constructor runs first, so setAPIKeys reads version and platform as the base
		// class leaves them; the keys are in place before onCreate or onStart reads them.
		super( true, true, true );
		setAPIKeys();
	}
	
	/**
	 * Runs once when the class is initialized, before any instance exists. The libraries load one
	 * at a time in the listed order, and one that cannot be found throws UnsatisfiedLinkError,
	 * which fails class initialization.
	 */
	static
	{
		Log.v("punchquest", "static load libs start");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("objc");
		System.loadLibrary("foundation");
		System.loadLibrary("dispatch");
		System.loadLibrary("coregraphics");
		System.loadLibrary("quartzcore");
		System.loadLibrary("uikit");
		System.loadLibrary("cocos2d");
		System.loadLibrary("noodle");
		System.loadLibrary("storekit");
		System.loadLibrary("gameservices");
		System.loadLibrary("ogg");
		System.loadLibrary("vorbis");
		System.loadLibrary("openal");
		System.loadLibrary("cocosdenshion_al");
		System.loadLibrary("game");
		Log.v("punchquest", "static load libs finished");
	}
	
	/**
	 * Version 40 selects the free set and 30 the full set; within each, platform 0 takes the
	 * Google Chartboost pair and any other value the Amazon pair. For example, version 30 with
	 * platform 1 gives the full Flurry, PlayHaven and Crittercism values plus the full Amazon
	 * Chartboost pair.
	 */
	private void setAPIKeys()
	{
		// Set API Keys, pick correct keys based on the version flag that is set
		if ( 40 == version ) // FREE
		{
			Log.i( TAG, "using free version API keys" );
			flurry_key = flurry_key_free;
			playhaven_token = playhaven_token_free;
			playhaven_secret = playhaven_secret_free;
			crittercism_id = crittercism_id_free;
			if ( 0 == platform ) // GOOGLE
			{
				Log.i( TAG, "using google API keys" );
				chartboost_appid = chartboost_appid_free_google;
				chartboost_signature = chartboost_signature_free_google;
				vungle_appid = vungle_appid_google;
			}
			else // AMAZON
			{
				Log.i( TAG, "using amazon API keys" );
				chartboost_appid = chartboost_appid_free_amazon;
				chartboost_signature = chartboost_signature_free_amazon;
				vungle_appid = vungle_appid_google;
			}
		}
		else if ( 30 == version ) // FULL
		{
			Log.i( TAG, "using full version API keys" );
			flurry_key = flurry_key_full;
			playhaven_token = playhaven_token_full;
			playhaven_secret = playhaven_secret_full;
			crittercism_id = crittercism_id_full;
			if ( 0 == platform ) // GOOGLE
			{
				Log.i( TAG, "using google API keys" );
				chartboost_appid = chartboost_appid_full_google;
				chartboost_signature = chartboost_signature_full_google;
				vungle_appid = vungle_appid_google;
			}
			else // AMAZON
			{
				Log.i( TAG, "using amazon API keys" );
				chartboost_appid = chartboost_appid_full_amazon;
				chartboost_signature = chartboost_signature_full_amazon;
				vungle_appid = vungle_appid_google;
			}
		}
		
		// This step does not depend on the edition: only platform 0 writes the inherited
		// google_bytes field.
		if ( 0 == platform )
		{
			google_bytes = google_bytes_value;
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// A Flurry session that resumes within 30000 ms (30 s) of the last one ending counts as
		// the same session, so short trips out of the app do not start a new one.
		FlurryAgent.setContinueSessionMillis(30000L);
		FlurryAgent.onStartSession( this, flurry_key);
		
		InterstitialController.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
		
		InterstitialController.onStop();
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged(hasFocus);
		// The flags are reapplied on every focus change, because the system bars can come back
		// while the window is out of focus.
		trySetImmersive();
	}
	
	private void trySetImmersive()
	{
	    int uiOptions;
	    mGLView = findViewById(R.id.game_gl_surfaceview);
	    // API 19 and later get sticky immersive mode, which hides both bars and lays the view out
	    // behind them. API 11 to 18 only dim the bars, and older versions are left unchanged.
	    if (android.os.Build.VERSION.SDK_INT >= 19) {
	        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
	                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	        mGLView.setSystemUiVisibility(uiOptions);
	    }
	    else if(android.os.Build.VERSION.SDK_INT >= 14)
	    {
	    	uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	    	mGLView.setSystemUiVisibility(uiOptions);
	    }
	    else if(android.os.Build.VERSION.SDK_INT >= 11)
	    {
	    	uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	    	mGLView.setSystemUiVisibility(uiOptions);
	    }
	}
	
	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState, R.layout.game_demo, R.id.game_gl_surfaceview, R.id.textField );
		
		// The controller gets the selected credentials before its onCreate, and ads are kept at
		// least 1 minute apart.
		InterstitialController.init(this, playhaven_token, playhaven_secret, chartboost_appid, chartboost_signature, null);
		InterstitialController.onCreate();
		InterstitialController.setMinimumIntervalInMinutes(1);
		
		VungleIncentivized.init(vungle_appid, this);
		
		// The instance is created only for what its constructor does; the reference is not kept.
		new NoodleGameServices(this);
		NoodleGameServices.setPopUpLocation();
	}
	
	@Override
	public void onDestroy() {
		InterstitialController.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// The default back handling runs only when the controller reports that it did not handle
		// the press.
		if(!InterstitialController.onBackPressed()){
			super.onBackPressed();
		}
	}
}
