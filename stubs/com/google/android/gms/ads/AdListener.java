// Stand-in for Google Play services' AdListener (no registry serves it in the form the game calls).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
