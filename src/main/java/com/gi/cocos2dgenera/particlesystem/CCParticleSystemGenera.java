/*
 * Builds a cocos2d quad particle system from a plist dictionary, parsed by PlistParser from a file
 * name or an input stream; both routes hand the map to makeFX. makeFX reads each numeric value
 * through toString and Float.valueOf, so integers, reals or numeric strings are all accepted,
 * while the two blend factors must be stored as Integer. A missing key causes a
 * NullPointerException partway through configuration. Only emitter types 0 and 1 fill their
 * mode-specific fields. The texture is loaded by name through the shared texture cache, with a
 * tiff name mapped to png.
 */
package com.gi.cocos2dgenera.particlesystem;

import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCQuadParticleSystem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;
import org.cocos2d.utils.PlistParser;

/** 
 * Sistema de partical.
 */
public class CCParticleSystemGenera {

	/**
	 * Make cc quad particle system.
	 * @param _file the file
	 * @return the CC quad particle system
	 */
	public static CCQuadParticleSystem makeCCQuadParticleSystem(String _file) {
    	
		CCQuadParticleSystem ccQuadParticleSystem = null;
    	// Parses by file name; the resulting map goes straight to makeFX, and whatever it throws
    	// propagates to the caller.
    	HashMap<String, Object> dicc = PlistParser.parse(_file);
    		    	
    	ccQuadParticleSystem = makeFX(dicc);
    	
    	return ccQuadParticleSystem;
    }
	
	/**
	 * Make cc quad particle system.
	 * @param inputStream the input stream
	 * @return the CC quad particle system
	 */
	public static CCQuadParticleSystem makeCCQuadParticleSystem(InputStream inputStream) {

		CCQuadParticleSystem ccQuadParticleSystem = null;
    	// Same as the file-name variant but parses from the given stream.
    	HashMap<String, Object> dicc = PlistParser.parse(inputStream);

    	ccQuadParticleSystem = makeFX(dicc);

    	return ccQuadParticleSystem;
    }

