package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.epub.R;

/**
 * Slider bubble. Subclasses must call init in their constructor to set bubble and firstLabel. The
 * bubble layout must contain slider_down_arrow.
 */
public abstract class ReaderPageSliderInfoBubble extends RelativeLayout {

	protected Context context;

	protected RelativeLayout bubble;

	protected TelekomTextView firstLabel;

	protected VerySimpleBitmapView iconView;

	protected int currentXPosition;

	protected int currentYPosition;

	private int currentHotspotHeight = 0;

	private boolean currentImproveUsability = true;

	protected int scrollWidth;

	protected int scrollHeight;

	protected int bubbleWidth;

	protected int bubbleHeight;

	protected int bubbleIndicatorWidth;

	protected int bubbleIndicatorHeight;

	/**
	 * Constructs the implementation of the slider bubble
	 * 
	 * @param context
	 * @param attrs
	 */
	public ReaderPageSliderInfoBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default; this enables drawing.
		setWillNotDraw(false);

		this.context = context;
	}
	
	public void setBubbleFirstLabelText(String text) {
		firstLabel.setText(text);
	}
	
	/**
	 * 
	 * @param xPosition
	 * @param yPosition
	 * @param hotspotHeight
	 * @param improveUsability
	 * @return indicator is on top
	 */
	public boolean moveTo(int xPosition, int yPosition, int hotspotHeight, boolean improveUsability) {
		boolean indicatorIsOnTop = false;
		
		currentXPosition = xPosition;
		currentYPosition = yPosition;
		currentHotspotHeight = hotspotHeight;
		currentImproveUsability = improveUsability;

		// To set the bubble's center to a given point (x,y) it must be translated by (x-width/2, y-height/2) relative to its top left corner.
		int scrollToX = -(xPosition - (bubbleWidth / 2));

		// place the tip of the bubble indicator on the position
		int scrollToY = -(yPosition - (bubbleHeight - bubbleIndicatorHeight));

		if (improveUsability) {
			// keep the bubble inside the horizontal bounds
			if (scrollToX > 0) {
				// Example: scrollWidth 400 and bubbleWidth 100 clamp scrollToX to the range
				// -300..0.
				scrollToX = 0;
			} else if (scrollToX < -(scrollWidth - bubbleWidth)) {
				scrollToX = -(scrollWidth - bubbleWidth);
			}

			if ((scrollToY + hotspotHeight) > 0) {
				// not enough room above the hotspot: place the bubble below it with the indicator on top
				scrollToY = scrollToY - hotspotHeight - (bubbleHeight - bubbleIndicatorHeight);
				indicatorIsOnTop = true;
			} else {
				scrollToY = scrollToY + hotspotHeight;
			}

			// Keeps the bubble from extending past the bottom of this view.
			if (scrollToY < -(scrollHeight - bubbleHeight + bubbleIndicatorHeight)) {
				scrollToY = -(scrollHeight - bubbleHeight + bubbleIndicatorHeight);
			}
		} else {
			scrollToY = scrollToY + hotspotHeight;
		}

		scrollTo(scrollToX, scrollToY);

		return indicatorIsOnTop;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Sizes are known only after layout. A moveTo before the first layout works with zero
		// sizes, and this call repeats it.
		if (changed) {
			scrollWidth = this.getWidth();
			scrollHeight = this.getHeight();
			bubbleWidth = bubble.getWidth();
			bubbleHeight = bubble.getHeight();
			
			bubbleIndicatorWidth = bubble.findViewById(R.id.slider_down_arrow).getWidth();
			bubbleIndicatorHeight = bubble.findViewById(R.id.slider_down_arrow).getHeight();
			
			// get called on initialization mode
			moveTo(currentXPosition, currentYPosition, currentHotspotHeight, currentImproveUsability);
		}
	}
	
	/**
	 * Inflates the bubble layout and binds its views
	 */
	protected abstract void init();
}
