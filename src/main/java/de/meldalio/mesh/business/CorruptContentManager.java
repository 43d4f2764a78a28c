/*
 * Records reports about corrupt or undisplayable content as rows written through
 * DbHelper.insertCorruptContent. put builds the row and writes it on the calling thread, and
 * putAsync runs put on a new thread. The put* helpers fix the error type and severity for each
 * failure kind. Helpers that take a deliverable go through putCorruptDeliverable, which drops the
 * report when an argument is null and uses the deliverable's verbose string as the details.
 */
package de.meldalio.mesh.business;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.types.CorruptContentErrorType;
import de.meldalio.mesh.types.TraceContentSeverityType;

public class CorruptContentManager {

	private static final String TAG = CorruptContentManager.class
			.getSimpleName();

	/**
	 * A null id or title is stored as an empty string. errorType and severity are dereferenced, so
	 * they must be non-null. The timestamp is the wall-clock time in milliseconds when the row is
	 * built.
	 */
	public static void put(Context context, String deliverableId,
			String deliverableTitle, CorruptContentErrorType errorType,
			String errorText, String errorDetails,
			TraceContentSeverityType severity) {

		ContentValues cv = new ContentValues();

		cv.put("deliverableId",
				(deliverableId == null) ? "" : deliverableId);
		cv.put("deliverableTitle",
				(deliverableTitle == null) ? "" : deliverableTitle);
		cv.put("errorCode", errorType.toInt());
		cv.put("errorDetails", errorDetails);
		cv.put("errorText", errorText);
		cv.put("severity", severity.toString());
		cv.put("anid", "x");

		// set timestamp stuff
		cv.put("timestamp", System.currentTimeMillis());
		cv.put("data", 0);

		// write into db
		DbHelper db = DbHelper.getInstance();
		db.insertCorruptContent(cv);
	}

	/**
	 * Each call starts its own thread, so reports made close together have no guaranteed insertion
	 * order. An exception thrown inside put does not reach the caller.
	 */
	public static void putAsync(final Context context,
			final String deliverableId, final String deliverableTitle,
			final CorruptContentErrorType errorType, final String errorText,
			final String errorDetails, final TraceContentSeverityType severity) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				CorruptContentManager.put(context, deliverableId,
						deliverableTitle, errorType, errorText, errorDetails,
						severity);
			};
		}).start();
	}

	public static void putCorruptDeliverable(Context context,
			BeanDeliverable brokenDeliverable,
			CorruptContentErrorType errorContent,
			TraceContentSeverityType severity) {

		// If any argument is null, nothing is written. The only trace is a log line in debug mode.
		if (context == null || brokenDeliverable == null || errorContent == null
				|| severity == null) {
			if (Globals.DEBUG_MODE) {
				Log.d(TAG, "parameters missing. not reporting corrupt content.");
			}
		} else {

			// The error text is the enum's own string form, and the details are the deliverable's
			// verbose description.
			putAsync(context, brokenDeliverable.getDeliverableId(),
					brokenDeliverable.getTitle(), errorContent,
					errorContent.toString(),
					brokenDeliverable.toStringVerbose(), severity);
		}
	}

	public static void putCover(Context context, String coverUrl) {
		// A cover failure has no deliverable, so the id and title are empty and the cover URL
		// serves as the details.
		putAsync(context, "", "", CorruptContentErrorType.CoverUndisplayable,
				"failed fetching cover", coverUrl,
				TraceContentSeverityType.WARNING);
	}

	public static void putDecryption(Context context,
			BeanDeliverable brokenDeliverable) {
		putCorruptDeliverable(context, brokenDeliverable,
				CorruptContentErrorType.DecryptionError,
				TraceContentSeverityType.ERROR);
	}

	public static void putEpubUndisplayable(Context context,
			BeanDeliverable brokenDeliverable) {
		putCorruptDeliverable(context, brokenDeliverable,
				CorruptContentErrorType.EpubUndisplayable,
				TraceContentSeverityType.ERROR);
	}

	public static void putImproperClosing(Context context,
			BeanDeliverable brokenDeliverable) {
		putCorruptDeliverable(
				context,
				brokenDeliverable,
				CorruptContentErrorType.ImproperClosingOfLastOpenedPublication,
				TraceContentSeverityType.ERROR);
	}

	/**
	 * This overload reports with WARNING rather than ERROR. If the id lookup yields null,
	 * putCorruptDeliverable drops the report.
	 */
	public static void putImproperClosing(Context context,
			String brokenDeliverableId) {
		BeanDeliverable brokenDeliverable = DataFacade
				.getDeliverable(brokenDeliverableId);

		putCorruptDeliverable(
				context,
				brokenDeliverable,
				CorruptContentErrorType.ImproperClosingOfLastOpenedPublication,
				TraceContentSeverityType.WARNING);
	}

	public static void putInvalidCdpLink(Context context, String cdpLink,
			Throwable t) {
		// t must be non-null. A null message still produces text through string concatenation,
		// ending in "corrupt: null".
		putAsync(context, "", "", CorruptContentErrorType.InvalidCdpLink,
				CorruptContentErrorType.InvalidCdpLink.toString(), cdpLink
						+ " corrupt: " + t.getMessage(),
				TraceContentSeverityType.ERROR);
	}

	public static void putMisc(Context context, String deliverableId,
			String deliverableTitle, String errorText, String errorDetails,
			TraceContentSeverityType severity) {
		// The id and title pass through unchanged; put stores null values as empty strings.
		putAsync(context, deliverableId, deliverableTitle,
				CorruptContentErrorType.Misc, errorText, errorDetails, severity);
	}

	public static void putOutOfMemory(Context context,
			BeanDeliverable brokenDeliverable) {
		putCorruptDeliverable(context, brokenDeliverable,
				CorruptContentErrorType.OutOfMemory,
				TraceContentSeverityType.ERROR);
	}

	public static void putPdfUndisplayable(Context context,
			BeanDeliverable brokenDeliverable) {
		putCorruptDeliverable(context, brokenDeliverable,
				CorruptContentErrorType.PdfUndisplayable,
				TraceContentSeverityType.ERROR);
	}

}
