/*
 * Robolectric tests of the Amazon billing bridge. Each test resets the PurchasingManager used
 * here, starts the game activity and inits the wrapper, then idles the main looper so the
 * manager's answers reach the observer. Each test primes the manager with a user, paid skus or
 * listed items. Checks read the wrapper's and observer's log lines, since the wrapper logs each
 * message before handing it to native code.
 */
package com.obvilor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.obvilor.punchquest.punchquest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseWrapperTest {
	private Activity game;

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** What reached native code: the wrapper logs each message that it hands on. */
	private static List<String> handled() {
		return log("AmazonPurchaseWrapper").stream().filter(msg -> msg.startsWith("handling")).collect(Collectors.toList());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void startBilling() {
		PurchasingManager.reset();
		game = Robolectric.buildActivity(punchquest.class).setup().get();
		AmazonPurchaseWrapper.init(game);
		// Idling lets the answer to init's user id request arrive, which logs user id: null.
		idle();
	}

	@Test
	public void startRegistersTheObserverAndAsksForTheUser() {
		PurchasingManager.setUserId("user-1");
		AmazonPurchaseWrapper.init(game);
		idle();

		// Both inits are logged, the one from @Before with no user set.
		assertEquals(Arrays.asList("user id: null", "user id: user-1"), log("AmazonPurchaseWrapper"));
	}

	@Test
	public void failedPurchaseIsCancelledForItsRequestsSkuAndAPaidOneSucceeds() {
		PurchasingManager.markPaid("silver_pack");
		// gold_pack is not marked paid, so its request fails and is reported by the sku stored for
		// its request id; the messages come in request order.
		AmazonPurchaseWrapper.buyItem("gold_pack");
		AmazonPurchaseWrapper.buyItem("silver_pack");
		idle();

		assertEquals(Arrays.asList("handling the message for gold_pack in state CANCELLED",
				"handling the message for silver_pack in state SUCCESS"), handled());
	}

	@Test
	public void restoreReportsEveryPageOfReceiptsAndIgnoresRevokedAndFailedUpdates() {
		PurchasingManager.markPaid("a_pack");
		PurchasingManager.markPaid("b_pack");
		PurchasingManager.markPaid("c_pack");
		AmazonPurchaseWrapper.restoreCompletedTransactions();
		idle();
		// A FAILED updates response is handed to the observer directly: its receipt d_pack must
		// not be reported, while its revoked e_pack is logged as ignored.
		new AmazonPurchasingObserver(game).onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED, Collections.singleton(new Receipt("d_pack", "ENTITLED")),
				Collections.singleton("e_pack"), null, true));
		idle();

		assertEquals(Arrays.asList("handling the message for a_pack in state SUCCESS",
				"handling the message for b_pack in state SUCCESS", "handling the message for c_pack in state SUCCESS"), handled());
		// The three receipts come back over more than one page, and the observer asks again from
		// offset 2.
		assertTrue(log("AmazonPurchasingObserver").contains("Initiating Another Purchase Updates with offset: 2"));
		assertTrue(log("AmazonPurchasingObserver").contains("Revoked Sku:e_pack but we are ignoring revoked stuff"));
	}

	@Test
	public void priceArrivesWithTheItemDataAndAFailedAnswerKeepsIt() {
		PurchasingManager.listItem("gold_pack", "$1.99");
		// No item data yet: the price is empty and a request goes out, answered on idle.
		assertEquals("", AmazonPurchaseWrapper.getItemPrice("gold_pack"));
		idle();
		assertEquals("$1.99", AmazonPurchaseWrapper.getItemPrice("gold_pack"));

		// A failed item data answer must leave the earlier price in place.
		new AmazonPurchasingObserver(game).onItemDataResponse(new ItemDataResponse("request-0",
				ItemDataResponse.ItemDataRequestStatus.FAILED, Collections.emptyMap(), Collections.emptySet()));
		assertEquals("$1.99", AmazonPurchaseWrapper.getItemPrice("gold_pack"));
	}
}
