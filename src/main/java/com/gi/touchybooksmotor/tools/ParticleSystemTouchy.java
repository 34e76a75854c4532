/*
 * Builds a particle node from a plist of emitter settings. Both factory overloads parse the plist,
 * one from a path and one from a stream, with PlistParser and hand the map to makeFX. makeFX reads
 * numeric entries through toString and Float.valueOf, then sets colors, sizes, position, emitter
 * mode, lifetime and texture. The texture comes from assets or from the external resource path,
 * depending on the static flag in GIEbookWindow. A missing key that makeFX reads makes its chained
 * toString throw NullPointerException.
 */
package com.gi.touchybooksmotor.tools;

import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.nodes.cc2d.GIcc2dParticleNode;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor4F;
import org.cocos2d.utils.PlistParser;

public class ParticleSystemTouchy {
	public static GIcc2dParticleNode makeCCQuadParticleSystem( String file ){
		/*
		 Crea un sistema de particulas a partir de la ruta de un plist.
		 */
		GIcc2dParticleNode particle = null;
		
		// The path goes straight to PlistParser; the returned map holds every emitter setting that
		// makeFX reads.
		HashMap<String, Object> _dict = PlistParser.parse( file );
		
		if(particle == null){
			particle = ParticleSystemTouchy.makeFX( _dict );
		}
		
		return particle;
	}
	
	public static GIcc2dParticleNode makeCCQuadParticleSystem( InputStream inputStream ){
		/*
		 Crea un sistema de particulas a partir de un plist leido de un InputStream.
		 */
		GIcc2dParticleNode particle = null;
		
		HashMap<String, Object> _dict = PlistParser.parse( inputStream );
		
		if(particle == null){
			particle = ParticleSystemTouchy.makeFX( _dict );
		}
		
		return particle;
	}
	
