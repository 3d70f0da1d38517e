// Stand-in for cocos2d-android's CCCallFunc (no registry serves the engine): calls its target's
// method by name, with no argument.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCAction {
	protected final Object targetCallback;
	protected final String selector;

	protected CCCallFunc(Object t, String s) {
		targetCallback = t;
		selector = s;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	public boolean step(float dt) {
		execute();
		return true;
	}

	protected void execute() {
		CCNode.invoke(targetCallback, selector, null, null);
	}
}
