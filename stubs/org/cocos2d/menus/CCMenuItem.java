// Stand-in for cocos2d-android's CCMenuItem (no registry serves the engine): calls its target's
// selector by name, with itself as the sender, when a touch activates it.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItem extends CCSprite {
	protected Object target_;
	protected String selector_;
	protected boolean isEnabled_ = true;

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void activate() {
		if (isEnabled_ && target_ != null)
			CCNode.invoke(target_, selector_, Object.class, this);
	}
}
