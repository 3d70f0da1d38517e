// Stand-in for Google Play services' ConnectionResult (no registry serves it in the form the game calls).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
