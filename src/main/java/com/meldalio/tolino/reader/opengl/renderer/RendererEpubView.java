/*
 * Renders the reading screen with OpenGL ES 1.x. It draws a solid background quad, a screen-sized
 * background bitmap carrying the book title, the current or back page texture and a right dogear,
 * and it also holds methods for lit page-curl geometry and a projected shadow. Other threads feed
 * it through setupRectangles (layout and the ViewConversion), addNewTile (page tiles queued under
 * monitorTiles), addNewPage (curl animations queued under monitorPages) and the text and mode
 * setters. The GL thread consumes all of this in onDrawFrame: it deletes textures when flagged,
 * reloads the background and page textures, uploads and empties the tile queue, draws the quads
 * and the dogear, then clears the curl list and reports the animation finished. Nothing is drawn
 * until setupRectangles has created the conversion helper.
 */
package com.meldalio.tolino.reader.opengl.renderer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;

import com.meldalio.annotations.GuardedBy;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.reader.activities.EpubViewerActivity;
import com.meldalio.tolino.reader.opengl.OpenGlUtil;
import com.meldalio.tolino.reader.opengl.interfaces.RendererEpubViewListener;
import com.meldalio.tolino.reader.opengl.mesh.DogearMesh;
import com.meldalio.tolino.reader.opengl.mesh.DynamicMesh;
import com.meldalio.tolino.reader.opengl.mesh.Mesh;
import com.meldalio.tolino.reader.opengl.pagecurl.GLEpubPage;
import com.meldalio.tolino.reader.opengl.pagecurl.GLEpubPage.PageType;
import com.meldalio.tolino.reader.opengl.renderer.metrics.ViewConversion;
import com.meldalio.tolino.reader.opengl.texture.TextureName;
import com.meldalio.tolino.reader.util.ColorSchemaType;
import com.meldalio.tolino.reader.views.EpubView;

import de.meldalio.epub.R;
import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * As a GLSurfaceView.Renderer, onSurfaceChanged and onDrawFrame run on the GL thread while the
 * public setters are called from other threads. The two monitor objects guard the shared tile
 * queue and curl list.
 */
public class RendererEpubView implements GLSurfaceView.Renderer {

	/**
	 * Passed to the DogearMesh when it is created. setEPubViewBackgroundMode updates it for the
	 * white, night and sepia modes; the remaining mode leaves it as it was.
	 */
	private ColorSchemaType colorSchemeType;
	
	private static final FloatBuffer lightDiffuseColor = OpenGlUtil.createFloatBuffer(new float[] { 1.0f, 1.0f, 1.0f, 1.0f });
	/**
	 * Light position in model space. drawPage and multShadowMatrix negate x for backward curls,
	 * because those curls are drawn mirrored with glScalef(-1, 1, 1).
	 */
	private static final float[] lightPosition = new float[] { -2.0f, 0.5f, 6.0f };
	
	private static final FloatBuffer diffuseColor = OpenGlUtil.createFloatBuffer(new float[] { 1.0f, 1.0f, 1.0f, 1.0f });
	
	private static final String TAG = RendererEpubView.class.getSimpleName();
	
	private Context context;
	/**
	 * Left half of the view, x from -1 to 0 and y from 0 to 1, slightly in front of the
	 * background. The corner order (right-top, left-top, right-bottom, left-bottom) matches
	 * pageStrip as a triangle strip and the pair order written into pageTextures.
	 */
	private final float[] leftPageVertices = new float[] {
			0, 1, 0.001f,
			-1, 1, 0.001f,
			0, 0, 0.001f,
			-1, 0, 0.001f };
	
	/**
	 * Right half of the view, x from 0 to 1, using the same corner order as leftPageVertices.
	 */
	private final float[] rightPageVertices = new float[] {
			1, 1, 0.001f,
			0, 1, 0.001f,
			1, 0, 0.001f,
			0, 0, 0.001f };

	/**
	 * Four indices that draw a four-corner quad as a triangle strip. Shared by the left, right and
	 * back page meshes.
	 */
	private final short[] pageStrip = new short[] { 0, 1, 2, 3 };
	
	/**
	 * Receives animationStarted from setupAnimation and animationFinished from
	 * stopAnimation(true); may be null.
	 */
	private RendererEpubViewListener listener = null;

	// OpenGL textures
	private TextureName currentPageTexture = null;
	/**
	 * Created lazily in loadPageTextures at page size, with the width doubled in two-column mode.
	 * swapBackCurrentPage exchanges it with currentPageTexture.
	 */
	private TextureName backPageTexture = null;
	/**
	 * Holds the screen-sized background bitmap with the title drawn in. A null value makes
	 * loadBackgroundTextures rebuild it on the next frame.
	 */
	private TextureName backgroundTexture = null;
	
	/**
	 * Tiles waiting for upload. addNewTile fills the queue from any thread, and loadPageTextures
	 * drains it on the GL thread; both hold monitorTiles.
	 */
	private List<TiledBitmap> bitmapTiles = new ArrayList<TiledBitmap>(50);
	
	
	/**
	 * Page size in screen pixels, set by setupRectangles. It sizes the page textures and positions
	 * the footer text inside them.
	 */
	private double pageWidth = 0;
	private double pageHeight = 0;
	
	/**
	 * Curl animations in queue order. addNewPage assigns their PageType by position, and
	 * stopAnimation empties the list.
	 */
	private List<GLEpubPage> glPages = new ArrayList<GLEpubPage>(5); 
	/**
	 * The solid colour quad sits deepest, at z -0.030. The textured background mesh sits in front
	 * of it at -0.015.
	 */
	private Mesh glBackgroundColorMesh = new Mesh();
	private Mesh glBackgroundMesh = new Mesh();
	/**
	 * One mesh reused by drawPage and drawShadow. Each call rewrites its vertices, indices,
	 * normals, texture and coordinates before drawing.
	 */
	private DynamicMesh glPageMesh = new DynamicMesh();
	private DynamicMesh glBackPageMesh = new DynamicMesh();
	private DynamicMesh glLeftPageMesh = new DynamicMesh();
	private DynamicMesh glRightPageMesh = new DynamicMesh();
	/**
	 * Null until setupRectangles runs; onDrawFrame skips all drawing while it is null.
	 */
	private ViewConversion conversionHelper = null;
	
	
	// Some constants used for surfaces and for mesh creation
	private double[] leftPage2Rect = new double[4];
	/**
	 * Rectangles (x, y, width, height) in back-page texture pixels. In single-column mode both
	 * hold the same values.
	 */
	private double[] rightPage2Rect = new double[4];
	/**
	 * Text area on screen as x, y, width, height. For example, a 1200x1920 device with left,
	 * right, top and bottom margins of 40, 40, 60 and 80 gives {40, 60, 1120, 1780}.
	 */
	private double[] frameRect = new double[4];

	/**
	 * True when more than one curl is queued. Recomputed by addNewPage and setupAnimation.
	 */
	private boolean severalPagesAnimation = false;

	/**
	 * Base time step per frame for curls; addNewPage scales it by device and direction.
	 */
	private float timeIncrement = .0f;

	/**
	 * Set by setupRectangles to true on tablets or in portrait.
	 */
	private boolean pageCurlEnabled = false;
	
	private Object monitorTiles = new Object();
	private Object monitorPages = new Object();
	
	//Margins 
	private int leftMargin = 0;
	/**
	 * Margins and the column gap are in screen pixels. The gap is also subtracted from the width
	 * available to the title.
	 */
	private int rightMargin = 0;
	private int topMargin = 0;
	private int bottomMargin = 0;
	private int inBetweenGap = 0;
	
	
	/**
	 * When true, page textures are twice the page width, and a second title and a second footer
	 * are drawn.
	 */
	private boolean twoColumnMode = false;
	
	
	/**
	 * Text size and colour shared by the title and the footers. setEPubViewBackgroundMode changes
	 * the colour per mode.
	 */
	private int headerFooterTextSize;
	private int headerFooterTextColor;
	private int backColor;
	
	private int footerTextWidth;
	private int footerTextHeight;

	
	/**
	 * Pixel offsets applied to the dogear anchor, the title baseline and the footer position.
	 */
	private int rightDogearXOffs = 0;
	private int leftDogearXOffs = 0;
	private int dogearYOffs = 0;
	private int titleYOffs = 0;
	private int footerTextMarginBottom;
	
