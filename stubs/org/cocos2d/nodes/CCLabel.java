// Stand-in for cocos2d-android's CCLabel (no registry serves the engine): keeps its text and colour;
// no text is rendered.
package org.cocos2d.nodes;

import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite {
	public enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	private String string_;
	private ccColor3B color_ = ccColor3B.ccWHITE;

	public static CCLabel makeLabel(String string, String fontname, float fontsize) {
		CCLabel label = new CCLabel();
		label.setString(string);
		return label;
	}

	public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontname, float fontsize) {
		return makeLabel(string, fontname, fontsize);
	}

	public void setString(String string) {
		string_ = string;
	}

	public String getString() {
		return string_;
	}

	public void setColor(ccColor3B color) {
		color_ = color;
	}
}
