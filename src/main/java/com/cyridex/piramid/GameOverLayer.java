/*
 * Shows the level-failed screen: a fixed background, then a dialog layer that slides down from
 * above with the level number, target and score, and a Play button that returns to level
 * selection. On entry it also spends one life and saves settings afterwards; when no lives remain,
 * the buttons stay disabled and a no-lives layer is added after one second. A check running 30
 * times a second re-enables the buttons whenever lives are above zero, and onExit stops these
 * timers and clears the game-over flag.
 */
package com.cyridex.piramid;

import android.annotation.SuppressLint;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

@SuppressLint("DefaultLocale")
public class GameOverLayer extends CCLayer {
	CCLayer m_mainLayer;
	
	CCMenuItemImage btnPlay;
	CCMenuItemImage btnEnd;
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onEnter(){
		super.onEnter();
		MainActivity.m_instance.showAdmobAds();
		
		CCSprite sprBg = CCSprite.sprite("target_bg.png");
		addChild(sprBg);
			sprBg.setPosition(Global.SCREEN_WIDTH / 2, Global.SCREEN_HEIGHT / 2);
			sprBg.setScaleX(Global.scaleX);
			sprBg.setScaleY(Global.scaleY);
			
		m_mainLayer = CCLayer.node();
		addChild(m_mainLayer);
			// The layer starts one screen height up and moves to the origin over 1.3 seconds, so
			// everything added to it drops in while the background stays put.
			m_mainLayer.setPosition(0, Global.SCREEN_HEIGHT);
			m_mainLayer.runAction(CCMoveTo.action(1.3f, CGPoint.zero()));
		
		
		CCSprite sprDlg = CCSprite.sprite("dlg_bg.png");
		m_mainLayer.addChild(sprDlg);
			sprDlg.setScaleX(Global.scaleX);
			sprDlg.setScaleY(Global.scaleY);
			sprDlg.setPosition(Global.SCREEN_WIDTH / 2, Global.SCREEN_HEIGHT / 2);
			
		CCSprite txt = CCSprite.sprite("txtLevelFailed.png");
		m_mainLayer.addChild(txt);
			txt.setScaleX(Global.scaleX);
			txt.setScaleY(Global.scaleY);
			txt.setPosition(Global.SCREEN_WIDTH /2, Global.iDevPixelY(180));
			
			
		btnPlay = CCMenuItemImage.item("btnPlay_l.png", "btnPlay_l.png", this, "onPlay");
			btnPlay.setScaleX(Global.scaleX);
			btnPlay.setScaleY(Global.scaleY);
			btnPlay.setPosition(Global.SCREEN_WIDTH/2, Global.iDevPixelY(60));
		
		btnEnd = CCMenuItemImage.item("btnEnd_l.png", "btnEnd_l.png", this, "onEnd");
			btnEnd.setScaleX(Global.scaleX);
			btnEnd.setScaleY(Global.scaleY);
			btnEnd.setPosition(Global.SCREEN_WIDTH/2 + Global.iDevPixelX(50), Global.iDevPixelY(60));
		
		CCMenu menu = CCMenu.menu(btnPlay);
		m_mainLayer.addChild(menu);
			menu.setPosition(CGPoint.zero());
			
			
		// Level numbers are stored from zero and shown from one; the same index picks the target
		// from g_nTargetScore.
		CCLabel lblLevelNumber = CCLabel.makeLabel(String.format("Level %d", Global.g_nCurLevel+1), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblLevelNumber);
			lblLevelNumber.setPosition(Global.SCREEN_WIDTH / 2, Global.iDevPixelY(280));
			lblLevelNumber.setColor(ccColor3B.ccc3(255, 255, 255));
			
		CCLabel lblTargetScore = CCLabel.makeLabel(String.format("Target: %d", Global.g_nTargetScore[Global.g_nCurLevel]), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblTargetScore);
			lblTargetScore.setPosition(Global.SCREEN_WIDTH / 2, Global.iDevPixelY(130));
			lblTargetScore.setColor(ccColor3B.ccc3(255, 64, 0));
			
		CCLabel lblScore = CCLabel.makeLabel(String.format("Your score: %d", Global.g_nGameScore), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblScore);
			lblScore.setPosition(Global.SCREEN_WIDTH / 2, Global.iDevPixelY(110));
			lblScore.setColor(ccColor3B.ccc3(255, 64, 0));
			
		// The current time in whole seconds is saved under "lifeTime" only when the life now being
		// lost comes from a full stock (e.g. going from max to max-1), not on later losses.
		if(Global.g_nLife == Global.g_nMaxLife) {
			Global.saveSharedPrefers("lifeTime", (int) (System.currentTimeMillis() / 1000));
		}
		
		Global.g_nLife -= 1;
		
		// Lives are clamped at zero. The no-lives layer is delayed one second, and the buttons
		// stay disabled until onTime sees lives above zero again.
		if(Global.g_nLife <= 0) {
			Global.g_nLife = 0;
			
			schedule("onShowNoLivesLayer", 1.0f);
		
			btnPlay.setIsEnabled(false);
			btnEnd.setIsEnabled(false);
		}
		
		Global.saveSettings();
			
			
		schedule("onTime", 1/30.0f);
		
		
	}
	
	public void onTime(float dt) {
		if(Global.g_nLife > 0) {
			btnPlay.setIsEnabled(true);
			btnEnd.setIsEnabled(true);
		}
	}
	
	public void onPlay(Object sender)
	{
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		CCScene scene = CCScene.node();
		scene.addChild(LevelSelectLayer.getInstance(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}
	
	public void onEnd(Object sender) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		CCScene scene = CCScene.node();
		scene.addChild(LevelSelectLayer.getInstance(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}
	
	public void onShowNoLivesLayer(float dt) {
		// Unscheduling at once makes this a one-shot, so only one NoLivesLayer is added.
		unschedule("onShowNoLivesLayer");
		addChild(new NoLivesLayer());
	}
	
	@Override
	public void onExit(){
		super.onExit();
		
		// Stops onTime and any pending onShowNoLivesLayer before the children are removed and
		// unused textures released.
		unscheduleAllSelectors();
		
		Global.g_bGameOver = false;
		
		this.removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		
		
		
	}

}
