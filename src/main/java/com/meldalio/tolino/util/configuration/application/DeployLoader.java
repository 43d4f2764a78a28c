/*
 * Loads the bundled "app_properties" asset and overlays "app_env_properties", then copies each
 * AppPropertyConstants key with a non-empty value into the destination. An asset that cannot be
 * opened or read returns false with the destination untouched. An empty or absent key marked
 * mandatory for partners throws IllegalStateException.
 */
package com.meldalio.tolino.util.configuration.application;

import android.content.Context;

import com.meldalio.tolino.util.configuration.common.PropertyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DeployLoader implements
		PropertyLoader<AppPropertyConstants> {

	private Context mContext;

	public DeployLoader(Context context) {
		super();
		mContext = context;
	}
	
	@Override
	public boolean populateMap( Map<AppPropertyConstants,String> destination) {

		boolean result = false;
		
		final Map<AppPropertyConstants,String> tempDestination = new HashMap<AppPropertyConstants, String>();

		Properties complete = new Properties();
		Properties oauth = new Properties();

		try (InputStream oauthPropertyStream = mContext.getAssets().open("app_env_properties");
				InputStream appPropertyStream = mContext.getAssets().open("app_properties")) {

			complete.load(appPropertyStream);
			

			oauth.load(oauthPropertyStream);
			// putAll runs after both loads, so env values replace app values for the same key.
			complete.putAll(oauth);
			
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// extract all known keys
		AppPropertyConstants[] aKeys = AppPropertyConstants.values(); 
		for( AppPropertyConstants aKey : aKeys) {
			final String retrievedValue = complete.getProperty(aKey.name());
			// Empty or absent optional keys are skipped, not stored as empty strings.
			if (null == retrievedValue || 0 == retrievedValue.length()) {
				if( aKey.isMandatoryPartner() ) {				
					throw new IllegalStateException("required parameter " + aKey.name() + " is missing" );			
				}
			} else {
				tempDestination.put(aKey, retrievedValue);
				
			}
		}
		destination.putAll(tempDestination);

		return result;
	}

}
