// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.particlesystem;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCTextureProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;

/**
 * A particle emitter's settings; no particle is emitted or drawn. Emitter mode 0 (gravity) keeps
 * its settings in modeA, mode 1 (radius) in modeB; the other one is null.
 */
public class CCParticleSystem extends CCNode implements CCTextureProtocol {
	public static class ModeA {
		public CGPoint gravity = CGPoint.zero();
		public float speed, speedVar, radialAccel, radialAccelVar, tangentialAccel, tangentialAccelVar;
	}

	public static class ModeB {
		public float startRadius, startRadiusVar, endRadius, endRadiusVar, rotatePerSecond,
				rotatePerSecondVar;
	}

	/** One particle's own mode data; none is kept here. */
	public static class CCParticle {
		public Object modeA, modeB;
	}

	public ModeA modeA = new ModeA();
	public ModeB modeB;
	protected CCParticle[] particles;
	protected boolean active = true;
	private int emitterMode;
	private final int totalParticles;
	private float angle, angleVar, duration, startSize, startSizeVar, endSize, endSizeVar, life,
			lifeVar, emissionRate, startSpin, startSpinVar, endSpin, endSpinVar;
	private ccColor4F startColor, startColorVar, endColor, endColorVar;
	private CGPoint posVar;
	private ccBlendFunc blendFunc;
	private CCTexture2D texture;

	protected CCParticleSystem(int totalParticles) {
		this.totalParticles = totalParticles;
		particles = new CCParticle[totalParticles];
		for (int i = 0; i < totalParticles; i++)
			particles[i] = new CCParticle();
	}

	public int getTotalParticles() {
		return totalParticles;
	}

	public float getLife() {
		return life;
	}

	public void setEmitterMode(int mode) {
		if (mode == emitterMode)
			return;
		emitterMode = mode;
		modeA = mode == 0 ? new ModeA() : null;
		modeB = mode == 0 ? null : new ModeB();
	}

	/**
	 * Only marks the emitter active again. In cocos2d-android, resetSystem also restarts the
	 * elapsed time and every particle's life; no particle is simulated in this stub, so there is
	 * nothing to restart.
	 */
	public void resetSystem() {
		active = true;
	}

	/**
	 * Only clears the active flag. In cocos2d-android, stopSystem also sets the elapsed time to
	 * the duration and the emit counter to zero.
	 */
	public void stopSystem() {
		active = false;
	}

	public void setSpeed(float speed) {
		modeA.speed = speed;
	}

	public void setSpeedVar(float speedVar) {
		modeA.speedVar = speedVar;
	}

	public void setRadialAccel(float radialAccel) {
		modeA.radialAccel = radialAccel;
	}

	public void setRadialAccelVar(float radialAccelVar) {
		modeA.radialAccelVar = radialAccelVar;
	}

	public void setGravity(CGPoint gravity) {
		modeA.gravity = CGPoint.ccp(gravity.x, gravity.y);
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setAngleVar(float angleVar) {
		this.angleVar = angleVar;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public void setStartSize(float startSize) {
		this.startSize = startSize;
	}

	public void setStartSizeVar(float startSizeVar) {
		this.startSizeVar = startSizeVar;
	}

	public void setEndSize(float endSize) {
		this.endSize = endSize;
	}

	public void setEndSizeVar(float endSizeVar) {
		this.endSizeVar = endSizeVar;
	}

	public void setLife(float life) {
		this.life = life;
	}

	public void setLifeVar(float lifeVar) {
		this.lifeVar = lifeVar;
	}

	public void setEmissionRate(float emissionRate) {
		this.emissionRate = emissionRate;
	}

	public void setStartSpin(float startSpin) {
		this.startSpin = startSpin;
	}

	public void setStartSpinVar(float startSpinVar) {
		this.startSpinVar = startSpinVar;
	}

	public void setEndSpin(float endSpin) {
		this.endSpin = endSpin;
	}

	public void setEndSpinVar(float endSpinVar) {
		this.endSpinVar = endSpinVar;
	}

	public void setStartColor(ccColor4F color) {
		startColor = color;
	}

	public void setStartColorVar(ccColor4F color) {
		startColorVar = color;
	}

	public void setEndColor(ccColor4F color) {
		endColor = color;
	}

	public void setEndColorVar(ccColor4F color) {
		endColorVar = color;
	}

	public void setPosVar(CGPoint posVar) {
		this.posVar = posVar;
	}

	public void setBlendFunc(ccBlendFunc blendFunc) {
		this.blendFunc = blendFunc;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}
}
