package com.obvilor.lib;

import android.content.res.Resources;

/**
 * Screen measures read from the system resources.
 */
public class UIKit
{
	public static int convertPxToDp(int px)
	{
		// This uses the system display metrics, not an activity's. At density 2, 100 px gives 50
		// dp.
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

	public static int convertDpToPx(int dp)
	{
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** A tablet's smallest width is 600 dp or more. */
	public static boolean isTablet()
	{
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
