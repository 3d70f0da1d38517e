// Stand-in for cocos2d-android's CCBlink (no registry serves the engine): shows and hides its node
// the given number of times over its duration.
package org.cocos2d.actions.interval;

public class CCBlink extends CCIntervalAction {
	private final int times;

	protected CCBlink(float t, int blinks) {
		super(t);
		times = blinks;
	}

	public static CCBlink action(float t, int blinks) {
		return new CCBlink(t, blinks);
	}

	@Override
	protected void update(float t) {
		if (t < 1) {
			float slice = 1.0f / times;
			target.setVisible(t % slice > slice / 2);
		}
	}
}
