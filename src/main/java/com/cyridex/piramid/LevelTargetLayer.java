/*
 * Shows the goal of the current level (Global.g_nCurLevel) before play and lets the player start
 * it or go back to the level map. onEnter builds a fixed background and a panel layer that slides
 * down from above the screen. The panel carries the dialog art, the Play and End buttons, and
 * three labels read from Global's per-level arrays. onPlay starts GameLayer's shared instance only
 * while Global.g_nLife is above zero and otherwise shows an alert.
 */
package com.cyridex.piramid;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class LevelTargetLayer extends CCLayer{

	CCLayer m_mainLayer;
	
	@Override
	public void onEnter(){
		super.onEnter();
		
		CCSprite sprBg = CCSprite.sprite("target_bg.png");
		addChild(sprBg);
		sprBg.setPosition(Global.SCREEN_WIDTH/2, Global.SCREEN_HEIGHT/2);
		sprBg.setScaleX(Global.scaleX);
		sprBg.setScaleY(Global.scaleY);
		
		this.m_mainLayer = CCLayer.node();
		addChild(this.m_mainLayer);
		// Starts one screen height up, off the top, and moves to the origin in 1.3 s so the whole
		// panel drops into place while the background stays still.
		m_mainLayer.setPosition(0, Global.SCREEN_HEIGHT);
		m_mainLayer.runAction(CCMoveTo.action(1.3f, CGPoint.zero()));
		
		CCSprite sprDlg = CCSprite.sprite("dlg_bg.png");
		m_mainLayer.addChild(sprDlg);
		sprDlg.setScaleX(Global.scaleX);
		sprDlg.setScaleY(Global.scaleY);
		sprDlg.setPosition(Global.SCREEN_WIDTH / 2, Global.SCREEN_HEIGHT / 2);

		CCMenuItemImage btnPlay = CCMenuItemImage.item("btnPlay_l.png", "btnPlay_l.png", this, "onPlay");
		btnPlay.setScaleX(Global.scaleX);
		btnPlay.setScaleY(Global.scaleY);
		btnPlay.setPosition(Global.SCREEN_WIDTH/2 - Global.iDevPixelX(50), Global.iDevPixelY(60));

		CCMenuItemImage btnEnd = CCMenuItemImage.item("btnEnd_l.png", "btnEnd_l.png", this, "onEnd");
		btnEnd.setScaleX(Global.scaleX);
		btnEnd.setScaleY(Global.scaleY);
		btnEnd.setPosition(Global.SCREEN_WIDTH/2 + Global.iDevPixelX(50), Global.iDevPixelY(60));

		
		CCMenu menu = CCMenu.menu(btnPlay, btnEnd);
		m_mainLayer.addChild(menu);
		// The menu sits at the origin, so item positions are screen coordinates; Play and End sit
		// 50 design pixels either side of centre.
		menu.setPosition(CGPoint.zero());
		
		// Levels are indexed from zero, so index 0 shows "Level 1".
		CCLabel lblLevelNumber = CCLabel.makeLabel(String.format("Level %d", Global.g_nCurLevel + 1), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblLevelNumber);
		lblLevelNumber.setPosition(Global.SCREEN_WIDTH/2, Global.iDevPixelY(280));
		lblLevelNumber.setColor(ccColor3B.ccc3(255, 255, 255));
		
		CCLabel lblTargetScore = CCLabel.makeLabel(String.format("Target: %d", Global.g_nTargetScore[Global.g_nCurLevel]), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblTargetScore);
		lblTargetScore.setPosition(Global.SCREEN_WIDTH/2, Global.iDevPixelY(180));
		lblTargetScore.setColor(ccColor3B.ccc3(255, 64, 0));
		
		// Condition codes other than the four below leave this label empty.
		String strTargetAction = "";
		if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.SCORE_C){
			// For SCORE_C levels the detail value is a move limit; for TIME_C the same array holds
			// a time limit.
			strTargetAction = String.format("Get %d points in %d moves", Global.g_nTargetScore[Global.g_nCurLevel], Global.g_nConditionDetail[Global.g_nCurLevel]);
		}else if (Global.g_nLevelCondition[Global.g_nCurLevel] == Global.TIME_C) {
			strTargetAction = String.format("Get %d points in %d times", Global.g_nTargetScore[Global.g_nCurLevel], Global.g_nConditionDetail[Global.g_nCurLevel]);
		} else if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_JERRY_C){
			strTargetAction = "Clear all jerry";
		} else if(Global.g_nLevelCondition[Global.g_nCurLevel] == Global.R_ITEM_C){
			strTargetAction = "Bring All Ingredients down to the bottom!";
		}
		
		CCLabel lblTargetAction = CCLabel.makeLabel(strTargetAction, CGSize.make(Global.iDevPixelX(200), Global.iDevPixelY(40)), CCLabel.TextAlignment.CENTER, "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblTargetAction);
		lblTargetAction.setPosition(Global.SCREEN_WIDTH/2, Global.iDevPixelY(150));
		lblTargetAction.setColor(ccColor3B.ccc3(255,64,0));
	}
	@Override
	public void onExit() {
		super.onExit();
		// Passing true also runs cleanup on the children, stopping the slide action and freeing
		// what onEnter built.
		removeAllChildren(true);
	}
	
	public void onPlay(Object sender){
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		
		// No life is spent here; this only checks that one is available.
		if(Global.g_nLife > 0){
			CCScene scene = CCScene.node();
			scene.addChild(GameLayer.getInstance(), -1);
			CCDirector.sharedDirector().replaceScene(scene);
		} else {
			// Android dialogs must be built on the UI thread, so the alert is posted there.
			CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
					builder.setMessage("No lives.")
					       .setTitle("Error")
					       .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           @Override
					           public void onClick(DialogInterface dialog, int id) {
					                // Closes only the alert; the player stays on this screen.
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		
	}
	
	public void onEnd(Object sender){
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		CCScene scene = CCScene.node();
		// Returns to the shared level map instance, which getInstance rebuilds if onExit cleared
		// it.
		scene.addChild(LevelSelectLayer.getInstance(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}
}