	/**
	 * Make fx.
	 * @param _dicc the dicc
	 * @return the CC quad particle system
	 */
	public static CCQuadParticleSystem makeFX(HashMap<String, Object> _dicc) {

		// The capacity is read as a float and then truncated, so "250.0" and "250.9" both give 250
		// particles.
		CCQuadParticleSystem fx = new CCQuadParticleSystem((int) Float.valueOf(_dicc.get("maxParticles").toString()).floatValue());

		fx.setAngle(Float.valueOf(_dicc.get("angle").toString()).floatValue());
		fx.setAngleVar(Float.valueOf(_dicc.get("angleVariance").toString()).floatValue());

		fx.setDuration(Float.valueOf(_dicc.get("duration").toString()).floatValue());

		// These values are cast rather than parsed, so a real or string value here throws
		// ClassCastException.
		int blendFuncSource = ((Integer) _dicc.get("blendFuncSource")).intValue();
		int blendFuncDestination = ((Integer) _dicc.get("blendFuncDestination")).intValue();

		ccBlendFunc blendFunc = new ccBlendFunc(blendFuncSource, blendFuncDestination);
		fx.setBlendFunc(blendFunc);

		// Each channel is read on its own and combined into a ccColor4F. The same four-key pattern
		// repeats for start, start variance, finish and finish variance.
		float r = Float.valueOf(_dicc.get("startColorRed").toString()).floatValue();
		float g = Float.valueOf(_dicc.get("startColorGreen").toString()).floatValue();
		float b = Float.valueOf(_dicc.get("startColorBlue").toString()).floatValue();
		float alpha = Float.valueOf(_dicc.get("startColorAlpha").toString()).floatValue();
		fx.setStartColor(new ccColor4F(r, g, b, alpha));

		r = Float.valueOf(_dicc.get("startColorVarianceRed").toString()).floatValue();
		g = Float.valueOf(_dicc.get("startColorVarianceGreen").toString()).floatValue();
		b = Float.valueOf(_dicc.get("startColorVarianceBlue").toString()).floatValue();
		alpha = Float.valueOf(_dicc.get("startColorVarianceAlpha").toString()).floatValue();
		fx.setStartColorVar(new ccColor4F(r, g, b, alpha));

		r = Float.valueOf(_dicc.get("finishColorRed").toString()).floatValue();
		g = Float.valueOf(_dicc.get("finishColorGreen").toString()).floatValue();
		b = Float.valueOf(_dicc.get("finishColorBlue").toString()).floatValue();
		alpha = Float.valueOf(_dicc.get("finishColorAlpha").toString()).floatValue();

		fx.setEndColor(new ccColor4F(r, g, b, alpha));

		r = Float.valueOf(_dicc.get("finishColorVarianceRed").toString()).floatValue();
		g = Float.valueOf(_dicc.get("finishColorVarianceGreen").toString()).floatValue();
		b = Float.valueOf(_dicc.get("finishColorVarianceBlue").toString()).floatValue();
		alpha = Float.valueOf(_dicc.get("finishColorVarianceAlpha").toString()).floatValue();

		fx.setEndColorVar(new ccColor4F(r, g, b, alpha));

		// Start and end sizes and their variances map one-to-one from the plist size keys.
		fx.setStartSize(Float.valueOf(_dicc.get("startParticleSize").toString()).floatValue());
		fx.setStartSizeVar(Float.valueOf(_dicc.get("startParticleSizeVariance").toString()).floatValue());
		fx.setEndSize(Float.valueOf(_dicc.get("finishParticleSize").toString()).floatValue());
		fx.setEndSizeVar(Float.valueOf(_dicc.get("finishParticleSizeVariance").toString()).floatValue());

		float x = Float.valueOf(_dicc.get("sourcePositionx").toString()).floatValue();
		float y = Float.valueOf(_dicc.get("sourcePositiony").toString()).floatValue();

		// The emitter position is written straight to the position_ field rather than through a
		// setter.
		fx.position_ = CGPoint.make(x, y);

		fx.setPosVar(CGPoint.make(Float.valueOf(_dicc.get("sourcePositionVariancex").toString()).floatValue(), Float.valueOf(_dicc.get("sourcePositionVariancey").toString()).floatValue()));

		// The emitter type is truncated to int and set as the mode. Only 0 and 1 read extra keys,
		// so any other value leaves both mode blocks untouched.
		int em = (int) Float.valueOf(_dicc.get("emitterType").toString()).floatValue();
		fx.setEmitterMode(em);

		// 0: gravity mode
		if(em == 0) {
			fx.modeA.gravity.x = Float.valueOf(_dicc.get("gravityx").toString()).floatValue();
			fx.modeA.gravity.y =  Float.valueOf(_dicc.get("gravityy").toString()).floatValue();

			fx.modeA.speed =  Float.valueOf(_dicc.get("speed").toString()).floatValue();
			fx.modeA.speedVar =  Float.valueOf(_dicc.get("speedVariance").toString()).floatValue();

			fx.modeA.radialAccel =  Float.valueOf(_dicc.get("radialAcceleration").toString()).floatValue();
			fx.modeA.radialAccelVar =  Float.valueOf(_dicc.get("radialAccelVariance").toString()).floatValue();

			fx.modeA.tangentialAccel =  Float.valueOf(_dicc.get("tangentialAcceleration").toString()).floatValue();
			fx.modeA.tangentialAccelVar =  Float.valueOf(_dicc.get("tangentialAccelVariance").toString()).floatValue();
		} 
		// 1: radius mode
		else if(em == 1) {
			float maxRadius =  Float.valueOf(_dicc.get("maxRadius").toString()).floatValue();
			float maxRadiusVar =  Float.valueOf(_dicc.get("maxRadiusVariance").toString()).floatValue();
			float minRadius =  Float.valueOf(_dicc.get("minRadius").toString()).floatValue();

			// In radius mode the radius runs from maxRadius down to minRadius, and the end
			// variance is fixed at 0 because no key supplies it.
			fx.modeB.startRadius = maxRadius;
			fx.modeB.startRadiusVar = maxRadiusVar;
			fx.modeB.endRadius = minRadius;
			fx.modeB.endRadiusVar = 0.0f;
			fx.modeB.rotatePerSecond =  Float.valueOf(_dicc.get("rotatePerSecond").toString()).floatValue();
			fx.modeB.rotatePerSecondVar = Float.valueOf(_dicc.get("rotatePerSecondVariance").toString()).floatValue();
		}

		// The lifespan must be set before the emission rate below, because the rate is derived
		// from it.
		fx.setLife(Float.valueOf(_dicc.get("particleLifespan").toString()).floatValue());
		fx.setLifeVar(Float.valueOf(_dicc.get("particleLifespanVariance").toString()).floatValue());

		// Emits one full set of particles per lifespan: 100 particles with a life of 2 gives 50
		// per second. A life of 0 makes the float division yield infinity, or NaN when the count
		// is also 0.
		fx.setEmissionRate(fx.getTotalParticles()/fx.getLife());

		String textureName = onlyPNG((String)_dicc.get("textureFileName"));
		fx.setTexture(CCTextureCache.sharedTextureCache().addImage(textureName));

		return fx;
	}

	/**
	 * Only png.
	 * @param fileName the file name
	 * @return the string
	 */
	private static String onlyPNG(String fileName) {
		// replaceAll swaps every "tiff" in the name, not just the suffix, so "tiffy.tiff" becomes
		// "pngy.png".
		return (fileName.endsWith("tiff")) ? fileName.replaceAll("tiff", "png") : fileName;
	}
}
