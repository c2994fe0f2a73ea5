package com.obvilor.iap;

import com.obvilor.noodlenews.ObvilorGameActivity;

/**
 * Hands the billing bridges the key bytes that the game activity set.
 */
public class RandomByteProvider
{
	public static byte[] getRandomBytes()
	{
		// This is null until the game activity sets it. Callers receive the array itself, not a
		// copy.
		return ObvilorGameActivity.google_bytes;
	}
}
