/*
 * Robolectric tests of the billing-v2 PurchaseWrapper. Requests and purchase state changes go in
 * through PurchaseWrapper and BillingController.deliverPurchaseStateChange, and handleAllMessages
 * passes them on. The tests then compare what the wrapper logged as handed to native code. Each
 * test runs on a reset controller, a newly built punchquest activity, init and a restore, and ends
 * with onDestroy.
 */
package com.obvilor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvilor.punchquest.punchquest;

import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.model.Transaction.PurchaseState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseWrapperTest {
	private Activity game;

	/** What reached native code: the wrapper logs each message that it hands on. */
	private static List<String> handled() {
		// The filter keeps both prefixes, ORDER-ID for a transaction and NO-ORDER-ID for a queued
		// buy request, since each contains "ID: handling the message".
		return ShadowLog.getLogsForTag("PurchaseWrapper").stream().map(item -> item.msg)
				.filter(msg -> msg.contains("ID: handling the message")).collect(Collectors.toList());
	}

	private static void purchaseStateChanged(String orderId, String notificationId, PurchaseState state) {
		// All transactions here are for gold_pack; only the order id, notification id and state
		// vary.
		BillingController.deliverPurchaseStateChange(new Transaction(orderId, "gold_pack", notificationId, state));
	}

	@Before
	public void startBilling() {
		// Called before the activity is built and init runs, so the wrapper attaches to a
		// controller in its reset state.
		BillingController.reset();
		game = Robolectric.buildActivity(punchquest.class).setup().get();
		PurchaseWrapper.init(game);
		PurchaseWrapper.restoreCompletedTransactions(); // forgets what earlier tests were given
	}

	@After
	public void stopBilling() {
		PurchaseWrapper.onDestroy();
	}

	@Test
	public void startRecoversTheQueueThatAnEarlierRunPersisted() {
		PurchaseWrapper.buyItem("gold_pack");
		purchaseStateChanged("order-1", "n-1", PurchaseState.PURCHASED);
		// The request and the transaction are still unhandled across destroy and init, and both
		// come out afterwards: the queued request first, then the order.
		PurchaseWrapper.onDestroy();
		PurchaseWrapper.init(game);

		assertTrue(PurchaseWrapper.isBillingSupported());
		PurchaseWrapper.handleAllMessages();
		assertEquals(Arrays.asList("NO-ORDER-ID: handling the message for gold_pack in state NOT_CONTINUED",
				"ORDER-ID: handling the message for gold_pack in state SUCCESS"), handled());
	}

	@Test
	public void buyQueuesOneRequestAtATimeUntilItIsHandled() throws Exception {
		assertTrue(PurchaseWrapper.buyItem("gold_pack"));
		// The second buy is refused while the first request waits. Handling answers it with
		// NOT_CONTINUED and leaves the persisted queue file holding an empty list.
		assertFalse(PurchaseWrapper.buyItem("gold_pack"));
		PurchaseWrapper.handleAllMessages();

		assertEquals(Arrays.asList("NO-ORDER-ID: handling the message for gold_pack in state NOT_CONTINUED"), handled());
		assertFalse(PurchaseWrapper.hasPendingPurchase());
		try (ObjectInputStream file = new ObjectInputStream(game.openFileInput("purchaseRequestsList.pw"))) {
			assertEquals(0, ((List<?>) file.readObject()).size());
		}
	}

	@Test
	public void stateChangesReachNativeCodeOncePerOrderAndStateAndFinalOnesAreConfirmed() {
		purchaseStateChanged("order-1", "n-1", PurchaseState.PURCHASED);
		PurchaseWrapper.handleAllMessages();
		// n-2 repeats order-1 in PURCHASED, so nothing new is logged, yet it is still confirmed.
		// REFUNDED is a new state for order-1 and is passed on. EXPIRED arrives as UNKNOWN and is
		// the one notification left unconfirmed.
		purchaseStateChanged("order-1", "n-2", PurchaseState.PURCHASED);
		PurchaseWrapper.handleAllMessages();
		purchaseStateChanged("order-1", "n-3", PurchaseState.REFUNDED);
		purchaseStateChanged("order-2", "n-4", PurchaseState.EXPIRED);
		PurchaseWrapper.handleAllMessages();

		assertEquals(Arrays.asList("ORDER-ID: handling the message for gold_pack in state SUCCESS",
				"ORDER-ID: handling the message for gold_pack in state REFUNDED",
				"ORDER-ID: handling the message for gold_pack in state UNKNOWN"), handled());
		assertTrue(BillingController.isConfirmed("n-1") && BillingController.isConfirmed("n-2") && BillingController.isConfirmed("n-3"));
		assertFalse(BillingController.isConfirmed("n-4"));
	}

	@Test
	public void restoreDeliversGivenTransactionsAgain() {
		purchaseStateChanged("order-1", "n-1", PurchaseState.PURCHASED);
		PurchaseWrapper.handleAllMessages();
		// Restore makes the same order-1 PURCHASED reach native code a second time, so two
		// messages are logged in all.
		PurchaseWrapper.restoreCompletedTransactions();
		PurchaseWrapper.handleAllMessages();

		assertEquals(2, handled().size());
	}

	@Test
	public void onlyAPurchasedTransactionCountsAsPurchased() {
		purchaseStateChanged("order-1", "n-1", PurchaseState.CANCELLED);
		purchaseStateChanged("order-2", "n-2", PurchaseState.REFUNDED);
		// CANCELLED and REFUNDED leave both checks false; only the PURCHASED transaction turns
		// them true.
		assertFalse(PurchaseWrapper.hasPurchased("gold_pack") || PurchaseWrapper.hasEverPurchased());

		purchaseStateChanged("order-3", "n-3", PurchaseState.PURCHASED);
		assertTrue(PurchaseWrapper.hasPurchased("gold_pack") && PurchaseWrapper.hasEverPurchased());
	}
}
