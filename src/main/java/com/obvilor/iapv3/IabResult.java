package com.obvilor.iapv3;

import com.android.vending.billing.IInAppBillingService;

/**
 * The outcome of an in-app billing operation: the service's response code, or one of IabHelper's
 * own negative codes, and a message.
 */
public class IabResult
{
	private final int response;
	private final String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}

	public boolean isSuccess()
	{
		// Only the service's OK counts as success. Every negative helper code is a failure.
		return response == IInAppBillingService.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
