/*
 * Picks the largest AdMob banner that fits a given vertical space and the screen width, and adds
 * it top-centered to a shared FrameLayout. A single static instance created by init backs the
 * static entry points, so showBannerAds and hideBannerAds must only run after init. Size selection
 * runs on the calling thread and returns the reserved height in pixels. Creating, adding, loading
 * and removing the AdView are posted to the Cocos2dx handler, and adView and bannerType carry
 * state between the two.
 */
package com.obvilor.ads;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.obvilor.lib.UIKit;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BannerAdController {
	private static final String TAG = "BannerAdController";
		
	private static BannerAdController instance = null;

	// adView is the loader of online Admob
	private AdView adView = null;
	private FrameLayout layout;
	/**
	 * Written by showAds(float) and read later inside the posted runnable, but only used when the
	 * view is first created.
	 */
	private AdSize bannerType = AdSize.BANNER;
	private Activity activity;
	private String admob_id;
	
	private BannerAdController(Activity activity, FrameLayout layout, String admob_id) {
		this.activity =  activity;
		this.layout = layout;
		this.admob_id = admob_id;
	}
	
	/**
	 * Only the first call stores layout and admob_id; later calls swap in the new activity and
	 * keep the earlier layout and ad unit id.
	 */
	public static void init(Activity activity, FrameLayout layout, String admob_id) {
		if (instance == null) {
			instance = new BannerAdController(activity, layout, admob_id);
		}
		else {
			// Already initialized: just update the activity
			instance.activity = activity;
		}
	}
	
	public static void showBannerAds() {
		instance.showAds();
	}
	
	public static int showBannerAds(float space_available) {
		return instance.showAds(space_available);
	}
	
	private int showAds(float space_available) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();		
		screenWidth = UIKit.convertPxToDp(screenWidth);
		// Both dimensions are compared in dp against the fixed ad sizes below.
		int screenHeight = UIKit.convertPxToDp(Math.round(space_available));
		
		Log.i(TAG, "showing ads in available space: "+ space_available +" x "+ screenWidth);
		
		bannerType = AdSize.BANNER;
		int ad_height = 0;
		
		// Example: 60 dp of space on a 360-dp-wide screen fails the width checks of the first two
		// branches and takes the 320x50 banner. Under 50 dp of space or 320 dp of width, 0 is
		// returned and nothing is posted.
		if (screenHeight >= 90 && screenWidth >= 728) {
			Log.i(TAG, "using ad size: 90 x 728");
			bannerType = AdSize.IAB_LEADERBOARD;
			ad_height = 90;
		}
		else if (screenHeight >= 60 && screenWidth >= 468) {
			Log.i(TAG, "using ad size: 60 x 468");
			bannerType = AdSize.IAB_BANNER;
			ad_height = 60;
		}
		else if (screenHeight >= 50 && screenWidth >= 320) {
			Log.i(TAG, "using ad size: 50 x 320");
			bannerType = AdSize.BANNER;
			ad_height = 50;
		}
		else {
			return 0;
		}
		
		// The height is returned in pixels, the same unit as space_available.
		ad_height = UIKit.convertDpToPx(ad_height);
		
		Handler newHandler = Cocos2dxActivity.getHandler();
		
		if (newHandler != null) {
			newHandler.post(new Runnable() {
				public void run() {
					// Once a view exists it is reused, so a later call that picks a different size
					// only reloads the existing view until hideAds clears it.
					if (adView == null) {
						adView = new AdView(activity, bannerType, admob_id);
						try {
							// Looked up reflectively, so a runtime without setLayerType(int,
							// Paint) only reaches the empty catch, and the view is still added
							// without a software layer.
							Method m = adView.getClass().getMethod("setLayerType", int.class, Paint.class);
							m.invoke(adView, View.LAYER_TYPE_SOFTWARE, null);
						} catch (Throwable t) {}
						
						FrameLayout.LayoutParams paramsAds = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT,
								Gravity.CENTER_HORIZONTAL + Gravity.TOP
						);
						layout.addView(adView, paramsAds);
					}
					
					Log.i(TAG, "Initiating Ad Request");
					AdRequest adRequest = new AdRequest();
					adView.loadAd(adRequest);		
				}
			});
		}
		
		// The height is returned even when no handler exists and no ad is requested.
		return ad_height;
	}

	
	/**
	 * The width here is in pixels; the height of 90 or 50 dp is passed on in pixels, as showAds
	 * reads it.
	 */
	private void showAds() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int adHeight;
		if (screenWidth >= 728 && UIKit.isTablet()) {
			adHeight = 90;
		}
		else {
			adHeight = 50;
		}
		
		// The height returned by the other overload is dropped here.
		instance.showAds(UIKit.convertDpToPx(adHeight));
	}
	
	public static void hideBannerAds() {
		instance.hideAds();
	}
	
	public void hideAds() {
		Log.v(TAG, "hide ads - java");
		       
		Handler newHandler = Cocos2dxActivity.getHandler();
		if( newHandler != null ) {
			newHandler.post(new Runnable() { public void run() {
				// Clearing adView lets the next showAds build a fresh view at a newly chosen size.
				if (adView != null) {
					layout.removeView(adView);
					adView = null;
				}
			}});
		}
	}


}
