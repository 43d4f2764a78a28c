/*
 * Base for viewer activities that react to RMSDK events while in the foreground: the two listeners
 * are added in onResume and removed by a background task started in onPause. Native error strings
 * are checked against a list of codes that are dropped. The first error that passes either shows
 * an Adobe licensing dialog, or reports the content as corrupt, shows a generic error dialog and
 * deletes the document. Loading-state changes other than 0, 1 and 3 call reRender, which
 * subclasses override.
 */
package com.meldalio.tolino.reader.activities;

import android.app.DialogFragment;
import android.os.AsyncTask;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.dom.rmsdk.RMEventHandler;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.mesh.business.CorruptContentManager;
import de.meldalio.mesh.types.CorruptContentErrorType;
import de.meldalio.mesh.types.DocumentType;
import de.meldalio.mesh.types.TraceContentSeverityType;

public abstract class RMSDKViewerActivity extends BasicViewerActivity {

	/**
	 * Kept in final fields so that onPause removes the same instances that onResume added.
	 */
	private final RMEventHandler.RMDocumentEventListener rmDocumentEventListener = new DocumentEventListener();
	private final RMEventHandler.RMErrorEventListener rmErrorEventListener = new ErrorEventListener();

	private class ErrorEventListener implements RMEventHandler.RMErrorEventListener {

		/**
		 * Never reset, so only the first error that passes the filters is acted on for the life of
		 * this activity. Every later error is ignored.
		 */
		private boolean alreadyFinished = false;

