/*
 * Maps a Throwable to the user-facing texts of an error dialog: a title, a message, an optional
 * submessage and an optional footer. getErrorTitle and getErrorMessage run parallel instanceof
 * chains over the backend exception types and pick string resources from them. The submessage and
 * the footer are set only for BackendNoDevicesLeftException and are null for every other error.
 */
package com.meldalio.tolino.util;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendJsonException;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendNoFreeSpaceException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendNoNetworkExceptionAtDelete;
import com.meldalio.commons.exceptions.BackendNoSDCardException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.exceptions.BackendWrongDeviceException;
import com.meldalio.commons.exceptions.BackendWrongUserException;
import com.meldalio.commons.exceptions.ContentDownloadException;
import com.meldalio.commons.exceptions.HttpBackendException;
import com.meldalio.commons.exceptions.HttpBackendNoFreeSpaceException;
import com.meldalio.commons.exceptions.HttpBackendNoNetworkException;
import com.meldalio.commons.exceptions.HttpBackendNoSDCardException;
import com.meldalio.commons.exceptions.HttpBackendResponseException;
import com.meldalio.commons.exceptions.HttpBackendServerException;
import com.meldalio.commons.exceptions.HttpBackendUnauthorizedException;
import com.meldalio.commons.exceptions.NoDownloadsLeftException;
import com.meldalio.commons.exceptions.UpdateException;
import com.meldalio.commons.logger.R;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLProtocolException;

public class BaseDialogFactoryUtils {

	/**
	 * Takes Throwable rather than Exception because OutOfMemoryError is one of the handled cases.
	 * The first matching branch wins, so any specific type that extends BackendException or
	 * HttpBackendException keeps its own text only by staying above that branch. A null error
	 * matches no instanceof test and gets the technical message.
	 */
	public static String getErrorMessage(Throwable error, Context context) {
		String result = "";

		if (error instanceof BackendUnauthorizedException || error instanceof HttpBackendUnauthorizedException) {
			// A login failure caused by a socket timeout is reported as a timeout here, while
			// getErrorTitle still shows the login-failed title for the same error.
			Throwable cause = error.getCause();
			if (cause != null && cause instanceof SocketTimeoutException) {
				result = context.getString(R.string.exception_socket_timeout_message);
			} else {
				result = context.getString(R.string.exception_login_failed_message);
			}
		} else if (error instanceof OutOfMemoryError) {
			result = context.getString(R.string.exception_out_of_memory_message);
		} else if (error instanceof ActivityNotFoundException) {
			result = context.getString(R.string.exception_intent_not_found_message);
		} else if (error instanceof BackendNoFreeSpaceException || error instanceof HttpBackendNoFreeSpaceException) {
			// The no-space text goes through ConfigurationUtils.getBrandSpecifiedText; it is the
			// only branch of this method that adjusts its text per brand.
			result = ConfigurationUtils.getBrandSpecifiedText(context.getString(R.string.exception_no_space_left_on_sdcard_message));
		} else if (error instanceof BackendNoSDCardException || error instanceof HttpBackendNoSDCardException) {
			result = context.getString(R.string.exception_no_sdcard_message);
		} else if (error instanceof BackendNoNetworkException || error instanceof HttpBackendNoNetworkException) {
			result = context.getString(R.string.exception_no_network_message);
		} else if (error instanceof SocketException) {
			result = context.getString(R.string.exception_socket_message);
		} else if (error instanceof BackendWrongUserException) {
			result = context.getString(R.string.exception_wrong_user_message);
		} else if (error instanceof BackendServerException || error instanceof HttpBackendServerException) {
			// A server error is shown as a no-network error when NetworkUtils reports no
			// connection at the moment the text is built; otherwise it is shown as an internal
			// server error.
			if (!NetworkUtils.hasNetworkConnection(context, true)) {
				result = context.getString(R.string.exception_no_network_message);
			} else {
				result = context.getString(R.string.exception_internal_server_error_message);
			}
		} else if (error instanceof BackendJsonException) {
			result = context.getString(R.string.exception_parse_error_message);
		} else if (error instanceof BackendResponseException || error instanceof HttpBackendResponseException) {
			result = context.getString(R.string.exception_server_response_error_message);
		} else if (error instanceof BackendWrongDeviceException) {
			// no message for a wrong device, the result stays empty
		} else if (error instanceof BackendNoDevicesLeftException) {
			result = context.getString(R.string.exception_no_device_left_message);
		} else if (error instanceof UpdateException) {
			result = context.getString(R.string.exception_update_message);
		} else if (error instanceof BackendNoNetworkExceptionAtDelete) {
			result = context.getString(R.string.exception_no_network_message_at_delete);
		} else if (error instanceof BackendException || error instanceof HttpBackendException) {
			Throwable cause = error.getCause();
			// Only the direct cause is checked, so an SSLProtocolException there gets the
			// download-aborted text, but one deeper in the cause chain does not.
			if (cause instanceof SSLProtocolException) {
				result = context.getString(R.string.exception_backend_download_aborted_message);
			} else {
				result = context.getString(R.string.exception_backend_message);
			}
		} else if (error instanceof ContentDownloadException) {
			result = context.getString(R.string.exception_content_download_error_message);
		} else {
			// Anything unmatched, including plain runtime exceptions and null, falls through to
			// the generic technical text.
			result = context.getString(R.string.exception_technical_message);
		}

		return result;
	}


