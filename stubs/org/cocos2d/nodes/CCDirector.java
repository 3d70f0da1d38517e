// Stand-in for cocos2d-android's CCDirector (no registry serves the engine): runs the scenes and a
// frame loop of about 60 frames a second on the main looper that ticks the timers and actions, then
// visits the running scene. No GL call is made.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;

public class CCDirector {
	public static final int kCCDeviceOrientationLandscapeLeft = 3;
	private static final long FRAME_MILLIS = 1000 / 60;
	private static CCDirector sharedDirector_;

	/**
	 * Frames run through this handler on the main thread, whereas the engine's director draws them
	 * on the view's GL rendering thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CCGLSurfaceView view;
	private CCScene runningScene;
	private CCScene nextScene;
	private boolean animating;
	private long lastFrame;
	private CCLayer touchOwner;

	private final Runnable frame = new Runnable() {
		public void run() {
			if (!animating)
				return;
			long now = SystemClock.uptimeMillis();
			drawScene((now - lastFrame) / 1000f);
			lastFrame = now;
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	public static CCDirector sharedDirector() {
		if (sharedDirector_ == null)
			sharedDirector_ = new CCDirector();
		return sharedDirector_;
	}

	public void attachInView(CCGLSurfaceView v) {
		view = v;
	}

	public Activity getActivity() {
		return (Activity) view.getContext();
	}

	/**
	 * The orientation is ignored here, unlike the engine's director, which applies it.
	 */
	public void setDeviceOrientation(int orientation) {
	}

	public CGSize winSize() {
		if (view.getWidth() > 0 && view.getHeight() > 0)
			return CGSize.make(view.getWidth(), view.getHeight());
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		return CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		runningScene = scene;
		scene.onEnter();
		startAnimation();
	}

	public void replaceScene(CCScene scene) {
		nextScene = scene;
	}

	public void onPause() {
		animating = false;
		handler.removeCallbacks(frame);
	}

	public void onResume() {
		startAnimation();
	}

	public void end() {
		onPause();
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
		}
		runningScene = null;
		nextScene = null;
	}

	private void startAnimation() {
		if (animating)
			return;
		animating = true;
		lastFrame = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	private void drawScene(float dt) {
		if (nextScene != null) {
			if (runningScene != null) {
				runningScene.onExit();
				runningScene.cleanup();
			}
			runningScene = nextScene;
			nextScene = null;
			touchOwner = null;
			runningScene.onEnter();
		}
		if (runningScene == null)
			return;
		List<CCNode> nodes = new ArrayList<CCNode>();
		collect(runningScene, nodes, false);
		for (CCNode n : nodes)
			n.tickTimers(dt);
		for (CCNode n : nodes)
			n.tickActions(dt);
		// A null GL is passed down because no GL context exists, whereas the engine visits with
		// its renderer's GL.
		runningScene.visit(null);
	}

	private static void collect(CCNode node, List<CCNode> out, boolean visibleOnly) {
		if (visibleOnly && !node.getVisible())
			return;
		out.add(node);
		for (CCNode child : node.getChildren())
			collect(child, out, visibleOnly);
	}

	/** The view's touches: a menu that has an item under the touch takes it, else every touch-enabled layer gets it. */
	public void dispatchTouch(MotionEvent event) {
		// Touches are routed here directly, not through the engine's touch dispatcher and its
		// handler priorities.
		if (runningScene == null)
			return;
		int action = event.getActionMasked();
		List<CCNode> nodes = new ArrayList<CCNode>();
		collect(runningScene, nodes, true);
		if (action == MotionEvent.ACTION_DOWN) {
			touchOwner = null;
			for (int i = nodes.size() - 1; i >= 0 && touchOwner == null; i--)
				if (nodes.get(i) instanceof CCMenu && ((CCMenu) nodes.get(i)).ccTouchesBegan(event))
					touchOwner = (CCLayer) nodes.get(i);
		}
		List<CCLayer> layers = new ArrayList<CCLayer>();
		if (touchOwner != null) {
			layers.add(touchOwner);
		} else {
			for (CCNode n : nodes)
				if (n instanceof CCLayer && !(n instanceof CCMenu) && ((CCLayer) n).isTouchEnabled())
					layers.add((CCLayer) n);
		}
		for (CCLayer layer : layers) {
			if (action == MotionEvent.ACTION_DOWN && layer != touchOwner)
				layer.ccTouchesBegan(event);
			else if (action == MotionEvent.ACTION_MOVE)
				layer.ccTouchesMoved(event);
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				layer.ccTouchesEnded(event);
		}
	}
}
