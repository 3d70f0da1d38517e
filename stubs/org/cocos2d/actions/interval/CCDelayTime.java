// Stand-in for cocos2d-android's CCDelayTime (no registry serves the engine): waits its duration.
package org.cocos2d.actions.interval;

public class CCDelayTime extends CCIntervalAction {
	protected CCDelayTime(float d) {
		super(d);
	}

	public static CCDelayTime action(float d) {
		return new CCDelayTime(d);
	}

	@Override
	protected void update(float t) {
	}
}
