// Stand-in for cocos2d-android's CCMenu (no registry serves the engine): a touch that begins and ends
// on an enabled, visible item activates it.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenu extends CCLayer {
	private CCMenuItem selectedItem;

	public static CCMenu menu(CCMenuItem... items) {
		// The menu stays at the origin here, while the engine's menu starts centred on the screen.
		CCMenu menu = new CCMenu();
		menu.isTouchEnabled_ = true;
		for (CCMenuItem item : items)
			menu.addChild(item);
		return menu;
	}

	private CCMenuItem itemForTouch(MotionEvent event) {
		float x = event.getX();
		float y = CCDirector.sharedDirector().winSize().height - event.getY();
		for (CCNode child : getChildren()) {
			if (!(child instanceof CCMenuItem) || !child.getVisible() || !((CCMenuItem) child).isEnabled())
				continue;
			CGPoint lo = child.convertToWorldSpace(0, 0);
			CGPoint hi = child.convertToWorldSpace(child.getContentSize().width, child.getContentSize().height);
			if (x >= Math.min(lo.x, hi.x) && x <= Math.max(lo.x, hi.x) && y >= Math.min(lo.y, hi.y) && y <= Math.max(lo.y, hi.y))
				return (CCMenuItem) child;
		}
		return null;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// No item is marked selected here, unlike the engine's menu, which marks the touched item
		// selected.
		selectedItem = itemForTouch(event);
		return selectedItem != null;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CCMenuItem item = selectedItem;
		selectedItem = null;
		if (item != null && item == itemForTouch(event))
			item.activate();
		return item != null;
	}
}
