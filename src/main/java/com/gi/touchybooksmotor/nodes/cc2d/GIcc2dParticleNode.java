/*
 * Quad particle system attached to a GINodeWrapper, with a factory that builds it from an asset
 * name or from a file on disk. particleWithFileMine returns null when loading from a file fails,
 * because the exception is printed and swallowed. onExit stops emission and clears each particle's
 * mode data and the system's own. It then empties the owner's and the wrapper's children, detaches
 * the wrapped node and drops the container link.
 */
package com.gi.touchybooksmotor.nodes.cc2d;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;
import com.gi.touchybooksmotor.tools.ParticleSystemTouchy;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.cocos2d.particlesystem.CCQuadParticleSystem;

public class GIcc2dParticleNode extends CCQuadParticleSystem implements
		IGIcc2dNode, IGIcc2dParticleNode {

	private GINodeWrapper giNodeWrapper;

	public GIcc2dParticleNode(int numberOfParticles) {
		super(numberOfParticles);
	}

	@Override
	public GINodeWrapper getContainer() {
		return giNodeWrapper;
	}

	@Override
	public void setContainer(GINodeWrapper container) {
		giNodeWrapper = container;
	}

	@Override
	public void setListenToInputsEnabled(Boolean listen) {
	}

	@Override
	public void onEnter() {
		super.onEnter();
		giNodeWrapper.onEnter();
	}

	public static GIcc2dParticleNode particleWithFileMine(String file) {
		GIcc2dParticleNode gIcc2dParticleNode = null;
		// In asset mode the name is passed straight through. Otherwise the file is opened as a
		// buffered stream, and the finally block closes it even when building fails.
		if (GIEbookWindow.isInAsset())
			gIcc2dParticleNode = ParticleSystemTouchy
					.makeCCQuadParticleSystem(file);
		else {
			try {
				File pathFile = new File(file);
				InputStream inputStream = new BufferedInputStream(
						new FileInputStream(pathFile));
				try {
					gIcc2dParticleNode = ParticleSystemTouchy
							.makeCCQuadParticleSystem(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gIcc2dParticleNode;
	}

	@Override
	public void onExit() {
		super.onExit();
		stopSystem();
		// particles is set to null after clearing, so on a second onExit this check skips the
		// loop.
		if (particles != null) {
			int tam = particles.length;
			for (int i = 0; i < tam; i++) {
				particles[i].modeA = null;
				particles[i].modeB = null;
				particles[i] = null;
			}
			modeA = null;
			modeB = null;
			particles = null;
		}

		if (giNodeWrapper != null) {

			if (giNodeWrapper.getOwner() != null) {
				giNodeWrapper.getOwner().removeAllChildren();
			}

			giNodeWrapper.removeAllChildren();
			if (giNodeWrapper.getCc2dNode() != null)
				giNodeWrapper.getCc2dNode().setParent(null);
		}
		giNodeWrapper = null;
	}

}
