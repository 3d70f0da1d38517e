// Stand-in for cocos2d-android's CCMenuItemImage (no registry serves the engine): a menu item shown
// by an image of the app's assets.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCTextureCache;

public class CCMenuItemImage extends CCMenuItem {
	public static CCMenuItemImage item(String normalImage, String selectedImage) {
		return item(normalImage, selectedImage, null, null);
	}

	public static CCMenuItemImage item(String normalImage, String selectedImage, Object target, String selector) {
		CCMenuItemImage item = new CCMenuItemImage();
		item.setTexture(CCTextureCache.sharedTextureCache().addImage(normalImage));
		item.target_ = target;
		item.selector_ = selector;
		return item;
	}
}
