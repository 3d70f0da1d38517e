// Stand-in for cocos2d-android's CGSize (no registry serves the engine).
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	private CGSize(float w, float h) {
		width = w;
		height = h;
	}

	public static CGSize make(float w, float h) {
		return new CGSize(w, h);
	}
}
