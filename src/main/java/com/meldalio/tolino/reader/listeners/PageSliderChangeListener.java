/*
 * Drives a page seek bar. Every progress change posts a one-based "page, divider, total" text on
 * the Otto bus and stores the page in BasicViewerActivity.indexOfSlider. Drags by the user also
 * place and fill an info bubble above the thumb. A drag start remembers the current progress and
 * arms a return button to jump back to it. A drag end hides the bubble and reports the chosen
 * progress to the OnPageSelectedListener. PDF bubbles also request a page preview, and EPUB3
 * progress is shown as a percentage.
 */
package com.meldalio.tolino.reader.listeners;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.common.otto.ViewerPositionChanged;
import com.meldalio.tolino.reader.activities.BasicViewerActivity;
import com.meldalio.tolino.reader.views.ReaderPageSliderInfoBubble;

import de.meldalio.epub.R;

public class PageSliderChangeListener implements SeekBar.OnSeekBarChangeListener {

	protected static final String LOG_TAG = PageSliderChangeListener.class.getSimpleName();

	private ReaderPageSliderInfoBubble infoBubble;

	private Context context;
	private float screenWidth;
	private String pageLabelPdf;

	private String backButtonPagePrefix;
	private String pageDivider;

	private int infoBubbleOffset;
	private double pageCount = 0;
	private OnPageSelectedListener seekbarEventListener;
	private View menuButtonReturnToPage;
	private boolean isEpub;
	private boolean isEpub3;

	private String returnText;

	/**
	 * Captured at each drag start and zero until the first drag, so getBubbleXPosition then uses
	 * the full seek bar width.
	 */
	private int seekbarPaddingLeft;
	private int seekbarPaddingRight;


	public PageSliderChangeListener(
			Context context, DisplayMetrics displayMetrics, double pageCount,
			ReaderPageSliderInfoBubble infoBubble, View menuButtonReturnToPage,
			OnPageSelectedListener pageSelectedListener,
			boolean isEpub, boolean isEpub3) {

		this.pageCount = pageCount;
		this.infoBubble = infoBubble;
		this.seekbarEventListener = pageSelectedListener;
		this.menuButtonReturnToPage = menuButtonReturnToPage;
		this.isEpub = isEpub;
		this.isEpub3 = isEpub3;

		// init reads isEpub, so the flags must be assigned before this call.
		init(context, displayMetrics);
	}



	/**
	 * Maps progress to a screen x on the assumption that the seek bar's content area is centred on
	 * the screen. For example, screenWidth 1080, width 1000 and paddings of 20 and 20 give a
	 * content width of 960, so progress 50 of max 100 yields 60 + 480 = 540.
	 */
	private float getBubbleXPosition(float max, float progress, float width) {
		float percent = progress / max;
		float newContentWidth = width - seekbarPaddingLeft - seekbarPaddingRight;
		return (screenWidth - newContentWidth) / 2 + newContentWidth * percent;
	}

	/**
	 * Returns the seek bar's top edge measured from the info bubble's top edge, both in global
	 * visible coordinates; updateInfoBubble passes it to moveTo as the top margin.
	 */
	private int getBubbleYPosition(SeekBar seekBar) {
		Rect rectLayout = new Rect();
		Rect rectInfo = new Rect();

		seekBar.getGlobalVisibleRect(rectLayout);
		infoBubble.getGlobalVisibleRect(rectInfo);

		// adjust the seekBar position relative to the "seekbar info layout"
		rectLayout.top = rectLayout.top - rectInfo.top;

		return rectLayout.top;
	}
	
	private void getPreviewForPage(int page) {
		if (seekbarEventListener != null) {
			seekbarEventListener.onPagePreviewRequested(page);
		}
	}

	public interface OnPageSelectedListener {
        void onPageSelectedFromSeekbar(double page);
        void onPagePreviewRequested(double page);
    }

