// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (no registry serves it): no Graph
// API server is reached, so a request is answered with an error.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		facebook = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		if (!facebook.isSessionValid())
			listener.onFacebookError(new FacebookError("no valid session"), null);
		else
			listener.onIOException(new IOException("the Facebook server can't be reached"), null);
	}
}
