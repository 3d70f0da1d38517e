// Stand-in for cocos2d-android's CCSequence (no registry serves the engine): runs its actions in turn.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCAction {
	private final CCAction[] actions;
	private int current;

	protected CCSequence(CCAction... actions) {
		this.actions = actions;
	}

	public static CCSequence actions(CCAction... actions) {
		return new CCSequence(actions);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		current = 0;
		actions[0].startWithTarget(aTarget);
	}

	@Override
	public boolean step(float dt) {
		while (actions[current].step(dt)) {
			if (++current == actions.length)
				return true;
			actions[current].startWithTarget(target);
			// Leftover time is dropped here, unlike the engine's sequence, which carries it into
			// the next action.
			dt = 0;
		}
		return false;
	}
}