	/**
	 * Set by onSurfaceChanged and setupRectangles, and consumed at the start of the next frame by
	 * deleteAllTextures. stopAnimation resets it to false, so any request made before that call is
	 * dropped.
	 */
	private boolean deleteTextures = false;
	/**
	 * Forces loadBackgroundTextures to rebuild the background even while a texture exists. It is
	 * cleared only after an old texture has actually been deleted.
	 */
	private boolean deleteBookTitleTexture = false;
	
	/**
	 * Drawable decoded for the book background mode. Changed through
	 * setResourceForBackgroundTexture.
	 */
	private int resourceForBackgroundTexture = 0; 
	
	
	// Dogear meshes
	private DogearMesh rightDogear = null;
	private boolean rightScreenHasDogear = false;
	
	
	/**
	 * Replaced by setBookTitle. loadBackgroundTextures shortens this field in place when the title
	 * is too wide, so later rebuilds use the shortened text.
	 */
	private String bookTitle = "Dummy";
	private boolean startRightDogearAnimation = false;
	
	// This is for keeping track if the current page has been swapped to the
	// back page so we can synchronize the current page with the
	// actual page curl animation
	private boolean backCurrentPageSwapped = false;
	
	/**
	 * Recommendation flags. The left one hides the title and forces a background rebuild; together
	 * with the right one and the multi-screen state they decide whether the dogear is drawn,
	 * hit-tested and animated.
	 */
	private boolean leftOnRecommendation = false;
	private boolean rightOnRecommendation = false;
	
	/**
	 * Scratch array of four (s, t) pairs in the same corner order as the page vertices. Reused by
	 * drawLeftPage and drawRightPage on every call.
	 */
	private float[] pageTextures = new float[8];
	
	
	/**
	 * When true, loadPageTextures redraws the footer texts into the back page texture. It is set
	 * after a tile upload and on a mode change.
	 */
	private boolean drawPageNumber;
	private String leftPageText = "";
	private String rightPageText = "";
	
	
	/** epub view background mode
	 * 0, 1 = white
	 * 2 = night
	 * 3 = sepia
	 * 4 = colored background with white text
	 */  
	private int ePubViewBackgroundMode = EpubView.EPUB_VIEWER_BACKGROUND_MODE_BOOK;

	/**
	 * Incremented once per frame; setOnDrawCalled overwrites the count.
	 */
	private int onDrawCalled = 0;
	
	/**
	 * The backColor argument only colours the solid background mesh. The backColor field used for
	 * the bitmaps starts as white and changes only through setEPubViewBackgroundMode.
	 */
	public RendererEpubView(Context context, float timeIncrement, int backColor) {
		this.context = context;
		this.timeIncrement = timeIncrement;
		
		// Load the necessary resources
		resourceForBackgroundTexture = R.drawable.epub_viewer_activity_background;
		// Create meshes etc.
		createBackPage();
		createBackgroundColorMesh(backColor);
		
		// Dimension values are truncated to whole pixels by the int casts.
		Resources res = context.getResources();
		this.headerFooterTextSize	= (int)res.getDimension(R.dimen.epub_header_footer_font_size);
		this.headerFooterTextColor	= res.getColor(R.color.epub_head_footer_font_color);
		this.backColor				= Color.WHITE;
		
		this.footerTextWidth		= (int)res.getDimension(R.dimen.epub_footer_text_width);
		this.footerTextHeight		= (int)res.getDimension(R.dimen.epub_footer_text_height);
		this.footerTextMarginBottom	= (int)res.getDimension(R.dimen.epub_footer_text_margin_bottom);
		
	}

	public void setOnDrawCalled(int onDrawCalledAs){
		this.onDrawCalled = onDrawCalledAs;
	}
	
	// Adds a new page curl animation to the page curl list
	@GuardedBy(guard = "monitorPages")
	public GLEpubPage addNewPage(boolean backwards, float startTime, 
			float targetTime) {
		// Builds the curl's two texture coordinate sets before queueing it. The front set maps the
		// layout rectangles into background-bitmap pixels; the back set uses the page rectangles
		// in back-page texture pixels. Both steps read conversionHelper, so setupRectangles must
		// have run first.
		GLEpubPage page = new GLEpubPage();

		// Has to be called in order to set up the page texture array before
		// anything
		if (backgroundTexture != null) {

			// In two-column mode each side gets its own rectangle at the margins. The right one is
			// shifted by a page width plus half the gap, e.g. leftMargin 40, pageWidth 500 and gap
			// 20 give x = 550.
			double[] auxLeftRect = new double[4];
			double[] auxRightRect = new double[4];
			if (twoColumnMode) {
				auxLeftRect[0] = leftMargin;
				auxLeftRect[1] = topMargin;
				auxLeftRect[2] = pageWidth;
				auxLeftRect[3] = pageHeight;
				
				auxRightRect[0] = leftMargin + pageWidth + inBetweenGap / 2.0;
				auxRightRect[1] = topMargin;
				auxRightRect[2] = auxLeftRect[2];
				auxRightRect[3] = auxLeftRect[3];
			} else {
				// In single-column mode both sides use the whole frame rectangle.
				System.arraycopy(frameRect, 0, auxLeftRect, 0, 4);
				System.arraycopy(frameRect, 0, auxRightRect, 0, 4);
			}
			
			// Rescales screen pixels to background-bitmap pixels. With a screen-sized bitmap the
			// factor is 1; with the 2x2 out-of-memory fallback on a 1200-wide screen, x = 40
			// becomes 40 * 2 / 1200 ≈ 0.067.
			auxLeftRect[0] = auxLeftRect[0] * backgroundTexture.getBitmapWidth() / conversionHelper.getWidth();
			auxLeftRect[1] = auxLeftRect[1] * backgroundTexture.getBitmapHeight() / conversionHelper.getHeight();
			auxLeftRect[2] = auxLeftRect[2] * backgroundTexture.getBitmapWidth() / conversionHelper.getWidth();
			auxLeftRect[3] = auxLeftRect[3] * backgroundTexture.getBitmapHeight() / conversionHelper.getHeight();
			
			auxRightRect[0] = auxRightRect[0] * backgroundTexture.getBitmapWidth() / conversionHelper.getWidth();
			auxRightRect[1] = auxRightRect[1] * backgroundTexture.getBitmapHeight() / conversionHelper.getHeight();
			auxRightRect[2] = auxRightRect[2] * backgroundTexture.getBitmapWidth() / conversionHelper.getWidth();
			auxRightRect[3] = auxRightRect[3] * backgroundTexture.getBitmapHeight() / conversionHelper.getHeight();

			page.createTextureArray(false, auxLeftRect, auxRightRect,
					backgroundTexture.getTextureWidth(), backgroundTexture.getTextureHeight(),
					backgroundTexture.getTextureWidth(), backgroundTexture.getTextureHeight(), conversionHelper);
		}
		
		if (backPageTexture != null) {
			page.createTextureArray(true, leftPage2Rect, rightPage2Rect,
					backPageTexture.getTextureWidth(), backPageTexture.getTextureHeight(),
					backPageTexture.getTextureWidth(), backPageTexture.getTextureHeight(), conversionHelper);
		}
		
		// The first queued curl is SINGLE. Adding a second turns the first into FRONT and the new
		// one into BACK; each later addition turns the previous last into INTERMEDIATE. Three
		// curls therefore end up as FRONT, INTERMEDIATE, BACK.
		PageType pt = PageType.SINGLE;
		if (getGLPages().size() == 1) {
			pt = PageType.BACK;
			GLEpubPage p = getGLPages().get(0);
			p.setPageType(PageType.FRONT);
		} else if (getGLPages().size() > 1) {
			pt = PageType.BACK;
			GLEpubPage p = getGLPages().get(getGLPages().size() - 1);
			p.setPageType(PageType.INTERMEDIATE);
		}
		
		page.setPageType(pt);

		page.setScrollingBackwards(backwards);
		page.setCurrentTime(startTime);
		page.setTargetTime(targetTime);
		page.setIncrementTime(timeIncrement);
		
		// TODO find a better solution for the increment time
		if (!conversionHelper.isTab()) {
			page.setIncrementTime(timeIncrement / 2.5f);
		} else {
			if (conversionHelper.isPortrait()) {
				page.setIncrementTime(timeIncrement / 1.0f);
				if (!backwards) {
					page.setIncrementTime(timeIncrement / 2f);
				}
			} 
		}
		 
		// The list is appended and severalPagesAnimation updated in the same block, so a reader
		// holding monitorPages sees both change together.
		synchronized (monitorPages) {
			getGLPages().add(page);
			severalPagesAnimation = getGLPages().size() > 1;
			return page;
		}
	}

