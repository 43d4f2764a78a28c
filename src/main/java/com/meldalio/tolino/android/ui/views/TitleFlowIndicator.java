/*
 * Draws one title or icon per page of a ViewFlow, spaced evenly across the width inside the left
 * and right margins, with an indicator bitmap below them that slides with the flow's horizontal
 * scroll. The ViewFlow pushes state in through onScrolled and onSwitched, which set currentScroll
 * and currentPosition, and onDraw reads both to place the indicator and pick the highlighted
 * entry. Touches go the other way: drags are forwarded to the ViewFlow, and taps pick a page by
 * the horizontal band they land in. The indicator drawable must be a bitmap, because onMeasure and
 * onDraw read its width and height.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTypeface;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.interfaces.TitleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This flow indicator draws the titles (or icons) of the views. The currently
 * selected view's title is highlighted and an indicator bitmap follows the
 * scroll position.
 */
public class TitleFlowIndicator extends View implements FlowIndicator {

	private float footerLineHeight;

	/**
	 * Left and right side padding for text.
	 */
	private static final float TITLE_PADDING = 10.0f;
	/**
	 * Left and right side padding for not active view titles.
	 */
	private static final float CLIP_PADDING = 0.0f;
	private static final int TEXT_COLOR = 0xFFAAAAAA;
	private static final int SELECTED_COLOR = 0xFFFFC445;
	private static final int TEXT_SIZE = 15;

	/**
	 * Index of the highlighted entry, kept in step with currentPosition by onDraw, onSwitched,
	 * touch taps and setViewFlow.
	 */
	private int mSelectedIndex = 0;

	/** Bottom padding of the titles. */
	private float activeTotal;
	private float clipPadding;
	/**
	 * X of the last ACTION_DOWN; drags are measured from this point.
	 */
	private float mLastMotionX;
	private float titlePadding;
	private float topPadding;
	private static final int THRASHOLD_MOVEMENT = 15;
	/**
	 * True once a move in the current gesture passes THRASHOLD_MOVEMENT, so ACTION_UP is forwarded
	 * rather than treated as a tap.
	 */
	private boolean swapped;
	/** Left and right margins. */
	private float margin;

	private static final int SERIF = 2;
	int previousScroll = 0;
	/**
	 * Horizontal scroll of the ViewFlow in pixels, set by onScrolled and used to slide the
	 * indicator and derive currentPosition.
	 */
	private int currentScroll = 0;
	private Paint paintText;
	private Paint paintSelected;
	private Context context;

	private Bitmap indicator;
	private Drawable separator;
	/**
	 * Active icons in page order; when non-empty, icons replace text titles throughout drawing,
	 * bounds and touch handling.
	 */
	private List<Bitmap> iconsList;
	/**
	 * Icons drawn for pages other than currentPosition, by the same index as iconsList.
	 */
	private List<Bitmap> iconsListInactive;
	private Typeface typeface;

	private ViewFlow viewFlow;
	private TitleProvider titleProvider = null;
	private int currentPosition = 0;

	private int lastCurrentPosition = 0;

	/** Default text typeface. */
	private static final int SANS = 1;
	private static final int MONOSPACE = 3;

	/** Default for bolding the selected text. */
	private static final boolean SELECTED_BOLD = false;

