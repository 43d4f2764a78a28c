package com.meldalio.commons.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.logger.R;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.Utils;

import java.text.DecimalFormat;

/**
 * Base class for the telekom lightbox progress dialogs and fragments.
 * <p/>
 * A progress dialog has two main functionalities. It visualizes a progress
 * bar (determinate) OR a spinning wheel (indeterminate).
 */
public class BaseTelekomProgressDialog extends Dialog {

	/**
	 * Holds the dialog configuration in fields, so it can be set before the dialog exists and
	 * applied when onCreateDialog builds it.
	 */
	public static class BaseTelekomProgressDialogFragment extends DialogFragment {

		protected boolean indeterminate;
		protected String indeterminateMessage;
		protected String title;
		protected DialogInterface.OnClickListener cornerCloseListener;
		protected boolean cornerCloseButtonSet; // marker if cornerCloseButtonValue might not use the default value
		protected boolean cornerCloseButtonValue;
		protected DialogInterface.OnCancelListener onCancelListener;
		protected DialogInterface.OnKeyListener onKeyListener;
		protected boolean displayPercentage;
		protected boolean displayPercentageSet;
		protected int progress;
		protected int total;
		protected String determinateMessage;
		protected boolean progressIsFileSize;
		protected boolean progressIsFileSizeSet;
		protected int max;
		protected boolean maxSet;
		protected boolean progressSet;
		protected boolean progressWithTotalSet;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The listeners live only in fields and would be lost after recreation, so a restored
			// instance is dismissed at once. The rest of the method still builds and returns a
			// dialog.
			if (savedInstanceState != null) {
				Logger.w(
						"Currently the recreation of dialogs is unsupported. This is because it would need rework for the listener concept.");
				dismiss(); // do not restore and directly dismiss the dialog again
			}
			BaseTelekomProgressDialog dialog = new BaseTelekomProgressDialog(getActivity(),
					R.layout.lightbox_progress_dialog);
			// Replays every stored value onto the freshly built dialog. Values guarded by a *Set
			// flag are applied only if the caller set them, so the dialog's own defaults (no
			// percentage, bar max 100) remain otherwise.
			dialog.setIndeterminate(indeterminate);
			dialog.setIndeterminateMessage(indeterminateMessage);
			dialog.setDeterminateMessage(determinateMessage);
			dialog.setTitle(title);
			// Always called, even with a null listener, so the close buttons always dismiss the
			// dialog.
			dialog.setCornerCloseListener(cornerCloseListener);
			if (cornerCloseButtonSet) {
				dialog.showCornerCloseButton(cornerCloseButtonValue);
			}
			// getDialog() is still null here, so the listener goes directly onto the new dialog
			dialog.setOnKeyListener(onKeyListener);
			if (displayPercentageSet) {
				dialog.setDisplayPercentage(displayPercentage);
			}
			// Order matters: setMax and setProgress(int) run after setProgress(int, int), so if
			// both forms were used, max replaces total and the single progress value is applied
			// last. Both overloads write the same progress field, so only the most recent progress
			// value is replayed, possibly twice.
			if (progressIsFileSizeSet) {
				dialog.setProgressIsFileSize(progressIsFileSize);
			}
			if (progressWithTotalSet) {
				dialog.setProgress(progress, total);
			}
			if (maxSet) {
				dialog.setMax(max);
			}
			if (progressSet) {
				dialog.setProgress(progress);
			}
			return dialog;
		}