	@GuardedBy(guard="monitorTiles")
	public void addNewTile(ByteBuffer bitmap, Tile tile, boolean backPage, boolean mustDelete) {
		// Only the queueing happens here. The GL upload is deferred to loadPageTextures, because
		// GL calls must run on the thread that owns the context.
		synchronized (monitorTiles) {
			TiledBitmap tiledBitmap = new TiledBitmap(tile, bitmap, backPage, mustDelete);
			bitmapTiles.add(tiledBitmap);
		}
	}
	
	@GuardedBy(guard="monitorTiles")
	public void clearBitmapTiles() {
		synchronized (monitorTiles) {
			bitmapTiles.clear();
		}
	}
	
	/**
	 * Converts the packed colour channels to 0..1 floats and ignores its alpha; every vertex gets
	 * alpha 1. For example, red 128 becomes 128 / 255 ≈ 0.502.
	 */
	public void createBackgroundColorMesh(int backColor) {
		float r = 0.0f;
		float g = 0.0f;
		float b = 0.0f;
		
	    r = Color.red(backColor)		/ 255.0f;
	    g = Color.green(backColor)	/ 255.0f;
	    b = Color.blue(backColor)	/ 255.0f;
	    
		// The quad spans x -1..1 and y 0..1, the region the frustum and the -10 translation make
		// visible, so it fills the viewport behind everything else.
		final float[] vertCoords = new float[] {
				1, 1, -0.030f,
				-1, 1, -0.030f,
				1, 0, -0.030f,
				-1, 0, -0.030f };
		
		final short[] strip = new short[] { 0, 1, 2, 3 };
		final float[] colors = new float[] {
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f };
				

		glBackgroundColorMesh.setupAll(vertCoords, strip, colors);
	}

	/**
	 * Rebuilds the background quad. When textured, the top vertices get t = 0 so bitmap row 0
	 * appears at the top, and the texture's bitmap ratios are used as the far coordinates.
	 */
	private void createBackgroundMesh(float left, float top, float right,
			float bottom, boolean setTexture) {
		final float[] vertCoords = new float[] { 
				right, top, -0.015f, 
				left, top, -0.015f,
				right, bottom,-0.015f, 
				left, bottom, -0.015f };

		glBackgroundMesh.setVertices(vertCoords);

		final short[] strip = new short[] { 0, 1, 2, 3 };
		glBackgroundMesh.setIndices(strip);

		// Without a texture the quad is drawn with white vertex colours instead.
		if (setTexture && backgroundTexture != null) {
			final float[] textureCoords = new float[] { 
					backgroundTexture.getBitmapTextureWidthRatio(), 0,
					0, 0, 
					backgroundTexture.getBitmapTextureWidthRatio(), backgroundTexture.getBitmapTextureHeightRatio(),
					0,backgroundTexture.getBitmapTextureHeightRatio() };

			glBackgroundMesh.setTextureName(backgroundTexture);
			glBackgroundMesh.setTextureCoordinates(textureCoords);
		} else {
			glBackgroundMesh.setTextureName(null);
			glBackgroundMesh.setTextureCoordinates(null);
			glBackgroundMesh.setColors(new float[] { 1f, 1f, 1f, 1f,
					1f, 1f, 1f, 1f,
					1f, 1f, 1f, 1f,
					1f, 1f, 1f, 1f });
		}
	}

	/**
	 * Full-width back page quad just behind the page quads, at z -0.0011. Its texture and
	 * coordinates are set per draw by setBackPageTexture.
	 */
	private void createBackPage() {
		final float[] vertCoords = new float[] { 
				1, 1, -0.0011f, 
				-1, 1, -0.0011f, 
				1, 0, -0.0011f, 
				-1, 0, -0.0011f };
		glBackPageMesh.setVertices(vertCoords);
		glBackPageMesh.setIndices(pageStrip);
	}

	/**
	 * The dogear is created only once after each deletion, and its initial state comes from
	 * rightScreenHasDogear. Later changes arrive through setRightScreenHasDogear.
	 */
	private void createDogearMeshes(GL11 gl, ColorSchemaType colorSchemaType) {
		// Converts the top margin from screen pixels (measured from the top) to GL y (0 at the
		// bottom). For example, height 1920, topMargin 60 and offset 10 give (1920 - 60 + 10) /
		// 1920 ≈ 0.974, before the dogear height is subtracted.
		float anchorY = (float) (conversionHelper.getHeight() - topMargin + dogearYOffs) / (float)(conversionHelper.getHeight());
		// Create right dogear mesh
		if (rightDogear == null) {
			rightDogear = new DogearMesh(context, gl, conversionHelper, DogearMesh.RIGHT, 0.0011f, false, colorSchemaType);
			// Maps the right margin edge from pixels to the -1..1 x range. Width 1200, rightMargin
			// 40 and offset 0 give 1160 / 1200 * 2 - 1 ≈ 0.933, minus the dogear width so the mesh
			// ends at that edge.
			rightDogear.setAnchorX((float) (conversionHelper.getWidth() - rightMargin + rightDogearXOffs) / (float)(conversionHelper.getWidth()) * 2.0f + -1.0f - rightDogear.getWidth());
			rightDogear.setAnchorY(anchorY - rightDogear.getHeight());
			
			rightDogear.setStaticVisible(rightScreenHasDogear);
			if (rightScreenHasDogear) {
				rightDogear.animate(1.0f);
			} else {
				rightDogear.animate(0.0f);
			}
			
		}
	}

	/**
	 * Acts only when deleteTextures is set. Nulling each reference makes loadBackgroundTextures,
	 * loadPageTextures and createDogearMeshes recreate them later in the same frame.
	 */
	private void deleteAllTextures(GL11 gl) {
		if (deleteTextures) {
			
			if (backgroundTexture != null) {
				backgroundTexture.deleteTextureName(gl);
				backgroundTexture = null;
			}

			if (backPageTexture != null) {
				backPageTexture.deleteTextureName(gl);
				backPageTexture = null;
			}
			
			if (currentPageTexture != null) {
				currentPageTexture.deleteTextureName(gl);
				currentPageTexture = null;
			}
			
			if (rightDogear != null) {
				rightDogear.invalidate(gl);
				rightDogear = null;
			}

			deleteTextures = false;
		}
	}

	/**
	 * currentPage selects currentPageTexture instead of backPageTexture for this draw.
	 */
	private void drawBackPage(GL11 gl, boolean currentPage) {
		setBackPageTexture(currentPage);
		glBackPageMesh.draw(gl);
	}

	/**
	 * The mesh is created lazily first, so the dogear reappears on the frame after
	 * deleteAllTextures. It is drawn unless the right side shows a recommendation, except when the
	 * left side does not and the screen is not multi-screen.
	 */
	@GuardedBy(guard="monitorPages")
	private void drawDogear(GL11 gl, ColorSchemaType colorSchemaType) {
		createDogearMeshes(gl, colorSchemaType);
		synchronized (monitorPages) {
			if (rightDogear != null 
					&& (!this.rightOnRecommendation || (!this.leftOnRecommendation && !conversionHelper.isMultiScreen()))) {
				rightDogear.draw(gl);
			}
		}
	}
	
	
	
