/*
 * Each test drives the game through GameHost from a fresh MainActivity, as a user would: it waits
 * out timed screens, taps screen points or clicks buttons by their text, then checks the printed
 * screen, the Global state and the saved preferences. The rule's before() resets the life timer,
 * refuses Facebook sign-in and starts the activity, and its after() destroys it. Tests that need
 * other starting values, such as fewer lives, set them in Global and then call host.restart(). Tap
 * points are screen pixels from the top left, the same points the screen text reports, such as the
 * menu's Play at (380, 160).
 */
package com.cyridex.piramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elverel.ZOMBIEBLAST.R;
import com.facebook.android.Facebook;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.panorama.PanoramaClient;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.cocos2d.nodes.CCDirector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of the game, each from MainActivity's start as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * Starts the game before every test and stops it after; all input and every screen check go
	 * through it.
	 */
	@Rule
	public final GameHost host = new GameHost();

	@Test
	public void startShowsTheLogoThenTheMenuWithTitleMusic() {
		// Collects the shadow of every media player created from here on, so the title music can
		// be checked once the menu shows.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The logo is checked just before 3 seconds and the menu just after, which pins the switch
		// between 2.9 and 3.1 seconds.
		host.waitSeconds(2.9f);
		host.assertShows("LogoLayer", "sprite logo.png at (240, 160)");
		host.waitSeconds(0.2f);
		host.assertShows("MainmenuLayer", "button btnPlay.png at (380, 160)");
		// isReallyPlaying still holds here because GameHost gives every sound an endless length,
		// so the title track cannot have ended.
		assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.title && p.isReallyPlaying()));
	}

	@Test
	public void menuPlayOpensTheMapOfLevelsWithLivesStarsAndBack() {
		host.toMap();
		// A fresh start has 20 lives, a full timer and only level 1 open; level 1's starting best
		// score of 6000 is far above its 1000-point target, hence three stars.
		host.assertShows("map: lives 20, timer Full, back button, open levels: 1, stars: 1:3");
		MapLayer map = LevelSelectLayer.m_instance.m_mapLayer;
		// Level button tags are the level number minus one; the open level uses its plain drawable
		// and locked levels their _off drawables.
		assertEquals(R.drawable.stage1_bt, shadowOf(map.findViewWithTag(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.stage2_bt_off, shadowOf(map.findViewWithTag(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.stage_40_bt_off, shadowOf(map.findViewWithTag(39).getBackground()).getCreatedFromResId());
		// Level 2 is locked, so its button is disabled and click returns false without clicking
		// anything.
		assertFalse(host.click("level 2"));
		assertTrue(host.click("back"));
		host.assertShows("MainmenuLayer");
	}

	@Test
	public void pickingALevelOpensItsTargetOrWithNoLivesTheNoLivesDialog() {
		// With no lives, picking a level shows the No Lives dialog over the map instead of the
		// target screen.
		Global.g_nLife = 0;
		host.restart();
		host.toMap();
		assertTrue(host.click("level 1"));
		host.assertShows("dialog: No Lives | Do you want to purchase more lives? [No]", "LevelSelectLayer");
		host.click("No");
		// Once a life is back, the same pick opens the target screen, checked after its 1.5-second
		// slide-in.
		Global.g_nLife = 1;
		host.click("level 1");
		host.waitSeconds(1.5f);
		host.assertShows("LevelTargetLayer", "label \"Level 1\" at (240, 40)", "label \"Get 1000 points in 6 moves\"");
	}

	@Test
	public void targetPlayOpensTheBoardAndEndTheMap() {
		host.toMap();
		host.click("level 1");
		host.waitSeconds(1.5f);
		// (290, 260) on the target screen is End, back to the map; (190, 260) is Play, as
		// GameHost.playFromMap uses it.
		host.tap(290, 260);
		host.assertShows("LevelSelectLayer", "map: lives 20");
		host.click("level 1");
		host.waitSeconds(1.5f);
		// Lives are checked again at Play: with none, an Error dialog shows and the target screen
		// stays.
		Global.g_nLife = 0;
		host.tap(190, 260);
		host.assertShows("LevelTargetLayer", "dialog: Error | No lives. [OK]");
		host.click("OK");
		Global.g_nLife = 1;
		host.tap(190, 260);
		host.assertShows("GameLayer", "board:", "moves left 6");
		// The game layer is the running scene's first child and the same object getInstance
		// returns.
		assertSame(GameLayer.getInstance(), CCDirector.sharedDirector().getRunningScene().getChildren().get(0));
	}

	@Test
	public void aSwapThatMatchesClearsRefillsAndScores() {
		host.toBoard(1);
		// matchingSwap finds the swap with CEngine on a copy of the board, waiting for a reshuffle
		// if none exists.
		host.swap(host.matchingSwap());
		host.waitSeconds(5);
		assertTrue(host.screen(), Global.g_nGameScore >= 60);
		// One swap uses one of level 1's six moves; after five seconds of falling and refilling,
		// every cell holds a gem (0 or more) or -2, a cell outside the board, never -1 empty or -3
		// moving.
		assertEquals(5, GameLayer.m_instance.m_nCondition);
		for (int[] column : GameLayer.m_instance.m_eg.m_nBoard)
			for (int gem : column)
				assertTrue(host.screen(), gem >= 0 || gem == -2);
	}

	@Test
	public void musicAndSoundTogglesAreSavedInTheSettings() {
		host.toBoard(1);
		host.assertShows("toggle btnMusic.png at (35, 208)", "toggle btnSound.png at (88, 228)");
		// A tap flips each toggle to its mute image and stores false under its settings key.
		host.tap(35, 208);
		host.tap(88, 228);
		host.assertShows("toggle btnMuteMusic.png", "toggle btnMuteSound.png");
		assertFalse(Global.getSharedPrefers(Global.BGM_KEY, true));
		assertFalse(Global.getSharedPrefers(Global.EFFECT_KEY, true));
		// The defaults passed to getSharedPrefers are the opposite of the expected values, so each
		// assert proves the value was really stored.
		host.tap(35, 208);
		assertTrue(Global.getSharedPrefers(Global.BGM_KEY, false));
	}

	@Test
	public void pauseBeforeTheGoalCostsALifeThenPlayRestartsAndEndLeaves() {
		host.toBoard(1);
		host.swap(host.matchingSwap());
		host.waitSeconds(1);
		// After a swap the goal is not reached, so the pause button at (118, 275) takes a life at
		// once: 20 becomes 19, in memory and in the saved LIFE_KEY.
		host.tap(118, 275);
		assertEquals(19, Global.g_nLife);
		assertEquals(19, Global.getSharedPrefers(Global.LIFE_KEY, 0));
		host.waitSeconds(1.5f);
		host.assertShows("PauseLayer", "button btnPlay_l.png at (190, 260)");
		host.tap(190, 260);
		host.waitSeconds(1.5f);
		host.assertShows("LevelTargetLayer");
		// A pause right after Play on the target screen, before any swap, leaves the count at 19.
		host.tap(190, 260);
		host.tap(118, 275);
		assertEquals(19, Global.g_nLife);
		host.waitSeconds(1.5f);
		// (290, 260) on the pause screen is End, back to the map, which shows the 19 lives.
		host.tap(290, 260);
		host.assertShows("LevelSelectLayer", "map: lives 19");
	}

	@Test
	public void failingTheLastLifeShowsNoLivesUntilALifeComesBack() {
		// With its only life spent, the failed level leaves the No Lives screen over the Game Over
		// one.
		host.failAtLastLife(() -> { });
		host.assertShows("GameOverLayer", "sprite txtLevelFailed.png", "NoLivesLayer");
		assertEquals(0, Global.g_nLife);
		// 31 minutes of game time pass one life's return time, bringing back a single life and
		// closing the No Lives screen.
		host.waitSeconds(31 * 60);
		assertEquals(1, Global.g_nLife);
		assertFalse(host.screen().contains("NoLivesLayer"));
		// (240, 260) on the Game Over screen leads to the map.
		host.tap(240, 260);
		host.assertShows("map: lives 1,");
	}

	@Test
	public void completingALevelKeepsTheBestScoreAndUnlocksTheNext() {
		host.toBoard(1);
		// 7000 points, more than 20% above level 1's 1000 target, and one move left make the next
		// swap end the level with three stars.
		Global.g_nGameScore = 7000;
		GameLayer.m_instance.m_nCondition = 1;
		host.swap(host.matchingSwap());
		host.waitSeconds(10);
		host.assertShows("GameSuccessLayer", "sprite r_star1.png", "sprite r_star2.png", "sprite r_star3.png");
		// The best score is kept in g_nCurrentScore and as the first comma-separated entry of the
		// saved score string, and the saved open-level count rises to 2.
		assertEquals(Global.g_nGameScore, Global.g_nCurrentScore[0]);
		assertTrue(Global.getSharedPrefers(Global.CURRENT_SCORE_KEY, "").startsWith(Global.g_nGameScore + ","));
		assertEquals(2, Global.getSharedPrefers(Global.AVAILABLE_LEVEL_COUNT_KEY, 0));
		host.tap(190, 260);
		host.waitSeconds(1.5f);
		host.assertShows("LevelTargetLayer", "label \"Level 2\"");
	}

	@Test
	public void livesComeBackForTheTimeAwayFromTheMap() {
		Global.g_nLife = 18;
		host.restart();
		host.toMap();
		// 18 of 20 lives on entering the map starts a fresh 30:00 countdown.
		host.assertShows("map: lives 18, timer 30:00");
		host.click("back");
		// the map was left 31 minutes ago (the setting is in seconds since the epoch, on the wall clock)
		Global.saveSharedPrefers("lifeTime", Global.getSharedPrefers("lifeTime", 0) - 31 * 60);
		host.tap(380, 160);
		host.assertShows("map: lives 19, timer 2");
		// 31 minutes away credit one life and leave 29 minutes, less the seconds since the
		// timestamp was saved.
		int lifeTime = Global.g_nLifeTime;
		assertTrue(lifeTime > 28 * 60 && lifeTime <= 29 * 60);
		host.waitSeconds(1.5f);
		assertTrue(Global.g_nLifeTime < lifeTime);
		// away for two minutes with one left on the countdown: the life it ends in is credited
		host.click("back");
		// With 60 seconds left and two minutes away, the countdown ends while away; 19 plus one
		// reaches the maximum of 20, so the timer reads Full.
		Global.g_nLifeTime = 60;
		Global.saveSharedPrefers("lifeTime", Global.getSharedPrefers("lifeTime", 0) - 2 * 60);
		host.tap(380, 160);
		host.assertShows("map: lives 20, timer Full");
	}

	@Test
	public void settingsAreKeptAcrossARestart() {
		host.toBoard(1);
		host.tap(35, 208);
		host.swap(host.matchingSwap());
		host.waitSeconds(1);
		host.tap(118, 275);
		// The mute and the life lost by pausing after a move are both saved, so the new activity
		// reads back 19 lives and music off.
		host.restart();
		assertEquals(19, Global.g_nLife);
		assertFalse(Global.g_bBgm);
		host.toBoard(1);
		host.assertShows("toggle btnMuteMusic.png", "lives 19/20");
	}

	@Test
	public void facebookShareOnNoLivesIsRefusedUnlessSignInSucceedsThenGivesTwoLives() {
		host.failAtLastLife(() -> { });
		// (240, 200) on the No Lives screen shares to Facebook; while sign-in is refused, a
		// failure toast shows and no life is given.
		host.tap(240, 200);
		host.assertShows("toast: Facebook Login Fail", "NoLivesLayer");
		assertEquals(0, Global.g_nLife);
		Facebook.setSignInAllowed(true);
		// With sign-in allowed, the share completes and lifts lives from 0 to 2 without changing
		// the maximum of 20.
		host.tap(240, 200);
		host.assertShows("toast: Complete");
		assertEquals(2, Global.g_nLife);
		assertEquals(20, Global.g_nMaxLife);
		// Asking for the Facebook dialog again does not give the two lives a second time.
		host.activity().mH.sendEmptyMessage(MainActivity.SHOW_FACEBOOK_DLG);
		host.waitSeconds(0.1f);
		assertEquals(2, Global.g_nLife);
		host.waitSeconds(1.1f);
		assertFalse(host.screen().contains("NoLivesLayer"));
	}

	@Test
	public void aPurchaseIsCreditedOnlyWhenItsStateIsReportedPurchased() {
		host.waitSeconds(3.5f);
		// Purchase alone adds nothing; only the PURCHASED state change adds 10 lives, 20 to 30,
		// raises the saved maximum to 30 and shows the Success dialog.
		Global.mBillingMgr.Purchase(Global.IAP_10LIVES);
		host.waitSeconds(0.1f);
		assertEquals(20, Global.g_nLife);
		BillingController.notifyPurchaseStateChanged(Global.IAP_10LIVES, Transaction.PurchaseState.PURCHASED);
		host.waitSeconds(0.1f);
		assertEquals(30, Global.g_nLife);
		assertEquals(30, Global.getSharedPrefers(Global.MAX_LIFE_KEY, 0));
		host.assertShows("dialog: Success | You have purchased 10 lives successfullly [OK]");
	}

	@Test
	public void anAdIsAskedForAtStartAndOnTheMapAndPanoramaConnects() {
		// The ad is read from a private field; at least one load is asked for at start and exactly
		// one more when the menu's Play opens the map.
		InterstitialAd ad = ReflectionHelpers.getField(host.activity(), "interstitial");
		assertTrue(ad.getLoadRequests() >= 1);
		host.waitSeconds(3.5f);
		int asked = ad.getLoadRequests();
		host.tap(380, 160);
		assertEquals(asked + 1, ad.getLoadRequests());
		assertNotNull(host.activity().mClient);
		assertTrue(host.activity().mClient.isConnected());
		// The Panorama client is connected while the game runs and disconnected once restart
		// destroys the activity.
		PanoramaClient client = host.activity().mClient;
		host.restart();
		assertFalse(client.isConnected());
		host.activity().onDisconnected();
		assertFalse(host.activity().mClient.isConnected());
	}
}
