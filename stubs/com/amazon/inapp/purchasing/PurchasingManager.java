// Stand-in for the Amazon in-app purchasing SDK and the Appstore behind it. It answers unpaid: no user,
// every purchase FAILED, no receipts; only a test's own call sets a user, lists an item or marks a
// sku paid. Answers reach the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
	private static final int PAGE_SIZE = 2;
	private static final Map<String, Item> listedItems = new HashMap<String, Item>();
	private static final List<String> paidSkus = new ArrayList<String>();
	private static String userId = null;
	private static BasePurchasingObserver observer;
	private static int requestCount = 0;

	/**
	 * Here registering only stores the observer, while the SDK also calls it back with
	 * onSdkAvailable.
	 */
	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		String requestId = nextRequestId();
		final GetUserIdResponse response = new GetUserIdResponse(requestId, userId == null
				? GetUserIdResponse.GetUserIdRequestStatus.FAILED : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId);
		post(new Runnable() { public void run() { observer.onGetUserIdResponse(response); } });
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		String requestId = nextRequestId();
		Map<String, Item> items = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (listedItems.containsKey(sku)) {
				items.put(sku, listedItems.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		final ItemDataResponse response = new ItemDataResponse(requestId, unavailable.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
				items, unavailable);
		post(new Runnable() { public void run() { observer.onItemDataResponse(response); } });
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = nextRequestId();
		final PurchaseResponse response = paidSkus.contains(sku)
				? new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, "ENTITLED"))
				: new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		post(new Runnable() { public void run() { observer.onPurchaseResponse(response); } });
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		int end = Math.min(offset.position + PAGE_SIZE, paidSkus.size());
		Set<Receipt> receipts = new LinkedHashSet<Receipt>();
		for (String sku : paidSkus.subList(Math.min(offset.position, end), end)) {
			receipts.add(new Receipt(sku, "ENTITLED"));
		}
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				receipts, new HashSet<String>(), new Offset(end), end < paidSkus.size());
		post(new Runnable() { public void run() { observer.onPurchaseUpdatesResponse(response); } });
		return nextRequestId();
	}

	/** A test's own call: the signed-in user, or null for none. */
	public static void setUserId(String id) {
		userId = id;
	}

	/** A test's own call: an item that the Appstore lists, with its price. */
	public static void listItem(String sku, String price) {
		listedItems.put(sku, new Item(price));
	}

	/** A test's own call: the user has paid for this sku. */
	public static void markPaid(String sku) {
		paidSkus.add(sku);
	}

	/** A test's own call: the Appstore forgets its user, items and paid skus. */
	public static void reset() {
		userId = null;
		listedItems.clear();
		paidSkus.clear();
	}

	private static String nextRequestId() {
		return "request-" + (++requestCount);
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
