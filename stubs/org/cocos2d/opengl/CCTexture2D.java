// Stand-in for cocos2d-android's CCTexture2D (no registry serves the engine): the size of an image
// of the app's assets, and its name; no GL texture is made.
package org.cocos2d.opengl;

public class CCTexture2D {
	private final String name;
	private final int width, height;

	public CCTexture2D(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** The asset's file name. */
	@Override
	public String toString() {
		return name;
	}
}
