// Stand-in for cocos2d-android's CGPoint (no registry serves the engine).
package org.cocos2d.types;

public class CGPoint {
	public float x, y;

	private CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint ccp(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint make(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint zero() {
		return new CGPoint(0, 0);
	}

	public static boolean equalToPoint(CGPoint p1, CGPoint p2) {
		return p1.x == p2.x && p1.y == p2.y;
	}
}
