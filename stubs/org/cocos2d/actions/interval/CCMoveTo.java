// Stand-in for cocos2d-android's CCMoveTo (no registry serves the engine): moves its node to a point.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	private final CGPoint endPosition;
	private CGPoint startPosition;

	protected CCMoveTo(float t, CGPoint pos) {
		super(t);
		endPosition = CGPoint.ccp(pos.x, pos.y);
	}

	public static CCMoveTo action(float t, CGPoint pos) {
		return new CCMoveTo(t, pos);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		startPosition = aTarget.getPosition();
	}

	@Override
	protected void update(float t) {
		target.setPosition(startPosition.x + (endPosition.x - startPosition.x) * t,
				startPosition.y + (endPosition.y - startPosition.y) * t);
	}
}
