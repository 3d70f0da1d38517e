// Stand-in for cocos2d-android's CCCallFuncN (no registry serves the engine): calls its target's
// method by name with the node that runs the action.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCCallFuncN extends CCCallFunc {
	protected CCCallFuncN(Object t, String s) {
		super(t, s);
	}

	public static CCCallFuncN action(Object target, String selector) {
		return new CCCallFuncN(target, selector);
	}

	@Override
	protected void execute() {
		CCNode.invoke(targetCallback, selector, Object.class, target);
	}
}