		@Override
		public void onErrorOccured(final String errString) {
			// A null string is ignored outright, which keeps the contains and startsWith checks
			// below from failing.
			if (alreadyFinished || errString == null) {
				return;
			}
			// Each match below returns before the flag is set, so these codes never end the
			// viewing session. Some codes are matched as prefixes and others anywhere in the
			// string.
			if (errString.contains("removeHighlight") || errString.contains("addHighlight")) {
				/* ignore highlight errors */
				return;
			}
			if (errString.contains("M_PDF_T3_RENDERING_EVENT")) {
				return;
			}
			if (errString.startsWith("W_PKG_ARTIFICIAL_PAGE_BREAKS")) {
				return;
			}
			if (errString.startsWith("W_CSS_UNSUPPORTED")) {
				return;
			}
			if (errString.startsWith("W_PKG_BKMK_INVALID")) {
				return;
			}
			if (errString.contains("hyph_")) {
				return;
			}
			if (errString.contains("W_ADEPT_CORE_FINGERPRINT_MISMATCH")) {
				return;
			}
			if (errString.contains("W_PKG_ERROR_IN_SUBDOC")) {
				return;
			}
			if (errString.contains("W_ADEPT_CORE_NO_LOAN_TOKENS_FOUND")) {
				return;
			}
			if (errString.contains("W_CSS_PARSE_ERROR")) {
				return;
			}
			if (errString.contains("W_PKG_ENTRY_NOT_FOUND")) {
				return;
			}
			if (errString.contains("W_ADEPT_CORE_WRONG_DEVICE")) {
				return;
			}
			if (errString.contains("W_CSS_UNSUPPORTED")) {
				return;
			}
			if (errString.contains("E_PKG_BAD_REF")) {
				return;
			}
			if (errString.contains("W_PKG_MISSING_ELEMENT")) {
				return;
			}
			if (errString.contains("W_LYT_BAD_PROPERTY")) {
				return;
			}
			if (errString.contains("E_PKG_XML_PARSE_ERROR")) {
				return;
			}
			if (errString.contains("W_PKG_XML_PARSE_ERROR")) {
				return;
			}
			if (errString.contains("E_XML_NOT_WELL_FORMED")) {
				return;
			}
			if (errString.contains("E_PKG_ENCRYPTION_XML_NO_RESOURCE")) {
				return;
			}
			if (errString.contains("E_PKG_IMAGE_TOO_LARGE")) {
				return;
			}
			if (errString.contains("W_PKG_ERROR_IN_SUBDOC")) {
				return;
			}
			if (errString.contains("W_PDF_T3_DOC_EXCEPTION")) {
				return;
			}
			if (errString.contains("W_PDF_T3_DOC_EXCEPTION")) {
				return;
			}
			if (errString.contains("E_PDF_T3_RENDERING_EVENT")) {
				return;
			}
			if (errString.contains("E_T3R_T3_EXCEPTION")) {
				return;
			}
			if (errString.contains("M_PDF_UNSUPOORTED_FEATURES_DETECTED")) {
				return;
			}
			if (errString.contains("E_PDF_T3_DOC_EXCEPTION")) {
				return;
			}
			if (errString.contains("Invalid bookmark in file")) {
				return;
			}

			// Unfiltered errors are logged only in debug builds.
			if (ApplicationProperties.isDebug()) {
				Logger.e("NATIVE ERROR: " + errString);
			}

			// Set before the branch, so a licensing error also blocks any further handling.
			alreadyFinished = true;

			// These licensing codes show only the Adobe dialog. The document is neither reported
			// nor deleted.
			if (errString.contains("E_ADEPT_CORE_USER_NOT_ACTIVATED")
					|| errString.contains("E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER")
					|| errString.contains("E_ADEPT_NO_VALID_LICENSE")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Skips the dialog when the activity is already closing.
						if (!isFinishing()) {
							DialogFragment dialog = createViewerAdobeErrorDialog();
							DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
									"exceptionDialog");
							// The "exceptionDialog" tag check keeps a second copy of this dialog
							// from stacking on one already shown.
							if (exceptionDialog == null) {
								dialog.show(getFragmentManager(), "exceptionDialog");
							}
						}
					}
				});
			} else {
				// Without a deliverable no corrupt-content report is sent, but the error dialog
				// and the delete below still happen.
				if (RMSDKViewerActivity.this.deliverable != null) {
					String errorMsg = "RMSDK error: " + errString;

					// Any type other than epub is reported as a PDF that cannot be displayed.
					final boolean epub = RMSDKViewerActivity.this.deliverable.getType() == DocumentType.epub;
					CorruptContentManager.putAsync(
							RMSDKViewerActivity.this,
							RMSDKViewerActivity.this.deliverable.getDeliverableId(),
							RMSDKViewerActivity.this.deliverable.getTitle(),
							epub ? CorruptContentErrorType.EpubUndisplayable : CorruptContentErrorType.PdfUndisplayable,
							errorMsg,
							RMSDKViewerActivity.this.deliverable.toStringVerbose(),
							TraceContentSeverityType.ERROR);
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							createViewerErrorDialog().show(getFragmentManager(), null);
						}
					}
				});
				// Runs on the callback's thread right after posting the dialog. It does not wait
				// for the user to dismiss it.
				deleteDocument();
			}
		}
	}

	private class DocumentEventListener implements RMEventHandler.RMDocumentEventListener {

		@Override
		public void onLoadingStateChanged(final int loadingState) {
			// States 0, 1 and 3 are only logged, and every other state triggers reRender.
			switch (loadingState) {
			// loading states that did not succeed
			case 0:
			case 1:
			case 3:
				String errorMsg = "failed loading document. document loading state: " + loadingState;
				Logger.e(errorMsg);
				break;
			default:
				reRender();
				break;
			}
		}
	}

	/**
	 * No-op by default. It runs from the document listener on the thread that delivers the event.
	 */
	protected void reRender() {
		/* must be overridden if necessary */
	}

	@Override
	protected void onPause() {
		// Saving metadata and removing listeners run off the UI thread. super.onPause does not
		// wait for them, so events can still arrive briefly after pausing.
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				storeMetaDataChanges();
				final RMSDKWrapper rmsdkWrapper = RMSDKWrapper.getInstance();
				rmsdkWrapper.getRMEventHandler().removeErrorEventListener(rmErrorEventListener);
				rmsdkWrapper.getRMEventHandler().removeDocumentEventListener(rmDocumentEventListener);
				return null;
			}
		};
		task.execute();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Listeners are registered before super.onResume, so events are received from this point
		// on.
		final RMSDKWrapper rmsdkWrapper = RMSDKWrapper.getInstance();
		rmsdkWrapper.getRMEventHandler().addErrorEventListener(rmErrorEventListener);
		rmsdkWrapper.getRMEventHandler().addDocumentEventListener(rmDocumentEventListener);

		super.onResume();
	}
}
