/*
 * Robolectric tests of the Play billing v3 wrapper PurchaseWrapperV3, run inside a started
 * punchquest activity. The NativeGame shadow replaces handleMessage, so each message meant for
 * native code is recorded as "sku STATE" in a static list that the tests compare. Store answers
 * come from a StandInBillingService registered for the billing bind. Purchase and inventory
 * results are injected by calling the wrapper's listeners directly. Each test first clears the
 * recorded messages and resets BillingController.
 */
package com.obvilor.iapv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.obvilor.iap.NoodlePurchaseState;
import com.obvilor.punchquest.Launch;
import com.obvilor.punchquest.punchquest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseWrapperV3Test.NativeGame.class)
public class PurchaseWrapperV3Test {
	/** The native game's side of the bridge: records each message that it is handed. */
	@Implements(PurchaseWrapperV3.class)
	public static class NativeGame {
		static final List<String> messages = new ArrayList<String>();

		@Implementation
		protected static void handleMessage(String sku, int state) {
			// state is an ordinal of NoodlePurchaseState; a number outside its values throws
			// ArrayIndexOutOfBoundsException.
			messages.add(sku + " " + NoodlePurchaseState.values()[state]);
		}
	}

	/**
	 * Carries token-1, the token markOwned is given for gold_pack, so consuming this purchase
	 * removes that owned entry.
	 */
	private static final String GOLD_PACK = "{\"productId\":\"gold_pack\",\"purchaseToken\":\"token-1\"}";

	/**
	 * Null in each new test instance. A test that registers the store itself before startGame
	 * keeps its marked purchases, because startGame then reuses it.
	 */
	private StandInBillingService playStore;
	private ActivityController<punchquest> game;

	private static void idle() {
		// Runs the tasks queued on the main looper so callbacks posted there land before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("PurchaseWrapperV3").stream().anyMatch(item -> item.msg.equals(message));
	}

