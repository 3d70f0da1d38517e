// Stand-in for cocos2d-android's SoundEngine (no registry serves the engine): music on Android's
// MediaPlayer and effects on its SoundPool, both from the app's raw resources.
package org.cocos2d.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundEngine {
	private static SoundEngine sharedEngine_;
	private final HashMap<Integer, MediaPlayer> sounds = new HashMap<Integer, MediaPlayer>();
	private final HashMap<Integer, Integer> effects = new HashMap<Integer, Integer>();
	private SoundPool soundPool;
	private MediaPlayer current;
	private float soundVolume = 1f, effectsVolume = 1f;

	public static SoundEngine sharedEngine() {
		if (sharedEngine_ == null)
			sharedEngine_ = new SoundEngine();
		return sharedEngine_;
	}

	public void preloadSound(Context ctx, int resId) {
		if (!sounds.containsKey(resId))
			sounds.put(resId, MediaPlayer.create(ctx, resId));
	}

	public void playSound(Context ctx, int resId, boolean loop) {
		preloadSound(ctx, resId);
		MediaPlayer mp = sounds.get(resId);
		if (current != null && current != mp && current.isPlaying())
			current.pause();
		current = mp;
		if (mp == null)
			return;
		mp.setLooping(loop);
		mp.setVolume(soundVolume, soundVolume);
		mp.start();
	}

	public void pauseSound() {
		if (current != null && current.isPlaying())
			current.pause();
	}

	public void resumeSound() {
		if (current != null && !current.isPlaying())
			current.start();
	}

	public void setSoundVolume(float volume) {
		soundVolume = volume;
		if (current != null)
			current.setVolume(volume, volume);
	}

	public void playEffect(Context ctx, int resId) {
		if (soundPool == null)
			soundPool = new SoundPool.Builder().setMaxStreams(8)
					.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		Integer soundId = effects.get(resId);
		if (soundId == null) {
			soundId = soundPool.load(ctx, resId, 1);
			effects.put(resId, soundId);
		}
		soundPool.play(soundId, effectsVolume, effectsVolume, 1, 0, 1f);
	}

	public void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}

	public void realesAllSounds() {
		for (MediaPlayer mp : sounds.values())
			if (mp != null)
				mp.release();
		sounds.clear();
		current = null;
		if (soundPool != null)
			soundPool.release();
		soundPool = null;
		effects.clear();
	}
}
