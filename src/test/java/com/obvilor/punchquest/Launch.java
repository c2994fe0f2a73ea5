package com.obvilor.punchquest;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, under Robolectric, and prints the activity's log: create,
 * start, resume, window focus, back, stop and destroy. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** The host's part: Google Play's billing service (its stand-in) answers the billing bind. */
	public static StandInBillingService registerPlayBilling() {
		// Robolectric serves this binder only for an intent equal to this one, so its action and
		// package must match the app's bind.
		StandInBillingService service = new StandInBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "InAppBillingService"), service);
		return service;
	}

	@Test
	public void run() {
		// Logs go to standard output, so the run shows the lifecycle as it happens.
		ShadowLog.stream = System.out;
		registerPlayBilling();
		ActivityController<punchquest> game = Robolectric.buildActivity(punchquest.class).create().start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		game.windowFocusChanged(true);
		game.get().onBackPressed();
		game.pause().stop().destroy();
		// This runs whatever destroy posted, so its log lines are printed too.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
