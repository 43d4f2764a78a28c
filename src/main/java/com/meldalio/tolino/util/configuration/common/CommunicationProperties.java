package com.meldalio.tolino.util.configuration.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.meldalio.tolino.util.DecryptHelperUtil;
import com.meldalio.tolino.util.Globals;

import java.io.IOException;
import java.util.Locale;

/**
 * This is a helper class that is used to hold all
 * communication connection details that are needed
 * to issue an http/s request.
 *
 */
public final class CommunicationProperties {

	private static final String LOG_TAG = CommunicationProperties.class
			.getSimpleName();

	private String meshHost;
	private String mandatorId;
	private String uniqueDeviceId;
	private String clientType;
	private String hardwareType;
	private String hardwareName;
	
	private static CommunicationProperties instance = null;

	/**
	 * Created on the first call. Any constructor failure is rethrown unchecked as
	 * IllegalStateException.
	 */
	public static CommunicationProperties getInstance () {
		if (instance == null) {
			try {
				instance = new CommunicationProperties ();
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
		}
		return instance;
	}

	/**
	 * meshHost stays null until initEnvironment succeeds, so until then every getter that calls
	 * meshHost.concat throws NullPointerException.
	 */
	private CommunicationProperties() throws IOException{
		this.isInitialized = false;
	}

	public String getAcsmDocumentUploadUrl() {
		return meshHost.concat(acsmDocumentUpload);
	}

	/**
	 * The three parts are combined by DecryptHelperUtil.deob on each call. The secret is redacted
	 * in this source, so deob throws NumberFormatException here: only the decryption of encrypted
	 * content, the one reader of the secret, fails, while every backend URL works.
	 */
	public byte[] getApplicationSecretBytes() {
		String part1 = "<APPLICATION_SECRET_PART_1>";
		String part2 = "<APPLICATION_SECRET_PART_2>";
		String part3 = "<APPLICATION_SECRET_PART_3>";

		return DecryptHelperUtil.deob(part1, part2, part3);
	}

	public Object getClientType() {
		return clientType;
	}

	public String getCurrentReadingDeliverableIdUrl() {
		return meshHost.concat(currentReadingDeliverableId);
	}

	public String getDeleteFileUrl() {
		return meshHost.concat(deleteFile);
	}

	/**
	 * Returns the download info url, extended by the screen category of the device if one is known.
	 */
	public String getDownloadInfoUrl(final Context context) {
		// The ${pubId} and ${deliverableId} placeholders are left in for callers to substitute.
		// Example: host "H" with category "x" gives
		// "H/cloud/downloadinfo/${pubId}/${deliverableId}/type/x".
		StringBuffer resolutionSpecificUrl = new StringBuffer (meshHost);
		resolutionSpecificUrl.append (downloadInfo);
		final String screenCategory = Globals.getScreenCategory(context);
		// A null or empty category yields the URL without the /type segment.
		if (screenCategory != null && !screenCategory.equals("")) {
			resolutionSpecificUrl.append ("/type").append ("/").append (screenCategory);
		}
		if (Globals.DEBUG_MODE) {
			Log.d (LOG_TAG, "ScreenCategory link: " + resolutionSpecificUrl.toString());
		}
		return resolutionSpecificUrl.toString();
	}

	public String getFileUploadUrl() {
		return meshHost.concat(fileUpload);
	}

	public Object getHardwareName() {
		return hardwareName;
	}

	public Object getHardwareType() {
		return hardwareType;
	}

	public String getHideCloudItemUrl() {
		return meshHost.concat(hideCloudItem);
	}

	public String getInventoryDeltaUrl() {
		return meshHost.concat(inventoryDelta);
	}

	public String getLanguageCode() {
		// Keeps the first two characters of the default locale string, e.g. "de_DE" gives "de".
		// Every language other than German maps to "en".
		String languageCode = Locale.getDefault().toString().substring(0, 2)
				.toLowerCase();
		if (!"de".equals(languageCode)) {
			languageCode = "en";
		}
		return languageCode;
	}

	public String getMandatorId() {
		return mandatorId;
	}

	public String getMeshHostUrl() {
		return meshHost;
	}

	public String getRecommendationsUrl () {
		String url = null;
		// This is the only URL getter that checks for null. It returns null instead of throwing
		// when not initialised.
		if (meshHost != null && recommendations != null) {
			url = meshHost.concat(recommendations);
		}
		return url;
	}

	public String getRegisterHardwareUrl() {
		return meshHost.concat(registerHardware);
	}

	public String getResellerDataUrl() {
		return meshHost.concat(resellersGetData);
	}

	public String getSynchronizeDeliverableAfterUrl() {
		return meshHost.concat(synchronizeDeliverableAfter);
	}

	public String getSynchronizeSingleDeliverableUrl() {
		return meshHost.concat(synchronizeSingleDeliverable);
	}

	public String getSynchronizeUrl() {
		return meshHost.concat(synchronize);
	}

	/**
	 * Returns the teaser recommendations url for the current language and the screen category of the device.
	 */
	public String getTeaserRecommendationsUrl(Context context) {
		final String screenCategory = Globals.getScreenCategory(context);
		// Example: language "de" and category "x" give "/recommendation/teaser/de/type/x". A null
		// category makes concat throw NullPointerException.
		String extension = teaserRecommendations.replace("${lang}",
				getLanguageCode()).concat(screenCategory);
		return meshHost.concat(extension);
	}

	public String getTraceUrl() {
		return meshHost.concat(trace);
	}

	public String getUnhideCloudItemUrl() {
		return meshHost.concat(unhideCloudItem);
	}

	public String getUniqueDeviceId() {
		return uniqueDeviceId;
	}

	public String getUpdateDeliverableMetadataUrl() {
		return meshHost.concat(updateDeliverableMetadata);
	}

	public String getUploadCoverUrl() {
		return this.meshHost.concat(uploadCover);
	}
	
	public String getUserIdUrl() {
		return this.meshHost.concat(userId);
	}
	
	/**
	 * Returns userId Url for demo mode
	 */
	public String getUserIdUrlForDemoMode() {
		// Uri.encode turns the colons into %3A, so the path ends in "DEMO%3AHARDWARE%3AID".
		return this.meshHost.concat(userId).concat(Uri.encode("DEMO:HARDWARE:ID"));
	}
	
	public String getResellerConfigUrl() {
		return this.meshHost.concat(resellerConfig);
	}
	
	public String getCountries() {
		return this.meshHost.concat(countries);
	}
	
	public String getClientConfig() {
		return this.meshHost.concat(clientConfig);
	}

	/**
	 * Some paths contain ${...} placeholders and some end in "=". Callers must fill in or append
	 * the value.
	 */
	private final String downloadInfo = "/cloud/downloadinfo/${pubId}/${deliverableId}";
	private final String currentReadingDeliverableId = "/currentreading?deliverableId=";
	private final String recommendations = "/recommendation/";
	private final String teaserRecommendations = "/recommendation/teaser/${lang}/type/";
	private final String resellersGetData = "/handshake/resellers";
	private final String registerHardware = "/registerhw";
	private final String userId = "/userid/";
	private final String inventoryDelta = "/inventory/delta";
	private final String synchronize = "/synchronize";
	private final String synchronizeDeliverableAfter = "/synchronize/deliverable/after?lastmodified=";
	private final String synchronizeSingleDeliverable = "/synchronize/deliverable?deliverableId=";
	private final String trace = "/trace";
	private final String acsmDocumentUpload = "/cloud/upload/${publicationId}/${deliverableId}";
	private final String fileUpload = "/upload";
	private final String deleteFile = "/deletecontent";
	private final String updateDeliverableMetadata = "/meta";
	private final String uploadCover = "/cover";
	private final String unhideCloudItem = "/inventory/unhide";
	private final String hideCloudItem = "/inventory/hide";
	private final String resellerConfig = "/resellerconfig";
	private final String countries = "/reseller/countries";
	private final String clientConfig = "/clientconfig/aos";
	private final String rating = "/rating";


	/**
	 * This method is used to initialize the environment.
	 *
	 * @param connection the connection properties needed for connecting
	 * to the mesh host.
	 * @return true if connection the mesh host is not empty and properties are filled in else false
	 */
	public boolean initEnvironment(ConnectionInformation connection) {
		// Returns true only if the connection yields a non-empty mesh host. A null connection
		// leaves all fields and the flag unchanged.
		boolean isMeshHostFilled = false;

		if (connection != null) {
			meshHost = connection.getUrlMeshHost();
			this.mandatorId = connection.getMandatorId();
			
			this.uniqueDeviceId = connection.getUniqueDeviceId();

			this.clientType = connection.getClientType();
			this.hardwareType = connection.getHardwareType();
			this.hardwareName = connection.getHardwareName();

			// The fields are overwritten even when the host is empty, and in that case the flag
			// becomes false again.
			isMeshHostFilled = meshHost != null && !"".equals(meshHost);
			this.isInitialized = isMeshHostFilled;
		}

		return isMeshHostFilled;
	}

	/**
	 * Field initialisers run before the constructor body, so the constructor's assignment is the
	 * one that takes effect.
	 */
	private boolean isInitialized = false;

	public boolean isInitialized() {
		return isInitialized;
	}
	

	/**
	 * Only builds the rating URL; no request is made here.
	 */
	public String putRating() {
		return this.meshHost.concat(rating);
	}

}
