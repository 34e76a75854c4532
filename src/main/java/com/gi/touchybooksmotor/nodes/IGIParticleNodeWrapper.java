/*
 * Emitter controls for particle wrappers: starting and stopping the system, plus setters for
 * emission, motion, spin, size and colour, most of them with a matching Var setter.
 * GIParticleNodeWrapper forwards every method to its particle node.
 */
package com.gi.touchybooksmotor.nodes;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public interface IGIParticleNodeWrapper{
    /**
     * Both act on the whole system, and GIParticleNodeWrapper hands them to its particle node
     * unchanged.
     */
    public void resetSystem();
    public void stopSystem();

    public void setSpeedVar(float speedVar);
    public void setSpeed(float speed);
    public void setDuration(float duration) ;
    public void setGravity(CGPoint gravity);
    public void setAngle(float angle);
    public void setAngleVar(float angleVar);
    public void setRadialAccel(float radialAccel);
    public void setRadialAccelVar(float radialAccelVar);
    public void setLife(float life);
    public void setLifeVar(float lifeVar);
    public void setStartSpin(float startSpin);
    public void setStartSpinVar(float startSpinVar);
    public void setEndSpin(float endSpin);
    public void setEndSpinVar(float endSpinVar);
    public void setStartSizeVar(float startSizeVar);
    public void setEmissionRate(float emissionRate);
    public void setStartColor(ccColor4F startColor);
    public void setStartColorVar(ccColor4F startColorVar);
    public void setEndColor(ccColor4F endColor);
    public void setEndColorVar(ccColor4F endColorVar);
}
