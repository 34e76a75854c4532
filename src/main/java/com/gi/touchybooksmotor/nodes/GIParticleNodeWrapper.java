/*
 * Particle-system wrapper that keeps the node in the base class and also as a typed
 * GIcc2dParticleNode, so emitter settings can be forwarded without a cast on each call. Every
 * method here calls straight through to that particle node, so none of them may run before
 * setCc2dNode has stored it.
 */
package com.gi.touchybooksmotor.nodes;

import com.gi.touchybooksmotor.nodes.cc2d.GIcc2dParticleNode;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class GIParticleNodeWrapper extends GINodeWrapper implements IGIParticleNodeWrapper {
    
    /**
     * The same object as the base class's node, cast once in setCc2dNode.
     */
    GIcc2dParticleNode cc2dParticleNode;
    
    public void resetSystem(){
        cc2dParticleNode.resetSystem();
    }

    public void stopSystem(){
        cc2dParticleNode.stopSystem();
    }

    public void setCc2dNode(CCNode cc2dNode){
        // The assert only runs when assertions are enabled; otherwise a wrong node type passes the
        // base-class setup and then fails at the cast below with a ClassCastException.
        assert cc2dNode instanceof GIcc2dParticleNode : "Invalid node";
        // Base setup, meaning registration on the node and interaction box creation, runs before
        // the typed reference is stored.
        super.setCc2dNode(cc2dNode);

        // With assertions disabled, a null node passes the cast and leaves this field null as
        // well.
        this.cc2dParticleNode = (GIcc2dParticleNode) cc2dNode;
	}
    
    public void setSpeedVar(float speedVar){
        cc2dParticleNode.setSpeedVar(speedVar);
    }
    
    public void setSpeed(float speed){
    	cc2dParticleNode.setSpeed(speed);
    }
    
    public void setDuration(float duration){
    	cc2dParticleNode.setDuration(duration);
    }

    public void setGravity(CGPoint gravity){
        cc2dParticleNode.setGravity(gravity);
    }
    
    public void setAngle(float angle){
        cc2dParticleNode.setAngle(angle);
    }

    public void setAngleVar(float angleVar){
    	cc2dParticleNode.setAngleVar(angleVar);
    }

    public void setRadialAccel(float radialAccel){
        cc2dParticleNode.setRadialAccel(radialAccel);
    }

    public void setRadialAccelVar(float radialAccelVar){
        cc2dParticleNode.setRadialAccelVar(radialAccelVar);
    }

    public void setLife(float life){
        cc2dParticleNode.setLife(life);
    }

    public void setLifeVar(float lifeVar){
        cc2dParticleNode.setLifeVar(lifeVar);
    }

    public void setStartSpin(float startSpin){
        cc2dParticleNode.setStartSpin(startSpin);
    }

    public void setStartSpinVar(float startSpinVar){
        cc2dParticleNode.setStartSpinVar(startSpinVar);
    }

    public void setEndSpin(float endSpin){
        cc2dParticleNode.setEndSpin(endSpin);
    }

    public void setEndSpinVar(float endSpinVar){
        cc2dParticleNode.setEndSpinVar(endSpinVar);
    }

    public void setStartSize(float startSize){
        cc2dParticleNode.setStartSize(startSize);
    }

    public void setStartSizeVar(float startSizeVar){
        cc2dParticleNode.setStartSizeVar(startSizeVar);
    }

    public void setEmissionRate(float emissionRate){
        cc2dParticleNode.setEmissionRate(emissionRate);
    }

    /**
     * Colours here are ccColor4F with four float channels, unlike the ccColor3B used for node
     * tint.
     */
    public void setStartColor(ccColor4F startColor){
        cc2dParticleNode.setStartColor(startColor);
    }

    public void setStartColorVar(ccColor4F startColorVar){
        cc2dParticleNode.setStartColorVar(startColorVar);
    }

    public void setEndColor(ccColor4F endColor){
        cc2dParticleNode.setEndColor(endColor);
    }

    public void setEndColorVar(ccColor4F endColorVar){
        cc2dParticleNode.setEndColorVar(endColorVar);
    }
}
