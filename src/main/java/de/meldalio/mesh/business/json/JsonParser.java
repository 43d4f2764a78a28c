/*
 * Converts JSON response bodies from the backend into ContentValues lists, beans and token strings
 * that callers persist or use for authentication. The inventory path runs from
 * getContentValuesFromInventoryJson through the per-type array parser, the publishing-metadata
 * parser and parseDeliverable, with parseAuthors and parseFileResource filling in nested parts.
 * parseSyncInfo likewise hands each reader-metadata array to its own helper. The inventory,
 * download-info and sync parsers pass their responseInfo object to checkResponseInfo, which throws
 * on a negative status. The inventory and sync parsers also write server timestamps into
 * LastModifiedTimestampManager, so calling them has effects beyond the returned values; every
 * method is static and the class holds no fields.
 */
package de.meldalio.mesh.business.json;

import android.content.ContentValues;
import android.util.Log;

import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.beans.BeanClientConfig;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.beans.BeanFileResource;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.persistence.utils.HelperBeanToContentValues;
import de.meldalio.mesh.types.DocumentType;
import de.meldalio.mesh.util.StringUnicodeReplacer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Returns null for an empty body, and a list otherwise. The list holds one entry per
	 * publication across the four type arrays, plus at most one extra deletion entry at the end. A
	 * null jsonResult throws NullPointerException at the length check.
	 */
	public static List<PublishingDeliverableContentValues> getContentValuesFromInventoryJson(String jsonResult, boolean isDemoContent) throws BackendException, JSONException{

		List<PublishingDeliverableContentValues> allContentValues = null;

		if(jsonResult.length() == 0){
			// do nothing
		}else{
			allContentValues = new ArrayList<PublishingDeliverableContentValues>();
			// All four type arrays are fetched with getJSONArray, so a body lacking any of ebook,
			// epaper, emagazine or edata throws JSONException, even before the response status is
			// checked.
			JSONObject inventoryJSon = new JSONObject(jsonResult);
			JSONObject publicationInventory = inventoryJSon.getJSONObject("PublicationInventory");

			JSONArray contentArray = publicationInventory.getJSONArray("ebook");
			allContentValues.addAll(getContentValuesFromPublishingTypeArray(contentArray));
			contentArray = publicationInventory.getJSONArray("epaper");
			allContentValues.addAll(getContentValuesFromPublishingTypeArray(contentArray));
			contentArray = publicationInventory.getJSONArray("emagazine");
			allContentValues.addAll(getContentValuesFromPublishingTypeArray(contentArray));
			contentArray = publicationInventory.getJSONArray("edata");
			allContentValues.addAll(getContentValuesFromPublishingTypeArray(contentArray));

			// The deleted array is optional. A missing one is replaced by an empty array, which
			// yields no deletion entry.
			contentArray = publicationInventory.optJSONArray("deleted");
			if (contentArray == null) contentArray = new JSONArray();
			Log.d("deletion","Deleted - json structure: " + contentArray.toString());
			PublishingDeliverableContentValues publishingAssociationDeleted = getContentValuesFromPublishingTypeDeletedArray(contentArray);
			if (publishingAssociationDeleted != null){
				allContentValues.add(publishingAssociationDeleted);
			}


			//check response status
			JSONObject responseInfo = publicationInventory.optJSONObject("responseInfo");
			// The status check runs only after every array has been parsed. On a negative status
			// the BackendResponseException discards the list built so far.
			checkResponseInfo(responseInfo);

			//get tsLastModified

			String tsLastModified = publicationInventory.optString("tsLastModified");
			// Demo content never updates the stored inventory timestamp. optString gives an empty
			// string when tsLastModified is absent, and that empty value is passed on as it is.
			if (!isDemoContent){
			LastModifiedTimestampManager.setInventoryTimestamp(tsLastModified);
			}
		}
		return allContentValues;
	}

	/**
	 * clientConfigResponse and m_config are both required, but each flag is optional. A missing
	 * rating_active becomes false, and a missing retry count or interval becomes 0.
	 */
	public static BeanClientConfig parseClientConfig(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		JSONObject responseJson = json.getJSONObject("clientConfigResponse");
		JSONObject mConfig = responseJson.getJSONObject("m_config");

		BeanClientConfig clientConfig = new BeanClientConfig();
		clientConfig.setRatingActive(mConfig.optBoolean("rating_active"));
		clientConfig.setRetryCount(mConfig.optInt("rating_retryCount"));
		clientConfig.setRetryInterval(mConfig.optLong("rating_retryInterval"));

		return clientConfig;
	}

	/**
	 * Builds one publication record from its metadata object. identifier, title and type are
	 * required, so a missing one throws JSONException. The record also carries the
	 * publication-level authors and the deliverables parsed from the same object.
	 */
	private static PublishingDeliverableContentValues getContentValuesFromPublishingJson(JSONObject publishingJSonObject) throws JSONException{
		PublishingDeliverableContentValues completePublishingContentValues = new PublishingDeliverableContentValues();
		ContentValues publishingOnlyContentValues = new ContentValues();

		publishingOnlyContentValues.put("publishingId",publishingJSonObject.getString("identifier"));
		publishingOnlyContentValues.put("title",publishingJSonObject.getString("title"));

		String publishingType = publishingJSonObject.getString("type");
		// getPublicationType maps the type text to a small integer and throws
		// IllegalArgumentException for an unknown non-empty value.
		publishingOnlyContentValues.put("type", Integer.valueOf(getPublicationType(publishingType)));



		// optLong falls back to 0 when issued is absent, so publishingDate is stored as 0 in that
		// case rather than being left out.
		Long publishingDate  =  publishingJSonObject.optLong("issued",0);

		if (publishingDate != null)
			publishingOnlyContentValues.put("publishingDate",publishingDate);


		String publisher = publishingJSonObject.optString("publisher");
		// optString yields an empty string for a missing key and the text "null" for a JSON null.
		// Both are filtered out so that no placeholder publisher is stored.
		if (publisher != null && !"".equals(publisher) && !"null".equals(publisher))
			publishingOnlyContentValues.put("publisher",publisher);

		JSONArray fileResourcesJSonArray = publishingJSonObject.optJSONArray("fileResource");

		// parseFileResource returns null when the fileResource array is missing, which the null
		// check below relies on. Each entry that is present must have format, type and resource.
		List<BeanFileResource> fileResources = parseFileResource(fileResourcesJSonArray);

		if (fileResources != null){
			Iterator<BeanFileResource> fileResourceIterator = fileResources.iterator();

			while(fileResourceIterator.hasNext()){

				BeanFileResource oneFileResource = fileResourceIterator.next();

				String type = oneFileResource.getType();
				String resource = oneFileResource.getResource();

				// Only the three known resource types are copied, each to its own column. If one
				// type appears more than once, the last occurrence overwrites the earlier ones.
				if (!"".equals(type) && resource != null){

					if ("SCALEDCOVER".equals(oneFileResource.getType()))
						publishingOnlyContentValues.put("scaledCoverUrl", resource);
					else
					if ("SCALEDSPINE".equals(oneFileResource.getType()))
						publishingOnlyContentValues.put("backCoverUrl", resource);
					else
					if ("FRONTCOVERIMAGE".equals(type))
						publishingOnlyContentValues.put("frontCoverUrl",resource);

				}
			}
		}
		// parseAuthors returns null for a missing or empty author array, so the record may carry a
		// null author list.
		List<ContentValues> authorsOfPublishing = parseAuthors(publishingJSonObject.optJSONArray("author"));
		completePublishingContentValues.setAuthorsPublishing(authorsOfPublishing);
		
		completePublishingContentValues.setPublishingContentValues(publishingOnlyContentValues);

		List<DeliverableContentValues> deliverablesContentValues = parseDeliverable(publishingJSonObject);
		completePublishingContentValues.setDeliverablesContentValues(deliverablesContentValues);

		return completePublishingContentValues;
	}

	/**
	 * Produces one record per array element. For each record it adds one reseller association per
	 * deliverable, so a publication with three deliverables gets three associations, all sharing
	 * the element's reseller id and name.
	 */
	private static List<PublishingDeliverableContentValues> getContentValuesFromPublishingTypeArray(JSONArray publishingArray) throws JSONException, BackendException{

		List<PublishingDeliverableContentValues> completePublishings = new ArrayList<PublishingDeliverableContentValues>();

		final int NUMBER_OF_PUBLISHINGS = publishingArray.length();

		for(int i = 0; i < NUMBER_OF_PUBLISHINGS; i++ ){
            // the metadata key is spelled either "epubMetaData" or "ePubMetaData"
            JSONObject metaDataJSon = publishingArray.getJSONObject(i).optJSONObject("epubMetaData");
            // If neither spelling of the metadata key is present, getJSONObject throws
            // JSONException and the whole inventory parse fails.
            if (metaDataJSon==null) metaDataJSon = publishingArray.getJSONObject(i).getJSONObject("ePubMetaData");

			PublishingDeliverableContentValues publishingContentValues = getContentValuesFromPublishingJson(metaDataJSon);

			// A missing resellerId becomes 0 and a missing resellerName becomes an empty string,
			// and both are still stored.
			int resellerId = publishingArray.getJSONObject(i).optInt("resellerId", 0);
			String resellerName = publishingArray.getJSONObject(i).optString("resellerName");


            List<DeliverableContentValues> deliverableContentValuesList = publishingContentValues.getDeliverablesContentValues();

            List<ContentValues> resellerAssociations = new ArrayList<>();
            for (DeliverableContentValues deliverableData : deliverableContentValuesList) {
                // This reads the deliverableId that parseDeliverable has already put into the
                // deliverable's ContentValues, so the association keys match the stored
                // deliverables.
                String deliverableId = deliverableData.getDeliverableContentValues().getAsString("deliverableId");
                ContentValues resellerAssociation = new ContentValues();
                resellerAssociation.put("deliverableId", deliverableId);
                resellerAssociation.put("resellerId", resellerId);
                resellerAssociation.put("resellerName", resellerName);


                if (Globals.DEBUG_MODE)
                    Log.d("resellerAssociation","deliverable with id " + deliverableId + " has reseller " + resellerName + " with id " + resellerId );

                resellerAssociations.add(resellerAssociation);
            }


            publishingContentValues.setResellerAssociationContentValues(resellerAssociations);


            completePublishings.add(publishingContentValues);

		}

		return completePublishings;
	}

	/**
	 * Returns null when the array is empty. Otherwise it returns a single record flagged for
	 * deletion that lists every identifier in the array, in array order.
	 */
	private static PublishingDeliverableContentValues getContentValuesFromPublishingTypeDeletedArray(JSONArray deletedArray) throws JSONException, BackendException{

		PublishingDeliverableContentValues publishingAssociationDeleted = null;

		final int NUMBER_OF_DELETED_PUBLISHINGS = deletedArray.length();

		if (NUMBER_OF_DELETED_PUBLISHINGS > 0){
			publishingAssociationDeleted = new PublishingDeliverableContentValues();
			publishingAssociationDeleted.setDeleteEntries(true);
			ArrayList<String> deletedEntries = new ArrayList<String>();

			for (int i = 0; i < NUMBER_OF_DELETED_PUBLISHINGS; i++){
				// getString converts non-string elements such as numbers to their text form, so
				// numeric identifiers end up as strings.
				String deletedIdentifier = deletedArray.getString(i);
				deletedEntries.add(deletedIdentifier);
			}

			publishingAssociationDeleted.setDeletionItems(deletedEntries);
		}


		return publishingAssociationDeleted;
	}



	/**
	 * The else chain binds to the nearest if, so only a non-empty value matching none of the four
	 * names reaches the throw. For example, "EPAPER" gives 1 and "EBOOK" gives 3, an empty string
	 * gives -1, and any other text throws IllegalArgumentException.
	 */
	private static int getPublicationType(String pubType){
		int dbInt = -1;


		if (!"".equals(pubType)){
			if ("EDATA".equals(pubType))
					dbInt = 0;
			else
				if ("EPAPER".equals(pubType))
					dbInt = 1;
				else
					if ("EMAGAZINE".equals(pubType))
						dbInt = 2;
					else
						if ("EBOOK".equals(pubType))
							dbInt = 3;
				else
					throw new IllegalArgumentException("Unexpected publishing-type: " + pubType);
		}

		return dbInt;
	}


	/**
	 * Returns the access_token value. A well-formed body without that key throws
	 * BackendUnauthorizedException carrying the error text, which is empty if error is missing.
	 * Malformed JSON is wrapped in BackendException.
	 */
	public static String parseAccessTokenResponse(String result) throws BackendException {

        Log.v("JsonParser", "parseAccessTokenResponse");


		try{
			JSONObject json = new JSONObject(result);

			if (json.has("access_token")){

				String accessToken = json.getString("access_token");

				return accessToken;
			} else {
				String errorMessage = json.optString("error");
				// BackendUnauthorizedException is not a JSONException, so it passes the catch
				// below and reaches the caller unwrapped.
				throw new BackendUnauthorizedException("Access Token was not received, instead we got the error: "+errorMessage);
			}

		} catch (JSONException e) {
			throw new BackendException(e);
		}
	}




	/**
	 * Builds one ContentValues per author, storing only the fields that are present and
	 * meaningful, and renames firstName and lastName to lowercase column keys. An author with none
	 * of the four fields is dropped, so the list can be shorter than the array.
	 */
	private static List<ContentValues> parseAuthors(JSONArray authorsJSonArray) throws JSONException{

		List<ContentValues> authors = null;

		if (authorsJSonArray == null || authorsJSonArray.length() == 0)
			return authors;

		authors = new ArrayList<ContentValues>();

		for (int n = 0; n < authorsJSonArray.length(); n++)
		{
		    JSONObject authorJSonObject = authorsJSonArray.getJSONObject(n);

		    ContentValues cv = new ContentValues();

		    String name = authorJSonObject.optString("name");

			if (name != null && !"".equals(name) && !"null".equals(name))
				cv.put("name", name);

            String firstName = authorJSonObject.optString("firstName");

			if (firstName != null && !"".equals(firstName) && !"null".equals(firstName))
				cv.put("firstname", firstName);

            String lastName = authorJSonObject.optString("lastName");

			if (lastName != null && !"".equals(lastName) && !"null".equals(lastName))
				cv.put("lastname", lastName);

            String biography = authorJSonObject.optString("biography");

			if (biography != null && !"".equals(biography) && !"null".equals(biography))
				cv.put("biography", biography);

			// An author object containing only empty or "null" values would leave cv empty, so it
			// is skipped rather than stored as a blank row.
			if (cv.size()>0)
				authors.add(cv);
		}
		return authors;
	}

	/**
	 * The deliverable array is required. In each element, identifier, title, contentEncrypted,
	 * contentFormat and fileResource are required, and any one of them missing throws
	 * JSONException for the whole inventory.
	 */
	private static List<DeliverableContentValues> parseDeliverable(JSONObject publishingJSon) throws JSONException {

		JSONArray deliverableJSonArray = publishingJSon.getJSONArray("deliverable");

		int numberOfDelivarables = deliverableJSonArray.length();

		List<DeliverableContentValues> deliverableContentValuesList = new ArrayList<DeliverableContentValues>();

		for (int d = 0; d < numberOfDelivarables; d++)
		{

			ContentValues deliverableContentValues = new ContentValues();

			JSONObject deliverableJSon = deliverableJSonArray.getJSONObject(d);

			deliverableContentValues.put("deliverableId", deliverableJSon.getString("identifier"));

			deliverableContentValues.put("purchaseDate", deliverableJSon.optLong("purchased",0));

			String title =  deliverableJSon.getString("title");
			// The title is stored only after passing through
			// StringUnicodeReplacer.replaceHexWithUnicode. The publication-level title in
			// getContentValuesFromPublishingJson is stored without this step.
			title = StringUnicodeReplacer.replaceHexWithUnicode(title);

			deliverableContentValues.put("title", title);
			deliverableContentValues.put("publishingDate", deliverableJSon.optLong("issued", 0));

			boolean isContentEncrypted = deliverableJSon.getBoolean("contentEncrypted");
			// The boolean is stored as 1 or 0 in isContentEncrypted.
			if (isContentEncrypted)
				deliverableContentValues.put("isContentEncrypted", 1);
			else
				deliverableContentValues.put("isContentEncrypted", 0);

			String contentFormat = deliverableJSon.getString("contentFormat");
			DocumentType documentType  = DocumentType.fromMimeType(contentFormat);
			// contentFormat is left out when DocumentType does not recognise the MIME type,
			// instead of storing a placeholder.
			if (documentType != null)
				deliverableContentValues.put("contentFormat", documentType.toInt());


			JSONArray fileResourcesJSonArray = deliverableJSon.getJSONArray("fileResource");
			final int NUM_OF_FILE_RESOURCES = fileResourcesJSonArray.length();
			boolean frontCoverImageExists = false;
			String scaledCoverUrl = null;
			String scaledspineUrl = null;
			String frontCoverUrl = null;
			for (int fr = 0; fr < NUM_OF_FILE_RESOURCES; fr++){

                JSONObject oneFileResourceJSON = fileResourcesJSonArray.
                        getJSONObject(fr);

				String resourceUrl = oneFileResourceJSON.
								getString("resource");

				String type = oneFileResourceJSON.getString("type");

				// If a type repeats, the last URL wins. coverLastModified comes from the last
				// front-cover entry and becomes 0 when its lastModified field is missing.
				if ("FRONTCOVERIMAGE".equals(type)){
					frontCoverUrl  = resourceUrl;
					deliverableContentValues.put("coverLastModified", oneFileResourceJSON.optLong("lastModified"));
					frontCoverImageExists = true;
				} else if ("SCALEDCOVER".equals(type)) {
					scaledCoverUrl = resourceUrl;
				} else if ("SCALEDSPINE".equals(type)) {
					scaledspineUrl = resourceUrl;
				}


			}
			// Cover columns are written only when a front cover exists. With a FRONTCOVERIMAGE "a"
			// and a SCALEDSPINE "b" but no SCALEDCOVER, scaledCoverUrl and frontCoverUrl both
			// become "a" and backCoverUrl becomes "b". A SCALEDCOVER without a front cover is
			// ignored.
			if (frontCoverImageExists){
				if (scaledCoverUrl != null) {
					deliverableContentValues.put(
										"scaledCoverUrl",
										scaledCoverUrl);
				} else {
					deliverableContentValues.put(
										"scaledCoverUrl",
										frontCoverUrl);
				}
					deliverableContentValues.put(
										"frontCoverUrl",
										frontCoverUrl);
					// backCoverUrl is put even when no spine was found, in which case the column
					// is set to null.
					deliverableContentValues.put(
										"backCoverUrl",
										scaledspineUrl);
			}

			// A missing hidden flag counts as false before it is converted to an integer column.
			int hiddenInt = HelperBeanToContentValues.booleanToInt(
								deliverableJSon.optBoolean("hidden",false));

			deliverableContentValues.put("hidden" , hiddenInt);
			DeliverableContentValues deliverableContentValue = new DeliverableContentValues();
			List<ContentValues> authors = parseAuthors(deliverableJSon.optJSONArray("author"));
			deliverableContentValue.setAuthorsOfDeliverable(authors);

            // ext_data is read from the publication object, not from the deliverable, so every
            // deliverable of a publication gets the same defaultCover. A missing ext_data throws
            // JSONException.
            JSONObject extData = publishingJSon.getJSONObject("ext_data");

            if (extData.has("cover")){
                // The cast requires cover to be a JSON string; any other type throws
                // ClassCastException. A value of "default" stores 1, any other non-empty text
                // stores 0, and an empty string leaves defaultCover unset.
                String isDefaultCover = (String) extData.get("cover");

                if (isDefaultCover != null && !isDefaultCover.equals("")){
                    deliverableContentValues.put("defaultCover", (isDefaultCover.equals("default"))?1:0);
                }
            }

			deliverableContentValue.setDeliverableContentValues(deliverableContentValues);

			deliverableContentValuesList.add(deliverableContentValue);
		}


		return deliverableContentValuesList;
	}

	/**
	 * Returns the refresh_token value. A missing key throws BackendUnauthorizedException with the
	 * server's error text, and malformed JSON is wrapped in BackendException.
	 */
	public static String parseRefreshTokenResponse(String result) throws BackendException {

		try{
			JSONObject json = new JSONObject(result);

			if (json.has("refresh_token")){

				String refreshToken = json.getString("refresh_token");

				return refreshToken;
			} else {
				String errorMessage = json.optString("error");
				throw new BackendUnauthorizedException("Access Token was not received, instead we got the error: "+errorMessage);
			}

		} catch (JSONException e) {
			throw new BackendException(e);
		}
	}

	/**
	 * The token key is required, so a missing one surfaces as a BackendException wrapping the
	 * JSONException.
	 */
	public static String parseStsTokenResponse(String result) throws BackendException {

		try{
			JSONObject json = new JSONObject(result);

			String stsToken = json.getString("token");

			return stsToken;
		} catch (JSONException e) {
			throw new BackendException(e);
		}
	}

	/**
	 * The status is checked before DownloadInfo is read, so an error response throws
	 * BackendResponseException even if it has no DownloadInfo. cf1, cf2 and contentUrl are all
	 * required.
	 */
	public static BeanDownloadInfo parseDownloadInfo(String result) throws JSONException, BackendException {

		BeanDownloadInfo downloadInfo = new BeanDownloadInfo();

		JSONObject json = new JSONObject(result);

		JSONObject responseInfo = json.optJSONObject("responseInfo");

		checkResponseInfo(responseInfo);

		JSONObject downloadInfoJson = json.getJSONObject("DownloadInfo");

		String cf1 = downloadInfoJson.getString("cf1");
		String cf2 = downloadInfoJson.getString("cf2");
		String contentUrl = downloadInfoJson.getString("contentUrl");

		downloadInfo.setCf1(cf1);
		downloadInfo.setCf2(cf2);
		downloadInfo.setContentUrl(contentUrl);


		return downloadInfo;
	}

	/**
	 * Returns null for a missing array, and otherwise one bean per element in array order. Each
	 * element must contain format, type and resource, or JSONException is thrown.
	 */
	private static List<BeanFileResource> parseFileResource(JSONArray fileResourcesJSonArray) throws JSONException{

		List<BeanFileResource> fileResourceList = null;

		if (fileResourcesJSonArray == null)
			return fileResourceList;

		fileResourceList = new ArrayList<BeanFileResource>();

		for (int n = 0; n < fileResourcesJSonArray.length(); n++)
		{
		    JSONObject fileResourceJSon = fileResourcesJSonArray.getJSONObject(n);

		    BeanFileResource fileResource = new BeanFileResource();

		    fileResource.setFormat(fileResourceJSon.getString("format"));
		    fileResource.setType(fileResourceJSon.getString("type"));
		    fileResource.setResource(fileResourceJSon.getString("resource"));
		 
		    fileResourceList.add(fileResource);
		}

		return fileResourceList;
	}

	/**
	 * Joins the elements with a space after each one, so ["a","b"] gives "a b " with a trailing
	 * space. An empty array gives null. An element that get cannot read is logged and skipped, and
	 * a non-string element throws ClassCastException, which the catch does not handle.
	 */
	private static String parseStringArray(JSONArray stringArrayJSon){

		String mergedString = null;

		int lenghtOfArray = stringArrayJSon.length();

		if (lenghtOfArray == 0)
			return mergedString;

		StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0; i < lenghtOfArray; i++){


			try {
				String oneString = (String)stringArrayJSon.get(i);
				stringBuffer.append(oneString);
				stringBuffer.append(" ");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}



		mergedString = stringBuffer.toString();

		return mergedString;
	}

	/**
	 * reseller_id, reseller_name and reseller_connected are required in every element, so any
	 * missing one throws JSONException. reseller_logo is optional and is stored as an empty string
	 * when absent.
	 */
	public static List<ContentValues> parseResellerData(String serverResponse) throws JSONException {

		JSONObject json = new JSONObject(serverResponse);

		JSONObject resellerListResponse = json.getJSONObject("resellerListResponse");

		JSONArray resellerArray = resellerListResponse.getJSONArray("resellers");

		List<ContentValues> resellerContentValuesList = new ArrayList<ContentValues>();
		for(int i=0; i < resellerArray.length(); i++){
			JSONObject resellerJson = resellerArray.getJSONObject(i);

			ContentValues resellerContainer = new ContentValues();

			int resellerId = resellerJson.getInt("reseller_id");
			resellerContainer.put("reseller_id", resellerId);
			String resellerName = resellerJson.getString("reseller_name");
			resellerContainer.put("reseller_name", resellerName);
			String resellerLogo = resellerJson.optString("reseller_logo");
			resellerContainer.put("reseller_logo", resellerLogo);
			boolean resellerConnected = resellerJson.getBoolean("reseller_connected");
			resellerContainer.put("reseller_connected", resellerConnected);

			resellerContentValuesList.add(resellerContainer);
		}

		return resellerContentValuesList;
	}

	/**
	 * initAppResponse is required and throws JSONException when absent. A missing deviceKey
	 * returns an empty string rather than null.
	 */
	public static String parseDeviceKey(String result) throws JSONException{

		JSONObject deviceKeyJSon = new JSONObject(result);
		JSONObject initAppResponse = deviceKeyJSon.getJSONObject("initAppResponse");

		String deviceKey = initAppResponse.optString("deviceKey");
		return deviceKey;

	}

	/**
	 * This reads the same initAppResponse object as parseDeviceKey. A missing userId likewise
	 * returns an empty string.
	 */
	public static String parseUserId(String result) throws JSONException{

		JSONObject userIdJSon = new JSONObject(result);
		JSONObject initAppResponse = userIdJSon.getJSONObject("initAppResponse");

		String userId = initAppResponse.optString("userId");
		return userId;
	}

	/**
	 * Returns null when there is no recommendations array. Otherwise it returns one ContentValues
	 * per usable element, renaming shop_url and cover_url to shopUrl and frontCoverUrl.
	 */
	public static List<ContentValues> parseRecommendations(String result) throws JSONException{
		JSONObject recommendationJSon = new JSONObject(result);
		JSONObject recommendationResponse = recommendationJSon.getJSONObject("recommendationResponse");

		List<ContentValues> recommendedBooks = null;

		JSONArray recommendationArray = recommendationResponse.optJSONArray("recommendations");

		if (recommendationArray == null)
			return recommendedBooks;

		recommendedBooks = new ArrayList<ContentValues>();

		final int RECOMMENDATION_LENGTH = recommendationArray.length();

		for (int n = 0; n < RECOMMENDATION_LENGTH; n++){
			ContentValues recommendedBook = new ContentValues();

			JSONObject singleRecommendationJSon = recommendationArray.optJSONObject(n);

			// Non-object elements are skipped rather than failing the whole list.
			if (singleRecommendationJSon == null)
				continue;

			String publicationId = singleRecommendationJSon.optString("publicationId");
			String title = singleRecommendationJSon.optString("title");
			String description = singleRecommendationJSon.optString("description");
			String author = singleRecommendationJSon.optString("author");
			String shopUrl = singleRecommendationJSon.optString("shop_url");
			String coverUrl = singleRecommendationJSon.optString("cover_url");

			// publicationId and title are the only required fields. description, author and the
			// URLs are stored as empty strings when absent.
			if ("".equals(publicationId) || "".equals(title))
				continue;


			recommendedBook.put("publishingId",publicationId);
			recommendedBook.put("title", title);

			recommendedBook.put("description",description);
			recommendedBook.put("author",author);
			recommendedBook.put("shopUrl",shopUrl);
			recommendedBook.put("frontCoverUrl", coverUrl);

			recommendedBooks.add(recommendedBook);
		}

		return recommendedBooks;
	}

	/**
	 * Returns null only for a null or empty body. For JSON that lacks ReaderMetaDataResponse,
	 * readerMetaData or jsonReaderMetaData, it returns an empty SyncInfoContentValues with no
	 * lists set.
	 */
	public static SyncInfoContentValues parseSyncInfo(String result) throws JSONException, BackendException{

		SyncInfoContentValues syncInfoContentValues = null;

		if (result == null || result.length() == 0){
			return syncInfoContentValues;
		}

		syncInfoContentValues =	new SyncInfoContentValues();

		JSONObject jsonObject = new JSONObject(result);

		JSONObject ReaderMetaDataResponse = jsonObject.optJSONObject("ReaderMetaDataResponse");

		if (ReaderMetaDataResponse == null)
			return syncInfoContentValues;


		JSONObject responseInfoJSonObject = ReaderMetaDataResponse.optJSONObject("responseInfo");
		// The status is checked before the timestamp is stored, so a failed response throws and
		// leaves the synchronization timestamp unchanged.
		checkResponseInfo(responseInfoJSonObject);

		JSONObject readerMetaDataJSonObject = ReaderMetaDataResponse.optJSONObject("readerMetaData");

		if (readerMetaDataJSonObject == null)
			return syncInfoContentValues;

		String synchronizationTimestamp = readerMetaDataJSonObject.optString("lastModified");
		// The timestamp is saved even when jsonReaderMetaData turns out to be missing below. A
		// missing lastModified is passed on as an empty string.
		LastModifiedTimestampManager.setSynchronizationTimestamp(synchronizationTimestamp);


		JSONObject jsonReaderMetaDataJSonObject = readerMetaDataJSonObject.optJSONObject("jsonReaderMetaData");

		if (jsonReaderMetaDataJSonObject == null)
			return syncInfoContentValues;

		JSONArray bookMarksJSonArray = jsonReaderMetaDataJSonObject.optJSONArray("bookmarks");
		JSONArray commentsJSonArray = jsonReaderMetaDataJSonObject.optJSONArray("comments");
		JSONArray lastReadDatesJSonArray = jsonReaderMetaDataJSonObject.optJSONArray("lastReadDates");
		JSONArray dogearJsonArray = jsonReaderMetaDataJSonObject.optJSONArray("dogears");

		// Each helper returns null for a missing array, so any of the four lists set below may be
		// null independently of the others.
		List<ContentValues> bookmarks = setBookmarksToSyncInfo(bookMarksJSonArray);
		List<ContentValues> dogears = setDogearsToSyncInfo(dogearJsonArray);
		List<ContentValues> comments = setCommentsToSyncInfo(commentsJSonArray);
		List<ContentValues> lastReadDates = setlastReadDatesToSyncInfo(lastReadDatesJSonArray);

		syncInfoContentValues.setBookmarks(bookmarks);

		syncInfoContentValues.setDogears(dogears);

		syncInfoContentValues.setComments(comments);

		syncInfoContentValues.setLastReadDates(lastReadDates);

		return syncInfoContentValues;
	}

	/**
	 * Keeps only object elements that have both a deliverableId and an rmsdkPosition, and stores
	 * the position under bookmarkPosition.
	 */
	private static List<ContentValues> setBookmarksToSyncInfo(JSONArray bookMarksJSonArray) throws JSONException{

		List<ContentValues> bookMarks = null;

		if (bookMarksJSonArray == null)
			return bookMarks;

		bookMarks = new ArrayList<ContentValues>();

		final int BOOKMARKS_ARRAY_LENGTH = bookMarksJSonArray.length();

		for (int n = 0; n < BOOKMARKS_ARRAY_LENGTH; n++){

			ContentValues bookMarkCV = new ContentValues();

			JSONObject singleBookmarkJSon = bookMarksJSonArray.optJSONObject(n);

			if (singleBookmarkJSon == null)
				continue;

			String deliverableId = singleBookmarkJSon.optString("deliverableId");
			String bookMarkPosition = singleBookmarkJSon.optString("rmsdkPosition");

			if ("".equals(deliverableId) || "".equals(bookMarkPosition))
				continue;

			bookMarkCV.put("deliverableId", deliverableId);
			bookMarkCV.put("bookmarkPosition", bookMarkPosition);

			bookMarks.add(bookMarkCV);
		}

		return bookMarks;
	}

	/**
	 * An entry is kept only with deliverableId, rmsdkPosition and endPosition all present.
	 * rmsdkPosition is stored as the start position under the same key.
	 */
	private static List<ContentValues> setCommentsToSyncInfo(JSONArray commentsJSonArray) throws JSONException{


		List<ContentValues> comments = null;

		if (commentsJSonArray == null)
			return comments;


		comments = new ArrayList<ContentValues>();

		final int COMMENTS_ARRAY_LENGTH = commentsJSonArray.length();

		for (int n = 0; n < COMMENTS_ARRAY_LENGTH; n++){

			ContentValues commentCV = new ContentValues();

			JSONObject singleCommentJSon = commentsJSonArray.optJSONObject(n);

			if (singleCommentJSon == null)
				continue;


			String deliverableId= singleCommentJSon.optString("deliverableId");
			String startPosition= singleCommentJSon.optString("rmsdkPosition");
			String endPosition = singleCommentJSon.optString("endPosition");
			long lastEdited = singleCommentJSon.optLong("lastEdited");
			// A positive lastEdited is scaled by 1000, so 1500000000 becomes 1500000000000. A
			// missing or zero value stays 0, and the long product does not overflow for values in
			// this range.
			if (lastEdited > 0) lastEdited = lastEdited*1000;
			int number = singleCommentJSon.optInt("number");
			String markerComment  = singleCommentJSon.optString("markerComment");
			int markerColor = singleCommentJSon.optInt("markerColor");
			String markerSection = singleCommentJSon.optString("markerSection");
			String markedBookText = singleCommentJSon.optString("markedBookText");
			String markerTitle = singleCommentJSon.optString("markerTitle");

			if ("".equals(deliverableId)
					|| "".equals(startPosition)
					|| "".equals(endPosition)
					)
				continue;


			commentCV.put("deliverableId", deliverableId);
			commentCV.put("lastEdited", lastEdited);
			commentCV.put("number", number);

			// markerComment and markerTitle are left out when empty. markerSection and
			// markedBookText are stored even as empty strings, and missing numbers are stored as
			// 0.
			if (markerComment != null && markerComment.length() != 0)
				commentCV.put("markerComment", markerComment);
			commentCV.put("markerColor", markerColor);
			commentCV.put("markerSection", markerSection);
			commentCV.put("markedBookText", markedBookText);

			commentCV.put("rmsdkPosition", startPosition);
			commentCV.put("endPosition", endPosition);

			if (markerTitle != null && markerTitle.length() != 0)
				commentCV.put("markerTitle", markerTitle);

			comments.add(commentCV);
		}



		return comments;
	}


	private static List<ContentValues> setlastReadDatesToSyncInfo(JSONArray lastReadDatesJSonArray) throws JSONException{

		List<ContentValues> lastReadDatesInfo = null;

		if (lastReadDatesJSonArray == null)
			return lastReadDatesInfo;

		// A new formatter is built on each call, so no formatter state is shared between calls. It
		// expects an eight-digit day, a literal T, a colon-separated time and a literal Z, read as
		// UTC.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss'Z'");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		lastReadDatesInfo = new ArrayList<ContentValues>();

		final int LAST_READ_DATES_ARRAY_LENGTH = lastReadDatesJSonArray.length();

		for (int n = 0; n < LAST_READ_DATES_ARRAY_LENGTH; n++){

			ContentValues lastReadDatesCV = new ContentValues();

			JSONObject singleLastReadDateJSon = lastReadDatesJSonArray.optJSONObject(n);

			if (singleLastReadDateJSon == null)
				continue;


			String deliverableId = singleLastReadDateJSon.optString("deliverableId");
			String lastReadingDateString  = singleLastReadDateJSon.optString("epbookmarkerLastReadKey");




			// The capitalised key is read only when the lowercase one is missing or empty. An
			// entry with neither key is skipped.
			if (lastReadingDateString == null || lastReadingDateString.equals("")){
				// fall back to the key spelled with capital letters
				lastReadingDateString = singleLastReadDateJSon.optString("EPBookmarkerLastReadKey");
				if (lastReadingDateString == null || lastReadingDateString.equals(""))
					continue;
			}

			long lastReadingDate = 0;

			try {
				lastReadingDate =  simpleDateFormat.parse(lastReadingDateString).getTime();

			} catch (ParseException e) {
				Log.e("JsonParser", "Received wrong time format for " +
						"lastReadDates at synchronization of the user data, " +
						"expected format: "+"yyyyMMdd'T'HH:mm:ss'Z', " +
						"received the following string "+lastReadingDateString, e);
				// A date in the wrong format is logged and skipped, so one bad entry does not drop
				// the rest of the list.
				continue;
			}



			// A parse result of exactly 0 is treated like a missing date and the entry is dropped.
			if (deliverableId == null || lastReadingDate == 0)
				continue;


			lastReadDatesCV.put("deliverableId", deliverableId);
			lastReadDatesCV.put("lastReadingDate", lastReadingDate);

			lastReadDatesInfo.add(lastReadDatesCV);

		}

		return lastReadDatesInfo;
	}

	/**
	 * Keeps only object elements that have a deliverableId and an rmsdkPosition. It renames number
	 * to sectionNumber, rmsdkPosition to position and displayName to name, and stores missing
	 * numbers as 0.
	 */
	private static List<ContentValues> setDogearsToSyncInfo(JSONArray dogearJsonArray) throws JSONException{

		List<ContentValues> dogearsInfo = null;

		if (dogearJsonArray == null)
			return dogearsInfo;




		dogearsInfo = new ArrayList<ContentValues>();

		final int DOGEARS_ARRAY_LENGTH = dogearJsonArray.length();

		for (int n = 0; n < DOGEARS_ARRAY_LENGTH; n++){

			ContentValues dogearsCV = new ContentValues();

			JSONObject singleDogearJSon = dogearJsonArray.optJSONObject(n);

			if (singleDogearJSon == null)
				continue;


			String deliverableId = singleDogearJSon.optString("deliverableId");
			String rmsdkPosition  = singleDogearJSon.optString("rmsdkPosition");
			int sectionNumber = singleDogearJSon.optInt("number");
			int indexDogear = singleDogearJSon.optInt("indexDogear");
			String name = singleDogearJSon.optString("displayName");


			if ("".equals(deliverableId) || "".equals(rmsdkPosition))
				continue;



			dogearsCV.put("sectionNumber", sectionNumber);
			dogearsCV.put("position", rmsdkPosition);
			dogearsCV.put("deliverableId", deliverableId);
			dogearsCV.put("indexDogear", indexDogear);
			dogearsCV.put("name", name);


			dogearsInfo.add(dogearsCV);

		}

		return dogearsInfo;
	}

	/**
	 * Returns an empty ContentValues when metadata is absent. When metadata is present, format is
	 * required and a missing one becomes a BackendException wrapping the JSONException.
	 */
	public static ContentValues parseUploadResponse(String result) throws BackendException{

		ContentValues uploadMetaDataResponse = new ContentValues();

		try {
			JSONObject uploadMetaDataResponseJson = new JSONObject(result);
			uploadMetaDataResponseJson = uploadMetaDataResponseJson.optJSONObject("metadata");

			if (uploadMetaDataResponseJson != null){

				String deliverableId = uploadMetaDataResponseJson.optString("deliverableId");

				// optString returns an empty string rather than null, so deliverableId is stored
				// whenever metadata is present, even if it is empty.
				if(deliverableId != null){
					uploadMetaDataResponse.put("deliverableId", deliverableId);

					String contentFormat = uploadMetaDataResponseJson.getString("format");
					DocumentType documentType  = DocumentType.fromMimeType(contentFormat);
					if (documentType != null)
						uploadMetaDataResponse.put("contentFormat", documentType.toInt());

					String title = uploadMetaDataResponseJson.optString("title");
					uploadMetaDataResponse.put("title", title);
					String author = uploadMetaDataResponseJson.optString("author");
					// The author text is stored under the name key, matching the author column
					// used by parseAuthors.
					uploadMetaDataResponse.put("name", author);


				}
			}

		} catch (JSONException e) {
			throw new BackendException(e);
		}
		return uploadMetaDataResponse;

	}

	/**
	 * A null responseInfo passes without a check. A missing responseStatus reads as 0 and also
	 * passes. Only a negative status, for example -1, throws BackendResponseException carrying the
	 * service name and message.
	 */
	private static void checkResponseInfo(JSONObject responseInfo) throws JSONException, BackendException{

		if (responseInfo != null){
			String errorMessage = responseInfo.optString("message");

			String serviceName = responseInfo.optString("serviceName");

			int responseStatus = responseInfo.optInt("responseStatus");

			if (responseStatus < 0) {
				throw new BackendResponseException("Servic name: "+serviceName+ " errormessage: "+errorMessage);
			}
		}
	}

}
