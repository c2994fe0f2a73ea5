// Stand-in for the Google Play game services client: it signs in to nothing and only logs where its
// pop-ups go.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class GamesClient {
	public GamesClient(Context context) {
	}

	public void setGravityForPopups(int gravity) {
		Log.i("GamesClient", "pop-ups at gravity " + gravity);
	}
}
