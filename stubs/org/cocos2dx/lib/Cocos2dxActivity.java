// Stand-in for the Cocos2d-x engine's activity (the engine is not in this repository): it only
// makes the UI handler that the game's Java code posts its view changes to.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {
	private static Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}

	public static Handler getHandler() {
		return handler;
	}
}
