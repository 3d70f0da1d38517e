// Stand-in for cocos2d-android's CCTextureCache (no registry serves the engine): loads the named
// image from the app's assets (a missing image fails, as in the engine) and keeps it by name.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static CCTextureCache sharedTextureCache_;
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		if (sharedTextureCache_ == null)
			sharedTextureCache_ = new CCTextureCache();
		return sharedTextureCache_;
	}

	public CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex != null)
			return tex;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			throw new RuntimeException("can't load image " + path, e);
		}
		tex = new CCTexture2D(path, opts.outWidth, opts.outHeight);
		textures.put(path, tex);
		return tex;
	}

	public void removeUnusedTextures() {
		textures.clear();
	}
}
