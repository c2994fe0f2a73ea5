/*
 * Holds one purchase's state, SKU, notification ID and order ID as a mutable Serializable value,
 * and the shorter constructors leave the IDs they lack as null.
 */
package com.obvilor.iap;

import java.io.Serializable;

public class PurchaseInfo implements Serializable{

	/**
	 * A fixed serial version keeps this class's serialized form from relying on a computed hash.
	 */
	private static final long serialVersionUID = 1L;

	private String sku = null;
	private String notifyId = null;
	private String orderId = null;
	/**
	 * Each constructor overwrites this default with the state it is given, which may be null.
	 */
	private NoodlePurchaseState state = NoodlePurchaseState.UNKNOWN;
		
	public PurchaseInfo(NoodlePurchaseState state, String sku, String notifyId, String orderId) {
		this.sku = sku;
		this.state = state;
		this.notifyId = notifyId;
		this.orderId = orderId;
	}

	public PurchaseInfo(NoodlePurchaseState state, String sku) {
		this(state, sku, null, null);	
		
	}

	public PurchaseInfo(NoodlePurchaseState state, String sku, String notifyId) {
		this(state, sku, notifyId, null);
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public NoodlePurchaseState getState() {
		return state;
	}

	public void setState(NoodlePurchaseState state) {
		this.state = state;
	}



}