	public static GIcc2dParticleNode makeFX( HashMap<String, Object> _dicc ){

		// maxParticles is parsed as a float and then truncated, so "150" and "150.7" both give a
		// capacity of 150.
		GIcc2dParticleNode fx = new GIcc2dParticleNode( ( new Float( Float.valueOf( _dicc.get("maxParticles").toString() ) ).intValue() ) );

		fx.setAngle( Float.valueOf( _dicc.get("angle").toString() ));
		fx.setAngleVar( Float.valueOf( _dicc.get("angleVariance").toString() ));

		fx.setDuration( Float.valueOf( _dicc.get("duration").toString() ));		
		
		// Blend factors are cast straight to Integer instead of going through toString, so a blend
		// value stored as a real throws ClassCastException.
		int blendFuncSource = ( (Integer) _dicc.get("blendFuncSource") ).intValue();
		int blendFuncDestination = ( (Integer) _dicc.get("blendFuncDestination") ).intValue();
		ccBlendFunc blendFunc = new ccBlendFunc(blendFuncSource, blendFuncDestination );
		fx.setBlendFunc( blendFunc );
				
		// Each color is four float components. Start color, start variance, finish color and
		// finish variance are each read the same way into their own ccColor4F.
		float r = Float.valueOf( _dicc.get("startColorRed").toString() );
		float g = Float.valueOf( _dicc.get("startColorGreen").toString() );
		float b = Float.valueOf( _dicc.get("startColorBlue").toString() );
		float a = Float.valueOf( _dicc.get("startColorAlpha").toString() );
		fx.setStartColor( new ccColor4F( r, g, b, a ) );
		
		r = Float.valueOf( _dicc.get("startColorVarianceRed").toString() );
		g = Float.valueOf( _dicc.get("startColorVarianceGreen").toString() );
		b = Float.valueOf( _dicc.get("startColorVarianceBlue").toString() );
		a = Float.valueOf( _dicc.get("startColorVarianceAlpha").toString() );
		fx.setStartColorVar(new ccColor4F( r, g, b, a ) );
		
		r = Float.valueOf( _dicc.get("finishColorRed").toString() );
		g = Float.valueOf( _dicc.get("finishColorGreen").toString() );
		b = Float.valueOf( _dicc.get("finishColorBlue").toString() );
		a = Float.valueOf( _dicc.get("finishColorAlpha").toString() );
		fx.setEndColor( new ccColor4F( r, g, b, a ) );
		
		r = Float.valueOf( _dicc.get("finishColorVarianceRed").toString() );
		g = Float.valueOf( _dicc.get("finishColorVarianceGreen").toString() );
		b = Float.valueOf( _dicc.get("finishColorVarianceBlue").toString() );
		a = Float.valueOf( _dicc.get("finishColorVarianceAlpha").toString() );
		fx.setEndColorVar( new ccColor4F( r, g, b, a ) );
		
		fx.setStartSize( Float.valueOf( _dicc.get("startParticleSize").toString() ));
		fx.setStartSizeVar( Float.valueOf( _dicc.get("startParticleSizeVariance").toString() ));
		
		fx.setEndSize( Float.valueOf( _dicc.get("finishParticleSize").toString() ) );
		fx.setEndSizeVar( Float.valueOf( _dicc.get("finishParticleSizeVariance").toString() ));
			
		float x = Float.valueOf( _dicc.get("sourcePositionx").toString() );
		float y = Float.valueOf( _dicc.get("sourcePositiony").toString() );
		// The source position is written straight into the position_ field, while its variance
		// goes through setPosVar.
		fx.position_ = CGPoint.make(x,y);
		
		fx.setPosVar(CGPoint.make( Float.valueOf( _dicc.get("sourcePositionVariancex").toString() ), Float.valueOf( _dicc.get("sourcePositionVariancey").toString() ) ) );
		
		// emitterType is truncated through a float, so "1.0" gives 1. A value other than 0 or 1
		// fills neither mode block below.
		int em = ( new Float( Float.valueOf( (_dicc.get("emitterType").toString()) ) ).intValue());
		fx.setEmitterMode( em );
		
		// 0: modo gravedad, 1: modo radio
		if( ( em ) == 0){
			// Gravity mode reads gravity, speed, radial and tangential acceleration, each with its
			// variance. The radius keys are ignored in this mode.
			fx.modeA.gravity.x = Float.valueOf( (_dicc.get("gravityx").toString()) );
			fx.modeA.gravity.y = Float.valueOf( (_dicc.get("gravityy").toString()) );
			
			fx.modeA.speed = Float.valueOf( (_dicc.get("speed").toString()) );
			fx.modeA.speedVar = Float.valueOf( (_dicc.get("speedVariance").toString()) );
			
			fx.modeA.radialAccel = Float.valueOf( (_dicc.get("radialAcceleration").toString()) );
			fx.modeA.radialAccelVar = Float.valueOf( (_dicc.get("radialAccelVariance").toString()) );
			
			fx.modeA.tangentialAccel = Float.valueOf( (_dicc.get("tangentialAcceleration").toString()) );
			fx.modeA.tangentialAccelVar = Float.valueOf( (_dicc.get("tangentialAccelVariance").toString()) );
			
		}else if(( em ) == 1 ){
			// In radius mode the plist's maxRadius becomes the start radius and minRadius the end
			// radius. The end variance is fixed at 0 because the plist supplies none.
			float maxRadius = Float.valueOf( (_dicc.get("maxRadius").toString()) );
			float maxRadiusVar = Float.valueOf( (_dicc.get("maxRadiusVariance").toString()) );
			float minRadius = Float.valueOf( (_dicc.get("minRadius").toString()) );
			
			fx.modeB.startRadius = maxRadius;
			fx.modeB.startRadiusVar = maxRadiusVar;
			fx.modeB.endRadius = minRadius;
			fx.modeB.endRadiusVar = 0.0f;
			fx.modeB.rotatePerSecond = Float.valueOf( (_dicc.get("rotatePerSecond").toString()) );
			fx.modeB.rotatePerSecondVar = Float.valueOf( (_dicc.get("rotatePerSecondVariance").toString()) );			
		}

		// Life is set before the emission rate because the rate below divides by getLife.
		fx.setLife( Float.valueOf( (_dicc.get("particleLifespan").toString()) ) );
		fx.setLifeVar( Float.valueOf( (_dicc.get("particleLifespanVariance").toString()) ) );
		
		// The rate lets the pool refill once per lifespan. For example, 200 particles with a
		// 4-second life emit 50 per second. A life of 0 makes this float division give Infinity,
		// or NaN when there are also 0 particles.
		fx.setEmissionRate( (float) fx.getTotalParticles() / fx.getLife());	
		
		// textureFileName must be a String; onlyPNG rewrites tiff names so a png file is loaded
		// instead.
		String textureName = onlyPNG( ( String ) _dicc.get("textureFileName") );
		// In asset mode the bare name goes to addImage. Otherwise the model locator resolves it to
		// a full path for addImageExternal.
		if( GIEbookWindow.isInAsset() ){
			fx.setTexture( CCTextureCache.sharedTextureCache().addImage( textureName ) );
		}else{
			String pathImageParticle = GIEbookModelLocator.sharedGIEbookModelLocator().pathForResource( textureName );
			fx.setTexture( CCTextureCache.sharedTextureCache().addImageExternal( pathImageParticle ) );
		}
		
	 
		return fx;
	}
	
	/**
	 * This applies only when the name ends in "tiff". replaceAll then changes every occurrence, so
	 * "spark.tiff" becomes "spark.png" and "tiffdust.tiff" becomes "pngdust.png".
	 */
	private static String onlyPNG( String fileName) {
		if( fileName.endsWith("tiff") ){
			return fileName.replaceAll("tiff", "png");
		}
		return fileName;
	}
}
