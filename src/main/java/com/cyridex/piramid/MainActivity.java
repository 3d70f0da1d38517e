/*
 * Hosts the cocos2d game in a fullscreen, always-on window. onCreate installs the GL surface,
 * starts an interstitial ad load, loads saved settings into Global, and builds the Facebook,
 * billing and (when Play services are present) panorama helpers. onStart hands the surface to the
 * director and runs the logo scene. onPause and onResume save settings and pause or resume sound
 * and the director. The handler mH is how other code reaches the UI thread: layers post message
 * codes to it, and the billing manager posts purchase results, which credit Global counters, save,
 * and show a confirmation dialog.
 */
package com.cyridex.piramid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.elverel.ZOMBIEBLAST.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.panorama.PanoramaClient;

import java.util.Map;

import net.robotmedia.billing.model.Transaction;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	/**
	 * Assigned near the end of onCreate, so it is null until the activity has been created.
	 */
	public static MainActivity m_instance = null;

	public static final int DLG_INPUTNAME = 0;
	/**
	 * Message codes (what values) handled by mH; DLG_INPUTNAME above is a dialog id for
	 * showDialog, not a message.
	 */
	public static final int SHOW_INPUT_NAME_DLG = 10;
	public static final int SHOW_FACEBOOK_DLG = 11;
	/**
	 * Built in onCreate only if the Play services check passes; every later use is guarded by a
	 * fresh check.
	 */
	PanoramaClient mClient;

	private CCGLSurfaceView mGLSurfaceView;

	/**
	 * Set true in onPause and false in onResume. onStart runs before onResume, so after pause,
	 * stop and start it is still true and the logo scene is not restarted.
	 */
	private boolean m_bPaused = false;

	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		mGLSurfaceView = new CCGLSurfaceView(this);
		setContentView(mGLSurfaceView);

		// Create an ad.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// A failed load immediately requests another, and a successful load shows the ad at once.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				requestNewInterstitial();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitial.show();
			}
		});
		requestNewInterstitial();
		showAdmobAds();

		Global.setContext(this);
		Global.loadSettings();

		Global.m_facebook = new Facebook(Global.fAPP_ID);
		Global.mAsyncRunner = new AsyncFacebookRunner(Global.m_facebook);

		if (checkPlayServices()) {
			mClient = new PanoramaClient(this, this, this);
		}

		m_instance = this;
		Global.g_Context = this;

		// The billing manager gets mH so that purchase results come back as BM_MSG_STATE_CHANGE
		// messages handled below.
		Global.mBillingMgr = new BillingManager(this, mH);
		Global.mBillingMgr.Init();
	}

	/**
	 * Starts an asynchronous load with a default request; the outcome arrives through the listener
	 * set in onCreate.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	public void showAdmobAds() {
		// Posted to the UI thread. It shows an ad that is already loaded, or else starts a load
		// whose listener shows the ad when it arrives.
		MainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					requestNewInterstitial();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@SuppressWarnings("unused")
	private boolean checkPlayServices() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (resultCode != ConnectionResult.SUCCESS) {
			// Google Play services was not available for some reason
			GooglePlayServicesUtil
					.getErrorDialog(resultCode, this, 1122 /* PLAY_SERVICES_RESOLUTION_REQUEST */)
					.show();
			return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// True only on the first start: a pause leaves the flag set until onResume, which comes
		// after onStart.
		if (m_bPaused == false) {
			if (checkPlayServices()) {
				mClient.connect();
			}

			CCDirector.sharedDirector().attachInView(mGLSurfaceView);

			// Orientation is set before the first scene runs, so the logo layer is laid out in
			// landscape.
			CCDirector.sharedDirector().setDeviceOrientation(
					CCDirector.kCCDeviceOrientationLandscapeLeft);
			CCScene scene = LogoLayer.scene();

			CCDirector.sharedDirector().runWithScene(scene);
		}
	}

	protected void onPause() {
		super.onPause();

		// Progress is written on every pause because the process may be killed at any point after
		// onPause.
		Global.saveSettings();

		SoundEngine.sharedEngine().pauseSound();

		CCDirector.sharedDirector().onPause();
		// Makes the next onStart skip re-attaching the director and re-running the logo scene.
		m_bPaused = true;
	}

	protected void onResume() {
		super.onResume();

		m_bPaused = false;

		CCDirector.sharedDirector().onResume();
		SoundEngine.sharedEngine().resumeSound();
	}

	protected void onDestroy() {
		// Teardown order: panorama client, billing, sounds, then the activity, then the director
		// and the surface.
		if (checkPlayServices()) {
			mClient.disconnect();
		}
		Global.mBillingMgr.DeInit();
		SoundEngine.sharedEngine().realesAllSounds();
		super.onDestroy();
		CCDirector.sharedDirector().end();
		mGLSurfaceView.destroyDrawingCache();
	}

	public void onConnectionFailed(ConnectionResult result) {

	}

	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onDisconnected() {
		if (checkPlayServices()) {
			mClient.disconnect();
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread even when messages come from game code.
	 */
	public Handler mH = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_INPUT_NAME_DLG:
				showDialog(DLG_INPUTNAME);
				break;
			case SHOW_FACEBOOK_DLG:
				// Calls Global.submitScoreToFacebook with 0.
				Global.submitScoreToFacebook(0);
				break;
			// purchase result from the billing manager
			case BillingManager.BM_MSG_STATE_CHANGE: {
				@SuppressWarnings("unchecked")
				Map<String, Object> obj = (Map<String, Object>) msg.obj;
				String szItemId = (String) obj.get("item_id");
				Transaction.PurchaseState state = (Transaction.PurchaseState) obj.get("state");
				String strMsg = "";
				// Only PURCHASED is credited; every other state falls through with no change and
				// no dialog.
				if (state == Transaction.PurchaseState.PURCHASED) {
					if (Global.IAP_MOREMOVE.equals(szItemId)) {
						Global.g_nMoreMove += 10;
						strMsg = "You have purchased 10 moves successfully";
					} else if (Global.IAP_MORESTICK.equals(szItemId)) {
						Global.g_nStickCount += 10;
						strMsg = "You have purchased 10 sticks successfully";
					} else if (Global.IAP_10LIVES.equals(szItemId)) {
						Global.g_nLife += 10;
						// Raises the cap so that bought lives survive the clamp in NoLivesLayer,
						// e.g. max 5 with 2 lives becomes 12 lives and max 12.
						Global.g_nMaxLife = Math.max(Global.g_nMaxLife, Global.g_nLife);
						strMsg = "You have purchased 10 lives successfullly";
					}
					// Settings are saved for any purchased id; an id that matches no pack leaves
					// strMsg empty, so the dialog shows no text.
					Global.saveSettings();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CCDirector.sharedDirector().getActivity());
					builder.setMessage(strMsg)
							.setTitle("Success")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// OK only dismisses the dialog; the credit was already
											// applied and saved above.
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			}
			}
		};
	};
}
