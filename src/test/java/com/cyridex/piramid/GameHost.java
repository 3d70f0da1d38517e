package com.cyridex.piramid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.android.Facebook;

import java.time.Duration;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as Android does it, for the launcher and the tests: starts MainActivity and plays a user's actions on
 * it. As a test rule, it starts the game before each test and closes it after.
 */
class GameHost extends ExternalResource {
	/**
	 * Each tick of waitSeconds, and the pause after every tap, drag and click, in seconds of game
	 * time.
	 */
	private static final float STEP = 0.1f;
	private ActivityController<MainActivity> controller;

	void start() {
		// Android's media player plays the game's raw sounds: each is known to it as a sound longer than any game.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		// The media info provider is set first so that any player created while setup() runs
		// already finds it. setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Override
	protected void before() {
		// Global's fields are static and outlive a test, so each test starts with a full
		// countdown. g_nLifeTime is in seconds; screen() prints it as mm:ss.
		Global.g_nLifeTime = Global.ONE_LIFE_RETURN_TIME * 60;
		// Sign-in is refused unless a test allows it again.
		Facebook.setSignInAllowed(false);
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	/**
	 * All parts are checked against one snapshot of the screen. On failure the whole screen is in
	 * the message.
	 */
	void assertShows(String... parts) {
		String screen = screen();
		for (String part : parts)
			assertTrue("no \"" + part + "\" in:\n" + screen, screen.contains(part));
	}

	MainActivity activity() {
		return controller.get();
	}

	void restart() {
		stop();
		start();
	}

	void stop() {
		// Lifecycle order matters here. The controller keeps the destroyed activity until start()
		// builds a new one.
		controller.pause().stop().destroy();
	}

	/** Seconds of the game's time, with its frames ticking; over the map, real time passes too, for its java.util.Timer. */
	void waitSeconds(float seconds) {
		// The 1e-4 margin stops float drift from adding a near-zero extra step. The last step is
		// the remainder: 0.25 s runs as 100, 100 and 50 ms.
		for (float t = 0; t < seconds - 1e-4f; t += STEP) {
			long millis = Math.round(Math.min(STEP, seconds - t) * 1000);
			// Advances Robolectric's clock on the main looper and runs whatever falls due in that
			// time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			// Real time passes only while the map is open.
			if (LevelSelectLayer.m_instance != null) {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		// Runs what the last step posted, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both Robolectric's uptime, so they agree with the clock
		// idleFor advances.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity().getWindow().getDecorView().findViewById(android.R.id.content).dispatchTouchEvent(e);
		// The event came from MotionEvent's pool and goes back to it once dispatched.
		e.recycle();
	}

	/** A tap in screen pixels, origin top left. */
	void tap(float x, float y) {
		// No move comes between down and up, so the game sees a touch in place.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitSeconds(STEP);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Four evenly spaced moves, the last on the end point. A drag from (0,0) to (40,0) moves
		// through 10, 20, 30 and 40.
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitSeconds(STEP);
	}

	/** Clicks a dialog's button by its text, a map's level button by "level N" or the map's "back"; false if there is none to click. */
	boolean click(String text) {
		// Map views are looked up first, then any showing AlertDialog button with the same text
		// replaces them, so a dialog's button wins. Tags are 0-based: "level 1" looks up tag 0.
		View view = null;
		LevelSelectLayer map = LevelSelectLayer.m_instance;
		if (text.equals("back") && map != null)
			view = map.m_btnBack;
		else if (text.startsWith("level ") && map != null)
			view = map.m_mapLayer.findViewWithTag(Integer.parseInt(text.substring(6)) - 1);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog)
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
					if (((AlertDialog) d).getButton(which) != null && text.contentEquals(((AlertDialog) d).getButton(which).getText()))
						view = ((AlertDialog) d).getButton(which);
		// A locked level's button is disabled, and a hidden view can't be clicked. Both count as
		// nothing to click.
		if (view == null || !view.isEnabled() || !view.isShown())
			return false;
		view.performClick();
		waitSeconds(STEP);
		return true;
	}

	/** From the start: waits out the logo and taps the menu's Play. */
	void toMap() {
		// The menu replaces the logo between 2.9 s and 3.1 s. (380, 160) is the menu's Play
		// button.
		waitSeconds(3.5f);
		tap(380, 160);
	}

	/** From the start: the map, then the level played from it. */
	void toBoard(int level) {
		toMap();
		playFromMap(level);
	}

	/** On the map: picks the level, then taps Play on its target screen once it has slid in. */
	void playFromMap(int level) {
		click("level " + level);
		waitSeconds(1.5f);
		// (190, 260) is the target screen's Play button.
		tap(190, 260);
		waitSeconds(1);
	}

	/** With one life left, level 1's moves run out below its target score; before runs on the board first. */
	void failAtLastLife(Runnable before) {
		// Lives are set before restart so the new activity starts with one. Zero moves end the
		// level at the game's next check.
		Global.g_nLife = 1;
		restart();
		toBoard(1);
		before.run();
		GameLayer.m_instance.m_nCondition = 0;
		waitSeconds(5);
	}

	/** A swap of two neighbouring gems that makes a match; when there is none, waits for the game to reshuffle the board. */
	int[] matchingSwap() {
		int[] swap = findMatchingSwap();
		// At most five waits of 3 s each. The result can still be null.
		for (int tries = 0; swap == null && tries < 5; tries++) {
			waitSeconds(3);
			swap = findMatchingSwap();
		}
		return swap;
	}

	/** A swap of two neighbouring gems that makes a match, as the game's CEngine finds matches; null if there is none. */
	private static int[] findMatchingSwap() {
		// The trial engine works on row copies, so its trials never change the game's board. Only
		// right and down neighbours are tried, so each pair is tried once.
		int[][] board = GameLayer.m_instance.m_eg.m_nBoard;
		CEngine trial = new CEngine();
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				for (int[] d : new int[][] { { 1, 0 }, { 0, 1 } }) {
					if (i + d[0] > 8 || j + d[1] > 8 || board[i][j] < 0 || board[i][j] > 20 || !trial.isMoveable(board[i + d[0]][j + d[1]]))
						continue;
					for (int k = 0; k < 9; k++)
						trial.m_nBoard[k] = board[k].clone();
					trial.m_nBoard[i][j] = board[i + d[0]][j + d[1]];
					trial.m_nBoard[i + d[0]][j + d[1]] = board[i][j];
					if (trial.compareGems())
						return new int[] { i, j, i + d[0], j + d[1] };
					// compareGems fills these lists. They are emptied so that one trial's finds
					// don't carry into the next.
					trial.m_arrEqualGemsX.clear();
					trial.m_arrEqualGemsY.clear();
				}
		return null;
	}

	/** Drags the gem in cell (s[0],s[1]) onto cell (s[2],s[3]). */
	void swap(int[] s) {
		CGPoint from = cell(s[0], s[1]), to = cell(s[2], s[3]);
		drag(from.x, from.y, to.x, to.y);
	}

	/** The screen point, origin top left, of the centre of the board's cell (i,j). */
	static CGPoint cell(int i, int j) {
		GameLayer game = GameLayer.m_instance;
		// Cocos2d's origin is bottom left and the screen's is top left, so y is flipped, and j
		// grows down the screen.
		return CGPoint.ccp(Global.iDevPixelX(game.m_ptStartBoard.x) + game.OFFSET_X + game.CELL_SIZE_X * (i + 0.5f),
				Global.SCREEN_HEIGHT - Global.iDevPixelY(game.m_ptStartBoard.y) + game.OFFSET_Y + game.CELL_SIZE_Y * (j + 0.5f));
	}

	/** The screen: the running scene's visible nodes, the board, the shown dialogs, the last toast and the game's state. */
	String screen() {
		StringBuilder out = new StringBuilder();
		nodes(CCDirector.sharedDirector().getRunningScene(), "", out);
		GameLayer game = GameLayer.m_instance;
		// The board is printed only while GameLayer is running and has an engine.
		if (game != null && game.isRunning() && game.m_eg != null) {
			CGPoint cell = cell(0, 0);
			out.append(String.format("board: cell (i,j) at (%.0f+%.0f*i, %.0f+%.0f*j); -2 none, -1 empty, -3 moving, 21 block, 36.. chained%n",
					cell.x, game.CELL_SIZE_X, cell.y, game.CELL_SIZE_Y));
			for (int j = 0; j < 9; j++) {
				out.append(" ");
				for (int i = 0; i < 9; i++)
					out.append(String.format("%4d", game.m_eg.m_nBoard[i][j]));
				// The jelly state goes on the first row only.
				out.append(j == 0 ? "   jelly left: " + (game.m_eg.isRemovedAllJerries() ? "none" : "yes") : "").append('\n');
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing())
				continue;
			if (d instanceof AlertDialog) {
				ShadowAlertDialog a = shadowOf((AlertDialog) d);
				out.append("dialog: ").append(a.getTitle()).append(" | ").append(a.getMessage());
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
					Button b = ((AlertDialog) d).getButton(which);
					if (b != null && b.isShown())
						out.append(" [").append(b.getText()).append(']');
				}
				out.append('\n');
			} else if (LevelSelectLayer.m_instance != null) {
				out.append(map(LevelSelectLayer.m_instance));
			}
		}
		if (ShadowToast.getLatestToast() != null)
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		out.append(String.format("lives %d/%d, life timer %02d:%02d, level %d, score %d", Global.g_nLife, Global.g_nMaxLife,
				Global.g_nLifeTime / 60, Global.g_nLifeTime % 60, Global.g_nCurLevel + 1, Global.g_nGameScore));
		if (game != null && game.isRunning())
			out.append(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.TIME_C ? ", time left " : ", moves left ").append(game.m_nCondition);
		return out.append('\n').toString();
	}

	private static String map(LevelSelectLayer map) {
		StringBuilder open = new StringBuilder(), stars = new StringBuilder();
		// Level buttons and star views are siblings two containers down. Each non-button view
		// counts as a star of the button before it, and views before the first button are skipped.
		ViewGroup layout = (ViewGroup) ((ViewGroup) map.m_mapLayer.getChildAt(0)).getChildAt(0);
		// One longer than LEVEL_COUNT so levels can index it from 1.
		int[] starCount = new int[Global.LEVEL_COUNT + 1];
		int level = 0;
		for (int k = 0; k < layout.getChildCount(); k++) {
			View v = layout.getChildAt(k);
			if (v instanceof Button) {
				level = (Integer) v.getTag() + 1;
				if (v.isEnabled())
					open.append(' ').append(level);
			} else if (level > 0) {
				starCount[level]++;
			}
		}
		for (int i = 1; i <= Global.LEVEL_COUNT; i++)
			if (starCount[i] > 0)
				stars.append(' ').append(i).append(':').append(starCount[i]);
		return String.format("map: lives %s, timer %s, back button, open levels:%s, stars:%s%n", map.m_lblHeartCount.getText(),
				map.m_lblTimer.getText().toString().trim(), open, stars.length() == 0 ? " none" : stars);
	}

	private static void nodes(CCNode node, String indent, StringBuilder out) {
		// A hidden node hides its whole subtree.
		if (node == null || !node.getVisible())
			return;
		String what = null;
		if (node instanceof CCLabel)
			what = "label \"" + ((CCLabel) node).getString() + "\"";
		else if (node instanceof CCMenuItemToggle)
			what = "toggle " + ((CCSprite) node.getChildren().get(0)).getTexture();
		else if (node instanceof CCSprite && ((CCSprite) node).getTexture() != null)
			what = (node instanceof org.cocos2d.menus.CCMenuItem ? "button " : "sprite ") + ((CCSprite) node).getTexture();
		else if (node instanceof CCLayer && node.getClass().getName().startsWith("com.cyridex"))
			what = node.getClass().getSimpleName();
		if (what != null) {
			// The centre of the node's content in world space, with y flipped to the screen's
			// top-left origin.
			CGPoint c = node.convertToWorldSpace(node.getContentSize().width / 2, node.getContentSize().height / 2);
			if (node instanceof CCLayer)
				out.append(indent).append(what).append('\n');
			else
				out.append(String.format("%s%s at (%.0f, %.0f)%n", indent, what, c.x, Global.SCREEN_HEIGHT - c.y));
			// Only printed nodes indent their children.
			indent += "  ";
		}
		if (!(node instanceof CCMenuItemToggle))
			for (CCNode child : node.getChildren())
				nodes(child, indent, out);
	}
}
