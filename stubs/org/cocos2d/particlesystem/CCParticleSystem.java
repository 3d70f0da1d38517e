// Stand-in for cocos2d-android's CCParticleSystem (no registry serves the engine): keeps the
// emitter's settings and no particles; it draws nothing. Set to remove itself on finish, it leaves
// its parent once its duration and its particles' life have passed.
package org.cocos2d.particlesystem;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class CCParticleSystem extends CCNode {
	protected final int totalParticles;
	protected float duration, life, lifeVar, elapsed;
	protected boolean autoRemoveOnFinish;

	private final UpdateCallback lifeCallback = new UpdateCallback() {
		public void update(float d) {
			elapsed += d;
			// The engine removes the system once its emitter has stopped and no particle is left,
			// but here a time bound decides.
			if (autoRemoveOnFinish && elapsed >= duration + life + lifeVar)
				removeFromParentAndCleanup(true);
		}
	};

	protected CCParticleSystem(int numberOfParticles) {
		totalParticles = numberOfParticles;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		schedule(lifeCallback);
	}

	public int getTotalParticles() {
		return totalParticles;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float d) {
		duration = d;
	}

	public void setLife(float l) {
		life = l;
	}

	public void setLifeVar(float l) {
		lifeVar = l;
	}

	public void setAutoRemoveOnFinish(boolean b) {
		autoRemoveOnFinish = b;
	}

	/**
	 * These setters ignore their values here, while in the engine they shape the emitted
	 * particles.
	 */
	public void setAngle(float a) {
	}

	public void setAngleVar(float a) {
	}

	public void setEmitterMode(int mode) {
	}

	public void setGravity(CGPoint g) {
	}

	public void setSpeed(float s) {
	}

	public void setSpeedVar(float s) {
	}

	public void setTangentialAccel(float a) {
	}

	public void setTangentialAccelVar(float a) {
	}

	public void setRadialAccel(float a) {
	}

	public void setRadialAccelVar(float a) {
	}

	public void setStartSize(float s) {
	}

	public void setStartSizeVar(float s) {
	}

	public void setEndSize(float s) {
	}

	public void setEndSizeVar(float s) {
	}

	public void setStartColor(ccColor4F c) {
	}

	public void setStartColorVar(ccColor4F c) {
	}

	public void setEndColor(ccColor4F c) {
	}

	public void setEndColorVar(ccColor4F c) {
	}

	public void setTexture(CCTexture2D tex) {
	}

	public void setEmissionRate(float rate) {
	}

	public void setBlendAdditive(boolean b) {
	}
}
