/*
 * Passes the outcome of a background business call to a GenericListContentActivity. Failure,
 * completion and progress callbacks each hop onto the UI thread, refresh the content list, and
 * hide or update the progress dialog. When the result is a BeanCloudTransferReport, a summary
 * dialog is built from the report's type and from its successful and failed lists. The activity
 * reference is the only shared state. After cleanUp sets it to null the callbacks skip their UI
 * work, and each posted runnable checks it again because cleanUp may run between posting and
 * running.
 */
package com.meldalio.tolino.android.ui.listener;

import android.app.DialogFragment;
import android.content.DialogInterface;

import com.meldalio.commons.exceptions.BackendNoFreeSpaceException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.activities.GenericListContentActivity;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanCloudTransferReportType;
import de.meldalio.mesh.beans.BeanTransferFailedContainer;
import de.meldalio.mesh.business.exceptions.BackendUnknownHttpException;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

public class OverallProgressListener<T> extends BusinessBaseProgressListener<T> {

	/**
	 * Set to null by cleanUp; every UI path checks it before use.
	 */
	private GenericListContentActivity context;

	public OverallProgressListener(GenericListContentActivity context) {
		this.context = context;
	}

	@Override
	public void onCallFailed(final Throwable fail) {
		Logger.e(fail);
		// The null check is done here and again inside the runnable, because the listener can be
		// cleaned up while the runnable waits in the UI queue.
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (context != null) {
						// No-network and unauthorized failures leave the list as it is; any other
						// failure reloads it before the error dialog appears.
						if (!(fail instanceof BackendNoNetworkException || fail instanceof BackendUnauthorizedException)) {
							context.refreshContentList();
						}
						context.hideProgressDialog();
						// hilfestellung zur Titelangabe
						if (fail instanceof BackendNoFreeSpaceException) {
							BackendNoFreeSpaceException noSpaceException = (BackendNoFreeSpaceException) fail;
							// The no-space exception is given the title reported by the base
							// listener, so that showExceptionDialog can name the affected item.
							noSpaceException.setDeliverableTitle(getDeliverableTitle());
						}
						context.showExceptionDialog(fail);
					}
				}
			});
		}
	}

	@Override
	public void onCallFinished(final T result) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (context != null) {
						context.refreshContentList();
						context.hideProgressDialog();
						// Only report results open the summary dialog; any other result type ends
						// after the refresh and hide.
						if (result instanceof BeanCloudTransferReport) {
							showBeanCloudTransferReportDownload((BeanCloudTransferReport) result);
						}
					}
				}
			});
		}
	}

	/**
	 * Afterwards callbacks skip their UI work, but the report helpers below still dereference
	 * context and must not be called.
	 */
	public void cleanUp() {
		context = null;
	}

	/**
	 * Maps the report type to a localized verb that buildMainText inserts into its format strings;
	 * unknown types get a generic verb.
	 */
	protected String multiplexReportForActionName(BeanCloudTransferReport result) {
		String reportFor;
		BeanCloudTransferReportType type = result.getType();
		switch (type) {
		case Download:
			reportFor = context.getString(R.string.cloud_content_activity_result_action_name_download);
			break;
		case Delete:
			reportFor = context.getString(R.string.cloud_content_activity_result_action_name_delete);
			break;
		case Recover:
			reportFor = context.getString(R.string.cloud_content_activity_result_action_name_recover);
			break;
		case Upload:
			reportFor = context.getString(R.string.cloud_content_activity_result_action_name_upload);
			break;
		default:
			reportFor = context.getString(R.string.cloud_content_activity_result_action_name_default);
			break;
		}
		return reportFor;
	}

	protected String multiplexReportForTitle(BeanCloudTransferReport result) {
		String title;
		BeanCloudTransferReportType type = result.getType();
		// An empty failed list decides the wording: success appends a suffix to the title, and any
		// failure puts a note prefix in front of it.
		boolean allSuccessful = result.getFailedList().size() == 0;
		switch (type) {
		case Download:
			title = context.getString(R.string.cloud_content_download_activity_result_dialog_title);
			break;
		case Delete:
			title = context.getString(R.string.cloud_content_delete_activity_result_dialog_title);
			break;
		case Recover:
			title = context.getString(R.string.cloud_content_recover_activity_result_dialog_title);
			break;
		case Upload:
			title = context.getString(R.string.cloud_content_upload_activity_result_dialog_title);
			break;
		default:
			title = context.getString(R.string.cloud_content_general_activity_result_dialog_title);
			break;
		}
		if (allSuccessful) {
			String successString = context.getString(R.string.cloud_content_activity_result_dialog_title_successful_suffix);
			title = title + " " + successString;
		} else {
			String failString = context.getString(R.string.cloud_content_activity_result_dialog_title_note_prefix);
			title = failString + " " + title;
		}
		return title;
	}

	/**
	 * Uses the same empty-failed-list test as the title, so the button text and the title always
	 * agree.
	 */
	private String buildCloseButtonText(BeanCloudTransferReport result) {
		return result.getFailedList().size() == 0 ? context
				.getString(R.string.cloud_content_activity_result_dialog_successful_close) : context
				.getString(R.string.cloud_content_activity_result_dialog_fail_close);
	}

	private StringBuffer buildMainText(BeanCloudTransferReport result,
			int successfullyImported,
			int failedImport,
			int totalTitles,
			String actionVerb) {
		StringBuffer reportMessage = new StringBuffer();
		// With no failures and exactly one title, the singular text is used; zero titles falls
		// into the plural text with a count of 0.
		if (failedImport == 0) {
			if (totalTitles == 1) // Everything was ok, no errors occured
				reportMessage.append(context.getString(R.string.cloud_content_download_activity_result_dialog_message_success_single,
						actionVerb));
			else
				reportMessage.append(context.getString(R.string.cloud_content_download_activity_result_dialog_message_report_plural,
						successfullyImported, actionVerb));
		} else {
			// Some books weren't downloaded / imported due to unexpected errors
			reportMessage.append(context.getString(R.string.cloud_content_download_activity_result_dialog_message_report_plural_with_fails,
					successfullyImported, totalTitles, actionVerb));
			reportMessage.append("\n");
			reportMessage.append(context.getString(R.string.cloud_content_download_activity_result_dialog_message_report_plural_fail,
					failedImport, actionVerb));
			final char MIDDLE_DOT = '\u00B7';
			for (BeanTransferFailedContainer failed : result.getFailedList()) {
				reportMessage.append("\n");
				String titleAbbreviated;
				// The middle dot and the space count toward the 20-character limit, so only 18
				// characters of the title survive before "..." is appended.
				titleAbbreviated = abbreviate(MIDDLE_DOT + " " + failed.getDeliverable().getTitle(), DIALOG_MAX_TITLE_LENGTH);
				reportMessage.append(titleAbbreviated);
				// Unknown HTTP failures show their status code in parentheses after the title.
				if (failed.getException() instanceof BackendUnknownHttpException) {
					reportMessage.append(" (#");
					reportMessage.append(((BackendUnknownHttpException) failed.getException()).getHttpErrorCode());
					reportMessage.append(")");
				}
			}
			reportMessage.append("\n");
			reportMessage.append(context.getString(R.string.cloud_content_download_activity_result_dialog_message_fail_submessage));
		}
		return reportMessage;
	}

	/**
	 * Protected entry point for the report dialog; a null report is sent to onCallFailed instead.
	 */
	protected void showBeanCloudTransferReportDownload(BeanCloudTransferReport result) {
		if (result != null) {
			String actionVerb = multiplexReportForActionName(result);
			String title = multiplexReportForTitle(result);
			int successfullyImported = result.getSuccessfulList().size();
			int failedImport = result.getFailedList().size();
			// The total is derived from the two lists rather than read from the report.
			int totalTitles = successfullyImported + failedImport;
			final StringBuffer reportMessage = buildMainText(result, successfullyImported, failedImport, totalTitles, actionVerb);
			final String message = reportMessage.toString();

			// User does not have to do anything, the button only dismisses the dialog
			android.content.DialogInterface.OnClickListener dismissListener = new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			String neutralButtonTitle = buildCloseButtonText(result);
			// The dialog is built before posting, so the runnable only has to show it; the same
			// listener dismisses it from the button and from the other callback slot.
			final DialogFragment dialogFragment = BooksDialogFactory.createSingleButtonDialog(context, title, message, null, null, neutralButtonTitle,
					dismissListener, true, false, dismissListener);

			// When called from onCallFinished this is already on the UI thread, so runOnUiThread
			// runs the block at once.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (context != null) {
						context.refreshContentList();
						context.hideProgressDialog();
						dialogFragment.show(context.getFragmentManager(), "displayAutoCloseDialog");
					}
				}
			});
		} else {
			// The failure goes through the normal failure path, so the list is refreshed and the
			// error dialog is shown.
			onCallFailed(new IllegalStateException("BeanCloudTransferReport expected"));
		}
	}

	@Override
	public void onProgressChanged() {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (context != null) {
						// Because of the added 1, an update where getProgress equals the total
						// makes progress exceed max, and the range check below skips it.
						long progress = OverallProgressListener.this.getProgress() + 1; // Otherwise
																						// it
																						// never
																						// shows
																						// up
																						// on
																						// the
																						// progress
																						// bar
						long max = OverallProgressListener.this.getTotalLength();
						// Negative values are skipped, as is any progress beyond the total.
						if (max > -1 && progress > -1 && max >= progress) {

							// Totals too large for an int are both divided by 1048576, keeping
							// their ratio. For example, 3,000,000,000 and 1,500,000,000 become
							// 2861 and 1430.
							if (max > Integer.MAX_VALUE) {
								max = max / 1024 / 1024;
								progress = progress / 1024 / 1024;
							}
							context.updateProgressDialog(max, progress, false);
						}
					}
				}
			});
		}

	}

	/**
	 * Returns null for null input and leaves titles of up to the limit unchanged. Longer titles
	 * are cut to the limit and then "..." is added, so a 27-character string becomes 23
	 * characters.
	 */
	public static String abbreviate(String title, final int DIALOG_MAX_TITLE_LENGTH) {
		if (title != null) {
			if (title.length() > DIALOG_MAX_TITLE_LENGTH) {
				title = title.substring(0, DIALOG_MAX_TITLE_LENGTH) + "...";
			}
		} else {
			title = null;
		}
		return title;
	}
	
	private final int DIALOG_MAX_TITLE_LENGTH = 20;

}
