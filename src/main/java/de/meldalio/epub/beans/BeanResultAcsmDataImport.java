package de.meldalio.epub.beans;

import android.net.Uri;

import de.meldalio.epub.exceptions.AcsmFullfillmentException.AcsmErrorType;

/** Wrapper class for returning additional information from ACSM import process. */
public class BeanResultAcsmDataImport {

	/** Local path of imported acsm file. */
	private String localPath = null;

	/** URI of imported acsm URI. */
	private Uri uri;

	/** Possible acsm error type */
	private AcsmErrorType acsmErrorType = AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION;
	
	/** @return the additional information {@code acsmErrorType}. */
	public AcsmErrorType getAcsmErrorType() {
		// Until setAcsmErrorType is called this holds ERROR_ACCOUT_MISSING_ACTIVATION. It is null
		// only if null is set explicitly.
		return acsmErrorType;
	}

	/**
	 * Gets the local path of imported acsm file, {@code null} if not set.
	 * 
	 * @return the local path.
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * @return the uri of imported acsm file. {@code null} if not set.
	 */
	public Uri getUri() {
		return uri;
	}

	/**
	 * Set the additional information {@code acsmErrorType}.
	 * @param errorType the errorType to set.
	 */
	public void setAcsmErrorType(AcsmErrorType errorType) {
		this.acsmErrorType = errorType;
	}
	
	/**
	 * Sets the URI and local path from {@code encodedLocalPath}.
	 * <br/>
	 * {@link #uri} is parsed from the encoded value, {@link #localPath} is the decoded value.
	 * When it starts with {@code "file://"} the URI scheme will be
	 * truncated in {@link #localPath}.
	 * 
	 * @param encodedLocalPath
	 *            the local path in form of a encoded URI.
	 */
	public void setEncodedUrl(String encodedLocalPath) {
		// A null argument leaves both uri and localPath as they were.
		if (encodedLocalPath != null) {
			this.uri = Uri.parse(encodedLocalPath);
			localPath = Uri.decode(encodedLocalPath);
			if (localPath != null && localPath.startsWith("file://")) {
				localPath = localPath.substring(7);
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(getClass().getSimpleName());
		sb.append(" | localPath = ").append(localPath);
		sb.append(" | uri = ").append(uri);
		sb.append(" | acsmErrorType = ").append(acsmErrorType);

		return sb.toString();
	}

}
