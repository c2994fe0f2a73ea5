// Stand-in for the PlayHaven SDK's content request: no network. preload() moves it from Preloading
// to Preloaded on the main thread, and send() shows the content.
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PHPublisherContentRequest {
	public enum PHRequestState { Initialized, Preloading, Preloaded, DisplayingContent }

	public interface ContentDelegate {
	}

	public String placement;
	private PHRequestState state = PHRequestState.Initialized;

	public PHPublisherContentRequest(Activity activity, String placement) {
		this.placement = placement;
	}

	public PHRequestState getState() {
		return state;
	}

	/**
	 * Delegate ignored; PlayHaven itself reports content events to it.
	 */
	public void setOnContentListener(ContentDelegate delegate) {
	}

	public void preload() {
		state = PHRequestState.Preloading;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				state = PHRequestState.Preloaded;
			}
		});
	}

	public void send() {
		state = PHRequestState.DisplayingContent;
		Log.i("PHPublisherContentRequest", "showing content for " + placement);
	}
}
