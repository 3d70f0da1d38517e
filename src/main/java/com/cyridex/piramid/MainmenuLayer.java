/*
 * Builds the title screen: on entry it starts the title music and lays out a scaled background
 * with a single Play button. Play switches to a new scene holding the shared LevelSelectLayer. On
 * exit the layer removes its children and drops unused textures, so the menu images can be freed.
 */
package com.cyridex.piramid;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;

public class MainmenuLayer extends CCLayer {
	public MainmenuLayer() {
	}

	public void onEnter() {
		super.onEnter();

		Global.playBackground(Global._BGM_ID.B_TITLE);

		CCSprite sprBg = CCSprite.sprite("mainmenu_bg.png");
		sprBg.setScaleX(Global.scaleX);
		sprBg.setScaleY(Global.scaleY);
		addChild(sprBg);
		sprBg.setPosition(CGPoint.ccp(Global.SCREEN_WIDTH / 2.0f,
				Global.SCREEN_HEIGHT / 2.0f));

		CCMenuItemImage btnPlay = CCMenuItemImage.item("btnPlay.png",
				"btnPlay.png", this, "onPlay");
		btnPlay.setScaleX(Global.scaleX);
		btnPlay.setScaleY(Global.scaleY);
		// Positions are given in design units and converted to device pixels by iDevPixelX and
		// iDevPixelY.
		btnPlay.setPosition(Global.iDevPixelX(380), Global.iDevPixelY(160));
		CCMenu menu = CCMenu.menu(btnPlay);
		addChild(menu);
		// The menu sits at the origin, so item positions act as layer coordinates.
		menu.setPosition(CGPoint.zero());
	}

	public void onPlay(Object o) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		CCScene scene = CCScene.node();
		// Reuses the LevelSelectLayer singleton, placed at z -1 in a fresh scene.
		scene.addChild(LevelSelectLayer.getInstance(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}

	public void onMultiplay(Object o) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		
	}

	public void onLike(Object o) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
	}

	public void onFacebook(Object o) {
		Global.playSystemEffect(Global._EFFECT_ID.E_CLICK);
		MainActivity activity = ((MainActivity) CCDirector.sharedDirector()
				.getActivity());
		// Posting to mH moves the Facebook submission onto the activity's UI thread.
		activity.mH.sendEmptyMessage(MainActivity.SHOW_FACEBOOK_DLG);
	}

	public void onExit() {
		super.onExit();
		removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}
}
