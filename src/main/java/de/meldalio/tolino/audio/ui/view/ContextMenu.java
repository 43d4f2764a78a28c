/*
 * Turns the handle and content children declared in XML into a floating menu that points at a spot
 * inside this view. On the first layout, or the first getContent, init takes those two children
 * out and wraps them in a LinearLayout with this layout's orientation. It puts that wrapper and a
 * top and a bottom indicator image into a RelativeLayout, which from then on is this view's only
 * child. The menu is placed by scrolling this view, not by moving the child: moveTo turns a target
 * point into scroll offsets, clamps them to this view's size, and shifts the visible indicator so
 * it still points at the target. Each onLayout refreshes the cached sizes and replays the last
 * moveTo, so a position set before the sizes are known is applied once they are.
 */
package de.meldalio.tolino.audio.ui.view;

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

import de.meldalio.tolino.audio.lib.R;

public class ContextMenu extends LinearLayout {

	private Context context;
	private RelativeLayout contextMenu;
	private LinearLayout contentArea;
	private View contextMenuHandle;
	private View contextMenuContent;
	private ImageView contextMenuIndicatorTop;
	private ImageView contextMenuIndicatorBottom;

	/**
	 * The last point and offset passed to moveTo. Each onLayout replays them, so a call made
	 * before the menu has been measured takes effect on the next layout.
	 */
	private int currentXPosition=0;
	private int currentYPosition=0;
	private int currentYOffset;
	/**
	 * This view's size, taken in onLayout. The scroll offsets in moveTo are clamped so the menu
	 * stays inside it.
	 */
	private int scrollWidth;
	private int scrollHeight;
	/**
	 * The menu container's size, cached at the last onLayout. moveTo and positionContextMenu work
	 * from these cached values.
	 */
	private int contextMenuWidth;
	private int contextMenuHeight;
	private int contextMenuIndicatorWidth;
	/**
	 * Horizontal position of the visible indicator inside the menu container. moveTo shifts it
	 * away from the centre when the menu is clamped at a side.
	 */
	private int indicatorLeft;

	/**
	 * Ids of the XML children used as handle and content, or -1 when the attribute is absent.
	 */
	private int handleId;
	private int contentId;

	private int contextMenuBackgroundAttribute;
	private int contextMenuIndicatorTopImageAttribute;
	private int contextMenuIndicatorBottomImageAttribute;
	private int contextMenuIndicatorWidthAttribute;
	private int contextMenuIndicatorHeightAttribute;

	/**
	 * Guards init so the XML children are rebuilt into the menu only once.
	 */
	private boolean initialized=false;
	private boolean isIndicatorOnTop=false;

	private boolean contextMenuIndicatorEnabled = true;

