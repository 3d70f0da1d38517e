// Stand-in for Google Play services' InterstitialAd (no registry serves it, and no ad server is
// reached): every load fails, reported a second later on the main looper; no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private int loadRequests;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		loadRequests++;
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		}, 1000);
	}

	/** Stand-in only, for tests: how many loads were asked for. */
	public int getLoadRequests() {
		return loadRequests;
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