	/** Behind the signature check: a purchase of gold_pack that the flow reports as successful. */
	private static void purchaseSucceeds() throws Exception {
		new PurchaseWrapperV3.SkuSaveOnIabPurchaseFinishedListener("gold_pack").onIabPurchaseFinished(
				new IabResult(IInAppBillingService.BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(GOLD_PACK));
	}

	/** Behind the signature check: the inventory query finishes with this inventory. */
	private static void inventoryArrives(Inventory inventory) throws Exception {
		// The listener is a private static field, read by reflection with a null target.
		Field listener = PurchaseWrapperV3.class.getDeclaredField("mGotInventoryListener");
		listener.setAccessible(true);
		((IabHelper.QueryInventoryFinishedListener) listener.get(null)).onQueryInventoryFinished(
				new IabResult(IInAppBillingService.BILLING_RESPONSE_RESULT_OK, "Success"), inventory);
	}

	private void startGame() {
		if (playStore == null) {
			playStore = Launch.registerPlayBilling();
		}
		// The controller is kept so a test can later pause, stop and destroy the activity.
		game = Robolectric.buildActivity(punchquest.class).setup();
		idle();
	}

	@Before
	public void forgetEarlierTests() {
		NativeGame.messages.clear();
		BillingController.reset();
	}

	@Test
	public void startQueriesTheInventory() {
		startGame();
		assertTrue(logged("Query inventory was successful."));
	}

	@Test
	public void startWithoutAPlayStoreReportsBillingUnavailable() {
		// No registerPlayBilling here, so the billing bind gets no service and setup logs response
		// 3, billing unavailable.
		Robolectric.buildActivity(punchquest.class).setup();
		idle();
		assertTrue(logged("Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)"));
	}

	@Test
	public void refusedAlreadyOwnedAndUnverifiedPurchasesAreCancelled() {
		playStore = Launch.registerPlayBilling();
		playStore.markOwned("silver_pack", "token-2", "not-a-signature");
		startGame();
		// silver_pack is owned, so its buy is refused as already owned, which shows the toast.
		// gold_pack is refused as user-cancelled. The activity result with an unverifiable
		// signature then gives gold_pack's second CANCELLED.
		PurchaseWrapperV3.buyItem("silver_pack");
		PurchaseWrapperV3.buyItem("gold_pack");
		idle();
		assertEquals("Already owned. Try Restore instead.", ShadowToast.getTextOfLatestToast());

		// The store's answer to the flow, signed with a signature that the key does not verify.
		Intent result = new Intent().putExtra(IInAppBillingService.INAPP_PURCHASE_DATA, GOLD_PACK)
				.putExtra(IInAppBillingService.INAPP_DATA_SIGNATURE, "bm90LXNpZ25lZA==");
		shadowOf(game.get()).callOnActivityResult(80085, Activity.RESULT_OK, result);
		idle();

		assertEquals(Arrays.asList("silver_pack CANCELLED", "gold_pack CANCELLED", "gold_pack CANCELLED"), NativeGame.messages);
		assertTrue(logged("Error purchasing: IabResult: Signature verification failed. (response: -1003)"));
		assertFalse(PurchaseWrapperV3.hasEverPurchased());
	}

	@Test
	public void successfulPurchaseIsKeptRestoredAndConsumed() throws Exception {
		playStore = Launch.registerPlayBilling();
		playStore.markOwned("gold_pack", "token-1", "not-a-signature");
		startGame();
		// The owned entry carries a signature that does not verify, so the inventory holding it
		// still leaves hasEverPurchased false.
		assertFalse(PurchaseWrapperV3.hasEverPurchased());
		purchaseSucceeds();
		// Restore sends gold_pack SUCCESS again after the purchase itself did.
		PurchaseWrapperV3.restoreCompletedTransactions();
		assertEquals(Arrays.asList("gold_pack SUCCESS", "gold_pack SUCCESS"), NativeGame.messages);

		// token-1 matches the owned entry, so the store removes it and answers OK.
		PurchaseWrapperV3.consumeTransaction("gold_pack");
		idle();
		assertTrue(logged("Consumption successful. Provisioning."));
		PurchaseWrapperV3.consumeTransaction("gold_pack"); // no longer in the inventory: only logged

		game.pause().stop().destroy();
		// A fresh activity reports hasEverPurchased true, so the successful purchase outlived the
		// destroyed one.
		startGame();
		assertTrue(PurchaseWrapperV3.hasEverPurchased());
	}

	@Test
	public void restoreAskedBeforeTheInventoryIsReplayedOnceItArrives() throws Exception {
		startGame();
		Field inventory = PurchaseWrapperV3.class.getDeclaredField("inventory");
		inventory.setAccessible(true);
		// Clearing the private static inventory makes restore wait as if the query had not
		// finished. Two restores and two arrivals still yield one SUCCESS.
		inventory.set(null, null);
		PurchaseWrapperV3.restoreCompletedTransactions();
		PurchaseWrapperV3.restoreCompletedTransactions();
		Inventory owned = new Inventory();
		owned.addPurchase(new Purchase(GOLD_PACK));
		inventoryArrives(owned);
		inventoryArrives(owned);

		assertEquals(Arrays.asList("gold_pack SUCCESS"), NativeGame.messages);
	}

	@Test
	public void itemPriceComesFromTheInventory() throws Exception {
		startGame();
		Inventory listed = new Inventory();
		listed.addSkuDetails(new SkuDetails("{\"productId\":\"gold_pack\",\"price\":\"$0.99\"}"));
		inventoryArrives(listed);

		assertEquals("$0.99", PurchaseWrapperV3.getItemPrice("gold_pack"));
		// A sku missing from the inventory gives an empty string, not null.
		assertEquals("", PurchaseWrapperV3.getItemPrice("unknown_pack"));
	}

	@Test
	public void aPurchasedTransactionOfBillingV2Counts() {
		startGame();
		// A PURCHASED v2 transaction delivered through BillingController also counts for the v3
		// wrapper.
		BillingController.deliverPurchaseStateChange(new Transaction("order-1", "gold_pack", "n-1", Transaction.PurchaseState.PURCHASED));
		assertTrue(PurchaseWrapperV3.hasEverPurchased());
	}
}