	/**
	 * Draws the left half in two layers: the margin region of the background texture, then, when
	 * requested, the left half of the current page texture. When backgroundTexture is null, the
	 * first layer reuses whatever coordinates pageTextures already holds.
	 */
	private void drawLeftPage(GL11 gl, boolean withCurrentPage) {
		if (backgroundTexture != null) {
			float left = backgroundTexture.getBitmapTextureWidthRatio() / 2.0f;
			pageTextures[0] = left;
			pageTextures[1] = (float) (bottomMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
			
			pageTextures[2] = (float) leftMargin / (float)(conversionHelper.getWidth()) * backgroundTexture.getBitmapTextureWidthRatio();
			pageTextures[3] = (float) (bottomMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
			
			pageTextures[4] = left;
			pageTextures[5] = (float) (conversionHelper.getHeight() - topMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
			
			pageTextures[6] = (float) leftMargin / (float)(conversionHelper.getWidth()) * backgroundTexture.getBitmapTextureWidthRatio();
			pageTextures[7] = (float) (conversionHelper.getHeight() - topMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
		}
		glLeftPageMesh.setupAll(leftPageVertices, pageStrip, backgroundTexture, pageTextures);
		glLeftPageMesh.draw(gl);
		
		// The current-page layer uses s from 0 to half the texture's width ratio. It is pushed
		// 0.001 toward the viewer so it wins the depth test over the background layer, and the
		// translation is undone afterward.
		if (withCurrentPage) {
			
			float left = currentPageTexture.getBitmapTextureWidthRatio() / 2.0f;
			pageTextures[0] = left;
			pageTextures[1] = 0;
			
			pageTextures[2] = 0;
			pageTextures[3] = 0;
			
			pageTextures[4] = left;
			pageTextures[5] = currentPageTexture.getBitmapTextureHeightRatio();
			
			pageTextures[6] = 0;
			pageTextures[7] = currentPageTexture.getBitmapTextureHeightRatio();
			
			
			glLeftPageMesh.setupAll(leftPageVertices, pageStrip, currentPageTexture, pageTextures);
			gl.glTranslatef(0, 0, 0.001f);
			glLeftPageMesh.draw(gl);
			gl.glTranslatef(0, 0, -0.001f);
		}
	}

	// Draws a page curl with its front and back textures, lit by a single light
	private void drawPage(GL11 gl, GLEpubPage glPage) {
		// Draws one curl as four layers: front, a second front layer, back, and a second back
		// layer. A backward curl is mirrored in x and swaps the left and right coordinate sets and
		// the front and back strips, so one geometry serves both directions.
		float[] textureArrayFront;
		float[] textureArray2Front;
		float[] textureArrayBack;
		float[] textureArray2Back;
		short[] frontStrip;
		short[] backStrip;

		gl.glPushMatrix();
		gl.glTranslatef(0, 0, 0.01f);

		if (glPage.isScrollingBackwards()) {
			gl.glScalef(-1, 1, 1);
			textureArrayFront = glPage.getTextureArrayLeft();
			textureArray2Front = glPage.getTextureArray2Left();
			textureArrayBack = glPage.getTextureArrayRight();
			textureArray2Back = glPage.getTextureArray2Right();
			backStrip = glPage.getFrontStrip();
			frontStrip = glPage.getBackStrip();
		} else {
			textureArrayFront = glPage.getTextureArrayRight();
			textureArray2Front = glPage.getTextureArray2Right();
			textureArrayBack = glPage.getTextureArrayLeft();
			textureArray2Back = glPage.getTextureArray2Left();
			frontStrip = glPage.getFrontStrip();
			backStrip = glPage.getBackStrip();
		}
		glPageMesh.setVertices(glPage.getVertices());

		//Draw the page
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		// Set up the diffuse light
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuseColor);


		// The light's x is mirrored with the geometry for backward curls. The fourth component of
		// 1 makes GL_LIGHT0 a positional light rather than a directional one.
		float[] lightPosition2 = new float[4];
		
		
		if (glPage.isScrollingBackwards()) {
			lightPosition2[0] = -lightPosition[0];
			lightPosition2[1] = lightPosition[1];
			lightPosition2[2] = lightPosition[2];
		} else {
			for (int i = 0; i < 3; i++ ) {
				lightPosition2[i] = lightPosition[i];
			}
		}
	
		lightPosition2[3] = 1.0f;
		// Set up the light position
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, OpenGlUtil.createFloatBuffer(lightPosition2));
		
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE,diffuseColor);
		
		
		// All four layers default to the background texture. The switches below swap in the
		// current or back page texture, or reuse the first layer's coordinates, depending on page
		// type, orientation and direction.
		TextureName front2ID 	= backgroundTexture;
		TextureName backID 		= backgroundTexture;
		TextureName back2ID 	= backgroundTexture;
		TextureName frontID 	= backgroundTexture;
		

	
	//NORMAL STRIPS FOR CURLS FROM THE BORDER  	
	if (glPage.getPageType() != PageType.INTERMEDIATE) {
		// Tablet and landscape
		if (conversionHelper.isTab() && !conversionHelper.isPortrait()) {
			// Tablet in landscape: SINGLE overlays the current page on the front and the back page
			// on the back. FRONT keeps only the front overlay, and BACK only the back overlay.
			switch(glPage.getPageType()) {
			case SINGLE:	
				front2ID 	= currentPageTexture;
				back2ID 	= backPageTexture;
				break;
			case FRONT:
				front2ID 	= currentPageTexture;
				textureArray2Back = textureArrayBack;
				break;
			case BACK:		
				textureArray2Front = textureArrayFront;
				back2ID 	= backPageTexture;
				break;
			default:
				break;
			}
		} else {
		// Portrait, scrolling backwards
			if (conversionHelper.isPortrait() && glPage.isScrollingBackwards()) {
				switch(glPage.getPageType()) {
				case SINGLE:	
					textureArray2Front = textureArrayFront;
					back2ID 	= backPageTexture;
					break;
				case FRONT:
					textureArray2Front = textureArrayFront;
					textureArray2Back = textureArrayBack;
					break;
				case BACK:		
					textureArray2Front = textureArrayFront;
					back2ID 	= backPageTexture;
					break;
				default:
					break;
				}
			} else {
				// Any other case not handled above: SINGLE and FRONT overlay the current page on
				// the front only, and BACK shows background on both sides.
				switch(glPage.getPageType()) {
				case SINGLE:	
					front2ID 	= currentPageTexture;
					textureArray2Back = textureArrayBack;
					break;
				case FRONT:
					front2ID 	= currentPageTexture;
					textureArray2Back = textureArrayBack;
					break;
				case BACK:		
					textureArray2Front = textureArrayFront;
					textureArray2Back = textureArrayBack;
					break;
				default:
					break;
				}
			}
		}
	}
	
		
		// Draw the front of the right page
	
		glPageMesh.setNormals(glPage.getNormalMesh());
		// The base layer of each side is drawn first; its overlay is then drawn 0.002 closer so it
		// passes the depth test over the base.
		glPageMesh.setTextureCoordinates(textureArrayFront);
		glPageMesh.setIndices(frontStrip);
		glPageMesh.setTextureName(frontID);
		glPageMesh.draw(gl);
		// The front offset is undone before the back layers, so both back layers start at the base
		// depth again.
		gl.glTranslatef(0, 0, 0.002f);
		
		
		//front of right page - forward curl
		glPageMesh.setNormals(glPage.getNormalMesh());
		glPageMesh.setTextureCoordinates(textureArray2Front);
		glPageMesh.setIndices(frontStrip);
		glPageMesh.setTextureName(front2ID);
		glPageMesh.draw(gl);
		gl.glTranslatef(0, 0, -0.002f);
		
		// Draw the back of the left page
		
		glPageMesh.setNormals(glPage.getBackNormalMesh());
		glPageMesh.setTextureCoordinates(textureArrayBack);
		glPageMesh.setIndices(backStrip);
		glPageMesh.setTextureName(backID);
		glPageMesh.draw(gl);
		gl.glTranslatef(0, 0, 0.002f);
		
		//back of left page - back forward curl
		glPageMesh.setNormals(glPage.getBackNormalMesh());
		glPageMesh.setTextureCoordinates(textureArray2Back);
		glPageMesh.setIndices(backStrip);
		glPageMesh.setTextureName(back2ID);
		glPageMesh.draw(gl);
		
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glPopMatrix();

	}

	/**
	 * Mirror of drawLeftPage for the right half. The background coordinates run from the right
	 * margin edge to the middle of the texture, and the current page's right half runs from half
	 * the width ratio to the full ratio.
	 */
	private void drawRightPage(GL11 gl, boolean withCurrentPage) {
		if (backgroundTexture != null) {

			float left = backgroundTexture.getBitmapTextureWidthRatio() / 2.0f;
			pageTextures[0] = (float) (conversionHelper.getWidth() - rightMargin) / (float)(conversionHelper.getWidth()) * backgroundTexture.getBitmapTextureWidthRatio();
			pageTextures[1] = (float) (topMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
			
			pageTextures[2] = left;
			pageTextures[3] = (float) (topMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
			
			pageTextures[4] = (float) (conversionHelper.getWidth() - rightMargin) / (float)(conversionHelper.getWidth()) * backgroundTexture.getBitmapTextureWidthRatio();
			pageTextures[5] = (conversionHelper.getHeight() - (float)bottomMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
			
			pageTextures[6] = left;
			pageTextures[7] = (conversionHelper.getHeight() - (float)bottomMargin) / (float)(conversionHelper.getHeight()) * backgroundTexture.getBitmapTextureHeightRatio();
			
		}
		glRightPageMesh.setupAll(rightPageVertices, pageStrip, backgroundTexture, pageTextures);
		glRightPageMesh.draw(gl);

		if (withCurrentPage) {
			float left = currentPageTexture.getBitmapTextureWidthRatio() / 2.0f;
			pageTextures[0] = currentPageTexture.getBitmapTextureWidthRatio();
			pageTextures[1] = 0;
			
			pageTextures[2] = left;
			pageTextures[3] = 0;
			
			pageTextures[4] = currentPageTexture.getBitmapTextureWidthRatio();
			pageTextures[5] = currentPageTexture.getBitmapTextureHeightRatio();
			
			pageTextures[6] = left;
			pageTextures[7] = currentPageTexture.getBitmapTextureHeightRatio();
			
			
			glRightPageMesh.setupAll(rightPageVertices, pageStrip, currentPageTexture, pageTextures);
			gl.glTranslatef(0, 0, 0.001f);
			glRightPageMesh.draw(gl);
			gl.glTranslatef(0, 0, -0.001f);
		}
	}

	/**
	 * Projects the curl onto the page plane and darkens what lies underneath. It runs inside its
	 * own push/pop, so the mirroring and projection do not leak into later draws.
	 */
	private void drawShadow(GL10 gl, GLEpubPage glPage) {
		gl.glPushMatrix();
		
		gl.glTranslatef(0, 0, 0.0025f);
		
		short[] frontStrip = glPage.getFrontStrip();
		short[] backStrip = glPage.getBackStrip();
		if (glPage.isScrollingBackwards()) {
			frontStrip = glPage.getBackStrip();
			backStrip = glPage.getFrontStrip();
		}


		
		if (glPage.isScrollingBackwards()) {
			gl.glScalef(-1, 1, 1);
		}

		// Multiplicative blend: the destination colour is multiplied by the source colour. The
		// 0.85 grey below therefore darkens covered pixels by 15%.
		gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);

		multShadowMatrix(gl, glPage);

		// The texture is cleared so the flat grey colour, not a page image, produces the shadow.
		gl.glColor4f(0.85f, 0.85f, 0.85f, 1.0f);
		
		glPageMesh.setVertices(glPage.getVertices());
		glPageMesh.setTextureName(null);
		
		glPageMesh.setIndices(backStrip);
		glPageMesh.draw((GL11)gl);
		
		
		gl.glTranslatef(0, 0, 0.001f);
		glPageMesh.setIndices(frontStrip);
		glPageMesh.draw((GL11)gl);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Restores the blend function that onSurfaceChanged sets, which the later alpha-blended
		// draws rely on.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glPopMatrix();
	}

	
	
	
	
	public final ViewConversion getConversionHelper() {
		return conversionHelper;
	}
	
	public int getEPubViewBackgroundMode() {
		return ePubViewBackgroundMode;
	}
	
	
	/**
	 * Every mode change forces a title texture rebuild and a footer redraw, so the new colours
	 * reach the bitmaps on the next frame.
	 */
	public void setEPubViewBackgroundMode(int ePubViewBackgroundMode) {
		
		this.ePubViewBackgroundMode = ePubViewBackgroundMode;
		this.deleteBookTitleTexture = true;
		
		this.drawPageNumber = true;
		
		if (ePubViewBackgroundMode == EpubView.EPUB_VIEWER_BACKGROUND_MODE_BOOK || ePubViewBackgroundMode == EpubView.EPUB_VIEWER_BACKGROUND_MODE_WHITE) {
			this.backColor = Color.WHITE;
			this.headerFooterTextColor = context.getResources().getColor(R.color.epub_head_footer_font_color);
			setColorSchemeType(ColorSchemaType.white); 
		} else if (ePubViewBackgroundMode == EpubView.EPUB_VIEWER_BACKGROUND_MODE_BLACK) {
			this.backColor = Color.BLACK;
			this.headerFooterTextColor = context.getResources().getColor(R.color.reader_font_color_title_night);
			setColorSchemeType(ColorSchemaType.night);
		} else if (ePubViewBackgroundMode == EpubView.EPUB_VIEWER_BACKGROUND_MODE_TELEKOM) {
			// This mode uses fixed packed colour values and leaves the colour scheme unchanged.
			this.backColor = -1965964;
			this.headerFooterTextColor = Color.WHITE;
		} else if (ePubViewBackgroundMode == EpubView.EPUB_VIEWER_BACKGROUND_MODE_SEPIA) {
			this.backColor = -858166;
			this.headerFooterTextColor = context.getResources().getColor(R.color.reader_font_color_title_sepia);
			setColorSchemeType(ColorSchemaType.sepia);
		}
	}
	
	public final Object getMonitorPages() {
		return monitorPages;
	}
	
	public final List<GLEpubPage> getGLPages() {
		return glPages;
	}
	
	private final int getResourceForBackgroundTexture() {
		return resourceForBackgroundTexture;
	}
	
	public void setResourceForBackgroundTexture(int resourceForBackgroundTexture) {
		this.resourceForBackgroundTexture = resourceForBackgroundTexture;
	}
	
	
	public ColorSchemaType getColorSchemeType() {
		return colorSchemeType;
	}
	
	
	public void setColorSchemeType(ColorSchemaType colorSchemeType) {
		this.colorSchemeType = colorSchemeType;
	}
	
	public final boolean isPageCurlEnabled() {
		return pageCurlEnabled;
	}
	

	// Loads the background texture and draws the book title onto it
	private void loadBackgroundTextures(GL11 gl) {
		// Builds a screen-sized bitmap. In book mode on a tablet or in portrait, the drawable is
		// decoded as ARGB_4444 and scaled to the screen size; otherwise an ARGB_8888 bitmap is
		// filled with backColor.
		boolean isLoaded = false;
		// Rebuilds only when there is no texture yet or a rebuild was requested. The old texture
		// is kept until the new one is uploaded.
		if (backgroundTexture == null || deleteBookTitleTexture) {
			TextureName oldTexture = backgroundTexture;
			
			try {
		
				int bitmap_width = conversionHelper.getWidth();
				int bitmap_height = conversionHelper.getHeight();
				
				Bitmap newBitmap = null;
				
				if (ePubViewBackgroundMode == EpubView.EPUB_VIEWER_BACKGROUND_MODE_BOOK && (conversionHelper.isTab() || conversionHelper.isPortrait())) {
				
					// Load the bitmap.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Scaling is skipped when the screen size is not positive, and the decoded
					// bitmap is used as is.
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;

					// Load the texture
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getResourceForBackgroundTexture(),opts);

					if ((bitmap_width > 0) && (bitmap_height > 0)) {
						//Create a new scaled bitmap of the correct size
						newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap_width, bitmap_height, false);
						//destroy the original bitmap
						bitmap.recycle();
					} else {
						newBitmap=bitmap;
					}
					
					
				} else {
					
					// With a zero-sized screen this branch returns before touching GL, leaving the
					// previous texture and mesh in place.
					int[] pixels = new int[bitmap_height * bitmap_width];
					
					for(int i = 0; i < bitmap_width*bitmap_height; i++) {
						pixels[i] = backColor;
					}

					
					if ((bitmap_width > 0) && (bitmap_height > 0)) {
						newBitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
						newBitmap.setPixels(pixels, 0, bitmap_width, 0, 0, bitmap_width, bitmap_height);
					} else {
						isLoaded = false;
						return;
					}
					
						
				}
				
				isLoaded = true;
				
				// Load the bitmap into a texture
				if (newBitmap != null) {
					 // The title is skipped when it is empty or when the left side shows a
					 // recommendation; setLeftOnRecommendation forces a rebuild so the change
					 // shows.
					 if (bookTitle != null && (bookTitle.length() > 0 && !this.leftOnRecommendation)) {
						 
						 
					        Canvas canvas = new Canvas(newBitmap);
	
					        float _yTextHeight = topMargin + titleYOffs;
	
					        Paint titlePaint = new Paint();
	
					        titlePaint.setColor(headerFooterTextColor);
					        titlePaint.setTextSize(this.headerFooterTextSize);
					        
					        titlePaint.setTextAlign(Paint.Align.CENTER);
					        titlePaint.setAntiAlias(true);
					        titlePaint.setDither(true);

					        int width = canvas.getWidth();
					        
					        // breakText counts how many characters fit in the canvas width minus
					        // the gap. A longer title keeps two fewer characters than fit, plus
					        // "...", e.g. 30 fitting characters give 28 characters and "...".
					        int res = titlePaint.breakText(bookTitle, true, width - inBetweenGap, null);
					        
					        if (res < bookTitle.length()) {
					           bookTitle = bookTitle.substring(0, res - 2) + "...";
					        }
					        
					        
					        // Text is centre-aligned, so x is the centre. With width 1200 and
					        // leftMargin 40 the title is centred at x = 640, with its baseline at
					        // the top margin plus the title offset.
					        canvas.drawText(bookTitle, leftMargin + width / 2, _yTextHeight, titlePaint);
					        if (twoColumnMode){
					        	canvas.drawText(bookTitle, leftMargin + width * 3 / 2, _yTextHeight, titlePaint);
					        }
					        
					        	
					 }
				    backgroundTexture = new TextureName(gl);
					backgroundTexture.setBitmap(gl, bitmap_width, bitmap_height, newBitmap.getConfig());
					backgroundTexture.loadSubBitmap(gl, newBitmap);
					OpenGlUtil.checkGLError(gl);
					//Recycle the java texture
					
					newBitmap.recycle(); 
					
					//if something has failed we don't delete the previous texture
					if (deleteBookTitleTexture) {
						// The old texture is deleted and the flag cleared only when there was an
						// old texture. A first load does not touch the flag.
						if(oldTexture != null){
							deleteBookTitleTexture = false;
							oldTexture.deleteTextureName(gl);
						}
					}
				} else {
					return;
				}
				
				}catch (OutOfMemoryError memory) {
					// On out-of-memory, a 2x2 white texture replaces the background, so frames can
					// still draw and the previous texture is released as in the normal path.
					Logger.e("", memory);
					//Tries to allocate a very small bitmap as default
					
					int[] pixels = new int[4];
					
					for(int i = 0; i < 4; i++) {
						pixels[i] = Color.WHITE;
					}

					Bitmap newBitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
					newBitmap.setPixels(pixels, 0, 2, 0, 0, 2, 2);
					
					isLoaded = true;
				
					backgroundTexture = new TextureName(gl);
					backgroundTexture.setBitmap(gl, 2, 2, newBitmap.getConfig());
					backgroundTexture.loadSubBitmap(gl, newBitmap);
					OpenGlUtil.checkGLError(gl);
					newBitmap.recycle(); 
					
					if (deleteBookTitleTexture) {
						if(oldTexture != null){
							deleteBookTitleTexture = false;
							oldTexture.deleteTextureName(gl);
						}
					}
				}
			// Reached only when no early return happened. The mesh is textured when a bitmap was
			// uploaded, otherwise it falls back to white vertex colours.
			createBackgroundMesh(-1, 1, 1, 0, isLoaded);
		}
		
		
	}


	// Creates the page textures if needed, uploads the pending tiles
	// and draws the footer texts
	private void loadPageTextures(GL11 gl) {
		// The whole upload holds monitorTiles, so addNewTile blocks until the queue has been
		// drained and cleared.
		synchronized (monitorTiles) {
			// Page textures are sized in whole pixels; two-column mode needs room for both
			// columns, e.g. pageWidth 500 gives width 1000.
			int width = (int) pageWidth;
			if (twoColumnMode) {
				width = width*2;
			}
			
			// These textures are recreated here after deleteAllTextures nulled them earlier in the
			// frame.
			if (backPageTexture == null) {
				backPageTexture = new TextureName(gl);
				backPageTexture.setBitmap(gl, width, (int) pageHeight,
						Bitmap.Config.ARGB_8888);
			}

			if (currentPageTexture == null) {
				currentPageTexture = new TextureName(gl);
				currentPageTexture.setBitmap(gl, width, (int) pageHeight,
						Bitmap.Config.ARGB_8888);
			}
			
			if (bitmapTiles != null && !bitmapTiles.isEmpty()) {
				
				// Each tile goes into the back or the current texture according to its backPage
				// flag.
				for (TiledBitmap tbmp : bitmapTiles) {
					if (tbmp.backPage) {
						backPageTexture.loadTile(gl, tbmp);
					} else {
						currentPageTexture.loadTile(gl, tbmp);
					}
				}

				// clearBitmapTiles re-enters monitorTiles, which Java monitors allow on the same
				// thread.
				clearBitmapTiles();
				
				// New tiles overwrite the footer area, so the footer is redrawn after every
				// upload.
				drawPageNumber = true;
			}
			
			// The footer is drawn into a small bitmap filled with backColor, so it also erases
			// older footer text. The baseline sits at half the bitmap height plus half the text
			// size, e.g. height 40 and size 20 give 30.
			if (drawPageNumber) {
				Bitmap drawableOnCanvas = Bitmap.createBitmap(footerTextWidth, footerTextHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(drawableOnCanvas);
				
				//Clear the bitmap
				canvas.drawColor(backColor);
				
				Paint paint = new Paint();
				paint.setColor(headerFooterTextColor);
				paint.setTextSize(headerFooterTextSize);
		        
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setAntiAlias(true);
				paint.setDither(true);

		       
		        // Footer text too wide for the bitmap is shortened like the title, and the
		        // shortened text is stored back into the field.
		        int res = paint.breakText(this.leftPageText, true, footerTextWidth, null);
		        
		        if (res < this.leftPageText.length()) {
		           this.leftPageText = this.leftPageText.substring(0, res - 2) + "...";
		        }
		        
		        
		        canvas.drawText(this.leftPageText, footerTextWidth / 2.0f, (float)footerTextHeight/2.0f + (float)headerFooterTextSize/2.0f, paint);
		        
		        // The footer is centred under the left column and measured from the texture top.
		        // pageWidth 500 and footer width 200 give x = 150; pageHeight 800, footer height
		        // 40 and margin 20 give y = 740.
		        int posx = (int) pageWidth / 2 - footerTextWidth / 2;
		        int posy = (int) pageHeight - footerTextHeight - footerTextMarginBottom;
				backPageTexture.loadSubBitmap(gl, posx, posy, drawableOnCanvas);
				
				if (twoColumnMode) {
					//Clear the bitmap
					canvas.drawColor(backColor);
			        res = paint.breakText(this.rightPageText, true, footerTextWidth, null);
			        
			        if (res < this.rightPageText.length()) {
			           this.rightPageText = rightPageText.substring(0, res - 2) + "...";
			        }
			        
			        
			        canvas.drawText(this.rightPageText, footerTextWidth / 2.0f, (float)footerTextHeight/2.0f + (float)headerFooterTextSize/2.0f, paint);
			        
			        // The second footer is centred under the right column, e.g. 500 * 3 / 2 - 100
			        // = 650.
			        posx = (int) (pageWidth * 3.0) / 2 - footerTextWidth / 2;
					backPageTexture.loadSubBitmap(gl, posx, posy, drawableOnCanvas);
				}
				
				
				drawableOnCanvas.recycle();
			}
	        
		}
		OpenGlUtil.checkGLError(gl);
	}
	

	
	
	/**
	 * Builds a column-major planar projection matrix that flattens later vertices onto the plane
	 * along rays from the light, then multiplies it onto the current matrix.
	 */
	private void multShadowMatrix(GL10 gl, GLEpubPage glPage) {
		float[] flatMat = new float[16];

		
		
		float[] lightPos = new float[3];
		
		if (glPage.isScrollingBackwards()) {
			lightPos[0] = -lightPosition[0];
			lightPos[1] = lightPosition[1];
			lightPos[2] = lightPosition[2];
		} else {
			for (int i = 0; i < 3; i++ ) {
				lightPos[i] = lightPosition[i];
			}
		}
		
		// The plane has normal (0, 0, -1) and passes through z = 0; the point's y does not matter
		// because the normal has no y part.
		float[] plane 		= new float[] { 0 , 0, -1 };
		float[] planePoint 	= new float[] { 0.0f, 0.5f, 0.0f };
		
		float d, c;
		// For the forward light (-2, 0.5, 6): d = -6 and c = 6. The matrix then yields z' = 0, w'
		// = 6 - z and x' = 6x + 2z. After the divide, that is (6x + 2z) / (6 - z), the point where
		// the ray from the light meets z = 0.
		d = plane[0] * lightPos[0] + plane[1] * lightPos[1] + plane[2] * lightPos[2];
		
		c = planePoint[0] * plane[0] + planePoint[1] * plane[1] + planePoint[2] * plane[2] - d;
		
		flatMat[0] = lightPos[0] * plane[0] + c;
		flatMat[1] = plane[0] * lightPos[1];
		flatMat[2] = plane[0] * lightPos[2];
		flatMat[3] = plane[0];
		
		flatMat[4] = plane[1] * lightPos[0];
		flatMat[5] = lightPos[1] * plane[1] + c;
		flatMat[6] = plane[1] * lightPos[2];
		flatMat[7] = plane[1];
		
		flatMat[8] = plane[2] * lightPos[0];
		flatMat[9] = plane[2] * lightPos[1];
		flatMat[10] = lightPos[2] * plane[2] + c;
		flatMat[11] = plane[2];
		
		flatMat[12] = -lightPos[0] * c - lightPos[0] * d;
		flatMat[13] = -lightPos[1] * c - lightPos[1] * d;
		flatMat[14] = -lightPos[2] * c - lightPos[2] * d;
		flatMat[15] = -d;
		
		gl.glMultMatrixf(flatMat, 0);
	}

	@GuardedBy(guard = "monitorPages")
	@Override
	public void onDrawFrame(GL10 gl10) {

		// Counts every frame, including those skipped before setupRectangles.
		onDrawCalled++;

		if (conversionHelper != null) {
			// Start GL calls
			final GL11 gl = (GL11) gl10;

			//TODO change to background color
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// Reset matrix
			gl.glLoadIdentity();
			
			// Move the world a bit farther back so we can see it
			gl.glTranslatef(0f, 0f, -10);
			
			// Deletion runs before loading, so textures dropped by a surface or layout change are
			// recreated within this same frame.
			deleteAllTextures(gl);

			// Load the textures for the current frame
			loadBackgroundTextures(gl);
			loadPageTextures(gl);
			
			//Draw the background color
			glBackgroundColorMesh.draw(gl);
			
			//Draw the background image
			glBackgroundMesh.draw(gl);
			
			gl.glPushMatrix();
			{
				// Scales and shifts the back page quad from the full view into the frame
				// rectangle. For a 1200-wide device with a 1120 frame, ratioX ≈ 0.933.
				double sizeOfBackground = frameRect[2];
				float ratioX = (float) sizeOfBackground / (float)(conversionHelper.getWidth());
				float ratioH = (float) frameRect[3] / (float)(conversionHelper.getHeight());
					

				// Offset of the frame from a centred position, as a fraction of the width. Margins
				// of 60 and 20 give (60 - 40) / 1200 ≈ 0.0167, doubled in the translation because
				// x spans two units.
				float addSkipWidth = (float) (leftMargin - (int) (conversionHelper.getWidth() - sizeOfBackground) /2)/ (float)(conversionHelper.getWidth());
				
				float txtRatioStart = (float) bottomMargin/ (float)(conversionHelper.getHeight());

				// Moves the quad up by the bottom margin, as a fraction of the 0..1 y range.
				gl.glTranslatef(2f * addSkipWidth, txtRatioStart,0f);
				// Outside book mode, z is scaled to 0, so the back page quad lies flat at the
				// translated depth instead of keeping its small offset.
				if (this.ePubViewBackgroundMode == EpubView.EPUB_VIEWER_BACKGROUND_MODE_BOOK) {
					gl.glScalef(ratioX, ratioH, 1f);
				} else {
					gl.glScalef(ratioX, ratioH, 0);
				}
				// The back page is drawn on phones in landscape, or whenever no curl is queued.
				if ((!conversionHelper.isTab() && !conversionHelper.isPortrait()) || glPages.isEmpty()) {
					drawBackPage(gl, backCurrentPageSwapped);
				}
			}
			gl.glPopMatrix();

			// Drawn after the pop, so the dogear uses the unscaled world coordinates its anchors
			// were computed for.
			drawDogear(gl, getColorSchemeType());


			// Notify if finished
			stopAnimation(true);
			
		}
	}
	private static Bitmap lastScreenShot;
	
	/**
	 * Captures the frame rectangle from the current EGL context's GL. The result is handed to the
	 * activity and a screenshot event is posted on the UI thread, since views may only be updated
	 * there.
	 */
	private void takeGlSnapshot() {
		//Get gl capture here for last screenshot view
		EGL10 egl = (EGL10) EGLContext.getEGL();
		GL11 gl = (GL11)egl.eglGetCurrentContext().getGL();
		

		lastScreenShot = savePixels((int) frameRect[0], (int) frameRect[1], (int) frameRect[2], (int) frameRect[3], gl);
		
		((Activity)this.context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((EpubViewerActivity)context).setScreenshot(lastScreenShot);
				OttoBusManager.getBus().post(new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_TAKE_SCREENSHOT));
			}
		});
	}

	private Bitmap snapshotMutableBitmap;
	
	/**
	 * Reads pixels into b, then fills bt with a w x h image whose rows are flipped and whose red
	 * and blue bytes are exchanged.
	 */
	private  Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
		
		
		
		int b[] = new int[(y+h)*w];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		// Swap red and blue and flip the rows vertically
		for (int i = 0, k = 0; i < h; i++, k++) {
			for (int j = 0; j < w; j++) {
				// For pix = 0x11223344: pb = 0x22 and pr = 0x440000, giving 0x11443322.
				int pix = b[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				int swappedPixel = (pix & 0xff00ff00) | pr | pb;
				// GL returns rows bottom first, so row i is written to row h - 1 - i.
				bt[(h - k - 1) * w + j] = swappedPixel;
			}
		}
		
		Bitmap sb = null;
		if ((w > 0) && (h > 0)) {
			
			// The snapshot bitmap is reused while it is still usable, and recreated otherwise.
			if (snapshotMutableBitmap == null || snapshotMutableBitmap.isRecycled() || !snapshotMutableBitmap.isMutable()) {
				snapshotMutableBitmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);
			} else {
				snapshotMutableBitmap.setPixels(bt, 0, -w, x, y, w, h);
			}
			
			sb = snapshotMutableBitmap;
		}
		else {
			sb = null;
		}
		return sb;
	}

	/**
	 * Called whenever the surface size changes. It requests texture deletion for the next frame
	 * and resets the projection and GL state the draw methods rely on.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {

		deleteTextures = true;
		
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		// The frustum has x from -0.1 to 0.1 and y from 0 to 0.1 at the near plane, 1. At the
		// distance of 10 used by onDrawFrame, that becomes x -1..1 and y 0..1, matching the
		// meshes' coordinates.
		gl10.glLoadIdentity();

		// Perspective projection
		gl10.glFrustumf(-0.1f, 0.1f, 0.0f, 0.1f, 1, 100);

		gl10.glViewport(0, 0, width, height);
		
		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();
		
		gl10.glEnable(GL10.GL_DEPTH_TEST);
		
		gl10.glDepthMask(true);
		// Depth testing with depth writes is what lets the small z offsets between layers decide
		// which layer shows.
		gl10.glEnable(GL10.GL_CULL_FACE);
		
		//Allow textures
		gl10.glEnable(GL10.GL_TEXTURE_2D);

		// Enable Alpha Blend
		gl10.glEnable(GL10.GL_BLEND);
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {

	}

	/**
	 * Empties the curl list without notifying the listener, unlike stopAnimation.
	 */
	public void removeAllPages() {
		glPages.clear();
	}

	/**
	 * The dogear reacts only when the right side shows no recommendation and either the left side
	 * shows none or the screen is not multi-screen.
	 */
	public boolean rightDogearHitTest(PointF point) {
		return !this.rightOnRecommendation && (!this.leftOnRecommendation || !conversionHelper.isMultiScreen()) && rightDogear != null && rightDogear.hitTest(point);
	}

	/**
	 * Uses the same texture coordinate layout as the background mesh, so row 0 of the chosen
	 * texture appears at the top.
	 */
	private void setBackPageTexture(boolean currentPage) {
		TextureName texName = backPageTexture;
		
		if (currentPage)  {
			texName = currentPageTexture;
		}
		
		final float[] textureCoords = new float[] { 
				texName.getBitmapTextureWidthRatio(), 0, 
				0, 0, 
				texName.getBitmapTextureWidthRatio(), texName.getBitmapTextureHeightRatio(), 
				0,texName.getBitmapTextureHeightRatio() };

		glBackPageMesh.setTextureName(texName);
		glBackPageMesh.setTextureCoordinates(textureCoords);
	}
	
	/**
	 * Whitespace such as tabs or line breaks becomes plain blanks, so the title is drawn on a
	 * single line.
	 */
	public void setBookTitle(String bookTitle) {
        // Replace every whitespace character with a blank
        bookTitle = bookTitle.replaceAll("\\s", " ");
		this.bookTitle = bookTitle;
	}

	
	/**
	 * A change forces a background rebuild, because the title is drawn only while the left side
	 * shows no recommendation.
	 */
	public final void setLeftOnRecommendation(boolean leftOnRecommendation) {
		if (this.leftOnRecommendation != leftOnRecommendation) {
			deleteBookTitleTexture = true;
			this.leftOnRecommendation = leftOnRecommendation;
		}
	}
	
	
	public void setLeftPageText(String leftPage) {
		this.leftPageText = leftPage;
	}
	
	public void setListener(RendererEpubViewListener listener) {
		this.listener = listener;
	}
	
	public final void setRightOnRecommendation(boolean rightOnRecommendation) {
		this.rightOnRecommendation = rightOnRecommendation;
	}
	

	
	public void setRightPageText(String rightPage) {
		this.rightPageText = rightPage;
	}
	
	/**
	 * Updates the dogear flags and, when the mesh exists, its visibility and animation.
	 */
	public void setRightScreenHasDogear(boolean rightScreenHasDogear, boolean animated) {
		// False when the left side shows a recommendation and either the right side does too or
		// the screen is not multi-screen. In that case the dogear is neither shown nor animated.
		boolean rightOrMultiSingle = !(this.leftOnRecommendation && (this.rightOnRecommendation || !conversionHelper.isMultiScreen()));
		
		this.rightScreenHasDogear = rightScreenHasDogear && rightOrMultiSingle;
		
		// When animating, removing the dogear runs the animation backwards. Without animation the
		// mesh jumps straight to its end state.
		this.startRightDogearAnimation = animated && rightOrMultiSingle;

		if (rightDogear != null) {
			rightDogear.setStaticVisible(this.rightScreenHasDogear);
			rightDogear.setInvisible(!rightOrMultiSingle);
			
			if (this.startRightDogearAnimation) {
				rightDogear.setAnimateBackwards(this.rightScreenHasDogear ? false : true);

			} else {
				rightDogear.setAnimateBackwards(false);
				if (this.rightScreenHasDogear) {
					rightDogear.animate(1.0f);
				} else {
					rightDogear.animate(0.0f);
				}
			}
		}
	}
	
	/**
	 * Resets the swap flag so the back page is drawn from backPageTexture again until the next
	 * swapBackCurrentPage.
	 */
	public void setupAnimation(boolean notify) {
		severalPagesAnimation = getGLPages().size() > 1;
		backCurrentPageSwapped = false;
		if (notify && listener != null) {
			listener.animationStarted();
		}
	}
	

	/**
	 * Stores the layout, rebuilds the conversion helper and page rectangles, and schedules texture
	 * deletion. The new sizes take effect when the next frame recreates the textures.
	 */
	public void setupRectangles(int deviceWidth, int deviceHeight, int leftMargin, int rightMargin, int topMargin, int bottomMargin, int inBetweenGap, double screenPageWidth, double screenPageHeight, boolean twoColumnMode, int leftDogearXOffs, int rightDogearXOffs, int dogearYOffs, int titleYOffs, int footerTextMarginBottomAs) {
		
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.inBetweenGap = inBetweenGap;
		this.pageWidth = screenPageWidth;
		this.pageHeight = screenPageHeight;
		
		this.twoColumnMode = twoColumnMode;
		
		this.leftDogearXOffs = leftDogearXOffs;
		
		this.rightDogearXOffs = rightDogearXOffs;
		this.dogearYOffs = dogearYOffs;
		this.titleYOffs = titleYOffs;
		this.footerTextMarginBottom = footerTextMarginBottomAs;
		
		// stopAnimation(false) clears the curls silently and resets deleteTextures. That is why
		// the deletion request is set only at the end of this method.
		this.stopAnimation(false);
		
		// Frame rectangle as x, y, width, height; e.g. 1200x1920 with margins 40, 40, 60, 80 gives
		// {40, 60, 1120, 1780}.
		frameRect[0] = leftMargin;
		frameRect[1] = topMargin;
		frameRect[2] = deviceWidth - leftMargin - rightMargin;
		frameRect[3] = deviceHeight - topMargin - bottomMargin;
		
		conversionHelper = new ViewConversion(deviceWidth, deviceHeight, null, false);
		
		pageCurlEnabled = conversionHelper.isTab() || conversionHelper.isPortrait();
		
		// Page rectangles are in page-texture pixels starting at the origin. In two-column mode
		// the right column starts one page width to the right.
		if (twoColumnMode) {
			leftPage2Rect[0] = 0;
			leftPage2Rect[1] = 0;
			leftPage2Rect[2] = screenPageWidth;
			leftPage2Rect[3] = screenPageHeight;
			
			rightPage2Rect[0] = screenPageWidth;
			rightPage2Rect[1] = 0;
			rightPage2Rect[2] = leftPage2Rect[2];
			rightPage2Rect[3] = leftPage2Rect[3];
			
		} else { 
			leftPage2Rect[0] = 0;
			leftPage2Rect[1] = 0;
			leftPage2Rect[2] = screenPageWidth;
			leftPage2Rect[3] = screenPageHeight;	
			System.arraycopy(leftPage2Rect, 0, rightPage2Rect, 0, 4);
		}
		
		// All textures have to be deleted on the next frame draw
		deleteTextures = true;
	}
	
	private void startDogearAnimations() {
	}

	/**
	 * Runs at the end of every drawn frame, so queued curls last one frame before being cleared
	 * and the listener is told the animation finished.
	 */
	@GuardedBy(guard = "monitorPages")
	// Removes all page curls and notifies the listener that rendering is no longer necessary
	public void stopAnimation(boolean autoStop) {
		synchronized (monitorPages) {
			glPages.clear();
		}
		
		if (autoStop && listener != null) {
			listener.animationFinished();
		}
		
		// Any deletion request made before this call is dropped; onDrawFrame has already handled
		// its request by this point.
		deleteTextures = false;
	}

	// Swaps the back and the current page textures
	public void swapBackCurrentPage() {
		
		// Exchanges only the references, so neither texture is re-uploaded.
		TextureName tmpTexture = currentPageTexture;
		currentPageTexture = backPageTexture;
		backPageTexture = tmpTexture;

		// While set, onDrawFrame draws the back page from currentPageTexture, which now holds what
		// was the back page.
		backCurrentPageSwapped = true;
	}
	
	
	
	/**
	 * Queue entry for one rendered tile. Equality uses the tile and the backPage flag, and
	 * hashCode agrees with it.
	 */
	public static class TiledBitmap {

		private static Bitmap lastScreenShot;

		public ByteBuffer bitmap = null;
		public boolean backPage = false;
		public boolean mustDelete = false;
		public Tile tile;
		
		public TiledBitmap(Tile tile, ByteBuffer bitmap, boolean backPage, boolean mustDelete) {
			super();
			this.tile = tile;
			this.bitmap = bitmap;
			this.backPage = backPage;
			this.mustDelete = mustDelete;
		}
		
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o != null && o instanceof TiledBitmap) {
				TiledBitmap tiled = (TiledBitmap) o;
				result = tile.equals(tiled.tile) && backPage == tiled.backPage;
			}
			return result;
		}
		
		/**
		 * Runs when the garbage collector reclaims the entry. When mustDelete is set, it hands the
		 * tile's buffer back to the wrapper's freeBitmap.
		 */
		@Override
		public void finalize() {
			try {
				super.finalize();
			} catch (Throwable e) {
				Logger.e("Could not call finalize()", e);
			}
			
			if (mustDelete) {
				// Free up bitmap memory usage.
				RMSDKWrapper.getInstance().freeBitmap(bitmap);
			}
		}
		
		/**
		 * Doubling the tile hash leaves the lowest bit for the flag; tile hash 7 gives 14 for the
		 * current page and 15 for the back page.
		 */
		@Override
		public int hashCode() {
			return tile.hashCode() *2 + (backPage ? 1 : 0);
		}
		
	}
	
}
