// Stand-in for Google Play services' PanoramaClient (no registry serves it in the form the game
// calls): connect connects at once and tells onConnected; disconnect tells no one.
package com.google.android.gms.panorama;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PanoramaClient implements GooglePlayServicesClient {
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	public PanoramaClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		callbacks = connectionCallbacks;
	}

	public void connect() {
		connected = true;
		callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
