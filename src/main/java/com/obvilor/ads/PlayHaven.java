/*
 * Adapts the PlayHaven SDK to the interstitial provider interface and holds at most one content
 * request, tied to a single placement. The constructor stores the token and secret in static
 * PHConfig fields and sends an open request at once. Every lifecycle hook does nothing, and back
 * presses are never consumed. showInterstitial sends the held request only when it matches the
 * placement and has finished preloading; otherwise it falls back to preloading, so the first show
 * for a placement only starts loading.
 */
package com.obvilor.ads;

import android.app.Activity;

import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHRequestState;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

public class PlayHaven implements IInterstitialProvider {
	private Activity context = null;
	private PHPublisherContentRequest contentRequest = null;
	private PHPublisherContentRequest.ContentDelegate contentDelegate = null;
	
	public PlayHaven(Activity context, String token, String secret) {
		this.context = context;

		PHConfig.token = token;
		PHConfig.secret = secret;
		PHPublisherOpenRequest request = new PHPublisherOpenRequest(context);
		request.send();
	}
	
	@Override
	public void onCreate() { }

	@Override
	public void onStart() { }

	@Override
	public boolean onBackPressed() { return false; }

	@Override
	public void onStop() { }

	@Override
	public void onPause() { }

	@Override
	public void onResume() { }

	@Override
	public void onDestroy() { }

	@Override
	public void preloadInterstitial(String placement) {
		// A new request replaces the held one when there is none, when the placement differs, or
		// when it is neither preloaded nor preloading. A request that is still loading for the
		// same placement is kept.
		if ( contentRequest == null || !contentRequest.placement.equals(placement) ||
				(contentRequest.getState() != PHRequestState.Preloaded &&
				 contentRequest.getState() != PHRequestState.Preloading ) ) {
			contentRequest = new PHPublisherContentRequest(context, placement);
			contentRequest.setOnContentListener(contentDelegate);
			contentRequest.preload();
		}
	}

	@Override
	public void showInterstitial(String placement) {
		if ( contentRequest != null && contentRequest.placement.equals(placement) && 
				contentRequest.getState() == PHRequestState.Preloaded ) {
			contentRequest.send();
		}
		else {
			preloadInterstitial(placement);
		}
	}

}
