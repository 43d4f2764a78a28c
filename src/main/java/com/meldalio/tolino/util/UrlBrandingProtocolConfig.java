/*
 * Returns url_type unchanged for the six brands checked through BrandHelper; for any other brand
 * it swaps URL_PREFIX_DTTOLINO for URL_PREFIX_EPUBLISHING.
 */
package com.meldalio.tolino.util;

import com.meldalio.commons.interfaces.ApplicationUrlTypes;

public abstract class UrlBrandingProtocolConfig {

	public static String get(String url_type) {
		boolean isBrandWithTablet = false;

		if (BrandHelper.isTolino()) {
			isBrandWithTablet = true;
		} else if (BrandHelper.isHugendubel()) {
			isBrandWithTablet = true;
		} else if (BrandHelper.isBuecherde()) {
			isBrandWithTablet = true;
		} else if (BrandHelper.isWeltbildDe()) {
			isBrandWithTablet = true;
		} else if (BrandHelper.isWeltbildAt()) {
			isBrandWithTablet = true;
		} else if (BrandHelper.isWeltbildCh()) {
			isBrandWithTablet = true;
		}

		// String.replace swaps every occurrence, not just a leading one.
		return isBrandWithTablet ? url_type : url_type.replace(ApplicationUrlTypes.URL_PREFIX_DTTOLINO, ApplicationUrlTypes.URL_PREFIX_EPUBLISHING);
	}
}
