/*
 * Wraps the Vungle ad SDK in a static singleton so native code can start it, check for and play an
 * incentivized video, and pass on pause and resume. init must run first: the other static methods
 * pass calls to the single instance and do nothing, return false or throw until it exists. SDK
 * listener events go to three native callbacks.
 */
package com.obvilor.ads;

import android.app.Activity;
import android.util.Log;

import com.vungle.sdk.VunglePub;

public class VungleIncentivized {
  private static VungleIncentivized instance;
  private static String TAG = "VungleIncentivized";

  private VungleIncentivized(String apiKey, Activity launchActivity) {
    VunglePub.init(launchActivity, apiKey);
    VunglePub.EventListener listener = new VunglePub.EventListener() {

      @Override
      public void onVungleAdStart() {
        Log.i(TAG, "ad start");
        onVungleAdStarted();

      }

      @Override
      public void onVungleAdEnd() {
        Log.i(TAG, "user exited ad");
        onVungleAdExit();
      }

      @Override
      public void onVungleView(double watchedSeconds, double totalAdSeconds) {
        // Example: 24 of 30 seconds gives 0.8 and counts as a completed view, while 23 gives about
        // 0.77 and fires nothing. A 0-of-0 view gives NaN, which fails the check.
        double ratio = watchedSeconds / totalAdSeconds;
        // check to see if the player has viewed 80% of the advert
        if (ratio >= 0.8) {
          Log.i(TAG, "completed view");
          VungleIncentivized.onVungleView();
        }

      }
    };
    VunglePub.setEventListener(listener);
  }
  
  public static void init(String apiKey, Activity launchActivity){
    Log.d(TAG, "INIT");
    // Only the first call builds the instance. Later calls keep the first API key and activity and
    // ignore the new arguments.
    if(instance==null){
      VungleIncentivized.instance = new VungleIncentivized(apiKey, launchActivity);
      Log.d(TAG, "INITIALIZE DONE -- instance = "+VungleIncentivized.instance);
    }
    Log.d(TAG, "Already initialized --instance = "+VungleIncentivized.instance);
  }

  public void OnPause() {
    VunglePub.onPause();

  }

  public void OnResume() {
    VunglePub.onResume();
  }
  
  
  private boolean playAdReal(){
    Log.d(TAG, "playAdReal");
    // The availability result is only logged, and the display attempt goes ahead either way.
    Log.d(TAG, "Available? "+(VunglePub.isVideoAvailable(true)?"YES":"NO"));
    boolean show = VunglePub.displayAdvert();
    Log.d(TAG, "Showed ad? "+ (show?"YES":"NO"));
    return show;
  }
  private boolean isAdReadyReal(){
    return VunglePub.isVideoAvailable();
  }
  
  public static boolean isAdReady(){
    Log.d(TAG, "isAdReady");
    // Before init this returns false rather than throwing.
    return instance!=null?instance.isAdReadyReal():false;
  }
  public static boolean playAd(){
    Log.d(TAG, "playAd");
    if(instance!=null){
      return instance.playAdReal();
    }
    // Playing before init throws, unlike isAdReady.
    throw new IllegalStateException();
  }
  public static void onPause(){
    Log.d(TAG, "PAUSE");
    if(instance!=null)
      instance.OnPause();
  }
  public static void onResume(){
    Log.d(TAG, "RESUME");
    if(instance!=null)
      instance.OnResume();
  }

  // / callback implemented in native code
  private static native void onVungleAdExit();

  // / callback implemented in native code
  private static native void onVungleView();

  // / callback implemented in native code
  private static native void onVungleAdStarted();

}
