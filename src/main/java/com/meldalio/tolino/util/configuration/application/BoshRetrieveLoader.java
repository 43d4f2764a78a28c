/*
 * Turns a reseller configuration JSON string into property values. populateMap takes the
 * "resellerConfigResponse" object, reads m_id from it, and reads every other AppPropertyConstants
 * key by name from its "m_config" child. It copies the staged values into the destination only
 * after all were read. Null input, a missing response object or any JSONException, including a
 * missing m_config, leave the destination untouched and return false; a missing mandatory value or
 * an m_id of "0" throws IllegalStateException instead.
 */
package com.meldalio.tolino.util.configuration.application;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.common.PropertyLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoshRetrieveLoader implements
		PropertyLoader<AppPropertyConstants> {

	private final String mResellerConfigurationJson;

	private static final String RESELLER_CONFIG_RESPONSE = "resellerConfigResponse";
	private static final String M_CONFIG = "m_config";

	/**
	 * keeps the reseller configuration json for populating the properties
	 */
	public BoshRetrieveLoader(String resellerConfigurationJson) {
		super();
		mResellerConfigurationJson = resellerConfigurationJson;
	}
	
	@Override
	public boolean populateMap( Map<AppPropertyConstants,String> destination) {
		boolean result = false;
		
		// Staging map: nothing reaches destination unless extraction and sanitizing both finish.
		final Map<AppPropertyConstants,String> tempDestination = new HashMap<AppPropertyConstants, String>();

		JSONObject resellerConfigJsonObject = null;
		if( null != mResellerConfigurationJson ) {
			try {
				resellerConfigJsonObject = new JSONObject(
						mResellerConfigurationJson).optJSONObject(RESELLER_CONFIG_RESPONSE);

				if (null == resellerConfigJsonObject) {
					Logger.d("Reseller configuration is missing, check the configuration on the proxy");
					result = false;
				} else {
					extractValues(tempDestination, resellerConfigJsonObject);
					sanitize(tempDestination);
					destination.putAll(tempDestination);
					result = true;
				}
			} catch (JSONException e) {
				Logger.e( "Unable parse the json string of the reseller configuration. Please check the values in the server-database." );
			}
		}
		
		return result;
	}

	/**
	 * Copies SHOP_BASE into SHOP_START_PAGE when the start page is null or empty, e.g. base "shop"
	 * with start "" leaves both as "shop".
	 */
	private void sanitize(Map<AppPropertyConstants,String> tempDestination) {
		final String bookShopUrl = tempDestination.get(AppPropertyConstants.SHOP_BASE);
		final String bookShopStartUrl = tempDestination.get(AppPropertyConstants.SHOP_START_PAGE);
		if ((null == bookShopStartUrl) || "".equals(bookShopStartUrl)) {
			tempDestination.put(AppPropertyConstants.SHOP_START_PAGE, bookShopUrl);
		}		
	}

	private void extractValues(Map<AppPropertyConstants,String> tempDestination,
			JSONObject resellerConfigJsonObject) throws JSONException {

		extractMandator(tempDestination, resellerConfigJsonObject);
		
		final JSONObject configuration = resellerConfigJsonObject.getJSONObject(M_CONFIG);

		if (null == configuration) {
			throw new IllegalStateException("Reseller configuration is missing, check the configuration on the proxy");
		}

		AppPropertyConstants[] aKeys = AppPropertyConstants.values(); 
		for( AppPropertyConstants aKey : aKeys) {
			if( aKey == AppPropertyConstants.m_id ) {
				// was set by extractMandator already
			} else {
				// optString yields "" for absent keys, so non-mandatory keys missing from m_config
				// are stored as empty strings rather than left out.
				final String retrievedValue = configuration.optString(aKey.name());
				if( ( aKey.isMandatoryTolino() ) && ( 0 == retrievedValue.length() ) ) {				
					throw new IllegalStateException("required parameter " + aKey.name() + " is missing" );			
				}
				tempDestination.put(aKey, retrievedValue);
			}
		}
	}


	/**
	 * extract mandator id for later use in populate()
	 */
	private void extractMandator(Map tempDestination, JSONObject resellerConfigJsonObject) {
		final String mandantId = resellerConfigJsonObject .optString(AppPropertyConstants.m_id.name());
		// "0" is rejected even when m_id is not mandatory; an empty id is rejected only when
		// isMandatoryTolino marks it required.
		if (( AppPropertyConstants.m_id.isMandatoryTolino() && (mandantId == null || mandantId.length() == 0)) || "0".equals(mandantId)) {
			throw new IllegalStateException( "Insufficient properties: <"+ AppPropertyConstants.m_id.name() + "> missing or has invalid value 0, check the reseller configuration on the proxy");
		}
		tempDestination.put(AppPropertyConstants.m_id, mandantId);
	}
}
