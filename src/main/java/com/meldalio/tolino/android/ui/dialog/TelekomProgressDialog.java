/*
 * Shows a progress dialog that can also fill an information area with a deliverable's title,
 * author, publishing date, format, publisher and cover. showProgressInformation looks up the
 * publishing record once, derives the publishing type from it (BOOK when no record is found), and
 * passes both to the per-field setters. The cover first gets a locally drawn default bitmap, which
 * the download listener replaces later on the UI thread. The progress setters store values in
 * inherited fields and then refresh through updateProgressDialog. The nested fragment builds the
 * dialog from stored settings and keeps a deliverable that is passed in before any dialog exists.
 */
package com.meldalio.tolino.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.ui.dialog.BaseTelekomProgressDialog;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCover;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.types.DocumentType;

import java.util.List;

/**
 * Progress dialog that can additionally show information about the deliverable being processed.
 */
public class TelekomProgressDialog extends BaseTelekomProgressDialog {
	
	/**
	 * @param context The activity's context
	 * @param layoutId The layout of the dialog to be shown.
	 */
	protected TelekomProgressDialog(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * The default cover is set synchronously so a cover shows at once; the real bitmap is
	 * requested only for a non-null, non-empty scaled URL, and it replaces the default only if the
	 * download delivers a bitmap.
	 */
	private void initProgressCover(BeanDeliverable beanDeliverable, PublishingType publishingType) {
		CoverImageView progressCover = (CoverImageView) findViewById(R.id.lightbox_progress_dialog_progress_cover);
		//show the default cover until the real one is loaded
		insertDefaultCover(beanDeliverable, progressCover);
		
		final String url = beanDeliverable.getScaledcoverUrl();
		if (url != null && !"".equals(url)) {
			// The publishing type decides the size parameter appended to the cover URL.
			String enhancedUrl = Utils.createSizeParameterEnhancedUrl(publishingType, url);
			ContentFacade.getBitmapAsync(new CoverImageDownloadedListener(progressCover, beanDeliverable), enhancedUrl, TokenManager.getInstance());
		}
	}

	private void insertDefaultCover(BeanDeliverable deliverable, CoverImageView progressCover) {
		List<BeanAuthor> authors = deliverable.getAuthors();
		BeanAuthor author = null;
		// Only the first author is used for the default cover; with an empty list both name parts
		// stay empty.
		if (authors.size() > 0) {
			author = deliverable.getAuthors().get(0);
		}
		String authorFirstname = "";
		String authorLastname = "";
		if (author != null) {
			authorFirstname = author.getFirstname();
			authorLastname = author.getLastname();
			// A missing name and the literal text "null" both become empty, so with no usable
			// names the cover receives a single space as author.
			if (authorFirstname == null || authorFirstname.equals("null"))
				authorFirstname = "";
			if (authorLastname == null || authorLastname.equals("null"))
				authorLastname = "";
		}
		
		// The default cover is drawn at the default cover width and height dimension resources,
		// truncated to int pixels.
		Bitmap defaultCover = new DeliverableDefaultCover(context, DeliverableDefaultCover.CONTENT_TYPE_BOOKS).drawBitmap(
				getContext(),
				deliverable.getTitle(),
				authorFirstname + " " + authorLastname, null,
				(int) getContext().getResources().getDimension(R.dimen.default_cover_width),
				(int) getContext().getResources().getDimension(R.dimen.default_cover_height));
		if (defaultCover != null) {
            Drawable d = new BitmapDrawable(context.getResources(), defaultCover);
            progressCover.setBackground(d);
		}
	}
	
	private void setAuthor(BeanDeliverable beanDeliverable) {
		TextView progressAuthor = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_author);
		String authorText = beanDeliverable.getAuthorString();
		// An empty or null author string hides the view rather than leaving a blank line.
		if (authorText != null && !"".equals(authorText)) {
			progressAuthor.setText(authorText);
			progressAuthor.setVisibility(View.VISIBLE);
		} else {
			progressAuthor.setVisibility(View.GONE);
		}
	}
	