	/**
	 * Returns null for every error except BackendNoDevicesLeftException, whose submessage is made
	 * brand-specific, so callers must handle null.
	 */
	public static String getErrorSubmessage(Throwable error, Context context){
		String result = null;

		if(error instanceof BackendNoDevicesLeftException) {
			result = ConfigurationUtils.getBrandSpecifiedText(context.getString(R.string.exception_no_device_left_submessage));
		}

		return result;
	}

	/**
	 * Mirrors getErrorMessage branch for branch, with two differences. BackendWrongDeviceException
	 * has no branch here and falls to whichever later branch matches it. NoDownloadsLeftException
	 * has a branch here but none in the message chain. Every branch reads a string resource, so
	 * unlike the message the title is never left empty.
	 */
	public static String getErrorTitle(Throwable error, Context context) {
		String result;

		if (error instanceof BackendUnauthorizedException || error instanceof HttpBackendUnauthorizedException) {
			result = context.getString(R.string.exception_login_failed);
		} else if (error instanceof OutOfMemoryError) {
			result = context.getString(R.string.exception_out_of_memory);
		} else if (error instanceof ActivityNotFoundException) {
			result = context.getString(R.string.exception_intent_not_found);
		} else if (error instanceof BackendNoFreeSpaceException || error instanceof HttpBackendNoFreeSpaceException) {
			result = context.getString(R.string.exception_no_space_left_on_sdcard);
		} else if (error instanceof BackendNoSDCardException || error instanceof HttpBackendNoSDCardException) {
			result = context.getString(R.string.exception_no_sdcard);
		} else if (error instanceof BackendNoNetworkException || error instanceof HttpBackendNoNetworkException) {
			result = context.getString(R.string.exception_no_network);
		} else if (error instanceof SocketException) {
			result = context.getString(R.string.exception_socket);
		} else if (error instanceof BackendWrongUserException) {
			result = context.getString(R.string.exception_wrong_user);
		} else if (error instanceof BackendServerException || error instanceof HttpBackendServerException) {
			// Uses the same live connectivity check as getErrorMessage, so the title and the
			// message agree only if the connection state does not change between the two calls.
			if (!NetworkUtils.hasNetworkConnection(context, true)) {
				result = context.getString(R.string.exception_no_network);
			} else {
				result = context.getString(R.string.exception_internal_server_error);
			}
		} else if (error instanceof BackendJsonException) {
			result = context.getString(R.string.exception_parse_error);
		} else if (error instanceof BackendResponseException || error instanceof HttpBackendResponseException) {
			result = context.getString(R.string.exception_server_response_error);
		} else if (error instanceof BackendNoDevicesLeftException) {
			result = context.getString(R.string.exception_no_device_left);
		} else if (error instanceof UpdateException) {
			result = context.getString(R.string.exception_update);
		} else if (error instanceof BackendNoNetworkExceptionAtDelete) {
			result = context.getString(R.string.exception_no_network_at_delete);
		} else if (error instanceof BackendException || error instanceof HttpBackendException) {
			Throwable cause = error.getCause();
			if (cause instanceof SSLProtocolException) {
				result = context.getString(R.string.exception_backend_download_aborted);
			} else {
				result = context.getString(R.string.exception_backend);
			}
		} else if (error instanceof ContentDownloadException) {
			result = context.getString(R.string.exception_content_download_error);
		} else if (error instanceof NoDownloadsLeftException) {
			result = context.getString(R.string.exception_no_download_left_error);
		} else {
			result = context.getString(R.string.exception_technical);
		}

		return result;
	}

	/**
	 * Returns the configured support contact only for BackendNoDevicesLeftException, and only once
	 * ApplicationProperties reports itself loaded. Before loading, or for any other error, it
	 * returns null.
	 */
	public static String getErrorFooterMessage(Throwable error, Context context){
		String result = null;
        ApplicationProperties props = ApplicationProperties.getInstance();

		if(error instanceof BackendNoDevicesLeftException && props.isLoaded()) {
			result = props.getConfigArraySupportContact();
		}

		return result;
	}
}
