// Stand-in for cocos2d-android's CCAction (no registry serves the engine): an action run on a node
// frame by frame.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;

	public void startWithTarget(CCNode aTarget) {
		target = aTarget;
	}

	/** Advances the action by dt seconds; true once it is done. */
	public abstract boolean step(float dt);
}
