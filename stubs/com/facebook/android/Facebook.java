// Stand-in for the old Facebook Android SDK's Facebook (no registry serves it): no sign-in service is
// reached. Sign-in is refused unless a test's own call to setSignInAllowed lets it succeed; the
// session is valid only after a sign-in that succeeded, and a dialog completes only in a valid session.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {
	private static boolean signInAllowed = false;
	private boolean sessionValid = false;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	/** Stand-in only, for tests: whether the next sign-ins succeed. */
	public static void setSignInAllowed(boolean allowed) {
		signInAllowed = allowed;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (!signInAllowed) {
			listener.onFacebookError(new FacebookError("Facebook sign-in is not available"));
			return;
		}
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, DialogListener listener) {
		if (sessionValid)
			listener.onComplete(new Bundle());
		else
			listener.onFacebookError(new FacebookError("no valid session"));
	}
}