	public TitleFlowIndicator(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Constructs the indicator from its XML attributes.
	 * 
	 * @param context
	 * @param attrs
	 */
	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "typeface", 0);
		attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "textStyle", 0);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TitleFlowIndicator);

		a.getString(R.styleable.TitleFlowIndicator_titleTypeface);

		int selectedColor = a.getColor(
				R.styleable.TitleFlowIndicator_selectedColor, SELECTED_COLOR);
		boolean selectedBold = a.getBoolean(
				R.styleable.TitleFlowIndicator_selectedBold, SELECTED_BOLD);

		int textColor = a.getColor(R.styleable.TitleFlowIndicator_textColor,
				TEXT_COLOR);
		float textSize = a.getDimension(R.styleable.TitleFlowIndicator_textSize,
				TEXT_SIZE);
		float selectedSize = a.getDimension(
				R.styleable.TitleFlowIndicator_selectedSize, textSize);

		// The footerLineWidth attribute supplies margin, the space kept clear on both sides for
		// titles and taps.
		margin = a.getDimension(R.styleable.TitleFlowIndicator_footerLineWidth,
				0.0f);

		titlePadding = a.getDimension(R.styleable.TitleFlowIndicator_titlePadding,
				TITLE_PADDING);
		clipPadding = a.getDimension(R.styleable.TitleFlowIndicator_clipPadding,
				CLIP_PADDING);
		// The int cast drops any fractional pixels of the top and bottom paddings.
		topPadding = (int) getResources().getDimension(
				R.dimen.viewer_menu_font_title_margin_top_height_size);
		activeTotal = (int) getResources().getDimension(
				R.dimen.viewer_menu_font_title_margin_bottom_height_size);
		typeface = FontManager.getTypeface(TelekomTypeface.GUEDA_NOR, context);
		Drawable indicatorDrawable = a
				.getDrawable(R.styleable.TitleFlowIndicator_indicator);
		Drawable separatorDrawable = a
				.getDrawable(R.styleable.TitleFlowIndicator_separator);
		Drawable picture1 = a.getDrawable(R.styleable.TitleFlowIndicator_picture1);
		Drawable picture2 = a.getDrawable(R.styleable.TitleFlowIndicator_picture2);
		Drawable picture3 = a.getDrawable(R.styleable.TitleFlowIndicator_picture3);
		Drawable picture1Inactive = a
				.getDrawable(R.styleable.TitleFlowIndicator_picture1Inactive);
		Drawable picture2Inactive = a
				.getDrawable(R.styleable.TitleFlowIndicator_picture2Inactive);
		Drawable picture3Inactive = a
				.getDrawable(R.styleable.TitleFlowIndicator_picture3Inactive);
		a.recycle();

		// Only a BitmapDrawable is kept; any other drawable leaves indicator null.
		if (indicatorDrawable instanceof BitmapDrawable) {
			indicator = ((BitmapDrawable) indicatorDrawable).getBitmap();
		}

		// A separator is drawn only when the drawable is a nine-patch.
		if (separatorDrawable instanceof NinePatchDrawable) {
			separator = separatorDrawable;
		}

		// Icons are inserted at fixed indices 0 to 2, so list position matches page position.
		iconsList = new ArrayList<Bitmap>();
		if (picture1 instanceof BitmapDrawable) {
			iconsList.add(0, ((BitmapDrawable) picture1).getBitmap());
		}

		if (picture2 instanceof BitmapDrawable) {
			iconsList.add(1, ((BitmapDrawable) picture2).getBitmap());
		}
		if (picture3 instanceof BitmapDrawable) {
			iconsList.add(2, ((BitmapDrawable) picture3).getBitmap());

		}

		iconsListInactive = new ArrayList<Bitmap>();
		if (picture1Inactive instanceof BitmapDrawable) {
			iconsListInactive.add(0, ((BitmapDrawable) picture1Inactive).getBitmap());
		}

		if (picture2Inactive instanceof BitmapDrawable) {
			iconsListInactive.add(1, ((BitmapDrawable) picture2Inactive).getBitmap());
		}
		if (picture3Inactive instanceof BitmapDrawable) {
			iconsListInactive.add(2, ((BitmapDrawable) picture3Inactive).getBitmap());

		}

		// With icons, the text size is taken from the first icon's height
		if (iconsList.isEmpty()) {
			initDraw(textColor, textSize, selectedColor, selectedBold, selectedSize);
		} else {

			// The first icon's height becomes the text size, so the line height used by calcBounds
			// and measureHeight follows the icon size.
			initDraw(textColor, picture1.getIntrinsicHeight(), selectedColor,
					selectedBold, selectedSize);
		}
	}

	/**
	 * Maps 1, 2 and 3 to the sans-serif, serif and monospace system typefaces; any other value
	 * yields the default typeface.
	 */
	private Typeface getTypefaceByIndex(int typefaceIndex) {
		Typeface tf;
		switch (typefaceIndex) {
		case SANS:
			tf = Typeface.SANS_SERIF;
			break;
		case SERIF:
			tf = Typeface.SERIF;
			break;
		case MONOSPACE:
			tf = Typeface.MONOSPACE;
			break;
		default:
			tf = Typeface.DEFAULT;
			break;
		}
		return tf;
	}

	/**
	 * Creates the paints for the normal and the selected titles.
	 */
	private void initDraw(int colorText, float textSize, int colorSelected,
			boolean boldText, float selectedSize) {

		// paintText draws unselected titles and also supplies the metrics for all bounds;
		// paintSelected only draws the current title.
		paintText = new Paint();
		paintText.setColor(colorText);
		paintText.setTextSize(textSize);
		paintText.setAntiAlias(true);
		paintSelected = new Paint();
		paintSelected.setColor(colorSelected);
		paintSelected.setTextSize(selectedSize);
		paintSelected.setFakeBoldText(boldText);
		paintSelected.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bounds are recomputed on every frame from the current width and page count, so they
		// track size and adapter changes.
		ArrayList<Rect> bounds = calculateAllBounds(paintText);

		Rect curViewBound;
		int pageCount = 1;
		if (viewFlow != null && viewFlow.getAdapter() != null) {
			pageCount = viewFlow.getAdapter().getCount();
		}

		curViewBound = bounds.get(0);

		// Draw the separator line below the titles
		if (separator != null) {
			// The separator spans the width minus titlePadding on each side and sits below the
			// indicator's row, whose top is the title bottom plus titlePadding.
			separator
					.setBounds((int) titlePadding, (int) (curViewBound.bottom + titlePadding
							+ indicator.getHeight() - 6), getWidth() - (int) titlePadding,
							(int) (curViewBound.bottom + titlePadding + indicator.getHeight()));
			separator.draw(canvas);
		}
		for (int j = 0; j < pageCount; j++) {
			String title = getTitle(j);
			// Only if the view is visible, calculate and draw it
			curViewBound = bounds.get(j);
			// A title is drawn only when its left or right edge lies strictly between 0
			// and getWidth().
			if ((curViewBound.left > 0) && (curViewBound.left < this.getWidth())
					|| (curViewBound.right > 0) && (curViewBound.right < this.getWidth())) {

				Paint paint = paintText;
				if (j == 0) {
					paint = paintText;
					if (iconsList.isEmpty()) {

						int firstIndex = 0;
						if (pageCount > 1) {

							// The spacing between the centres of titles 0 and 1. Width 600 and
							// spacing 200 give per = 3, and scrolling 600 moves the indicator by
							// 200, one title step per page.
							float distance = bounds.get(1).left + paint.measureText(getTitle(1)) / 2
									- (bounds.get(0).left + paint.measureText(getTitle(0)) / 2);
							float per = getWidth() / distance;
							float per1 = currentScroll / per;

							firstIndex = (int) per1;
						}

						float seek = bounds.get(0).left + paint.measureText(getTitle(0)) / 2 - indicator.getWidth() / 2
								+ firstIndex;
						canvas.drawBitmap(indicator, seek, bounds.get(0).bottom + titlePadding, paint);

						// The page index is the scroll divided by the width less margin,
						// truncated; with width 600 and margin 0, scroll 599 gives 0 and scroll
						// 600 gives 1.
						currentPosition = (int) (currentScroll / (getWidth() - margin));
					} else {
						int firstIndex = 0;

						if (pageCount > 1) {

							float margin1 = margin / 2f;

							// Icons share one width, so the distance between their left edges is
							// the step between their centres.
							float distance = bounds.get(1).left - bounds.get(0).left;

							// With distance 200, margin 40 and an indicator 20 wide, wData is 200
							// - 20 - 6 + 10 = 184; on width 600 a full page scroll moves the
							// indicator about 184 pixels.
							float wData = distance - margin1 - 6 + indicator.getWidth() / 2;

							float per = getWidth() / wData;

							float per1 = currentScroll / per;
							firstIndex = (int) per1;
						}

						// Centres the indicator under the first icon and then shifts it by the
						// scroll offset.
						canvas.drawBitmap(indicator, (iconsList.get(0).getWidth() / 2 + bounds.get(0).left)
								- indicator.getWidth() / 2 + firstIndex, bounds.get(0).bottom + titlePadding, paint);
					}
				}

				paint.setTypeface(typeface);

				if (iconsList.isEmpty()) {
					if (j == currentPosition) {
						mSelectedIndex = j;
						// The bound's bottom is used as the text baseline.
						canvas.drawText(title, curViewBound.left, curViewBound.bottom,
								paintSelected);
					} else {
						canvas.drawText(title, curViewBound.left, curViewBound.bottom, paint);
					}
				} else {
					if (j == currentPosition) {
						mSelectedIndex = j;
						Bitmap imgactive = iconsList.get(j);
						// Icons are placed so their bottom sits on the bound's bottom, using the
						// first icon's height for every page.
						canvas.drawBitmap(imgactive, curViewBound.left,
								curViewBound.bottom - iconsList.get(0).getHeight(), paint);
					} else {
						Bitmap imglazy = iconsListInactive.get(j);
						canvas.drawBitmap(imglazy, curViewBound.left,
								curViewBound.bottom - iconsList.get(0).getHeight(), paint);
					}
				}

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Extra room below the titles for the indicator bitmap, unless the height is exact.
		int height = measureHeight(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height += indicator.getHeight();
		}
		setMeasuredDimension(measureWidth(widthMeasureSpec), height);
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(int position) {
		currentPosition = position;
		mSelectedIndex = currentPosition;

		invalidate();
	}

	@Override
	public void onMove() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false lets the touch go to other views when there is no flow or it has no
		// pages.
		if (viewFlow == null || viewFlow.getAdapter().getCount() == 0) {
			return false;
		}

		switch (ev.getAction()) {

		// Each gesture starts as a possible tap; the down event is also forwarded so the ViewFlow
		// can start tracking.
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			swapped = false;
			dispatchEvent(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			final float deltaX = ev.getX() - mLastMotionX;
			// Moves within 15 pixels of the down point are not forwarded and keep the gesture a
			// tap.
			if (Math.abs(deltaX) > THRASHOLD_MOVEMENT) {
				swapped = true;
				dispatchEvent(ev);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!swapped) {

				// A tap counts only strictly inside the margins.
				if (ev.getX() > margin && ev.getX() < this.getWidth() - margin) {
					int pagCount = 1;
					if (viewFlow != null && viewFlow.getAdapter() != null) {
						pagCount = viewFlow.getAdapter().getCount();
					}
					// Band width per page; with width 600, margin 0 and 3 pages it is 200, so a
					// tap at x 250 falls in the second band and selects page 1.
					int sizePart = (this.getWidth() - (int) margin * 2) / (pagCount);

					if (ev.getX() >= margin && ev.getX() < sizePart + margin) {
						mSelectedIndex = 0;
						currentPosition = 0;
					} else if (ev.getX() >= sizePart && ev.getX() <= sizePart * 2 + margin) {
						mSelectedIndex = 1;
						currentPosition = 1;
					} else if (ev.getX() > sizePart * 2 && ev.getX() <= sizePart * 3 + margin) {
						mSelectedIndex = 2;
						currentPosition = 2;
					}
					// The ViewFlow scrolls to the chosen page; it then reports back through
					// onScrolled and onSwitched.
					viewFlow.goToScreen(currentPosition);

				}

			} else {
				// After a drag, the up or cancel is forwarded so the ViewFlow can finish the
				// gesture.
				dispatchEvent(ev);
			}
			break;
		}
		return true;
	}

	private void dispatchEvent(MotionEvent ev) {
		// A new event carries the original times, action and x; y is fixed at -1 and meta state at
		// 0.
		MotionEvent event = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
				ev.getAction(), ev.getX(), -1, 0);
		viewFlow.dispatchTouchEvent(event);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Only an exact width is accepted; any other mode throws during measure.
		if (specMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ViewFlow can only be used in EXACTLY mode.");
		}
		int result = specSize;
		Log.e("Width", String.valueOf(result));
		return result;
	}

	private int measureHeight(int measureSpec) {

		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the text height
			Rect bounds = new Rect();
			// With a text line height of 20, activeTotal 5 and topPadding 8 the result is 33,
			// before onMeasure adds the indicator height.
			float textHeight = paintText.descent() - paintText.ascent();
			bounds.bottom = (int) (textHeight);
			result = (int) (bounds.bottom - bounds.top + activeTotal + topPadding);
		}
		return result;
	}

	/**
	 * Determine the bounds of all the titles.
	 * 
	 * @param paint
	 */
	private ArrayList<Rect> calculateAllBounds(Paint paint) {
		ArrayList<Rect> list = new ArrayList<Rect>();
		// Calculate the bounds for each view's title
		int pageCount = 1;
		if (viewFlow != null && viewFlow.getAdapter() != null) {
			pageCount = viewFlow.getAdapter().getCount();
		}
		// One Rect per page in page order, indexed by page in onDraw.
		for (int i = 0; i < pageCount; i++) {
			Rect bounds = calcBounds(i, paint);
			float boundHeight = bounds.bottom - bounds.top;
			// Consume the vertical space on the rect with the baseline
			bounds.top = 0;
			bounds.bottom = (int) (boundHeight);
			list.add(bounds);
		}
		return list;
	}

	/**
	 * Calculates the bounds of the title (or icon) at the given page index.
	 */
	private Rect calcBounds(int pageIndex, Paint paint) {
		// Calculate the text bounds
		String title = getTitle(pageIndex);
		int pageCount = 1;
		if (viewFlow != null && viewFlow.getAdapter() != null) {
			pageCount = viewFlow.getAdapter().getCount();
		}
		// margin is cast to int before doubling, and the division truncates, so slots are whole
		// pixels.
		int sizePart = (this.getWidth() - (int) margin * 2) / (pageCount);
		// Only left and bottom are set; right stays 0.
		Rect bounds = new Rect();
		if (iconsList.isEmpty()) {
			// Centres the title in its slot: width 600, margin 0, 3 pages and a 60-pixel title at
			// page 1 gives left = 200 + 100 - 30 = 270.
			bounds.left = (int) margin + sizePart * pageIndex + (sizePart / 2)
					- (int) paint.measureText(title) / 2;
		} else {
			// Every icon is centred using the first icon's width.
			bounds.left = (int) margin + sizePart * pageIndex + (sizePart / 2)
					- iconsList.get(0).getWidth() / 2;
		}
		// Bottom is the text line height plus topPadding, which onDraw uses as the baseline.
		bounds.bottom = (int) (paint.descent() - paint.ascent()) + (int) topPadding;

		return bounds;
	}

	/**
	 * Set bounds for the right textView including clip padding.
	 * 
	 * @param curViewBound
	 *            current bounds.
	 * @param curViewWidth
	 *            width of the view.
	 */
	private void clipViewOnTheRight(Rect curViewBound, int curViewWidth) {
		// Right-aligns the bound at the view's right edge less clipPadding, keeping its width.
		curViewBound.right = this.getLeft() + this.getWidth() - (int) clipPadding;
		curViewBound.left = curViewBound.right - curViewWidth;
	}

	/**
	 * Set bounds for the left textView including clip padding.
	 * 
	 * @param curViewBound
	 *            current bounds.
	 * @param curViewWidth
	 *            width of the view.
	 */
	private void clipViewOnTheLeft(Rect curViewBound, int curViewWidth) {
		// Left-aligns the bound at clipPadding; right is set to the width alone, without the
		// padding added.
		curViewBound.left = (int) clipPadding + 0;
		curViewBound.right = curViewWidth;
	}

	/**
	 * Get the title for the specified page position.
	 * 
	 * @param position
	 *            position in the pager.
	 * @return assigned title, or "title " followed by the position if no
	 *         title provider is set.
	 */
	private String getTitle(int position) {
		// Without a provider, each title is "title " followed by the page index.
		String title = "title " + position;
		if (titleProvider != null) {
			title = titleProvider.getTitle(position);
		}
		return title;
	}

	public void setTitleProvider(TitleProvider titleProvider) {
		// No redraw is requested here; the new titles show on the next draw.
		this.titleProvider = titleProvider;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;

		// Reads the flow's current selection so the highlight matches it before any scroll or
		// switch callback; the argument must not be null.
		currentPosition = viewFlow.getSelectedItemPosition();
		mSelectedIndex = currentPosition;
		invalidate();
	}
}
