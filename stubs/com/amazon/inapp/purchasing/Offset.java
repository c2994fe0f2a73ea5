// Stand-in for the Amazon in-app purchasing SDK's position in the purchase updates.
package com.amazon.inapp.purchasing;

public final class Offset {
	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return String.valueOf(position);
	}
}