	/**
	 * Caches the screen width and the localised labels; the return-button prefix depends on
	 * isEpub.
	 */
	private void init(Context context, DisplayMetrics displayMetrics) {
		this.context = context;
		this.screenWidth = displayMetrics.widthPixels;

		this.infoBubbleOffset =
				(int) context.getResources().getDimension(
						R.dimen.viewer_change_page_info_bubble_offset);

		this.pageLabelPdf =
				context.getResources().getString(R.string.viewer_change_page_info_bubble_page_suffix_pdf)
						+ ": ";
		this.pageDivider = " " + context.getResources().getString(R.string.viewer_position_divider) + " ";

		if (isEpub) {
			this.backButtonPagePrefix = context.getResources().getString(R.string.book_return_to_page_epub);
		}
		else {
			this.backButtonPagePrefix = context.getResources().getString(R.string.book_return_to_page_pdf);
		}
	}

	/**
	 * Re-reads the screen width and resources, so later bubble x positions use the new display
	 * width.
	 */
	public void onDisplayChanged(Context context, DisplayMetrics displayMetrics) {
		init(context, displayMetrics);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		Logger.d("onProgressChanged:"+progress+"; fromUser:"+fromUser);
		// Runs for programmatic changes too, which keeps the position text in sync; max + 1 is the
		// page total because progress is zero-based.
		notifyPageChange(seekBar.getMax() + 1, progress);

		if (fromUser) {
			float max = seekBar.getMax();

			float bubbleXPosition = getBubbleXPosition(max, progress, seekBar.getWidth());
			int adjustedBubbleXPosition = (int) (bubbleXPosition);

			updateInfoBubble(adjustedBubbleXPosition, getBubbleYPosition(seekBar), progress, (int)max);
		}
	}

	/**
	 * Converts zero-based progress to a one-based page: a seek bar with max 199 at progress 0
	 * posts 1, the divider, then 200.
	 */
	private void notifyPageChange(int maxPages, int currentPage) {
		int pageNumber = currentPage + 1;
		BasicViewerActivity.indexOfSlider = pageNumber;
		String text = pageNumber + pageDivider + maxPages;
		OttoBusManager.getBus().post(new ViewerPositionChanged(text));
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		seekbarPaddingLeft = seekBar.getPaddingLeft();
		seekbarPaddingRight = seekBar.getPaddingRight();

		final float progress = seekBar.getProgress();
		final float max = seekBar.getMax();
		float bubbleXPosition = getBubbleXPosition(max, progress, seekBar.getWidth());
		int adjustedBubbleXPosition = (int) bubbleXPosition;
		// Captured at drag start so the return button jumps back to the progress shown before
		// dragging.
		final int selectedPage = (int)progress;
		
		// Only a range above one arms the return button; otherwise it keeps whatever click
		// listener it already had.
		if (max > 1.0) {
			returnText = backButtonPagePrefix + " " + (selectedPage + 1);
			menuButtonReturnToPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seekbarEventListener.onPageSelectedFromSeekbar(selectedPage);
					if (isEpub3) {
						seekBar.setProgress(selectedPage);
					}
					// Disabled once used; the next drag end enables it again.
					menuButtonReturnToPage.setEnabled(false);
				}
			});
		}

		updateInfoBubble(adjustedBubbleXPosition, getBubbleYPosition(seekBar), selectedPage,(int) max);
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		menuButtonReturnToPage.setEnabled(true);
		infoBubble.setVisibility(View.INVISIBLE);
		
		int progress = seekBar.getProgress();

		if (seekbarEventListener != null){
			// Reports the raw zero-based progress, unlike the one-based labels.
			seekbarEventListener.onPageSelectedFromSeekbar(progress);
		}
	}

	public void updateInfoBubble (int leftMarginBubble, int topMarginBubble, int progress, int maxProgress) {

		// EPUB3 progress is shown unchanged with a percent sign. EPUB and PDF show progress + 1,
		// so progress 4 reads as 5, and PDF adds its page label in front.
		int bubblePage = progress;

		if (!isEpub3) {
			bubblePage++;
		}

		if (isEpub) { //epub
			if (isEpub3) {
				infoBubble.setBubbleFirstLabelText(String.valueOf(bubblePage) + " %");
			}
			else {
				infoBubble.setBubbleFirstLabelText(String.valueOf(bubblePage));
			}
		}
		else { // pdf
			// The preview request uses the zero-based progress, not the one-based label.
			getPreviewForPage(progress);
			infoBubble.setBubbleFirstLabelText(pageLabelPdf + bubblePage);
		}

		infoBubble.moveTo(leftMarginBubble, topMarginBubble, infoBubbleOffset,true);
		infoBubble.setVisibility(View.VISIBLE);
	}
}
