/*
 * Overlay shown when lives run out. It draws a background, a share button if Facebook has not yet
 * been shared, and a heart bar with the lives count and a regeneration countdown. On entry it
 * credits lives for the time elapsed since the last exit, using the stored "lifeTime" timestamp.
 * onTime runs every second, counting Global.g_nLifeTime down and adding a life at zero. The layer
 * removes itself once at least one life is available.
 */
package com.cyridex.piramid;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class NoLivesLayer extends CCLayer {
	CCLabel m_lblTimer, m_lblLives;

	public NoLivesLayer() {

	}

	public void onEnter() {
		super.onEnter();

		CCSprite sprBg = CCSprite.sprite("NoLives_bg.png");
		addChild(sprBg);
		sprBg.setScaleX(Global.scaleX);
		sprBg.setScaleY(Global.scaleY);
		sprBg.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.SCREEN_HEIGHT / 2.0f);

		if (Global.g_bSharedFacebook == false) {
			CCMenuItemImage btnFBShare = CCMenuItemImage.item("btnFBLike.png",
					"btnFBLike.png", this, "onFBShare");
			btnFBShare.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.iDevPixelY(120));
			btnFBShare.setScaleX(Global.scaleX);
			btnFBShare.setScaleY(Global.scaleY);

			CCMenu menu = CCMenu.menu(btnFBShare);
			addChild(menu);
			menu.setPosition(CGPoint.zero());
		}

		CCSprite sprInforBar = CCSprite.sprite("imgHeartInfoBar.png");
		addChild(sprInforBar);
		sprInforBar.setScaleX(Global.scaleX);
		sprInforBar.setScaleY(Global.scaleY);
		sprInforBar.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.iDevPixelY(220));

		int t = (int) (System.currentTimeMillis() / 1000);
		int lastTime = Global.getSharedPrefers("lifeTime", 0);
		// A stored value of 0 means no exit time was ever saved, so no catch-up is applied.
		if (lastTime != 0) {
			int nSec = t - lastTime;
			// ONE_LIFE_RETURN_TIME is in minutes. E.g. with 30, the period is 1800 s; after 4000 s
			// this adds 2 lives and takes 400 s off the countdown, and if that reaches zero or
			// below it wraps and adds one more life.
			Global.g_nLife += nSec / Global.ONE_LIFE_RETURN_TIME / 60;
			Global.g_nLifeTime -= nSec % (Global.ONE_LIFE_RETURN_TIME * 60);
			if (Global.g_nLifeTime <= 0) {
				Global.g_nLifeTime += Global.ONE_LIFE_RETURN_TIME * 60;
				Global.g_nLife++;
			}
			if (Global.g_nLife > Global.g_nMaxLife)
				Global.g_nLife = Global.g_nMaxLife;
		}
		m_lblTimer = CCLabel.makeLabel("0", "Candcu__.ttf",
				Global.iDevPixelX(12));
		addChild(m_lblTimer);
		m_lblTimer.setColor(ccColor3B.ccc3(93, 22, 57));
		m_lblTimer.setPosition(Global.iDevPixelX(256), Global.iDevPixelY(220));

		m_lblLives = CCLabel.makeLabel("0", "Candcu__.ttf",
				Global.iDevPixelX(16));
		addChild(m_lblLives);
		m_lblLives.setColor(ccColor3B.ccWHITE);
		m_lblLives.setPosition(Global.iDevPixelX(222), Global.iDevPixelY(220));

		// Calls onTime once a second; the first tick comes one second after entry.
		schedule("onTime", 1.0f);
	}

	public void onTime(float f) {
		// Shows the countdown as mm:ss before this tick's decrement, and shows "Full" instead when
		// lives are at the cap.
		m_lblTimer.setString(String.format("%02d:%02d",
				Global.g_nLifeTime / 60, Global.g_nLifeTime % 60));
		if (Global.g_nLife == Global.g_nMaxLife)
			m_lblTimer.setString("Full");
		Global.g_nLifeTime--;
		if (Global.g_nLifeTime <= 0) {
			// Restarts a full period and adds one life, capped at g_nMaxLife, then saves.
			Global.g_nLifeTime = Global.ONE_LIFE_RETURN_TIME * 60;
			Global.g_nLife++;
			if (Global.g_nLife > Global.g_nMaxLife)
				Global.g_nLife = Global.g_nMaxLife;
			Global.saveSettings();
		}
		m_lblLives.setString(String.format("%d", Global.g_nLife));

		// Any positive life count stops the timer and removes the layer with cleanup.
		if (Global.g_nLife > 0) {
			unschedule("onTime");
			removeFromParentAndCleanup(true);
		}
	}

	public void onFBShare(Object o) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		MainActivity activity = ((MainActivity) CCDirector.sharedDirector().getActivity());
		if (Global.m_facebook.isSessionValid() == false) {
			activity.mH.sendEmptyMessage(MainActivity.SHOW_FACEBOOK_DLG);
		} else {
			activity.mH.sendEmptyMessage(0);
		}
	}

	public void onFBLike(Object o) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
	}

	public void on10Lives(Object o) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		// Starts the 10-lives purchase; the result arrives later through MainActivity.mH.
		Global.mBillingMgr.Purchase(Global.IAP_10LIVES);
	}

	public void onExit() {
		super.onExit();

		// Stores the exit time in seconds so that the next onEnter can credit the lives earned
		// while away.
		Global.saveSharedPrefers("lifeTime", (int) (System.currentTimeMillis() / 1000));
		removeAllChildren(true);
	}
}
