/*
 * Wraps a fresh GameLayer in its own scene, added as a child on each entry, and removes and cleans
 * up all children on exit.
 */
package com.cyridex.piramid;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class GameScene extends CCLayer{
	
	@Override
	public void onEnter(){
		super.onEnter();
		CCScene scene = CCScene.node();
		GameLayer gl = new GameLayer();
		scene.addChild(gl);
		
		
		addChild(scene);
	}
	
	@Override
	public void onExit(){
		super.onExit();
		
		
		
		
		this.removeAllChildren(true);
	}
}
