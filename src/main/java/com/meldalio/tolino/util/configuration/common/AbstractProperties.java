package com.meldalio.tolino.util.configuration.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * This is a helper class that is used to hold all property values.
 *
 * @param <T> The type of the keys in the map.
 */
public abstract class AbstractProperties<T> implements PropertyHolder<T> {

	/**
	 * ConcurrentHashMap rejects null keys and values. A loader or input map holding a null throws
	 * NullPointerException.
	 */
	protected final Map<T, String> mProperties = new ConcurrentHashMap<>();
	

	@Override
	public String getProperty(T property) {
		return mProperties.get(property);
	}

	
	/**
	 * @param mapLoader - The implementation of the PropertyLoader interface, which will be used to populate the properties
	 */
	public boolean populate(PropertyLoader mapLoader) {
		// Entries are written straight into the shared map, and the loader's own result is
		// returned unchanged.
		return mapLoader.populateMap(mProperties);
	}


	/**
	 * This method is used to populate the properties with a map
	 * of hardcoded values and keys.
	 * @param input a hardcoded map of values and keys.
	 */
	protected void populate(Map<T, String> input) {
		// Keys already present are overwritten. Keys absent from the input keep their values.
		mProperties.putAll(input);
	}

}
