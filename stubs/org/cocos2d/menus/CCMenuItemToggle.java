// Stand-in for cocos2d-android's CCMenuItemToggle (no registry serves the engine): shows one of its
// items; a touch moves it to the next one, then calls its selector.
package org.cocos2d.menus;

public class CCMenuItemToggle extends CCMenuItem {
	private CCMenuItem[] subItems;
	private int selectedIndex_ = -1;

	public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
		CCMenuItemToggle toggle = new CCMenuItemToggle();
		toggle.target_ = target;
		toggle.selector_ = selector;
		toggle.subItems = items;
		toggle.setSelectedIndex(0);
		return toggle;
	}

	public void setSelectedIndex(int index) {
		if (selectedIndex_ >= 0)
			removeChild(subItems[selectedIndex_], false);
		selectedIndex_ = index;
		CCMenuItem item = subItems[index];
		addChild(item);
		contentSize_ = item.getContentSize();
		item.setAnchorPoint(0, 0);
		item.setPosition(0, 0);
	}

	public int selectedIndex() {
		return selectedIndex_;
	}

	@Override
	public void activate() {
		if (isEnabled_)
			setSelectedIndex((selectedIndex_ + 1) % subItems.length);
		super.activate();
	}
}
