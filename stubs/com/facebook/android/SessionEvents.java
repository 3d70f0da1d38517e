// Stand-in for the old Facebook Android SDK's SessionEvents (no registry serves it): the game
// registers no session listeners, so there is no one to tell.
package com.facebook.android;

public class SessionEvents {
	public static void onLoginSuccess() {
	}

	public static void onLoginError(String error) {
	}
}
