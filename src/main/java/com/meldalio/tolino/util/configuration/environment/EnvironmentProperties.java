/*
 * Loads the environment_properties asset once per process into a singleton and keeps only
 * non-empty values, keyed by EnvironmentConstants names. The constructor reads the asset.
 * transferInternally then checks each enum key against the mandatory flag for the current brand
 * and hands the collected map to populate in the base class. A missing asset surfaces as
 * IllegalStateException from getInstance, and a missing mandatory key aborts construction the same
 * way.
 */
package com.meldalio.tolino.util.configuration.environment;

import android.content.Context;

import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.configuration.common.AbstractProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class EnvironmentProperties extends AbstractProperties<EnvironmentConstants> {

	private static EnvironmentProperties INSTANCE;

	/**
	 * Synchronized so that concurrent first callers build only one instance. A failed build leaves
	 * INSTANCE null, so a later call tries to load again.
	 */
	public static synchronized EnvironmentProperties getInstance(Context context) {
		if (INSTANCE == null) {
			try {
				INSTANCE = new EnvironmentProperties(context);
			} catch (IOException e) {
				throw new IllegalStateException("environment_properties could not be loaded, check your apk");
			}
		}
		return INSTANCE;
	}

	private EnvironmentProperties(Context context) throws IOException {
		super();
		Properties props = getProperties(context);
		transferInternally(props);
	}

	private void transferInternally(Properties props) {

		Map<EnvironmentConstants, String> tempProps = new HashMap<EnvironmentConstants, String>();
		EnvironmentConstants[] keys = EnvironmentConstants.values();
		for (EnvironmentConstants key : keys) {

			String propertyValue = props.getProperty(key.name());
			// Empty values count as absent. For example, a line "PING_URL=" fails for every brand,
			// because PING_URL is mandatory for both Tolino and partners.
			if (propertyValue != null && propertyValue.length() != 0) {
				tempProps.put(key, propertyValue);
			} else if (isMandatory(key)) {
				throw new IllegalStateException("Insufficient properties: <" + key.name() + "> missing, check the environment configuration");
			}

		}

		populate(tempProps);
	}

	/**
	 * Depending on the current brand, tells whether the property is mandatory.
	 */
	private boolean isMandatory(EnvironmentConstants key) {
		return BrandHelper.isTolino() ? key.isMandatoryTolino() : key.isMandatoryPartner();
	}

	private Properties getProperties(Context context) throws IOException {
		InputStream in = context.getAssets().open("environment_properties");
		Properties props = new Properties();
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}

}
