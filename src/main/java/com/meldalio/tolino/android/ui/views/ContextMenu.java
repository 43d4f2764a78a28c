/*
 * A LinearLayout that, on first use, takes the two XML children named by its context_handle and
 * context_content attributes and wraps them in a content area. That area goes inside a
 * RelativeLayout together with a top and a bottom arrow image. Positioning works by scrolling this
 * whole view: moveTo and moveToView turn an anchor point into a negative scroll offset so the menu
 * appears above or below the point. The offset is clamped to this view's bounds, and the visible
 * arrow is shifted so it still points at the anchor. onLayout records sizes and re-applies the
 * last moveTo, so the position survives each relayout.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldalio.tolino.android.R;

/**
 * Mobile DialogView ein Kontextmenü
 */
public class ContextMenu extends LinearLayout {

	private Context context;
	private boolean initialized = false;
	/**
	 * Resource ids and dimensions are read from XML in the constructor, and -1 means the attribute
	 * was absent. scrollWidth, scrollHeight, contextMenuWidth and contextMenuHeight are refreshed
	 * in each onLayout and feed the clamping in moveTo.
	 */
	private int handleId, contentId, contextMenuBackgroundAttribute, contextMenuIndicatorTopImageAttribute,
			contextMenuIndicatorBottomImageAttribute, contextMenuIndicatorWidthAttribute,
			contextMenuIndicatorHeightAttribute, scrollWidth, scrollHeight, contextMenuWidth, contextMenuHeight;
	private LinearLayout contentArea;
	private RelativeLayout contextMenu;
	private View contextMenuHandle, contextMenuContent;
	private ImageView contextMenuIndicatorTop, contextMenuIndicatorBottom;
	private boolean isIndicatorOnTop = false;
	private int contextMenuIndicatorWidth;
	private boolean contextMenuIndicatorEnabled = true;
	/**
	 * The last anchor passed to moveTo, which onLayout re-applies; the initial (0,0) puts the menu
	 * at the top-left with the arrow on top.
	 */
	private int currentXPosition = 0;
	private int currentYPosition = 0;
	private int currentYOffset;
	/**
	 * Horizontal position of the arrow inside the menu; moveTo sets it so the arrow's center stays
	 * on the anchor even when the menu is pushed against an edge.
	 */
	private int indicatorLeft;