	public ContextMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getParameterFromXml(attrs);
	}

	/**
	 * Runs init first, so the content declared in XML can be fetched before the first layout.
	 */
	public View getContent() {
		init();
		return contextMenuContent;
	}

	public void setContent(View contentView) {

		// contentArea exists only after init. The new content is appended after the handle.
		contentArea.removeView(contextMenuContent);
		contentArea.addView(contentView);
		contentArea.requestLayout();

		// Replays the current position with the sizes cached at the last layout. The new content's
		// size takes effect when the requested layout runs and onLayout calls moveTo again.
		positionContextMenu();
		contextMenuContent = contentView;
	}

	public Drawable getContextMenuBackgroundImage() {
		return contextMenu.getBackground();
	}

	public void setContextMenuBackgroundImage(Drawable image) {
		contextMenu.setBackgroundDrawable(image);
	}

	public Drawable getContextMenuIndicatorBottomImage() {
		return contextMenuIndicatorBottom.getDrawable();
	}

	public void setContextMenuIndicatorBottomImage(Drawable image) {
		if(image!=null)contextMenuIndicatorBottom.setImageDrawable(image);
	}

	public ViewGroup.LayoutParams getContextMenuIndicatorBottomLayoutParameter() {
		return contextMenuIndicatorBottom.getLayoutParams();
	}

	public void setContextMenuIndicatorBottomLayoutParameter(RelativeLayout.LayoutParams layoutParams) {
		contextMenuIndicatorBottom.setLayoutParams(layoutParams);
	}

	public Drawable getContextMenuIndicatorTopImage() {
		return contextMenuIndicatorTop.getDrawable();
	}

	public void setContextMenuIndicatorTopImage(Drawable image) {
		if(image!=null)contextMenuIndicatorTop.setImageDrawable(image);
	}

	public ViewGroup.LayoutParams getContextMenuIndicatorTopLayoutParameter() {
		return contextMenuIndicatorTop.getLayoutParams();
	}

	public void setContextMenuIndicatorTopLayoutParameter(RelativeLayout.LayoutParams layoutParams) {
		contextMenuIndicatorTop.setLayoutParams(layoutParams);
	}

	public View getHandle() {
		return contextMenuHandle;
	}

	public void setHandle(View handleView) {
		contentArea.removeView(contextMenuHandle);
		// Index 0 keeps the handle ahead of the content in the linear layout.
		contentArea.addView(handleView, 0);
		contentArea.requestLayout();

		positionContextMenu();
		contextMenuHandle = handleView;
	}

	/**
	 * -1 marks an absent resource or dimension, and dimensions are truncated to whole pixels.
	 */
	private void getParameterFromXml(AttributeSet attrs) {
		// Retrieve the styled attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContextMenu);

		handleId = typedArray.getResourceId(R.styleable.ContextMenu_context_handle, -1);
		contentId = typedArray.getResourceId(R.styleable.ContextMenu_context_content, -1);
		contextMenuBackgroundAttribute = typedArray.getResourceId(R.styleable.ContextMenu_context_background, -1);
		contextMenuIndicatorTopImageAttribute = typedArray.getResourceId(R.styleable.ContextMenu_context_indicator_top_scr, -1);
		contextMenuIndicatorBottomImageAttribute = typedArray.getResourceId(R.styleable.ContextMenu_context_indicator_bottom_scr, -1);
		contextMenuIndicatorWidthAttribute = (int) typedArray.getDimension(R.styleable.ContextMenu_context_indicator_width, -1);
		contextMenuIndicatorHeightAttribute = (int) typedArray.getDimension(R.styleable.ContextMenu_context_indicator_height, -1);

		// The TypedArray must be recycled. The values read here stay in fields until init applies
		// them through setParameterFromXml.
		typedArray.recycle();
	}

	/**
	 * Translates the view's on-screen visible rectangle into this view's coordinates by
	 * subtracting this view's own global top-left corner. Width and height are taken first, so
	 * right and bottom can be rebuilt from the shifted left and top. Example: a view visible at
	 * (120,300)-(220,340), with this view's visible area starting at (0,80), gives
	 * (120,220)-(220,260).
	 */
	private Rect getViewVisibleRect(View view) {

		Rect result = new Rect();
		Rect parentGlobalVisibleRect = new Rect();

		view.getGlobalVisibleRect(result);

		int width = result.width();
		int height = result.height();

		getGlobalVisibleRect(parentGlobalVisibleRect);

		result.left -= parentGlobalVisibleRect.left;
		result.right = result.left + width;
		result.top -= parentGlobalVisibleRect.top;
		result.bottom = result.top + height;

		return result;
	}

	/**
	 * Re-applies the current side, so both indicators are hidden at once. showContextMenuIndicator
	 * undoes this.
	 */
	public void hideContextMenuIndicator() {
		contextMenuIndicatorEnabled = false;
		layoutContextMenuIndicator(isIndicatorOnTop);
	}

	/**
	 * Compares the event's x and y, as reported, with the menu container's global visible
	 * rectangle. A container with no visible area never counts as hit.
	 */
	public boolean hitTest(MotionEvent e) {

		Rect globalVisibleRect = new Rect();
		Point globalVisibleRectOffset = new Point();
		boolean isHit = contextMenu.getGlobalVisibleRect(globalVisibleRect, globalVisibleRectOffset);

		if(isHit)
			isHit = globalVisibleRect.contains((int)e.getX(), (int)e.getY());

		return isHit;
	}

	private void init() {

		// The flag is set before the work, so init runs only once even if a later step throws.
		if(!initialized) {
			initialized = true;

			// initialize Context Menu
			initContextMenuIndicator();
			// Must run before initContextMenu, which adds contentArea to the container. The
			// indicators are built first for the same reason.
			initContextMenuContent();
			initContextMenu();

			// set values from xml
			setParameterFromXml();

			// set default indicator position
			indicatorLeft = (contextMenu.getWidth()-contextMenuIndicatorBottom.getWidth())/2;
		}
	}

	private void initContextMenu() {
		// create context menu container and set layout parameter
		contextMenu = new RelativeLayout(context);
		contextMenu.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		// add views to context menu container
		contextMenu.addView(contentArea, 0);
		// The indicators are added after contentArea, so they are drawn over it.
		contextMenu.addView(contextMenuIndicatorTop, 1);
		contextMenu.addView(contextMenuIndicatorBottom, 2);

		// add the context menu container to this view
		addView(contextMenu);
	}

	private void initContextMenuContent() {
		// read xml id's to member variables
		contextMenuHandle =findViewById(handleId);
		// Both views are looked up among this layout's XML children.
		contextMenuContent = findViewById(contentId);

		// check if both parts are available
		if(contextMenuHandle==null || contextMenuContent==null)
			throw new InflateException("the handle or the content couldn't be found in xml");

		// Detaches the XML children, handle and content included, from this layout, because a view
		// can be added to only one parent at a time.
		removeAllViews();
		
		// create context menu content data
		contentArea = new LinearLayout(context);
		contentArea.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		// The wrapper takes the orientation given to this layout in XML, so handle and content are
		// stacked the same way.
		contentArea.setOrientation(getOrientation());

		// add views to container
		contentArea.addView(contextMenuHandle, 0);
		contentArea.addView(contextMenuContent, 1);
	}

	private void initContextMenuIndicator() {
		// create top context menu indicator and set layout parameter
		RelativeLayout.LayoutParams layoutParametersIndicatorTop = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the vertical edge is set here. The horizontal place comes from indicatorLeft in
		// layoutContextMenuIndicator.
		layoutParametersIndicatorTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		contextMenuIndicatorTop = new ImageView(context);
		contextMenuIndicatorTop.setLayoutParams(layoutParametersIndicatorTop);

		// create bottom context menu indicator and set layout parameter
		RelativeLayout.LayoutParams layoutParametersIndicatorBottom = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParametersIndicatorBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		contextMenuIndicatorBottom = new ImageView(context);
		contextMenuIndicatorBottom.setLayoutParams(layoutParametersIndicatorBottom);
	}

	public boolean isContextMenuVisible() {
		return getVisibility() == View.VISIBLE;
	}

	private void layoutContextMenuIndicator(boolean isOnTop) {
		isIndicatorOnTop = isOnTop;

		// The indicators exist only after init; onLayout applies the stored position then.
		if (contextMenuIndicatorTop == null || contextMenuIndicatorBottom == null)
			return;

		// A hidden indicator is made INVISIBLE, not GONE, so it keeps its place in the container.
		if (!contextMenuIndicatorEnabled) {
			contextMenuIndicatorTop.setVisibility(View.INVISIBLE);
			contextMenuIndicatorBottom.setVisibility(View.INVISIBLE);
		} else {

			// show indicator at the top or the bottom depending on position
			if (isIndicatorOnTop) {
				contextMenuIndicatorTop.setVisibility(View.VISIBLE);
				contextMenuIndicatorBottom.setVisibility(View.INVISIBLE);
				// Moves the indicator horizontally to indicatorLeft while keeping its current top,
				// bottom and width. This bypasses its layout parameters, so it has to be repeated
				// after every layout of the container, which onLayout does through moveTo.
				contextMenuIndicatorTop.layout(indicatorLeft,
						contextMenuIndicatorTop.getTop(),
						indicatorLeft + contextMenuIndicatorTop.getWidth(),
						contextMenuIndicatorTop.getBottom());
			} else {
				contextMenuIndicatorTop.setVisibility(View.INVISIBLE);
				contextMenuIndicatorBottom.setVisibility(View.VISIBLE);
				contextMenuIndicatorBottom.layout(indicatorLeft,
						contextMenuIndicatorBottom.getTop(),
						indicatorLeft + contextMenuIndicatorBottom.getWidth(),
						contextMenuIndicatorBottom.getBottom());
			}
		}
	}

	/**
	 * Places the menu centred above the point (x, y) by scrolling this view; a negative scroll
	 * shifts the child right and down. Returns true when there was no room above and the menu was
	 * put below the point with the indicator on top.
	 */
	public boolean moveTo(int xPosition, int yPosition, int yOffset) {

		currentXPosition = xPosition;
		currentYPosition = yPosition;
		currentYOffset = yOffset;

		// This scroll centres the menu on x and puts its bottom edge at y.
		int finalXPosition = -(xPosition-contextMenuWidth/2);
		int finalYPosition = -(yPosition-contextMenuHeight);

		// Clamping at the left edge moves the indicator left by the amount the menu could not
		// move. Example: a menu 200 wide, an indicator 20 wide and x = 50 give finalXPosition 50.
		// The menu is pinned at 0 and indicatorLeft = 90 - 50 = 40, which centres the indicator at
		// 50.
		if(finalXPosition>0) {
			indicatorLeft = (contextMenuWidth-contextMenuIndicatorWidth)/2-finalXPosition;
			finalXPosition=0;
		} else if (finalXPosition<-(scrollWidth-contextMenuWidth)) {
			// Clamping at the right edge works the same way: the overshoot past scrollWidth -
			// contextMenuWidth is added to the indicator's centred position.
			indicatorLeft = (contextMenuWidth-contextMenuIndicatorWidth)/2-(scrollWidth-contextMenuWidth+finalXPosition);
			finalXPosition=-(scrollWidth-contextMenuWidth);
		} else {
			indicatorLeft = (contextMenuWidth-contextMenuIndicatorWidth)/2;
		}

		// flag to define where the indicator is placed
		boolean isIndicatorOnTop;

		// Switch indicator position depending on position
		if(finalYPosition+yOffset>0) {
			// Not enough room above, so the menu goes below the point with its top at y + yOffset.
			// Example: height 100, y = 60 and yOffset 10 give 40 + 10 > 0, so finalYPosition = 40
			// - 110 = -70 and the menu starts 70 pixels down.
			finalYPosition-=yOffset+contextMenuHeight;
			isIndicatorOnTop=true;
		} else {
			// Enough room, so the menu's bottom edge ends yOffset above y.
			finalYPosition+=yOffset;
			isIndicatorOnTop=false;
		}

		// Keeps the menu from running past the bottom of this view. The indicator is not shifted
		// for this clamp.
		if(finalYPosition<-(scrollHeight-contextMenuHeight))
			finalYPosition=-(scrollHeight-contextMenuHeight);

		layoutContextMenuIndicator(isIndicatorOnTop);
		scrollTo(finalXPosition, finalYPosition);

		return isIndicatorOnTop;
	}

	/**
	 * Points the menu at the horizontal centre of the view's visible part, at its top or bottom
	 * edge, with coordinates clamped to 0. A null view sends the menu to (0, 0).
	 */
	public boolean moveToView(View view, boolean isTopAligned) {

		int positionX=0;
		int positionY=0;

		if(view != null) {
			// get the views currently visible rectangle
			Rect viewRectangle = getViewVisibleRect(view);

			// calculate x position (center of the view)
			positionX = Math.max(0, viewRectangle.centerX());

			// calculate y position (top or bottom of the view)
			if(isTopAligned)
				positionY = Math.max(0,  viewRectangle.top);
			else
				positionY = Math.max(0,  viewRectangle.bottom);
		}

		return moveTo(positionX, positionY, 0);
	}

	/**
	 * Requesting layout on the child makes the hierarchy measure again, and the resulting onLayout
	 * repositions the menu with the new size.
	 */
	public void notifyContentChanged() {
		contextMenuContent.requestLayout();
	}

	public void notifyHandleChanged() {
		contextMenuHandle.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The children are laid out first, which resets the indicator to its layout position. The
		// moveTo call at the end moves it back to indicatorLeft.
		super.onLayout(changed, l, t, r, b);

		// initialize context menu
		init();

		// set all dimensions needed
		scrollWidth = getWidth();
		scrollHeight = getHeight();
		contextMenuWidth = contextMenu.getWidth();
		contextMenuHeight = contextMenu.getHeight();
		// Both indicators get the same layout size in setParameterFromXml, so the top one's width
		// stands for either.
		contextMenuIndicatorWidth = contextMenuIndicatorTop.getWidth();

		moveTo(currentXPosition, currentYPosition, currentYOffset);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// contentArea is null until init. The container is measured again at its own measured
		// width and exactly the content area's height, so the indicators aligned to its top and
		// bottom sit on the content's edges.
		if(contentArea!=null){

			int contentAreaHeight = contentArea.getMeasuredHeight();
			contextMenu.measure(
					MeasureSpec.makeMeasureSpec(contextMenu.getMeasuredWidth(),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentAreaHeight,
							MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Inverts moveTo's centring step to recover the point the current scroll stands for, then
	 * replays moveTo with no offset. Example: width 200 and scrollX -100 give x = 100 + 100 = 200,
	 * which moveTo turns back into scrollX -100 when nothing is clamped.
	 */
	private void positionContextMenu() {
		// calculate current position
		int xPosition = contextMenuWidth/2 - getScrollX();
		int yPosition = contextMenuHeight - getScrollY();
		moveTo(xPosition,
				yPosition, 0);
	}

	public void setContextMenuBackgroundImageResource(int id) {
		contextMenu.setBackgroundResource(id);
	}

	public void setContextMenuIndicatorBottomImageResource(int id) {
		// -1 marks an absent resource, so it is ignored.
		if(id>-1)
			contextMenuIndicatorBottom.setImageResource(id);
	}

	public void setContextMenuIndicatorTopImageResource(int id) {
		if(id>-1)
			contextMenuIndicatorTop.setImageResource(id);
	}

	private void setParameterFromXml() {

		// set background and icons
		if(contextMenuBackgroundAttribute>-1)
			setContextMenuBackgroundImageResource(contextMenuBackgroundAttribute);
		if(contextMenuIndicatorTopImageAttribute>-1)
			setContextMenuIndicatorTopImageResource(contextMenuIndicatorTopImageAttribute);
		if(contextMenuIndicatorBottomImageAttribute>-1)
			setContextMenuIndicatorBottomImageResource(contextMenuIndicatorBottomImageAttribute);

		// set indicator layout
		if (contextMenuIndicatorWidthAttribute < 1)
			contextMenuIndicatorWidthAttribute = LayoutParams.WRAP_CONTENT;
		// As with the width above, an absent (-1) or zero size falls back to WRAP_CONTENT.
		if (contextMenuIndicatorHeightAttribute < 1)
			contextMenuIndicatorHeightAttribute = LayoutParams.WRAP_CONTENT;
		// Each indicator gets its own parameters object, because each needs a different alignment
		// rule.
		RelativeLayout.LayoutParams indicatorTopLayoutParameter = new RelativeLayout.LayoutParams(
				contextMenuIndicatorWidthAttribute,
				contextMenuIndicatorHeightAttribute);
		indicatorTopLayoutParameter.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout.LayoutParams indicatorBottomLayoutParameter = new RelativeLayout.LayoutParams(
				contextMenuIndicatorWidthAttribute,
				contextMenuIndicatorHeightAttribute);
		indicatorBottomLayoutParameter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		setContextMenuIndicatorTopLayoutParameter(indicatorTopLayoutParameter);
		setContextMenuIndicatorBottomLayoutParameter(indicatorBottomLayoutParameter);
	}

	public void showContextMenuIndicator() {
		// Re-applies the remembered side, so the indicator reappears where moveTo last put it.
		contextMenuIndicatorEnabled = true;
		layoutContextMenuIndicator(isIndicatorOnTop);
	}
}
