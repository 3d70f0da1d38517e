/*
 * Shows the level-complete screen and records the result: the dialog layer slides down from above
 * with the level, target and score, then the best score and unlocked level count are raised if
 * beaten and settings are saved. Zero to three stars, chosen by how far the score passes the
 * target, drop in one by one with a sound each. Next advances g_nCurLevel and opens the target
 * screen unless no lives remain, in which case an alert is shown instead; End returns to level
 * selection.
 */
package com.cyridex.piramid;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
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

public class GameSuccessLayer extends CCLayer {
	CCLayer m_mainLayer;

	@Override
	public void onEnter() {
		super.onEnter();
		MainActivity.m_instance.showAdmobAds();
		
		CCSprite sprBg = CCSprite.sprite("target_bg.png");
		addChild(sprBg);
			sprBg.setPosition(Global.SCREEN_WIDTH / 2, Global.SCREEN_HEIGHT / 2);
			sprBg.setScaleX(Global.scaleX);
			sprBg.setScaleY(Global.scaleY);
			
		m_mainLayer = CCLayer.node();
		addChild(m_mainLayer);
			m_mainLayer.setPosition(0, Global.SCREEN_HEIGHT);
			m_mainLayer.runAction(CCMoveTo.action(1.3f, CGPoint.ccp(0, 0)));
		
		
		
		CCSprite sprDlg = CCSprite.sprite("dlg_bg.png");
		sprDlg.setScaleX(Global.scaleX);
		sprDlg.setScaleY(Global.scaleY);
			m_mainLayer.addChild(sprDlg);
			sprDlg.setPosition(Global.SCREEN_WIDTH / 2, Global.SCREEN_HEIGHT / 2);
			
		CCSprite txt = CCSprite.sprite("txtLevelComplete.png");
			m_mainLayer.addChild(txt);
			txt.setScaleX(Global.scaleX);
			txt.setScaleY(Global.scaleY);
			txt.setPosition(Global.SCREEN_WIDTH /2, Global.iDevPixelY(180));
			
			
		CCMenuItemImage btnPlay = CCMenuItemImage.item("btnNext_l.png", "btnNext_l.png", this, "onPlay");
			btnPlay.setPosition(Global.SCREEN_WIDTH/2-Global.iDevPixelX(50), Global.iDevPixelY(60));
			btnPlay.setScaleX(Global.scaleX);
			btnPlay.setScaleY(Global.scaleY);
		
		CCMenuItemImage btnEnd = CCMenuItemImage.item("btnEnd_l.png", "btnEnd_l.png", this, "onEnd");
			btnEnd.setPosition(Global.SCREEN_WIDTH/2+Global.iDevPixelX(50), Global.iDevPixelY(60));
			btnEnd.setScaleX(Global.scaleX);
			btnEnd.setScaleY(Global.scaleY);
		
		CCMenu menu = CCMenu.menu(btnPlay, btnEnd);
		m_mainLayer.addChild(menu);
			menu.setPosition(CGPoint.zero());
			
			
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
		
		// Keeps the best score per level; an equal or lower score leaves the stored one as it is.
		if(Global.g_nCurrentScore[Global.g_nCurLevel] < Global.g_nGameScore) {
			Global.g_nCurrentScore[Global.g_nCurLevel] = Global.g_nGameScore;
		}
		
		// Completing level index n raises the available count to at least n+2, which covers the
		// next level. For example, finishing index 2 makes at least 4 available, and a larger
		// count is never lowered.
		if(Global.g_nAvailableLevelCount < Global.g_nCurLevel+2) {
			Global.g_nAvailableLevelCount = Global.g_nCurLevel + 2;
		}
		
		
		int nStarCount = 0;
		
		// Stars are set by tenths of the target, using integer division. A target of 1000 gives
		// nDelta 100: scores 1000 to 1099 earn one star, 1100 to 1199 two, 1200 and up three, and
		// below 1000 none. With a target under 10, nDelta is 0 and any score reaching the target
		// earns three.
		int nDelta = Global.g_nTargetScore[Global.g_nCurLevel] / 10;
		
		if(Global.g_nTargetScore[Global.g_nCurLevel] + nDelta > Global.g_nGameScore && Global.g_nGameScore >= Global.g_nTargetScore[Global.g_nCurLevel]) {
			nStarCount = 1;
		}
		else if(Global.g_nTargetScore[Global.g_nCurLevel] + nDelta*2 > Global.g_nGameScore && Global.g_nGameScore >= Global.g_nTargetScore[Global.g_nCurLevel]+nDelta) {
			nStarCount = 2;
		}
		else if(Global.g_nTargetScore[Global.g_nCurLevel] + nDelta*2 <= Global.g_nGameScore) {
			nStarCount = 3;
		}
		
		// Star positions in design pixels, converted with iDevPixelX and iDevPixelY below.
		CGPoint[] ptStarPos = new CGPoint[] {
			CGPoint.ccp(183, 231),
			CGPoint.ccp(240, 245),
			CGPoint.ccp(298, 233.5f)
		};
		
		for(int i=0; i<nStarCount; i++) {
			CCSprite sprStar = CCSprite.sprite(String.format("r_star%d.png", i+1));
			m_mainLayer.addChild(sprStar);
				sprStar.setScaleX(Global.scaleX);
				// The Y scale copies the X scale, so stars keep their proportions rather than
				// using scaleY.
				sprStar.setScaleY(sprStar.getScaleX());
				// Each star starts iDevPixelY(50) above the top edge, waits 2 s plus 0.5 s per
				// earlier star, falls in 0.2 s, then calls onStarEffectSound. For example, the
				// third star lands at 3.2 s.
				sprStar.setPosition(Global.iDevPixelX(ptStarPos[i].x), Global.SCREEN_HEIGHT+Global.iDevPixelY(50));
				
				sprStar.runAction(CCSequence.actions(
										CCDelayTime.action(2.0f+i*0.5f),
										CCMoveTo.action(0.2f, CGPoint.ccp(Global.iDevPixelX(ptStarPos[i].x), Global.iDevPixelY(ptStarPos[i].y))),
										CCCallFuncN.action(this, "onStarEffectSound")
						));
		}
		
		Global.saveSettings();
	}
	
	public void onStarEffectSound(Object sender) {
		Global.playSystemEffect(Global._EFFECT_ID.E_STAR_DROP);
	}
	
	public void onPlay(Object sender) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		
		if(Global.g_nLife <= 0) {
			// Android dialogs must be created on the UI thread, hence runOnUiThread; on this path
			// the level index is left unchanged.
			CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
					builder.setMessage("No lives.")
					       .setTitle("Error")
					       .setCancelable(false)
					       .setPositiveButton("OK",
					           new DialogInterface.OnClickListener() {
					    	   public void onClick(DialogInterface dialog, int id) {
					    		   dialog.cancel();
					    	   }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		else {
			
			// The level index is advanced before the target screen is created.
			Global.g_nCurLevel += 1;
			
			CCScene scene = CCScene.node();
			scene.addChild(new LevelTargetLayer(), -1);
			CCDirector.sharedDirector().replaceScene(scene);
		}
	}
	
	public void onEnd(Object sender) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		CCScene scene = CCScene.node();
		scene.addChild(LevelSelectLayer.getInstance(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
		// Clears the success flag and releases children and unused textures, so a later entry
		// starts from an empty layer.
		Global.g_bGameSuccess = false;
		
		
		this.removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}
}
