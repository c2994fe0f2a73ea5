package com.obvilor.noodlenews;

import android.app.Activity;
import android.view.Gravity;

import com.google.android.gms.games.GamesClient;

/**
 * Keeps the game services client of the running game.
 */
public class NoodleGameServices
{
	private static GamesClient gamesClient = null;

	public NoodleGameServices(Activity activity)
	{
		// The client is static, so each new instance replaces it. setPopUpLocation needs an
		// instance to have been made first.
		gamesClient = new GamesClient(activity);
	}

	/** Puts the game services pop-ups at the top centre of the screen. */
	public static void setPopUpLocation()
	{
		gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}
}
