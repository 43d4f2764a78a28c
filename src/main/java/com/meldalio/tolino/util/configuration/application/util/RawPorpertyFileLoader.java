package com.meldalio.tolino.util.configuration.application.util;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * This class is a helper class that is used to load the properties from the
 * raw package configuration files. It provides methods to retrieve the properties.
 */
public final class RawPorpertyFileLoader {

	/**
	 * Filled once in the constructor and only read afterwards.
	 */
	private Properties properties = new Properties();

	/**
	 * 
	 * This constructor is used as an entry point to load the property
	 * details from property config files in the raw package.
	 * @param res the context resources.
	 * @param fileId One of the identifiers from R.raw.*
	 */
	public RawPorpertyFileLoader(Resources res, int fileId) {
		try {
			InputStream rawPropertiesStream = res.openRawResource(fileId);
			this.properties.load(rawPropertiesStream);
			rawPropertiesStream.close();
		} catch (Resources.NotFoundException e) {
			// A missing resource id becomes an IllegalArgumentException and a read failure becomes
			// a RuntimeException. Callers therefore need no checked exception handling.
			throw new IllegalArgumentException(
					"Could not find the raw properties file with the id: " + fileId);
		} catch (IOException e) {
			throw new RuntimeException(
					"Could not read the raw properties file with the id: " + fileId);
		}
	}
	
	/**
	 * 
	 * This method is used by any class to get the value of a property.
	 * 
	 * If the property does not exist in the property file then an
	 * {@link IllegalArgumentException} is thrown.
	 * @param propertyName the name of the property that is needed.
	 * @return the property value.
	 */
	public String getProperty(String propertyName) {
		String propValue = this.properties.getProperty(propertyName);
		// A missing key throws instead of returning null, so callers never get null. A key present
		// with an empty value returns "".
		if (propValue == null) {
			throw new IllegalArgumentException("Prooperty with name "
					+ propertyName + " is not supported in the config file");
		}
		return propValue;
	}

}
