package com.meldalio.tolino.reader.opengl.mesh;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.reader.opengl.renderer.metrics.ViewConversion;
import com.meldalio.tolino.reader.util.ColorSchemaType;

import de.meldalio.epub.R;

import javax.microedition.khronos.opengles.GL11;

/**
 * Instances of this class are used as Dogear objects and are responsible for the animation when dogearing a page.
 * 
 */
public class DogearMesh extends AnimatedBitmapsMesh {
    
    /** Constant for left side. Be careful with the value. */
    public static final int LEFT = 2;
    
    /** Constant for right side. Be careful with the value. */
    public static final int RIGHT = 1;
    
    private static final String LOG_TAG = DogearMesh.class.getSimpleName();
    private int leftOrRight = RIGHT;
    private float anchorX, anchorY, zLayer;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private ViewConversion conversionHelper;
    private Context context;
    private ColorSchemaType colorSchemaType;
    private boolean staticVisible = false;
    private boolean invisible;

    /**
     * @param context
     *            the context used to load the resources.
     * @param gl
     *            the graphics library.
     * @param conversionHelper
     *            the helper to calculate conversions from the view to the GL-world, not null.
     * @param leftOrRight
     *            LEFT or RIGHT.
     * @param zLayer
     *            the depth.
     * @param isNightModeActive 
     *            is night mode active
     * @param colorSchemaType 
     *            the active color schema type
     */
    public DogearMesh(Context context, GL11 gl, ViewConversion conversionHelper, int leftOrRight,
            float zLayer, boolean isNightModeActive, ColorSchemaType colorSchemaType) {
        // The superclass sets up the unit quad that draw scales to width by height.
        super(gl);

        this.context = context;
        this.colorSchemaType = colorSchemaType;
        // colorSchemaType must be set before this call, because init loads the bitmaps chosen by
        // it.
        init(gl, conversionHelper, leftOrRight, zLayer, isNightModeActive);
    }

    @Override
    public void draw(GL11 gl) {
        if(invisible) {
            return;
        } else if (getLastAnimationTime() > 0f || staticVisible || (!staticVisible)) {
            gl.glPushMatrix();
            // Places the unit quad at the anchor in GL coordinates and stretches it to the size
            // computed in loadBitmap. The matrix push and pop keep this from affecting later
            // draws.
            gl.glTranslatef(anchorX, anchorY, zLayer);
            gl.glScalef(width, height, 1f);
            super.draw(gl);
            gl.glPopMatrix();
        }
    }

    /**
     * @return LEFT or RIGHT.
     */
    public int getLeftOrRight() {
        return leftOrRight;
    }

    private boolean hitTest(float x, float y) {
        // View pixels become x in -1..1 and y in 0..1, with 1 at the top edge. For example, x=750
        // in a view 1000 wide gives 0.5.
        float niceX = (x / conversionHelper.getWidth()) * 2f - 1f;
        float niceY = 1f - (y / conversionHelper.getHeight());

        float additionalHitWidth = width;
        float additionalHitHeight = height;

        // The hit area extends by a full width and height on every side, so it is three times the
        // drawn size in each direction.
        return (niceY >= anchorY - additionalHitHeight)

                && (niceY <= anchorY + height + additionalHitHeight)

                && (niceX >= anchorX - additionalHitWidth)

                && (niceX <= anchorX + width + additionalHitWidth);

    }

    /**
     * @param event
     *            event
     * @return  true or false.
     */
    public boolean hitTest(MotionEvent event) {
        return hitTest(event.getX(), event.getY());
    }

    /**
     * @param point
     *            point
     * @return true or false.
     */
    public boolean hitTest(PointF point) {
        return hitTest(point.x, point.y);
    }

    /**
     * init
     * @param gl the graphics library
     * @param conversionHelper the helper to calculate conversions from the view to the GL-world, not null
     * @param leftOrRight LEFT or RIGHT
     * @param zLayer the depth
     * @param isNightModeActive is night mode active
     */
    public void init(GL11 gl, ViewConversion conversionHelper, int leftOrRight, float zLayer, boolean isNightModeActive) {
        // conversionHelper must be set before loadBitmaps, which uses it to compute width and
        // height.
        this.conversionHelper = conversionHelper;
        this.leftOrRight = leftOrRight;
        this.zLayer = zLayer;
        loadBitmaps(gl, isNightModeActive);
        staticVisible = false;
    }
    
