/*
 * Robolectric tests of the punchquest activity with Play billing answered by registerPlayBilling.
 * They start the activity, then read the log tags its ad, analytics, games and billing parts
 * write, to check setup, lifecycle calls, back handling and immersive mode.
 */
package com.obvilor.punchquest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obvilor.ads.InterstitialController;
import com.obvilor.ads.VungleIncentivized;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Messages for one tag in logged order; the tests compare exact sequences and positions.
	 */
	static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * The billing service is registered before the activity is built, and the main looper is idled
	 * after, so posted setup work has run.
	 */
	private static ActivityController<punchquest> startGame() {
		Launch.registerPlayBilling();
		ActivityController<punchquest> game = Robolectric.buildActivity(punchquest.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void startSetsUpTheFullGoogleBuild() {
		punchquest game = startGame().get();

		assertEquals(Arrays.asList("using full version API keys", "using google API keys"), log("Punch Quest"));
		assertTrue(game.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(log("PHPublisherOpenRequest").contains("open request sent with token YOUR_PLAYHAVEN_TOKEN"));
		assertTrue(log("Chartboost").contains("started with app id YOUR_CHARTBOOST_GOOGLE_APP_ID"));
		assertEquals(Arrays.asList("2 interstitial providers", "onCreate", "onStart"), log("InterstitialController"));
		assertTrue(VungleIncentivized.isAdReady());
		// 49 is Gravity.TOP (48) | Gravity.CENTER_HORIZONTAL (1).
		assertTrue(log("GamesClient").contains("pop-ups at gravity 49")); // TOP | CENTER_HORIZONTAL
		assertTrue(log("PurchaseWrapperV3").contains("Query inventory was successful."));
	}

	@Test
	public void lifecycleOpensAndEndsSessionsAndBackGoesToTheControllerFirst() {
		ActivityController<punchquest> game = startGame();
		assertEquals(Arrays.asList("session started with key YOUR_FLURRY_API_KEY, continue window 30000 ms"), log("FlurryAgent"));

		// A Chartboost interstitial is cached, then shown on the controller's second turn.
		InterstitialController.preloadInterstitial("menu");
		InterstitialController.showInterstitial("menu");
		// Advancing the main looper clock a minute lets delayed work run before the second show
		// call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		InterstitialController.showInterstitial("menu");
		// The first back closes the showing interstitial and is consumed, so the activity does not
		// finish; only the second back finishes it.
		game.get().onBackPressed();
		assertFalse(game.get().isFinishing());
		assertTrue(log("ChartBoostBridge").contains("INSTERSTITIAL 'menu' CLOSED"));
		game.get().onBackPressed();
		assertTrue(game.get().isFinishing());

		game.pause().stop();
		// Index 1: after stop, the second Flurry message ends the session.
		assertEquals("session ended", log("FlurryAgent").get(1));
		assertTrue(log("InterstitialController").contains("onStop"));
		game.destroy();
		List<String> all = ShadowLog.getLogs().stream().map(item -> item.tag + ": " + item.msg).collect(Collectors.toList());
		int controllerDown = all.indexOf("InterstitialController: onDestroy");
		// indexOf gives -1 for a missing line, so controllerDown >= 0 requires the controller's
		// onDestroy to be logged, and to come before IabHelper disposes.
		assertTrue(controllerDown >= 0 && controllerDown < all.indexOf("IabHelper: Disposing."));
	}

	@Test
	public void focusChangeMakesTheGlViewImmersive() {
		ActivityController<punchquest> game = startGame();
		View glView = game.get().findViewById(R.id.game_gl_surfaceview);
		game.windowFocusChanged(true);

		// All six flags must be set together on the GL view after focus is gained.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, glView.getSystemUiVisibility());
	}
}
