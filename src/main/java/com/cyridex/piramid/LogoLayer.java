/*
 * Splash screen that sets Global's screen-scaling values, shows a logo for three seconds and then
 * moves to the main menu.
 */
package com.cyridex.piramid;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;

public class LogoLayer extends CCLayer {

	public static CCScene scene() {
		CCScene scene = CCScene.node();
		LogoLayer layer = new LogoLayer();
		scene.addChild(layer);
		return scene;
	}

	public LogoLayer() {
    	// Other layers read these values. Each scale compares the real window with the BASE_WIDTH
    	// by BASE_HEIGHT design size.
    	Global.SCREEN_WIDTH = CCDirector.sharedDirector().winSize().width;
        Global.SCREEN_HEIGHT = CCDirector.sharedDirector().winSize().height;
        Global.scaleY = Global.SCREEN_HEIGHT / Global.BASE_HEIGHT;
        Global.scaleX = Global.SCREEN_WIDTH / Global.BASE_WIDTH;
        
        Global.convertX = Global.scaleX * Global.IPHONE_X;
        Global.convertY = Global.scaleY * Global.IPHONE_Y;
	}
	
	@Override
	public void onEnter(){
		super.onEnter();
		
		CCSprite sprite = CCSprite.sprite("logo.png");
		sprite.setPosition(Global.SCREEN_WIDTH/2, Global.SCREEN_HEIGHT/2);
		addChild(sprite);
		sprite.setScaleX(Global.scaleX);
		sprite.setScaleY(Global.scaleY);
		// Fires every 3 s, but logoTimer unschedules itself, so it runs once.
		schedule("logoTimer", 3.0f);
	}
	
	public void logoTimer(float deltaTime){
		unschedule("logoTimer");
		
		
		CCScene scene = CCScene.node();
		scene.addChild(new MainmenuLayer(), -1);
		CCDirector.sharedDirector().replaceScene(scene);
	}
	
	@Override
	public void onExit() {
		// Children are removed first so the logo texture is no longer used and the cache purge can
		// release it.
		removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		super.onExit();
	}
}
