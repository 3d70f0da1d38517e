// Stand-in for cocos2d-android's CCSprite (no registry serves the engine): a node with an image of
// the app's assets; its content size is the image's.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	protected CCTexture2D texture_;
	protected int opacity_ = 255;

	protected CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public static CCSprite sprite(String filepath) {
		CCSprite sprite = new CCSprite();
		sprite.setTexture(CCTextureCache.sharedTextureCache().addImage(filepath));
		return sprite;
	}

	public void setTexture(CCTexture2D tex) {
		texture_ = tex;
		contentSize_ = CGSize.make(tex.getWidth(), tex.getHeight());
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	public void setOpacity(int opacity) {
		// Stored only; cocos2d-android applies it when drawing.
		opacity_ = opacity;
	}
}
