/*
 * A particle actor that keeps its node also as a particle node wrapper. It passes system reset and
 * stop calls to that wrapper. It also applies named emitter settings from a key/value map.
 */
package com.gi.touchybooksmotor.actors;

import android.util.Log;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;
import com.gi.touchybooksmotor.nodes.GIParticleNodeWrapper;

import java.util.HashMap;
import java.util.Set;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4F;

public class GIActorParticle extends GIActor implements IGIActorParticle {
	// Variables
	private GIParticleNodeWrapper particleNode;
	
	// Methods
	public GIActorParticle(String name, GINodeWrapper node) {
		super(name, node);
		
		// The assert runs only when assertions are enabled. Without them, a node of any other
		// wrapper type fails on the cast below with a ClassCastException.
		assert (node instanceof GIParticleNodeWrapper): "Invalid node";
		this.particleNode = (GIParticleNodeWrapper)node;
	}
	
	public void resetSystem() {
		this.particleNode.resetSystem();
	}
	
	public void stopSystem() {
		this.particleNode.stopSystem();
	}

	/**
	 * Each key is matched ignoring case, so "SPEED" and "speed" both set the speed. Scalar
	 * settings must already be Float objects, because a Double or String fails the cast. Position
	 * and gravity are "x,y" strings. Colours are "r,g,b,a" strings. Keys are applied in the map's
	 * iteration order, and one bad value stops the rest.
	 */
	public void changePropierties(HashMap<String, Object> propiertiesData) {
		String propertyName;
		Object value;
		Set<String> propiertiesNames = propiertiesData.keySet();
		
		// When the value is null and assertions are off, the casts pass null on, and the string
		// settings fail when split.
		for(String key : propiertiesNames) {
			propertyName = key;
			value = propiertiesData.get(key);
			
			assert (value != null): "Empty value";
			
			if(propertyName.equalsIgnoreCase("speedVar")) {
				// A boxed Float is unboxed only if the setter takes a primitive float.
				this.particleNode.setSpeedVar((Float)value);
			} else if(propertyName.equalsIgnoreCase("speed")) {
				this.particleNode.setSpeed((Float)value);
			} else if(propertyName.equalsIgnoreCase("position")) {
				// Only the first two parts are used, so "10,20.5,7" gives the point (10, 20.5). A
				// string with fewer than two parts throws ArrayIndexOutOfBoundsException, and a
				// non-numeric part throws NumberFormatException.
				String[] points = ((String)value).split(",");
				CGPoint position = CGPoint.ccp(Float.parseFloat(points[0]), Float.parseFloat(points[1]));
				this.particleNode.setPosition(position);
			} else if(propertyName.equalsIgnoreCase("duration")) {
				this.particleNode.setDuration((Float)value);
			} else if(propertyName.equalsIgnoreCase("gravity")) {
				String[] points = ((String)value).split(",");
				CGPoint gravity = CGPoint.ccp(Float.parseFloat(points[0]), Float.parseFloat(points[1]));
				this.particleNode.setGravity(gravity);
			} else if(propertyName.equalsIgnoreCase("angle")) {
				this.particleNode.setAngle((Float)value);
			} else if(propertyName.equalsIgnoreCase("angleVar")) {
				this.particleNode.setAngleVar((Float)value);
			} else if(propertyName.equalsIgnoreCase("radialAccel")) {
				this.particleNode.setRadialAccel((Float)value);
			} else if(propertyName.equalsIgnoreCase("radialAccelVar")) {
				this.particleNode.setRadialAccelVar((Float)value);
			} else if(propertyName.equalsIgnoreCase("life")) {
				this.particleNode.setLife((Float)value);
			} else if(propertyName.equalsIgnoreCase("lifeVar")) {
				this.particleNode.setLifeVar((Float)value);
			} else if(propertyName.equalsIgnoreCase("startSpin")) {
				this.particleNode.setStartSpin((Float)value);
			} else if(propertyName.equalsIgnoreCase("startSpinVar")) {
				this.particleNode.setStartSpinVar((Float)value);
			} else if(propertyName.equalsIgnoreCase("endSpin")) {
				this.particleNode.setEndSpin((Float)value);
			} else if(propertyName.equalsIgnoreCase("endSpinVar")) {
				this.particleNode.setEndSpinVar((Float)value);
			} else if(propertyName.equalsIgnoreCase("startSize")) {
				this.particleNode.setStartSize((Float)value);
			} else if(propertyName.equalsIgnoreCase("startSizeVar")) {
				this.particleNode.setStartSizeVar((Float)value);
			} else if(propertyName.equalsIgnoreCase("emissionRate")) {
				this.particleNode.setEmissionRate((Float)value);
			} else if(propertyName.equalsIgnoreCase("startColor")) {
				ccColor4F startColor;
				// The four parts are taken in order as red, green, blue and alpha, so "1,0.5,0,1"
				// gives ccColor4F(1, 0.5, 0, 1). Any parts after the fourth are ignored.
				String[] values = ((String)value).split(",");
				startColor = new ccColor4F(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
				this.particleNode.setStartColor(startColor);
			} else if(propertyName.equalsIgnoreCase("startColorVar")) {
				String[] values = ((String)value).split(",");
				ccColor4F startColorVar = new ccColor4F(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
				this.particleNode.setStartColorVar(startColorVar);
			} else if(propertyName.equalsIgnoreCase("endColor")) {
				String[] values = ((String)value).split(",");
				ccColor4F endColor = new ccColor4F(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
				this.particleNode.setEndColor(endColor);
			} else if(propertyName.equalsIgnoreCase("endColorVar")) {
				String[] values = ((String)value).split(",");
				ccColor4F endColorVar = new ccColor4F(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
				this.particleNode.setEndColorVar(endColorVar);
			} else {
				// An unknown key is logged and skipped rather than thrown, and the remaining keys
				// are still applied.
				Log.e(GIActorParticle.class.getSimpleName(), "Propierty " + propertyName + " not found in particle node");
			}
		}
	}
}
