/*
 * Robolectric tests of the ad bridges, driven through the punchquest activity, whose start brings
 * up the interstitial providers. Each test starts the game, calls the bridges' static methods, and
 * checks returned values, the layout and the log lines each class writes. Time moves by idling the
 * main looper, which also runs posted work. Static state would otherwise carry over between tests,
 * so @Before clears the bridge singletons and resets the watched seconds to 30.
 */
package com.obvilor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obvilor.punchquest.punchquest;
import com.vungle.sdk.VunglePub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private punchquest game;
	private FrameLayout layout;

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Sets the static field named instance to null by reflection, so a test does not begin with
	 * the instance an earlier test left.
	 */
	private static void forget(Class<?> singleton) throws Exception {
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void forgetEarlierTests() throws Exception {
		// The bridges keep their instance for the process, as native code expects.
		forget(VungleIncentivized.class);
		forget(BannerAdController.class);
		// Thirty seconds watched per play unless a test changes it; the incentivized test measures
		// eighty percent of this.
		VunglePub.setWatchedSeconds(30);
	}

	private void startGame() {
		game = Robolectric.buildActivity(punchquest.class).setup().get();
		idleFor(Duration.ZERO);
		layout = new FrameLayout(game);
		// The banner bridge gets a fresh layout, so the tests can count the views it adds.
		BannerAdController.init(game, layout, "ad-unit");
	}

	@Test
	public void interstitialsTakeTurnsNoMoreThanOnceAMinute() {
		startGame();
		InterstitialController.showInterstitial("level_end"); // PlayHaven has nothing ready: it preloads
		idleFor(Duration.ZERO);
		// Trace with a one-minute minimum: the show at zero goes to PlayHaven. This one at zero
		// and the one at 59 seconds are refused because the last show is younger. At 60 seconds
		// the gap of 60000 ms is not below the interval, so ChartBoostBridge shows, and a minute
		// later the turn wraps back to PlayHaven.
		InterstitialController.showInterstitial("level_end");
		idleFor(Duration.ofSeconds(59));
		InterstitialController.showInterstitial("level_end");
		idleFor(Duration.ofSeconds(1));
		InterstitialController.showInterstitial("level_end"); // Chartboost has nothing cached: it caches
		idleFor(Duration.ofMinutes(1));
		InterstitialController.showInterstitial("level_end");

		assertEquals(Arrays.asList("2 interstitial providers", "onCreate", "onStart",
				"showing level_end through PlayHaven", "no interstitial for level_end now", "no interstitial for level_end now",
				"showing level_end through ChartBoostBridge", "showing level_end through PlayHaven"), log("InterstitialController"));
		assertTrue(log("ChartBoostBridge").contains("INTERSTITIAL 'level_end' CACHED"));
		assertEquals(Arrays.asList("showing content for level_end"), log("PHPublisherContentRequest"));
	}

	@Test
	public void onlyProvidersWithKeysAreMadeAndVungleShowsItsVideo() {
		startGame();
		// Empty and null keys skip the first two services, leaving one provider, so this show goes
		// to Vungle.
		InterstitialController.init(game, "", "", null, null, "vungle-id");
		InterstitialController.showInterstitial("level_end");

		assertTrue(log("InterstitialController").contains("1 interstitial providers"));
		assertTrue(log("Vungle").contains("Ad shown!"));
		assertTrue(new Vungle(game, "vungle-id").adReady());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void bannerIsTheLargestThatFitsTheSpace() {
		startGame();
		// In 800 by 480 dp, spaces of 40, 70 and 100 give 0, 60 and 90: the height of the banner
		// chosen, or 0 when none fits.
		assertEquals(0, BannerAdController.showBannerAds(40));
		assertEquals(60, BannerAdController.showBannerAds(70));
		assertEquals(90, BannerAdController.showBannerAds(100));
		idleFor(Duration.ZERO);
		assertEquals(1, layout.getChildCount());
		// The added banner sits at the top centre of the layout.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).gravity);

		BannerAdController.hideBannerAds();
		idleFor(Duration.ZERO);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void phoneWidthTakesTheSmallBanner() {
		startGame();
		// At the default phone size, the same 100 of space gets only 50.
		assertEquals(50, BannerAdController.showBannerAds(100));
	}

	@Test
	public void bannerForTheScreenShowsAtDensityOneAndTwo() {
		startGame();
		BannerAdController.showBannerAds();
		idleFor(Duration.ZERO);
		assertEquals(1, layout.getChildCount());
		BannerAdController.hideBannerAds();

		// Switching to xhdpi doubles the density; the log must still show the same 50 x 320 size
		// for both shows.
		RuntimeEnvironment.setQualifiers("xhdpi");
		BannerAdController.showBannerAds();
		idleFor(Duration.ZERO);
		assertEquals(1, layout.getChildCount());
		assertEquals(2, log("BannerAdController").stream().filter("using ad size: 50 x 320"::equals).count());
	}

	@Test(expected = IllegalStateException.class)
	public void incentivizedVideoIsNotReadyAndCannotPlayBeforeInit() {
		assertFalse(VungleIncentivized.isAdReady());
		VungleIncentivized.playAd();
	}

	@Test
	public void incentivizedVideoRewardsAViewOfEightyPercent() {
		startGame();
		assertTrue(VungleIncentivized.isAdReady());
		// 23.9 of 30 seconds is under 80 percent, so no completed view is logged; 24 is exactly 80
		// percent, so it is.
		VunglePub.setWatchedSeconds(23.9);
		assertTrue(VungleIncentivized.playAd());
		assertFalse(log("VungleIncentivized").contains("completed view"));
		VunglePub.setWatchedSeconds(24);
		VungleIncentivized.playAd();
		assertTrue(log("VungleIncentivized").contains("completed view"));
	}
}
