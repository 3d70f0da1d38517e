// Stand-in for cocos2d-android's UpdateCallback (no registry serves the engine): a per-frame timer.
package org.cocos2d.actions;

public interface UpdateCallback {
	void update(float d);
}
