/*
 * Maps screen pixel lengths onto the plane at distance objectZ in a perspective view. The
 * constructor derives that plane's height and width from the vertical field of view and the aspect
 * ratio. The convert methods then scale pixels proportionally by those sizes.
 */
package com.meldalio.tolino.reader.opengl.renderer.metrics;

public class ViewConversionMaths {

	private float fovY = 0.0f;
	private float aspectRatio = 0.0f;
	private float objectZ = 0.0f;
	private float nearWidth = 0.0f;
	private float nearHeight = 0.0f;
	private float screenWidth = 0.0f;
	private float screenHeight = 0.0f;
	private boolean portrait = false;

	public ViewConversionMaths(final float fovY, final float aspectRatio, final float objectZ, final float screenWidth,
			final float screenHeight) {
		super();

		this.fovY = fovY;
		this.aspectRatio = aspectRatio;
		this.objectZ = objectZ;
		this.portrait = aspectRatio < 1.0f;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		computeNearDimensions();
	}

	public void computeNearDimensions() {
		// fovY is in degrees, and half of it in radians feeds the tangent, e.g. fovY 90 with
		// objectZ 1 yields 2 * tan(45°) * 1 = 2, and aspect 0.5 then gives nearWidth 1.
		this.nearHeight = 2.0f * (float) Math.tan(this.fovY / 180.0 * Math.PI / 2.0) * this.objectZ;
		this.nearWidth = this.aspectRatio * this.nearHeight;
	}

	public final float convertXToOGL(final float xScreen) {
		return convertXToOGL(xScreen, this.screenWidth);
	}

	private final float convertXToOGL(final float xScreen, final float width) {
		// Scales proportionally with no origin shift, e.g. screenWidth 600, nearWidth 1 and
		// xScreen 300 give 0.5.
		return xScreen / width * this.nearWidth;
	}

	public final float convertYToOGL(final float yScreen) {
		return convertYToOGL(yScreen, this.screenHeight);
	}

	private final float convertYToOGL(final float yScreen, final float height) {
		return yScreen / height * this.nearHeight;
	}

	public final float getNearHeight() {
		return nearHeight;
	}

	public final float getNearWidth() {
		return nearWidth;
	}
}
