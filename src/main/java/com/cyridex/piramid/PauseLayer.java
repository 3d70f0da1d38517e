/*
 * Builds a pause screen: a scaled background stays fixed while a child layer holding the dialog
 * sprite, two buttons and three labels slides down from above. The labels read the current level,
 * its target score and the running score from Global. Play either shows a blocking "No lives."
 * alert or moves to a new LevelTargetLayer scene. End moves to the shared LevelSelectLayer
 * instance. Leaving the layer clears the pause flag, drops its children and frees textures no
 * longer in use.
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
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class PauseLayer extends CCLayer {
	/**
	 * Parent of everything that slides in; onEnter creates a new one each time it runs, and the
	 * background is not part of it.
	 */
	CCLayer m_mainLayer;
	
	public void onEnter() {
		super.onEnter();
		
		// background
		CCSprite sprBg = CCSprite.sprite("target_bg.png");
		addChild(sprBg);
		sprBg.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.SCREEN_HEIGHT / 2.0f);
		sprBg.setScaleX(Global.scaleX);
		sprBg.setScaleY(Global.scaleY);
		
		// main layer, slides in from the top
		m_mainLayer = CCLayer.node();
		addChild(m_mainLayer);
		// Starting one full screen height up puts the dialog just off-screen, so the 1.3-second
		// move to (0, 0) shows it sliding down into place.
		m_mainLayer.setPosition(0, Global.SCREEN_HEIGHT);
		m_mainLayer.runAction(CCMoveTo.action(1.3f, CGPoint.ccp(0, 0)));
		
		// sprite for dialog
		CCSprite sprDlg = CCSprite.sprite("dlg_bg.png");
		sprDlg.setScaleX(Global.scaleX);
		sprDlg.setScaleY(Global.scaleY);
		m_mainLayer.addChild(sprDlg);
		sprDlg.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.SCREEN_HEIGHT / 2.0f);
		
		// buttons
        CCMenuItemImage btnPlay = CCMenuItemImage.item("btnPlay_l.png", "btnPlay_l.png", this, "onPlay");
        // The two buttons sit 50 scaled units left and right of the centre, at the same scaled
        // height of 60.
        btnPlay.setPosition(Global.SCREEN_WIDTH / 2.0f - Global.iDevPixelX(50), Global.iDevPixelY(60));
		btnPlay.setScaleX(Global.scaleX);
		btnPlay.setScaleY(Global.scaleY);
		
        CCMenuItemImage btnEnd = CCMenuItemImage.item("btnEnd_l.png", "btnEnd_l.png", this, "onEnd");
        btnEnd.setPosition(Global.SCREEN_WIDTH / 2.0f + Global.iDevPixelX(50), Global.iDevPixelY(60));
		btnEnd.setScaleX(Global.scaleX);
		btnEnd.setScaleY(Global.scaleY);
	
        CCMenu menu = CCMenu.menu(btnPlay, btnEnd);
        m_mainLayer.addChild(menu);
        // With the menu at the origin, the item positions set above count as positions in
        // m_mainLayer.
        menu.setPosition(CGPoint.zero());
		
        // level number
		CCLabel lblLevelNumber = CCLabel.makeLabel(String.format("Level %d", Global.g_nCurLevel+1), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblLevelNumber);
		lblLevelNumber.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.iDevPixelY(280));
		lblLevelNumber.setColor(ccColor3B.ccc3(254, 81, 155));

		// target score label
		CCLabel lblTargetScore = CCLabel.makeLabel(String.format("Target: %d", Global.g_nTargetScore[Global.g_nCurLevel]), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblTargetScore);
		lblTargetScore.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.iDevPixelY(130));
		lblTargetScore.setColor(ccColor3B.ccc3(255, 0, 255));
		
		// player's score label
		CCLabel lblScore = CCLabel.makeLabel(String.format("Your score: %d", Global.g_nGameScore), "Candcu__.ttf", Global.iDevPixelX(16));
		m_mainLayer.addChild(lblScore);
		lblScore.setPosition(Global.SCREEN_WIDTH / 2.0f, Global.iDevPixelY(110));
		lblScore.setColor(ccColor3B.ccc3(255, 0, 255));
	
		// lives are full: save the current time (seconds since the epoch) to preferences
		if (Global.g_nLife == Global.g_nMaxLife) {
			Global.saveSharedPrefers("lifeTime", (int) (System.currentTimeMillis() / 1000));
		}
	}
	
	public void onStarEffectSound(Object sender) {
		Global.playSystemEffect(Global._EFFECT_ID.E_STAR_DROP);
	}

	public void onPlay(Object sender) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		
		if (Global.g_nLife <= 0) { // player is out of lives
			// Android dialogs must be created on the UI thread, so the alert is built inside
			// runOnUiThread instead of in this menu callback.
			CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
			
					// Because the dialog cannot be cancelled, only OK closes it, and the player
					// stays on the pause screen.
					builder.setMessage("No lives.")
						   .setTitle("Error")
						   .setCancelable(false)
						   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
	
	public void onExit() {
		super.onExit();
		// This runs whichever button left the screen, so the pause flag is cleared on both paths.
		Global.g_bGamePause = false;
		this.removeAllChildren(true);
		// Clean cache
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}
}