		/**
		 * Configures the dialog, if <code>indeterminate</code> will be
		 * visualized a spinning wheel, a progress bar otherwise
		 * 
		 * @param indeterminate
		 */
		public void setIndeterminate(boolean indeterminate) {
			// Each setter stores the value first and forwards it only once the dialog exists.
			// Before onCreateDialog the value waits in the field and is replayed there.
			this.indeterminate = indeterminate;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setIndeterminate(indeterminate);
			}
		}

		/**
		 * The message is displayed aside the spinning wheel
		 * 
		 * @param indeterminateMessage
		 */
		public void setIndeterminateMessage(String indeterminateMessage) {
			this.indeterminateMessage = indeterminateMessage;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setIndeterminateMessage(indeterminateMessage);
			}
		}

		/**
		 * the title of the dialog, hidden if <code>null</code>
		 * 
		 * @param title
		 */
		public void setTitle(String title) {
			this.title = title;
			if (getDialog() != null) {
				getDialog().setTitle(title);
			}
		}

		/**
		 * if <code>null</code> the close button only closes the dialog
		 * 
		 * @param cornerCloseListener
		 */
		public void setCornerCloseListener(DialogInterface.OnClickListener cornerCloseListener) {
			this.cornerCloseListener = cornerCloseListener;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setCornerCloseListener(cornerCloseListener);
			}
		}

		/**
		 * Shows or hides the corner close button
		 * 
		 * @param cancelable
		 */
		public void showCornerCloseButton(boolean cancelable) {
			// The Set flag records that the caller chose a value, so false is replayed as well
			// instead of being treated as unset.
			cornerCloseButtonSet = true;
			cornerCloseButtonValue = cancelable;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).showCornerCloseButton(cancelable);
			}
		}

		public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (onCancelListener != null) {
				onCancelListener.onCancel(dialog);
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}

		/**
		 * is set on the dialog
		 * 
		 * @param onKeyListener
		 */
		public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			this.onKeyListener = onKeyListener;
			if (getDialog() != null) {
				getDialog().setOnKeyListener(onKeyListener);
			}
		}

		/**
		 * Visualizes the progress as a percentage instead of as a
		 * "x of y" display
		 * 
		 * @param displayPercentage
		 */
		public void setDisplayPercentage(boolean displayPercentage) {
			// As with the close button, the flag makes an explicit false count as set.
			displayPercentageSet = true;
			this.displayPercentage = displayPercentage;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setDisplayPercentage(displayPercentage);
			}
		}

		/**
		 * Updates the progress
		 * 
		 * @param progress AND
		 * @param total
		 */
		public void setProgress(int progress, int total) {
			this.progress = progress;
			this.total = total;
			progressWithTotalSet = true;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setProgress(progress, total);
			}
		}

		/**
		 * message shown in the determinate (progress bar) area
		 * 
		 * @param determinateMessage
		 */
		public void setDeterminateMessage(String determinateMessage) {
			this.determinateMessage = determinateMessage;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setDeterminateMessage(determinateMessage);
			}
		}

		/**
		 * If set <code>true</code>, the progress (and maximum) will be
		 * formatted as file sizes instead of plain numbers
		 * 
		 * @param progressIsFileSize
		 */
		public void setProgressIsFileSize(boolean progressIsFileSize) {
			this.progressIsFileSize = progressIsFileSize;
			progressIsFileSizeSet = true;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setProgressIsFileSize(progressIsFileSize);
			}
		}

		/**
		 * value for the maximum of the progress bar
		 * 
		 * @param max
		 */
		public void setMax(int max) {
			this.max = max;
			maxSet = true;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setMax(max);
			}
		}

		/**
		 * value for the progress of the progress bar (will be directly set
		 * without animation)
		 * 
		 * @param progress
		 */
		public void setProgress(int progress) {
			this.progress = progress;
			progressSet = true;
			if (getDialog() != null) {
				((BaseTelekomProgressDialog) getDialog()).setProgress(progress);
			}
		}

	}

	protected final Context context;

	/**
	 * @param context
	 * @param layoutResourceId layout sourceId of the dialog
	 */
	protected BaseTelekomProgressDialog(Context context, int layoutResourceId) {
		super(context);
		this.context = context;

		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the layout's own shape is drawn,
		// not the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layoutResourceId);

		determinateArea = findViewById(R.id.lightbox_progress_dialog_determinate_progress_area);
		indeterminateArea = findViewById(R.id.lightbox_progress_dialog_indeterminate_progress_area);
		closeButtonDeterminate = (ImageView) findViewById(R.id.lightbox_progress_dialog_progress_window_close_button);
		closeButtonIndeterminate = (ImageView) findViewById(R.id.lightbox_progress_dialog_indeterminate_progress_close_button);
		Utils.extendTouchArea(context, closeButtonDeterminate, R.dimen.lightbox_dialog_close_button_touch_padding);
		Utils.extendTouchArea(context, closeButtonIndeterminate, R.dimen.lightbox_dialog_close_button_touch_padding);
		initProgressBar();
		progressTextFormat = getContext().getString(R.string.lightbox_progress_dialog_progress_text_format);

		// set the position of the dialog
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Vertical offset of the window relative to its gravity, read in pixels from a dimension
		// resource.
		params.y = context.getResources().getDimensionPixelSize(R.dimen.lightbox_progress_dialog_window_top_margin);
		getWindow().setAttributes(params);

		// don't let the user be able to cancel the dialog by touching outside
		setCanceledOnTouchOutside(false);
	}

	private ImageView closeButtonDeterminate;
	private ImageView closeButtonIndeterminate;
	private ProgressBar progressBar;
	protected TextView progressText;
	protected boolean displayPercentage = false;
	protected DecimalFormat percentageFormat = new DecimalFormat("###.##");

	protected String progressTextFormat;

	/**
	 * @return the <code>totalLength</code> value, as passed in through {@link #setMax(int)}
	 */
	public int getMax() {
		// totalLength is also changed by setProgress(int, int), so this returns whichever of the
		// two was called last.
		return totalLength;
	}

	/**
	 * value for the maximum of the progress bar
	 * 
	 * @param totalLength
	 */
	public void setMax(int totalLength) {
		this.totalLength = totalLength;
		updateProgressDialog();
	}

	protected boolean isIndeterminate = false;

	/**
	 * @return the <code>progress</code> value, as passed in through {@link #setProgress(int)}
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * sets a new progress of the progress bar (will be set without animation)
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		updateProgressDialog();
	}

	/**
	 * Initial state is a bar at 0 of 100 with the text hidden, and setProgressText treats exactly
	 * this pair as not started.
	 */
	private void initProgressBar() {
		progressBar = (ProgressBar) findViewById(R.id.lightbox_progress_dialog_progress_bar);
		progressText = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_text);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Visualizes the progress as a percentage instead of as a
	 * "x of y" display
	 * 
	 * @param displayPercentage
	 */
	public void setDisplayPercentage(boolean displayPercentage) {
		// Only stored. The text changes format at the next progress update.
		this.displayPercentage = displayPercentage;
	}

	protected View determinateArea;
	protected View indeterminateArea;

	/**
	 * Configures the dialog, if <code>indeterminate</code> will be
	 * visualized a spinning wheel, a progress bar otherwise
	 * 
	 * @param indeterminate
	 */
	public void setIndeterminate(boolean indeterminate) {
		isIndeterminate = indeterminate;
		// Spinner mode wraps the window around its content, while bar mode stretches it to full
		// width.
		if (indeterminate) {
			indeterminateArea.setVisibility(View.VISIBLE);
			determinateArea.setVisibility(View.GONE);
			getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			indeterminateArea.setVisibility(View.GONE);
			determinateArea.setVisibility(View.VISIBLE);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onAttachedToWindow() {
		// The spinner animation starts only when the window attaches. Switching to indeterminate
		// after the dialog is shown does not start it here.
		if (isIndeterminate) {
			startIndeterminateProgressAnimation();
		}
		super.onAttachedToWindow();
	}

	/**
	 * the close button dismisses the dialog and then notifies the listener, if not <code>null</code>
	 * 
	 * @param cornerCloseListener
	 */
	public void setCornerCloseListener(final DialogInterface.OnClickListener cornerCloseListener) {
		// Dismisses before notifying, so the listener sees an already dismissed dialog, and the
		// click is reported as BUTTON_NEGATIVE. One listener serves both close buttons.
		final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				if (cornerCloseListener != null) {
					cornerCloseListener.onClick(BaseTelekomProgressDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		};
		closeButtonDeterminate.setOnClickListener(clickListener);
		closeButtonIndeterminate.setOnClickListener(clickListener);
	}

	/**
	 * message shown in the determinate (progress bar) area, hidden if empty
	 * 
	 * @param determinateMessage
	 */
	public void setDeterminateMessage(String determinateMessage) {
		TextView messageTextView = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_information_message);
		// Both null and "" hide the message view.
		if (determinateMessage == null || "".equals(determinateMessage)) {
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setText(determinateMessage);
			messageTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * the message is displayed aside the spinning wheel, hidden if empty
	 * 
	 * @param indeterminateMessage
	 */
	public void setIndeterminateMessage(String indeterminateMessage) {
		TextView messageTextView = (TextView) findViewById(R.id.lightbox_progress_dialog_indeterminate_progress_text);
		if (indeterminateMessage == null || "".equals(indeterminateMessage)) {
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setText(indeterminateMessage);
			messageTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If set <code>true</code>, the progress (and maximum) will be
	 * formatted as file sizes instead of plain numbers
	 * 
	 * @param progressIsFileSize
	 */
	public void setProgressIsFileSize(boolean progressIsFileSize) {
		// Only stored. The text changes format at the next progress update.
		this.isProgressIsFileSize = progressIsFileSize;
	}

	protected boolean isProgressIsFileSize;

	/**
	 * Updates the progress
	 * 
	 * @param progress AND
	 * @param totalLength
	 */
	public void setProgress(int progress, int totalLength) {
		this.progress = progress;
		this.totalLength = totalLength;
		updateProgressDialog();
	}

	/**
	 * value for the progress of the progress bar (will be directly set without animation)
	 */
	protected int progress;
	/**
	 * The total that the progress should reach
	 */
	protected int totalLength;

	/**
	 * Note the parameter order: total comes before progress, the reverse of setProgress(progress,
	 * total).
	 */
	protected void setProgressText(int total, int progress) {
		if (displayPercentage) {
			// Example: progress 1 of total 3 gives 33.333..., formatted with at most two decimals
			// as "33.33 %", and 50 of 100 gives "50 %".
			progressText.setText(percentageFormat.format(progress * 100.0 / total)
					+ " %");
		} else if (isProgressIsFileSize) {
			// progressTextFormat receives two values in the order progress, then total, either as
			// formatted file sizes or as plain ints.
			progressText
					.setText(String.format(progressTextFormat, Utils.formatFileSize(progress),
							Utils.formatFileSize(total)));
		} else {
			progressText.setText(String.format(progressTextFormat, progress, total));
		}
		// hide the text in the initial state (progress 0 of the default maximum 100)
		if (progress == 0 && total == 100) {
			progressText.setVisibility(View.INVISIBLE);
		} else {
			progressText.setVisibility(View.VISIBLE);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setTitle(CharSequence title) {
		TextView titleTextView = (TextView) findViewById(R.id.lightbox_progress_dialog_progress_header_text);
		// Only null hides the title. An empty string keeps the header visible with no text.
		if (title != null) {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title.toString());
		} else {
			titleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the corner close button
	 * 
	 * @param cancelable
	 */
	public void showCornerCloseButton(boolean cancelable) {
		// Both buttons are toggled together, since only one of the two areas is visible at a time.
		if (cancelable) {
			closeButtonDeterminate.setVisibility(View.VISIBLE);
			closeButtonIndeterminate.setVisibility(View.VISIBLE);
		} else {
			closeButtonDeterminate.setVisibility(View.GONE);
			closeButtonIndeterminate.setVisibility(View.GONE);
		}
	}

	private void startIndeterminateProgressAnimation() {
		View loadingView = findViewById(R.id.lightbox_progress_dialog_indeterminate_progress_loader);
		UiUtils.startRotationAnimationForWebview(loadingView, context, true);
	}

	/**
	 * Updates the progress bar and, while the progress is not finished, the progress text
	 */
	protected void updateProgressDialog() {
		progressBar.setMax(totalLength);
		progressBar.setProgress(progress);
		// The text only changes while progress is below the maximum. Once progress reaches or
		// passes it, the bar fills but the text keeps its last value. For example, "99 of 100"
		// stays shown after setProgress(100).
		if (getProgress() < getMax()) { // if the progress is not finished
			setProgressText(totalLength, progress);
		}
	}

}