	public ContextMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getParameterFromXml(attrs);
	}

	public View getContent() {
		// Runs the one-time setup, so the content view is available even before the first layout.
		init();
		return contextMenuContent;
	}

	/**
	 * These accessors use views created in init(), so a call to getContent() or a first layout
	 * must come before them.
	 */
	public Drawable getContextMenuBackgroundImage() {
		return contextMenu.getBackground();
	}

	public Drawable getContextMenuIndicatorBottomImage() {
		return contextMenuIndicatorBottom.getDrawable();
	}

	public ViewGroup.LayoutParams getContextMenuIndicatorBottomLayoutParameter() {
		return contextMenuIndicatorBottom.getLayoutParams();
	}

	public Drawable getContextMenuIndicatorTopImage() {
		return contextMenuIndicatorTop.getDrawable();
	}

	public ViewGroup.LayoutParams getContextMenuIndicatorTopLayoutParameter() {
		return contextMenuIndicatorTop.getLayoutParams();
	}

	public View getHandle() {
		// Unlike getContent, this does not run init(), so it returns null until the first layout
		// or getContent call.
		return contextMenuHandle;
	}

	private void getParameterFromXml(AttributeSet attrs) {
		// Every lookup uses -1 to mark an absent attribute. The two dimensions are truncated from
		// float pixels to int, and the TypedArray is recycled once all values are copied.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContextMenu);
		handleId = typedArray.getResourceId(R.styleable.ContextMenu_context_handle, -1);
		contentId = typedArray.getResourceId(R.styleable.ContextMenu_context_content, -1);
		contextMenuBackgroundAttribute = typedArray.getResourceId(R.styleable.ContextMenu_context_background, -1);
		contextMenuIndicatorTopImageAttribute = typedArray.getResourceId(R.styleable.ContextMenu_context_indicator_top_scr, -1);
		contextMenuIndicatorBottomImageAttribute = typedArray.getResourceId(R.styleable.ContextMenu_context_indicator_bottom_scr, -1);
		contextMenuIndicatorWidthAttribute = (int) typedArray.getDimension(R.styleable.ContextMenu_context_indicator_width, -1);
		contextMenuIndicatorHeightAttribute = (int) typedArray.getDimension(R.styleable.ContextMenu_context_indicator_height, -1);
		typedArray.recycle();
	}

	/**
	 * Converts activationView's on-screen visible rectangle into this view's coordinates by
	 * subtracting this view's own global origin, keeping width and height; e.g. a view visible at
	 * (300,500) while this view starts at (0,100) yields left 300 and top 400.
	 */
	private Rect getViewVisibleRect(View activationView) {
		// position result mit den Koordinaten des Items
		// belegen
		Rect viewVisibleRect = new Rect();
		Rect parentVisibleRect = new Rect();

		activationView.getGlobalVisibleRect(viewVisibleRect);
		int viewWidth = viewVisibleRect.width();
		int viewHeight = viewVisibleRect.height();
		this.getGlobalVisibleRect(parentVisibleRect);
		viewVisibleRect.left -= parentVisibleRect.left;
		viewVisibleRect.right = viewVisibleRect.left + viewWidth;
		viewVisibleRect.top -= parentVisibleRect.top;
		viewVisibleRect.bottom = viewVisibleRect.top + viewHeight;

		return viewVisibleRect;
	}

	public void hideContextMenuIndicator() {
		// Only the enabled flag changes; the stored side is kept, so showContextMenuIndicator
		// brings back the same arrow.
		contextMenuIndicatorEnabled = false;
		layoutContextMenuIndicator(isIndicatorOnTop);
	}

	public boolean hitTest(MotionEvent e) {
		Rect r = new Rect();
		Point p = new Point();
		// Returns false when the menu has no visible part on screen; otherwise the event's X and Y
		// are compared directly with the menu's global visible rectangle.
		r = contextMenu.getGlobalVisibleRect(r, p) ? r : null;
		if (r != null) {
			return r.contains((int) e.getX(), (int) e.getY());
		} else {
			return false;
		}
	}

	private void init() {
		// Runs at most once, from getContent or the first onLayout. The order matters: the arrow
		// views must exist before initContextMenu adds them, and the content area must be built,
		// which removes this layout's XML children, before it is added. The XML styling comes last
		// because it works on those views. The indicatorLeft set here is replaced on every moveTo.
		if (!initialized) {
			initialized = true;
			initContextMenuIndicator();
			initContextMenuContent();
			initContextMenu();
			setParameterFromXml();
			indicatorLeft = (contextMenu.getWidth() - contextMenuIndicatorBottom.getWidth()) / 2;
		}
	}

	private void initContextMenu() {
		contextMenu = new RelativeLayout(context);
		contextMenu.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Content sits at index 0 and the arrows after it, so the arrows are drawn over the
		// content. The RelativeLayout becomes this layout's only child, and scrollTo in moveTo
		// moves it.
		contextMenu.addView(contentArea, 0);
		contextMenu.addView(contextMenuIndicatorTop, 1);
		contextMenu.addView(contextMenuIndicatorBottom, 2);
		addView(contextMenu);
	}

	// @formatter:off
	private void initContextMenuContent() {
		contextMenuHandle = findViewById(handleId);
		contextMenuContent = findViewById(contentId);
		// Both views must be among this layout's inflated children; otherwise inflation fails with
		// InflateException.
		if ((contextMenuHandle != null) && (contextMenuContent != null)) {
			// The handle and content are detached here so they can be re-parented into
			// contentArea, since a view can have only one parent. The area copies this layout's
			// orientation and puts the handle first.
			removeAllViews();
			contentArea = new LinearLayout(context);
			contentArea.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			contentArea.setOrientation(getOrientation());
			contentArea.addView(contextMenuHandle, 0);
			contentArea.addView(contextMenuContent, 1);
		} else {
			throw new InflateException("the handle or the content couldn't be found in xml");
		}
	}
	// @formatter:on

	private void initContextMenuIndicator() {
		// Each arrow is pinned to the top or bottom edge of the menu's RelativeLayout;
		// setParameterFromXml later replaces these params with the configured size.
		RelativeLayout.LayoutParams contextMenuIndicatorTopLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contextMenuIndicatorTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contextMenuIndicatorTop = new ImageView(context);
		contextMenuIndicatorTop.setLayoutParams(contextMenuIndicatorTopLayoutParams);

		RelativeLayout.LayoutParams contextMenuIndicatorBottomLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contextMenuIndicatorBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contextMenuIndicatorBottom = new ImageView(context);
		contextMenuIndicatorBottom.setLayoutParams(contextMenuIndicatorBottomLayoutParams);
	}

	public boolean isContextMenuVisible() {
		return getVisibility() == View.VISIBLE;
	}

	private void layoutContextMenuIndicator(boolean indicatorOnTop) {
		isIndicatorOnTop = indicatorOnTop;
		if (!contextMenuIndicatorEnabled) {
			// INVISIBLE rather than GONE keeps the arrows' space in the layout. The visible arrow
			// is moved horizontally to indicatorLeft, keeping its current top, bottom and width,
			// without a new layout pass.
			contextMenuIndicatorTop.setVisibility(View.INVISIBLE);
			contextMenuIndicatorBottom.setVisibility(View.INVISIBLE);
		} else {
			if (isIndicatorOnTop) {
				contextMenuIndicatorTop.setVisibility(View.VISIBLE);
				contextMenuIndicatorBottom.setVisibility(View.INVISIBLE);
				contextMenuIndicatorTop.layout(indicatorLeft, contextMenuIndicatorTop.getTop(), indicatorLeft
						+ contextMenuIndicatorTop.getWidth(), contextMenuIndicatorTop.getBottom());
			} else {
				contextMenuIndicatorTop.setVisibility(View.INVISIBLE);
				contextMenuIndicatorBottom.setVisibility(View.VISIBLE);
				contextMenuIndicatorBottom.layout(indicatorLeft, contextMenuIndicatorBottom.getTop(), indicatorLeft
						+ contextMenuIndicatorBottom.getWidth(), contextMenuIndicatorBottom.getBottom());
			}
		}
	}

	/***
	 * Verschiebt das Kontextmenu an eine spezifizierte x und y Position
	 * innerhalb eines bestimmten Offsets in y Richtung
	 * 
	 * @param x
	 * @param y
	 * @param yOffset
	 * @return true, falls der Pfeil oben liegt, falle nicht false
	 */
	public boolean moveTo(int x, int y, int yOffset) {
		// The anchor is stored so onLayout can repeat this call with fresh sizes.
		currentXPosition = x;
		currentYPosition = y;
		currentYOffset = yOffset;
		// Scroll values are negated positions: scrolling by -v shows the content v pixels further
		// right or down. Centering on x puts the menu's left edge at x - width/2; e.g. x=300 with
		// a 200-wide menu gives xPosition -200, so the menu spans 200..400.
		int xPosition = -(x - (contextMenuWidth / 2));
		// This value places the menu's bottom edge at y, above the anchor.
		int yPosition = -(y - contextMenuHeight);
		// Ueberpruefe die x Position
		// Ueberpruefe, ob das korrigierte X groesser als 0 ist
		if (xPosition > 0) {
			// The menu would cross the left edge, so it is pinned at 0 and the arrow moves left by
			// the overflow. E.g. x=50, menu width 200 and arrow width 20 give xPosition 50 and
			// indicatorLeft 90-50=40, so the arrow spans 40..60 with its center at 50.
			indicatorLeft = ((contextMenuWidth - contextMenuIndicatorWidth) / 2) - (xPosition);
			xPosition = 0;
		}
		// Ueberpruefe ob das Korrigierte X kleiner ist als die Breite abzueglich des Inhalts
		else if (xPosition < -(scrollWidth - contextMenuWidth)) {
			// The menu would cross the right edge, so it is pinned with its right side at
			// scrollWidth and the arrow moves right by the overflow. E.g. scrollWidth 480, width
			// 200, arrow 20 and x=450 give xPosition -350 < -280 and indicatorLeft 90+70=160, so
			// the menu starts at 280 and the arrow spans 440..460, centered on 450.
			indicatorLeft = ((contextMenuWidth - contextMenuIndicatorWidth) / 2)
					- (scrollWidth - contextMenuWidth + xPosition);
			xPosition = -(scrollWidth - contextMenuWidth);
		} else {
			indicatorLeft = (contextMenuWidth - contextMenuIndicatorWidth) / 2;
		}
		boolean indicatorOnTop;
		// Ueberpruefe, ob das kalkulierte y zusammen mit dem Offset groesser als 0 ist
		if ((yPosition + yOffset) > 0) {
			yPosition = yPosition - yOffset - contextMenuHeight;
			indicatorOnTop = true;
		} else {
			yPosition = yPosition + yOffset;
			indicatorOnTop = false;
		}
		// Ueberpruefe, ob das y kleiner ist als die Scrollhoehe abzueglich der Hoehe des ContextMenus
		if (yPosition < -(scrollHeight - contextMenuHeight)) {
			yPosition = -(scrollHeight - contextMenuHeight);
		}
		layoutContextMenuIndicator(indicatorOnTop);
		scrollTo(xPosition, yPosition);
		return indicatorOnTop;
	}

	/**
	 * Führt eine Verschiebung des ContextMenu auf die Position des angegebenen ViewElements durch.
	 * 
	 * @param activationView ViewElement über dem das ContextMenu angezeigt werden soll
	 * @param atTopOfView true, wenn das ContextMenu an der Oberkante des ViewElements ausgerichtet wird
	 * @return true, wenn der Pfeil oben liegt, sonst false.
	 */
	public boolean moveToView(View activationView, boolean atTopOfView) {
		// Nullcheck des activationView Objektes
		int positionX = 0;
		int positionY = 0;
		// A null activationView leaves the anchor at (0,0). Otherwise the anchor is the view's
		// horizontal center and, depending on atTopOfView, its top or bottom edge, each raised to
		// at least 0; no vertical gap is passed to moveTo.
		if (activationView != null) {
			Rect viewVisibleRect = getViewVisibleRect(activationView);
			positionX = Math.max(0, viewVisibleRect.centerX());
			// Fuehre je nach Handle Anordnung den Versatz auf die jeweilig richtige Komponente
			if (atTopOfView) {
				positionY = Math.max(0, viewVisibleRect.top);
			} else {
				positionY = Math.max(0, viewVisibleRect.bottom);
			}
		}
		return moveTo(positionX, positionY, 0);
	}

	public void notifyContentChanged() {
		// This only requests a relayout; the new size reaches the positioning through the
		// following onLayout, which calls moveTo.
		contextMenuContent.requestLayout();
	}

	public void notifyHandleChanged() {
		contextMenuHandle.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Sizes are re-read on every layout and the last anchor is re-applied, so the clamping in
		// moveTo always uses current dimensions.
		init();
		scrollWidth = getWidth();
		scrollHeight = getHeight();
		contextMenuWidth = contextMenu.getWidth();
		contextMenuHeight = contextMenu.getHeight();
		contextMenuIndicatorWidth = contextMenuIndicatorTop.getWidth();
		moveTo(currentXPosition, currentYPosition, currentYOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This step is skipped until init has created contentArea. After the normal measure pass,
		// the menu's RelativeLayout is measured again with its width kept and its height forced to
		// the content area's measured height.
		if (contentArea != null) {
			int height = contentArea.getMeasuredHeight();
			contextMenu.measure(MeasureSpec.makeMeasureSpec(contextMenu.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	private void positionContextMenu() {
		// Recovers an anchor from the current scroll by inverting the moveTo formulas for an
		// unclamped menu above its anchor: x = width/2 - scrollX and y = height - scrollY. E.g.
		// scrollX -200 with width 200 gives x=300.
		int x = contextMenuWidth / 2 - getScrollX();
		int y = contextMenuHeight - getScrollY();
		moveTo(x, y, 0);
	}

	public void setContent(View content) {
		// Requires init to have run, since contentArea is created there. The new content is
		// appended after the handle, and the menu is repositioned before contextMenuContent points
		// to the new view.
		contentArea.removeView(contextMenuContent);
		contentArea.addView(content);
		contentArea.requestLayout();
		positionContextMenu();
		contextMenuContent = content;
	}

	@SuppressWarnings("deprecation")
	public void setContextMenuBackgroundImage(Drawable drawable) {
		// The drawable goes on the menu's RelativeLayout, not on this view; the suppression covers
		// the deprecated setter.
		contextMenu.setBackgroundDrawable(drawable);
	}

	public void setContextMenuBackgroundImageResource(int resId) {
		contextMenu.setBackgroundResource(resId);
	}

	public void setContextMenuIndicatorBottomImage(Drawable drawable) {
		// A null drawable is ignored, so the current image stays.
		if (drawable != null) {
			contextMenuIndicatorBottom.setImageDrawable(drawable);
		}
	}

	public void setContextMenuIndicatorBottomImageResource(int resId) {
		// Negative ids, including the -1 absent-attribute marker, are ignored.
		if (resId > -1) {
			contextMenuIndicatorBottom.setImageResource(resId);
		}
	}

	public void setContextMenuIndicatorBottomLayoutParameter(RelativeLayout.LayoutParams layoutParams) {
		contextMenuIndicatorBottom.setLayoutParams(layoutParams);
	}

	public void setContextMenuIndicatorTopImage(Drawable drawable) {
		if (drawable != null) {
			contextMenuIndicatorTop.setImageDrawable(drawable);
		}
	}

	public void setContextMenuIndicatorTopImageResource(int resId) {
		if (resId > -1) {
			contextMenuIndicatorTop.setImageResource(resId);
		}
	}

	public void setContextMenuIndicatorTopLayoutParameter(RelativeLayout.LayoutParams layoutParams) {
		contextMenuIndicatorTop.setLayoutParams(layoutParams);
	}

	public void setHandle(View handle) {
		// The new handle goes to index 0, ahead of the content, as in initContextMenuContent, and
		// the menu is repositioned before the field is updated.
		contentArea.removeView(contextMenuHandle);
		contentArea.addView(handle, 0);
		contentArea.requestLayout();
		positionContextMenu();
		contextMenuHandle = handle;
	}

	private void setParameterFromXml() {
		// Each XML resource is applied only when it was given. Indicator sizes below 1 pixel,
		// including the -1 default, fall back to WRAP_CONTENT. Fresh params with the same top and
		// bottom alignment rules then replace those set in initContextMenuIndicator.
		if (contextMenuBackgroundAttribute > -1) {
			setContextMenuBackgroundImageResource(contextMenuBackgroundAttribute);
		}
		if (contextMenuIndicatorTopImageAttribute > -1) {
			setContextMenuIndicatorTopImageResource(contextMenuIndicatorTopImageAttribute);
		}
		if (contextMenuIndicatorBottomImageAttribute > -1) {
			setContextMenuIndicatorBottomImageResource(contextMenuIndicatorBottomImageAttribute);
		}
		if (contextMenuIndicatorWidthAttribute < 1) {
			contextMenuIndicatorWidthAttribute = LayoutParams.WRAP_CONTENT;
		}
		if (contextMenuIndicatorHeightAttribute < 1) {
			contextMenuIndicatorHeightAttribute = LayoutParams.WRAP_CONTENT;
		}
		RelativeLayout.LayoutParams contextMenuIndicatorTopLayoutParams = new RelativeLayout.LayoutParams(
				contextMenuIndicatorWidthAttribute, contextMenuIndicatorHeightAttribute);
		contextMenuIndicatorTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout.LayoutParams contextMenuIndicatorBottomLayoutParams = new RelativeLayout.LayoutParams(
				contextMenuIndicatorWidthAttribute, contextMenuIndicatorHeightAttribute);
		contextMenuIndicatorBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setContextMenuIndicatorTopLayoutParameter(contextMenuIndicatorTopLayoutParams);
		setContextMenuIndicatorBottomLayoutParameter(contextMenuIndicatorBottomLayoutParams);
	}

	public void showContextMenuIndicator() {
		contextMenuIndicatorEnabled = true;
		layoutContextMenuIndicator(isIndicatorOnTop);
	}

}
