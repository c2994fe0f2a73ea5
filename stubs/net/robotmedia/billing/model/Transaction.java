// Stand-in for the robotmedia billing library's transaction record.
package net.robotmedia.billing.model;

/**
 * Holds fewer fields than the library's record, which also carries purchase time.
 */
public class Transaction {
	public enum PurchaseState { PURCHASED, CANCELLED, REFUNDED, EXPIRED }

	public String orderId;
	public String productId;
	public String notificationId;
	public PurchaseState purchaseState;

	public Transaction(String orderId, String productId, String notificationId, PurchaseState purchaseState) {
		this.orderId = orderId;
		this.productId = productId;
		this.notificationId = notificationId;
		this.purchaseState = purchaseState;
	}
}