	private void setFormat(BeanDeliverable beanDeliverable) {
		String          formatText      = "";
		TextView        progressFormat  = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_format);
		DocumentType    docType         = beanDeliverable.getType();
		// Only epub and pdf get a label; any other type sets empty text, so the view stays visible
		// but blank, unlike the other fields, which are hidden.
		if      (docType == DocumentType.epub) { formatText = getContext().getString(R.string.lightbox_progress_dialog_progress_format_epub); }
		else if (docType == DocumentType.pdf)  { formatText = getContext().getString(R.string.lightbox_progress_dialog_progress_format_pdf); }
		progressFormat.setText(formatText);	
	}
	
	@Override
	public void setIndeterminate(boolean indeterminate) {
		isIndeterminate = indeterminate;
		// The window width follows the visible area: wrap content around the indeterminate area,
		// full parent width for the determinate area.
		if(isIndeterminate) {
			indeterminateArea.setVisibility(View.VISIBLE);
			determinateArea.setVisibility(View.GONE);
			//adjust window size to the shown area
			getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			indeterminateArea.setVisibility(View.GONE);
			determinateArea.setVisibility(View.VISIBLE);
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override
	public void setIndeterminateMessage(String indeterminateMessage) {
		TextView messageView = (TextView) findViewById(R.id.lightbox_progress_dialog_indeterminate_progress_text);
		// An empty or null message hides the view instead of showing an empty line.
		if(indeterminateMessage != null && !"".equals(indeterminateMessage)) {
			messageView.setText(indeterminateMessage);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setMax(int totalLength) {
		// Each progress setter stores its values first and then refreshes, so the refresh sees the
		// new total and progress together.
		this.totalLength = totalLength;
		updateProgressDialog();
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
		updateProgressDialog();
	}

	@Override
	public void setProgress(int progress, int totalLength) {
		this.progress = progress;
		this.totalLength = totalLength;
		updateProgressDialog();
	}
	
	@Override
	public void setProgressIsFileSize(boolean isProgressIsFileSize) {
		// Only changes how later text is rendered and triggers no refresh by itself, so it shows
		// up at the next progress update.
		this.isProgressIsFileSize = isProgressIsFileSize;
	}

	@Override
	protected void setProgressText(int maxLength, int progress) {
		if(displayPercentage) {
			// For example, progress 25 of maxLength 200 gives 12.5, which is formatted by
			// percentageFormat and followed by " %".
			progressText.setText(percentageFormat.format(progress*100.0 / maxLength) + " %");
		} else {
			if(isProgressIsFileSize) {
				// Both values pass through FileUtils.formatFileSize before being inserted into
				// progressTextFormat, so the text shows sizes rather than raw numbers.
				progressText.setText(String.format(progressTextFormat, FileUtils.formatFileSize(progress), FileUtils.formatFileSize(maxLength)));
			} else {
				progressText.setText(String.format(progressTextFormat, progress, maxLength));
			}
		}
		// if progress is 0 and totalLength is 100, we are at the initial step
		// in this step we don't want to display the progress text
		if(progress == 0 && maxLength == 100) {
			// INVISIBLE keeps the text's layout space, so the dialog does not change size when the
			// text appears.
			progressText.setVisibility(View.INVISIBLE);
		} else {
			progressText.setVisibility(View.VISIBLE);
		}
	}

	private void setPublisher(BeanPublishing beanPublishing) {
		TextView progressPublisher = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_publisher);
		LinearLayout progressPublisherArea = (LinearLayout) findViewById(R.id.lightbox_progress_dialog_progress_publisher_area);
		String publisherText = "";
		// beanPublishing is null when no publishing record was found; the publisher area is then
		// hidden.
		if (beanPublishing != null) {
			publisherText = beanPublishing.getPublisher();
		}
		if (publisherText != null && !"".equals(publisherText)) {
			progressPublisher.setText(publisherText);
			progressPublisherArea.setVisibility(View.VISIBLE);
		} else {
			progressPublisherArea.setVisibility(View.GONE);
		}
	}
	
	private void setPublishingDate(BeanDeliverable beanDeliverable, PublishingType publishingType) {
		TextView progressPublishingDate = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_publishing_date);
		LinearLayout progressPublishingDateArea = (LinearLayout) findViewById(R.id.lightbox_progress_dialog_progress_publishing_date_area);
		long publishingDate = beanDeliverable.getDate();
		// A date of 0 is treated as unknown and hides the whole date row.
		if (publishingDate == 0) {
			progressPublishingDateArea.setVisibility(View.GONE);
		} else {
			// Books show month and year, newspapers the weekday and full date, and magazines the
			// day, short month and two-digit year, where the doubled single quote produces a
			// literal apostrophe.
			String dateFormat = "MMMM yyyy";
			if (publishingType == PublishingType.NEWSPAPER) {
				dateFormat = "EEE  dd.MM.yyyy";
			} else if (publishingType == PublishingType.MAGAZINE) {
				dateFormat = "dd. MMM ''yy";
			}
			String publishingDateText = (String) DateFormat.format(dateFormat, publishingDate);
			progressPublishingDate.setText(publishingDateText);
			progressPublishingDateArea.setVisibility(View.VISIBLE);
		}
	}
	
	private void setTitle(BeanDeliverable beanDeliverable) {
		TextView progressTitle = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_title);
		String titleText = beanDeliverable.getTitle();
		if (titleText != null && !"".equals(titleText)) {
			progressTitle.setText(titleText);
			progressTitle.setVisibility(View.VISIBLE);
		} else {
			progressTitle.setVisibility(View.GONE);
		}
	}
	
	public void showProgressInformation(BeanDeliverable beanDeliverable) {
		LinearLayout informationArea = (LinearLayout) findViewById(R.id.lightbox_progress_dialog_progress_information_area);
		// A layout without an information area makes this method do nothing at all.
		if (informationArea != null) {
			// A null deliverable hides the area; the fragment passes its stored value, which is
			// null if none was set.
			if (beanDeliverable == null) {
				informationArea.setVisibility(View.GONE);
			} else {
				//get the needed data before rendering anything
				BeanPublishing beanPublishing = DataFacade.getPublishingById(beanDeliverable.getFKeyPublishing());
				// BOOK is the fallback when no publishing record exists; the type then chooses the
				// date pattern and the cover size parameter.
				PublishingType publishingType = PublishingType.BOOK;
				if(beanPublishing != null) {
					publishingType = beanPublishing.getType();
				}
				
				//fill views with data
				setAuthor(beanDeliverable);
				setTitle(beanDeliverable);
				setPublishingDate(beanDeliverable, publishingType);
				setFormat(beanDeliverable);
				setPublisher(beanPublishing);
				initProgressCover(beanDeliverable, publishingType);
				informationArea.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Receives the result of the asynchronous cover download and moves the view update onto the UI
	 * thread.
	 */
	private class CoverImageDownloadedListener implements BusinessBaseListener<Bitmap> {

		private final CoverImageView progressCover;
		private final BeanDeliverable deliverable;

		public CoverImageDownloadedListener(CoverImageView progressCover, BeanDeliverable deliverable) {
			this.progressCover = progressCover;
			this.deliverable = deliverable;
		}
		
		@Override
		public void onCallFailed(Throwable fail) {
			// Failures are only logged, so the default cover stays in place.
			Logger.e(fail);
		}

		@Override
		public void onCallFinished(final Bitmap result) {
			// The update is posted only when the context is an Activity, because runOnUiThread is
			// needed to touch the view; otherwise the default cover remains.
			if (progressCover != null && result != null && context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
		                Drawable d = new BitmapDrawable(context.getResources(), result);
				        progressCover.setBackground(d);
					}
				});
			}
		}
	}
	
	
	/**
	 * Builds a new TelekomProgressDialog from inherited configuration fields each time
	 * onCreateDialog runs, and stores a deliverable until a dialog exists to show it.
	 */
	public static class TelekomProgressDialogFragment extends BaseTelekomProgressDialogFragment {
		
		/**
		 * Deliverable stored by showProgressInformation while no dialog exists; onCreateDialog
		 * applies it, and it may be null.
		 */
		private BeanDeliverable showProgressInformation;
		
		public TelekomProgressDialogFragment() {
			super();
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final TelekomProgressDialog dialog = new TelekomProgressDialog(getActivity(), R.layout.books_lightbox_progress_dialog);
			dialog.setIndeterminate(indeterminate);
			dialog.setIndeterminateMessage(indeterminateMessage);
			dialog.setDeterminateMessage(determinateMessage);
			dialog.setTitle(title);
			dialog.setCornerCloseListener(cornerCloseListener);
			// Optional settings are applied only when their flag is set, so unset options keep the
			// dialog's own defaults.
			if(cornerCloseButtonSet) {
				dialog.showCornerCloseButton(cornerCloseButtonValue);
			}
			setOnKeyListener(onKeyListener);
			if(displayPercentageSet) {
				dialog.setDisplayPercentage(displayPercentage);
			}
			// Order matters here: the combined progress and total call runs first, and a later
			// setMax or setProgress overwrites its values and refreshes again, by then with the
			// file-size flag applied.
			if(progressWithTotalSet) {
				dialog.setProgress(progress, total);
			}
			if(progressIsFileSizeSet) {
				dialog.setProgressIsFileSize(progressIsFileSize);
			}
			if(maxSet) {
				dialog.setMax(max);
			}
			if(progressSet) {
				dialog.setProgress(progress);
			}
			
			// Called even when nothing was stored, and a null value hides the information area.
			dialog.showProgressInformation(showProgressInformation);
			return dialog;
		}
		
		public void showProgressInformation(BeanDeliverable beanDeliverable) {
			// With a live dialog the deliverable goes straight to it and the stored field is left
			// unchanged; the field is only written when no dialog exists yet.
			if(getDialog() != null) {
				((TelekomProgressDialog) getDialog()).showProgressInformation(beanDeliverable);
			} else {
				showProgressInformation = beanDeliverable;
			}
		}
	}
}
