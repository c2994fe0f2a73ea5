package com.obvilor.iap;

/**
 * The states of a purchase that native code receives, by ordinal: keep this order.
 */
public enum NoodlePurchaseState
{
	/**
	 * The ordinals run from UNKNOWN at 0 to REFUNDED at 5. A new state can only go at the end.
	 */
	UNKNOWN, PENDING, NOT_CONTINUED, SUCCESS, CANCELLED, REFUNDED
}
