/*
 * Adapts the VunglePub SDK to the interstitial provider interface and initializes it with the app
 * id on construction. Placement names are ignored. showInterstitial displays an advert only when
 * the SDK reports a video available; otherwise it just logs and never starts a load itself. Only
 * pause and resume reach the SDK, the other lifecycle hooks only log, and back presses are never
 * consumed.
 */
package com.obvilor.ads;

import android.app.Activity;
import android.util.Log;

import com.vungle.sdk.VunglePub;

public class Vungle implements IInterstitialProvider {
    
    private Activity context;
   
    public Vungle(Activity context, String app_id) {       
        this.context = context;
        
        Log.d("Vungle","Initializing with app ID '"+app_id+"'");
        VunglePub.init(this.context, app_id);    
        Log.d("Vungle","Version "+VunglePub.getVersionString());
    }
   
    /**
     * Does nothing, so ad availability depends only on what VunglePub.isVideoAvailable reports.
     */
    @Override
    public void preloadInterstitial(String placement) {
   	
    }

    @Override
    public void showInterstitial(String placement) {
    	Log.d("Vungle", "Ad display requested");
    	if( VunglePub.isVideoAvailable() ) {
    		Log.d("Vungle", "Ad shown!");
    		VunglePub.displayAdvert();
    	} else {
    		Log.d("Vungle", "No ad to show!");
    	}
    }

    /**
     * Availability is queried twice, once for the log and once for the result, so the two can
     * differ if the SDK state changes between the calls.
     */
    public boolean adReady() {
    	Log.d("Vungle","Ad is"+(VunglePub.isVideoAvailable()?"":" NOT")+" ready!");
    	return VunglePub.isVideoAvailable();
    }

    @Override
    public void onCreate() {
        Log.d("Vungle", "create vungle");
    }

    @Override
    public void onStart() {
        Log.d("Vungle", "start vungle");
    }

    @Override
    public void onPause() {
        Log.d("Vungle", "pause vungle");
        VunglePub.onPause();
    }

    @Override
    public void onResume() {
        Log.d("Vungle", "resume vungle");
        VunglePub.onResume();
    }

    @Override
    public boolean onBackPressed() {
        Log.d("Vungle", "back pressed vungle");
        return false;
    }

    @Override
    public void onStop() {
        Log.d("Vungle", "stop vungle");
    }

    @Override
    public void onDestroy() {
        Log.d("Vungle", "destroy vungle");
    }

}
