package com.meldalio.tolino.util;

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

		return isBrandWithTablet ? url_type : url_type.replace("dttolinomediatablet://", "epublishing://");
	}
}
