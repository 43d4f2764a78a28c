/*
 * Reads shop settings from the reseller configuration JSON stored in the application preferences:
 * search URLs, the audiobook shop switch, the brand name and logo, and brand checks. Every public
 * method goes through getMConfigValue, which re-parses the stored string on each call and returns
 * null when it is absent or malformed. In that case each method falls back to false or an empty
 * string. The value NONE in a URL field marks that part of the shop as switched off.
 */
package com.meldalio.tolino.util;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class BooksAndAudiobooksShoppingUtils {
	
	private static final String M_CONFIG="m_config";
	private static final String RESELLER_CONFIG_RESPONSE="resellerConfigResponse";
	private static final String NO_AUDIOBOOKS_SHOPPING_URL_VALUE="NONE";
	private static final String EBOOKS_DE="eBook.de";
	
	/**
	 * Check if audiobooks shopping is enabled for the particular reseller.
	 */
	public static boolean isAudiobooksShoppingEnabled(){
		boolean result = false;
		JSONObject configResponse = getMConfigValue();
		if(configResponse!=null){
			// optString returns an empty string for a missing key, which is not NONE, so only an
			// explicit NONE turns audiobook shopping off; the BrandHelper check must also pass.
			String audioShopUrl = configResponse.optString(AppPropertyConstants.SHOP_START_AUDIO_PAGE.toString());
			if( ApplicationProperties.isDebug() ) {
				Logger.d(audioShopUrl);
			}
			if(BrandHelper.isTolino() && !NO_AUDIOBOOKS_SHOPPING_URL_VALUE.equals(audioShopUrl)){
				result = true;
			}
		}
		
		return result;
	}
	
	public static String getAudiobooksSearchUrl(){
		String resultUrl = "";
		JSONObject configResponse = getMConfigValue();
		if(configResponse!=null){
			String audioShopUrl = configResponse.optString(AppPropertyConstants.SHOP_START_AUDIO_PAGE.toString());
			// Unlike isAudiobooksShoppingEnabled, this does not consult BrandHelper, so it can
			// return a URL even when that method returns false.
			if(!NO_AUDIOBOOKS_SHOPPING_URL_VALUE.equals(audioShopUrl)){
				resultUrl = configResponse.optString(AppPropertyConstants.URL_AUDIO_SEARCH.toString());
			}
		}
		
		return resultUrl;
	}
	
	public static String getBooksSearchUrl(){
		String resultUrl = "";
		JSONObject configResponse = getMConfigValue();
		if(configResponse!=null){
			String bookShopUrl = configResponse.optString(AppPropertyConstants.URL_SEARCH.toString());
			// The NONE check here applies to the book search URL itself, so a configured NONE
			// yields an empty string rather than the literal NONE.
			if(!NO_AUDIOBOOKS_SHOPPING_URL_VALUE.equals(bookShopUrl)){
				resultUrl = configResponse.optString(AppPropertyConstants.URL_SEARCH.toString());
			}
		}
		
		return resultUrl;
	}
	
	public static String getBooksSearchEndPointUrl(){
		String resultUrl = "";
		JSONObject configResponse = getMConfigValue();
		if(configResponse!=null){
			String bookShopSearchEndPointUrl = configResponse.optString(AppPropertyConstants.APP_SHOP_SEARCH_ENDPOINT.toString());
			if(!NO_AUDIOBOOKS_SHOPPING_URL_VALUE.equals(bookShopSearchEndPointUrl)){
				resultUrl = configResponse.optString(AppPropertyConstants.APP_SHOP_SEARCH_ENDPOINT.toString());
			}
		}
		
		return resultUrl;
	}
	
	public static String getAudiobooksBrandName(){
		String result = "";
		JSONObject configResponse = getMConfigValue();
		if(configResponse!=null){
			String brandName = configResponse.optString(AppPropertyConstants.STRING_BRAND_NAME.toString());
			// Brand names other than the EBOOKS_DE constant are cut at the first dot; for example,
			// Shop.de becomes Shop, and a name without a dot or an empty name is returned
			// unchanged. The comparison trims the name, but the EBOOKS_DE branch returns it
			// untrimmed.
			if(!EBOOKS_DE.equalsIgnoreCase(brandName.trim())){
				String[] brandNameSplitted = brandName.split("\\.");
				result = brandNameSplitted[0];
			}else{
				result = brandName;
			}
		}
		
		return result;
	}
	
	public static String getAudiobooksLogo(){
		String result = "";
		JSONObject configResponse = getMConfigValue();
		if(configResponse!=null){
			result = configResponse.optString(AppPropertyConstants.URL_RESELLER_LOGO.toString());
		}
		
		return result;
	}
	
	public static String getAudiobooksSearchApiUrl(){
		String result = "";
		JSONObject configResponse = getMConfigValue();
		if(configResponse!=null){
			result = configResponse.optString(AppPropertyConstants.APP_SHOP_AUDIO_SEARCH_ENDPOINT.toString());
		}
		
		return result;
	}
	
	/**
	 * Walks from resellerConfigResponse to m_config. A parse error is logged and, like any missing
	 * level, leads to null rather than an exception.
	 */
	private static JSONObject getMConfigValue(){
		JSONObject result = null;
		String prefConfig = ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON();
		
		if(prefConfig!=null){
			JSONObject jsonObject=null,resellerConfigJsonObject=null;
			try {
				jsonObject = new JSONObject(prefConfig);
			} catch (JSONException e) {
				Logger.e(e);
			}
			if(jsonObject!=null){
				resellerConfigJsonObject = jsonObject.optJSONObject(RESELLER_CONFIG_RESPONSE);
			}
			if(resellerConfigJsonObject!=null){
				result = resellerConfigJsonObject.optJSONObject(M_CONFIG);
			}
		}
		
	return result;
	}

	/**
	 * Each brand check lowercases both the shortened brand name and its token for a
	 * case-insensitive substring match. With no stored configuration the name is empty, so every
	 * check is false.
	 */
	public static boolean isThalia() {
		return getAudiobooksBrandName().toLowerCase().contains("thalia".toLowerCase());
	}

	public static boolean isWeltbild() {
		return getAudiobooksBrandName().toLowerCase().contains("weltbild".toLowerCase());
	}

	public static boolean isBucherDe() {
		return getAudiobooksBrandName().toLowerCase().contains("buecher".toLowerCase());
	}
	
	public static boolean isEbookDe() {
		return getAudiobooksBrandName().toLowerCase().contains("ebookde".toLowerCase());
	}
	
	public static boolean isHugendubel() {
		return getAudiobooksBrandName().toLowerCase().contains("hugendubel".toLowerCase());
	}
	
	public static boolean isMeineBUCHhandlung() {
		return getAudiobooksBrandName().toLowerCase().contains("meineBUCHhandlung".toLowerCase());
	}

	/**
	 * Short-circuits on the BrandHelper check first; after that, each brand check re-reads and
	 * re-parses the stored configuration until one matches.
	 */
	public static boolean isGermanTolinoPartner() {
		return BrandHelper.isTolino() && (isThalia() || isWeltbild() || isEbookDe() || isBucherDe() || isHugendubel() || isMeineBUCHhandlung());
	}
}
