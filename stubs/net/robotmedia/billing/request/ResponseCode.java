// Stand-in for the robotmedia billing library's response codes of Google billing v2.
package net.robotmedia.billing.request;

public enum ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
}
