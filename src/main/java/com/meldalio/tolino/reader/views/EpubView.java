/*
 * A GL surface that shows an EPUB page through a renderer created in initView and forwards touches
 * to optional scale and selection controllers. The document controller is told the view size on
 * the first usable layout and on each layout change. Until a controller and a non-zero size are
 * both present, the first-call flag stays set, so a later unchanged layout retries. The setters
 * pass the document controller and the renderer on to the selection controller, which only
 * receives the renderer if initView ran before setTouchController.
 */
package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.meldalio.tolino.reader.controllers.ControllerEpubViewerDocument;
import com.meldalio.tolino.reader.controllers.EpubScaleGestureController;
import com.meldalio.tolino.reader.controllers.EpubTouchSelectionController;
import com.meldalio.tolino.reader.opengl.renderer.RendererEpubView;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class EpubView extends GLSurfaceView {

	public static final int EPUB_VIEWER_BACKGROUND_MODE_BOOK = 0;
	public static final int EPUB_VIEWER_BACKGROUND_MODE_WHITE = 1;
	public static final int EPUB_VIEWER_BACKGROUND_MODE_BLACK = 2;
	public static final int EPUB_VIEWER_BACKGROUND_MODE_SEPIA = 3;
	public static final int EPUB_VIEWER_BACKGROUND_MODE_TELEKOM = 4;

	private static final float TIME_INCREMENT = 0.1f;

	private Context context;

	private RendererEpubView renderer = null;

	private ControllerEpubViewerDocument documentControl = null;

	private EpubTouchSelectionController touchController;

	private EpubScaleGestureController scaleController;

	private int viewWidth = 0;

	private int viewHeight = 0;

	private boolean isFirstCall = true;


	public EpubView(Context context) {
		super(context);

		this.context = context;

		requestLayout();
		invalidate();
	}

	public EpubView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		requestLayout();
		invalidate();
	}

	public void changeCoverColor(int color) {
		if (renderer != null) {
			renderer.createBackgroundColorMesh(color);
		}
	}

	public int getBackgroundMode() {
		// Requires initView to have run, since the renderer is only created there.
		return renderer.getEPubViewBackgroundMode();
	}

	public final ControllerEpubViewerDocument getDocumentControl() {
		return documentControl;
	}

	public RendererEpubView getRenderer() {
		return renderer;
	}

	public final int getViewHeight() {
		return viewHeight;
	}

	public final int getViewWidth() {
		return viewWidth;
	}

	private void initDocumentControll(int left, int top, int right, int bottom, boolean restartPaging) {
		if (ApplicationProperties.isDebug()) {
			Log.d("EpubView", "initDocumentControll");
		}

		viewWidth = right - left;
		viewHeight = bottom - top;

		// Returning here leaves isFirstCall true: for example, a first layout of 0x0 is skipped,
		// and a later layout with changed false still reaches this method.
		if (documentControl == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}

		documentControl.onOrientationChange(viewWidth, viewHeight, restartPaging);
		// do it only on start or on orientation change
		isFirstCall = false;
	}

	public void initView(int coverColor) {
		renderer = new RendererEpubView(context, TIME_INCREMENT, coverColor);
		setRenderer(renderer);

		// GLSurfaceView only accepts a render mode after setRenderer; with WHEN_DIRTY a frame is
		// drawn only when a render is requested.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (ApplicationProperties.isDebug()) {
			Log.d("EpubView", "onLayout changed = " + changed);
		}

		if (changed || isFirstCall) {
			// onOrientationChange
			initDocumentControll(left, top, right, bottom, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale controller sees every event but never decides the return value.
		if (scaleController != null) {
			scaleController.onTouchEvent(event);
		}
		
		boolean handled = false;
		// With a selection controller set, every event counts as consumed, whatever the controller
		// does with it.
		if (touchController != null) {
			touchController.onTouchEvent(event);
			handled = true;
		} else {
			handled = super.onTouchEvent(event);
		}
		
		return handled;
	}

	public void setDocumentControl(ControllerEpubViewerDocument documentControl) {
		this.documentControl = documentControl;
		if (touchController != null) {
			touchController.setDocumentControll(documentControl);
		}
	}

	public void setReaderMode(int mode) {
		// Does nothing until both initView and setDocumentControl have run; after that the
		// renderer and the document controller get the same mode.
		if (renderer != null && documentControl != null) {
			renderer.setEPubViewBackgroundMode(mode);
			documentControl.setReaderMode(mode);
		}
	}

	public void setScaleController(EpubScaleGestureController scaleController) {
		this.scaleController = scaleController;
	}

	public void setTouchController(EpubTouchSelectionController touchController) {
		this.touchController = touchController;
		this.touchController.setDocumentControll(documentControl);
		this.touchController.setOGLRenderer(renderer);
	}
}
