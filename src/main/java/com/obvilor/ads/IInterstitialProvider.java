package com.obvilor.ads;

/**
 * An interstitial ad service that InterstitialController shows through and keeps in step with the
 * activity's lifecycle.
 */
public interface IInterstitialProvider
{
	/**
	 * InterstitialController calls this on every provider, so each one can have an ad ready before
	 * its turn to show.
	 */
	void preloadInterstitial(String placement);

	void showInterstitial(String placement);

	void onCreate();

	void onStart();

	void onStop();

	void onPause();

	void onResume();

	void onDestroy();

	/** True when the provider took the back press. */
	boolean onBackPressed();
}
