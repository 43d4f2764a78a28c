/*
 * Passes the linear elapsed fraction, from 0 to 1, to a mesh each frame; a null mesh is skipped.
 */
package com.meldalio.tolino.reader.opengl.animation;

import com.meldalio.tolino.reader.opengl.mesh.Mesh;

public class AnimationMesh extends AnimationBasic {

	private Mesh mesh = null;

	public AnimationMesh(Mesh mesh) {
		this.mesh = mesh;
	}

	@Override
	public void animateInternally() {
		if (mesh != null) {
			mesh.animate(animationPercentage);
		}
	}

}