    /**
     * Returns the active ColorSchema Type
     * @return ColorSchemaType
     */
    public ColorSchemaType getColorSchemeType() {
        return colorSchemaType;
    }
    
    /**
     * is static visible
     * @return true or false
     */
    public boolean isStaticVisible() {
        return staticVisible;
    }

    private void loadBitmap(GL11 gl, int resourceId) {
        Bitmap logoBitmap =  null;
        try {
            
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            // The bitmap's config is passed to the shared texture in addBitmap, so every frame
            // loaded here shares this format.
            bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            logoBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, bfo);
            addBitmap(gl, logoBitmap);

            // The size is taken from the first bitmap that loads and is never reset, so later
            // loads, including those for another colour schema, keep it. x is doubled because it
            // spans two GL units, as in hitTest. For example, a bitmap 100 wide in a view 1000
            // wide with scale 1 gives a width of 0.2.
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                bitmapWidth = logoBitmap.getWidth();
                bitmapHeight = logoBitmap.getHeight();

                Resources resources = context.getResources();
                width = (float) bitmapWidth / conversionHelper.getWidth() * 2f
                        * resources.getFraction(R.dimen.epub_viewer_dogear_width_scale, 1, 1);

                height = (float) bitmapHeight / conversionHelper.getHeight()
                        * resources.getFraction(R.dimen.epub_viewer_dogear_height_scale, 1, 1);
            }
            // The bitmap is not kept after addBitmap.
            logoBitmap.recycle();
        } catch (Throwable e) {
            Logger.e("", e);
            if (logoBitmap != null) logoBitmap.recycle();
        }
    }
    
    private void loadBitmaps(GL11 gl, boolean isNightModeActive) {
        // Clears earlier frames, so calling init again replaces them instead of appending.
        invalidate(gl);

        // Frame 0 is the inactive image and frame 1 the active one, so animate shows the active
        // one from 0.5 upwards.
        if (colorSchemaType.equals(ColorSchemaType.night)) {
            loadBitmap(gl,R.drawable.dogear_animation_image_nightmode_inactive);
            loadBitmap(gl,R.drawable.dogear_animation_image_nightmode_active);
        }
        if (colorSchemaType.equals(ColorSchemaType.sepia)) {
            loadBitmap(gl,R.drawable.dogear_animation_image_sepiamode_inactive);
            loadBitmap(gl,R.drawable.dogear_animation_image_sepiamode_active);
        }
        else if (colorSchemaType.equals(ColorSchemaType.white)){
            loadBitmap(gl,R.drawable.dogear_animation_image_inactive);
            loadBitmap(gl,R.drawable.dogear_animation_image_active);
        }
        
    }

    /**
     * Sets the anchor X.
     * @param anchorX
     *            the anchorX to set
     */
    public final void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    /**
     * Sets the anchor Y.
     * @param anchorY
     *            the anchorY to set
     */
    public final void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    /**
     * Sets whether this mesh is invisible.
     * @param invisible whether this mesh is invisible.
     */
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * @param leftOrRight
     *            LEFT or RIGHT.
     */
    public void setLeftOrRight(int leftOrRight) {
        if (leftOrRight != RIGHT && leftOrRight != LEFT) {
            throw new IllegalArgumentException("must be LEFT or RIGHT");
        }
        this.leftOrRight = leftOrRight;
    }
    
    /**
     * Sets the active schema type, for setting the correct bitmaps later
     * @param colorSchemaType ColorSchemaType
     */
    public void setColorSchemaType(ColorSchemaType colorSchemaType) {
        // Takes effect only when init runs again, because the bitmaps are read from it there.
        this.colorSchemaType = colorSchemaType;
    }
    
    /**
     * set static visible
     * @param staticVisible boolean
     */
    public void setStaticVisible(boolean staticVisible) {
        this.staticVisible = staticVisible;
    }
}
