/*
 * Builds and holds the application's configuration as one shared instance, filling the base class
 * property map from a loader chosen by brand and build flags. isTolino builds parse reseller
 * configuration JSON, either from a debug file on external storage or from stored preferences.
 * isThalia_dach builds use ThaliaDeployLoader. All other builds use bundled deploy properties,
 * optionally overlaid by ORC JSON. Getters then resolve most settings by asking the ORC content
 * provider first when ORC is in use, falling back to the loaded property, and URL helpers fill
 * search terms, locale and reseller id into the resolved templates.
 */
package com.meldalio.tolino.util.configuration.application;

import android.text.TextUtils;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.common.AbstractProperties;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.common.PropertyLoader;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public final class ApplicationProperties extends
		AbstractProperties<AppPropertyConstants> {

	/**
	 * Separator in ORC support-contact text that getConfigArraySupportContact turns into a line
	 * break, e.g. "Mon-Fri##9-17" becomes two lines.
	 */
	public static final String  HASHHASH="##";
	/**
	 * Line terminator re-added after each line read from the debug override file, since readLine
	 * strips it.
	 */
	public static final String TARGETNL = "\n";

	/**
	 * Replaced by getInstance whenever mIsLoaded is false, so callers may receive a different
	 * object on each call until one load succeeds.
	 */
	private static ApplicationProperties INSTANCE;
	/**
	 * Static and shared by all instances; every load path writes it, so the most recent load
	 * decides what isLoaded and getInstance report.
	 */
	private static boolean mIsLoaded;
	/**
	 * Set by the two-argument getInstance and kept for later no-argument calls; the constructor
	 * ORs it with BrandHelper.isTolino().
	 */
	private static boolean isTolino = false;
	private static boolean isDebug = false;
	/**
	 * True only when the constructor read the debug override file; initFromLoader then forces the
	 * loaded state.
	 */
	private boolean isFakeLoaded = false;

	/**
	 * Synchronized wrapper around the base class populate, which fills the property map from the
	 * given loader; callers store its result as mIsLoaded.
	 */
	private synchronized boolean init(PropertyLoader<AppPropertyConstants> pLoader) {
		return populate(pLoader);
	}

	/**
	 * Get the single instance of this class
	 * 
	 * @param pIsTolino
	 *            whether this is a tolino distribution or partner
	 * @param pIsDebug
	 *            whether debug mode is activated
	 * 
	 * @return the single instance of this class
	 */
	public static synchronized ApplicationProperties getInstance(boolean pIsTolino,
														boolean pIsDebug) {
		// The flags are static and read by the constructor, so they must be set before getInstance
		// constructs; an instance that is already loaded is returned unchanged and the new values
		// only affect later constructions and isDebug.
		isTolino = pIsTolino;
		isDebug = pIsDebug;
		
		return getInstance();
	}

	/**
	 * Get the single instance of this class
	 * 
	 * @return the single instance of this class
	 */
	public static synchronized ApplicationProperties getInstance() {
		// A failed load leaves mIsLoaded false, so the next call retries construction instead of
		// returning the unloaded instance.
		if (null == INSTANCE || !mIsLoaded) {
			INSTANCE = new ApplicationProperties();
		}
		return INSTANCE;
	}

	private ApplicationProperties() {
		super();

		// Three routes: reseller JSON when the isTolino flag or BrandHelper.isTolino() holds,
		// ThaliaDeployLoader for isThalia_dach, and otherwise bundled deploy properties with an
		// optional ORC overlay.
		if (isTolino || BrandHelper.isTolino()) {

			// Only debug mode looks for the override file; when it exists, its contents replace
			// the stored configuration and the constructor returns early.
			if (isDebug || BuildConfigHolder.DEBUG) {
				// check for a sdcard file
				try {
					File f = new File("/sdcard/resellerConfig.json");
					if (f.exists()) {

						BufferedReader br = null;
						StringBuilder sb = new StringBuilder();
						String line;
						try {

							br = new BufferedReader(new FileReader(f));
							// Lines are rejoined with "\n" so the JSON text reaches
							// BoshRetrieveLoader with its line structure intact.
							do {
								line = br.readLine();
								if(null != line) {
									sb.append(line);
									sb.append(TARGETNL);
								}
							} while(null != line);
						} finally {
							if(null != br) {
								br.close();
							}
						}
						// Set before initFromLoader so that call marks the instance loaded even
						// when the file's JSON is rejected.
						isFakeLoaded = true;
						initFromLoader(sb.toString());
						return;

					}
				} catch (Exception e) {
					// Any exception here, including one raised while populating from the file,
					// falls through to the stored configuration below.
					Logger.e("Problem getting overridden resellerConfig.");
				}
			}
			// normal: get the stored reseller config
			String resellerConfigurationJson = ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON();
			// A null or unparsable stored value leaves mIsLoaded false, so getInstance tries again
			// on its next call.
			initFromLoader(resellerConfigurationJson);
		} else {
			if (BrandHelper.isThalia_dach()) {
				ApplicationPreferencesManager lApplicationPreferencesManager = ApplicationPreferencesManager.getInstance();
				final String lang = lApplicationPreferencesManager.getPrefCountrySelection();
				Logger.i( "##### ist thalia=" + BrandHelper.isThalia_dach() + " >lang>" + lang);
				
				// The country selection is only logged; ThaliaDeployLoader receives just the
				// application context.
				mIsLoaded = init(new ThaliaDeployLoader(Globals.getApplicationContext()));
			} else {
				// get values on compiletime
				mIsLoaded = init(new DeployLoader(Globals.getApplicationContext()));
				// The ORC overlay runs only after the bundled properties loaded and only while
				// OneResellerConfigProvider reports no initial load; that flag is set before
				// parsing, so a failing JSON is not retried by later instances.
				if (mIsLoaded && BuildConfigHolder.ORC_USING) {
					// synchronicly read json from last sync run
					if(OneResellerConfigProvider.isInitiallyLoaded() == false) {
						JSONObject testJsonObj = null;
						OneResellerConfigProvider.setInitiallyLoaded(true);
						String oneResellerConfigJSON = ApplicationPreferencesManager.getInstance().getPrefOneResellerConfigurationJSON();
						// Stored JSON from the last sync wins over the compile time ORC_JSON; each
						// is parsed once as a JSONObject only to check it before
						// OneResellerConfigLoader receives the raw string.
						if(!TextUtils.isEmpty(oneResellerConfigJSON)) {
							// parse before initialize to be sure it is parsable
							try {
								testJsonObj = new JSONObject(oneResellerConfigJSON);
								// if parseable: then initialize
								populate(new OneResellerConfigLoader(oneResellerConfigJSON));
							} catch (Exception e) {
								Logger.e("stored oneResellerConfigJSON cannot be parsed "+e.getMessage());
							}
						}
						// fallback if not already loaded (JSON was not parseable):
						// use compile time values
						if(testJsonObj == null) {
							// testJsonObj is still null when the stored JSON was empty or failed
							// to parse, which triggers this compile time fallback; neither overlay
							// populate changes mIsLoaded.
							if(!TextUtils.isEmpty(BuildConfigHolder.ORC_JSON)) {
								// parse before initialize to be sure it is parsable
								try {
									testJsonObj = new JSONObject(BuildConfigHolder.ORC_JSON);
									// if parseable: then initialize
									populate(new OneResellerConfigLoader(BuildConfigHolder.ORC_JSON));
								} catch (Exception e) {
									Logger.e("BuildConfigHolder.ORC_JSON cannot be parsed "+e.getMessage());
								}
							}
						}
					}
				}
			}
		}
		
	}

	/**
	 * Reloads the current instance from a new reseller JSON and, only if that succeeded,
	 * re-initializes the CommunicationProperties environment so connection settings follow the new
	 * values.
	 */
	public boolean updateConfig(String resellerConfiguration) {
		initFromLoader(resellerConfiguration);
		if (mIsLoaded) {
			CommunicationProperties.getInstance().initEnvironment(new ConnectionInformationProvider());
		}
		return mIsLoaded;
	}

	/**
	 * Sets mIsLoaded from the BoshRetrieveLoader result; with isFakeLoaded the result is
	 * overridden to true and a placeholder JSON is stored in preferences, so a later read of the
	 * stored configuration finds it non-empty.
	 */
	private boolean initFromLoader(String resellerConfiguration) {
		mIsLoaded = init(new BoshRetrieveLoader(resellerConfiguration));
		if (isFakeLoaded) {
			// dummy values to allow start
			ApplicationPreferencesManager applicationPreferencesManager = ApplicationPreferencesManager.getInstance();
			applicationPreferencesManager.setPrefResellerConfigurationJSON("{\"k\": \"v\"}");
			mIsLoaded = true;
		}
		return mIsLoaded;
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	/**
	 * Debug when either the flag passed to getInstance or the build's DEBUG constant is set.
	 */
	public static boolean isDebug() {
		return isDebug || BuildConfigHolder.DEBUG;
	}

	/**
	 * default app language: the country selection for Thalia, otherwise the stored ORC app language
	 * or the compile time default
	 */
	public static String getOrcDefaultAppLanguage() {
		// For non-Thalia builds an empty stored ORC app language falls back to
		// ORC_APPLANG_DEFAULT; the Thalia country selection is returned as stored, even when
		// empty.
		final String lang;
		if (BrandHelper.isThalia_dach()) {
			ApplicationPreferencesManager lApplicationPreferencesManager = ApplicationPreferencesManager.getInstance();
			lang = lApplicationPreferencesManager.getPrefCountrySelection();
		} else {
			ApplicationPreferencesManager lApplicationPreferencesManager = ApplicationPreferencesManager.getInstance();
			String applang = lApplicationPreferencesManager.getPrefOneResellerConfigurationApplang();
			lang = TextUtils.isEmpty(applang)? BuildConfigHolder.ORC_APPLANG_DEFAULT: applang;
		}
		return lang;
	}
	
	/**
	 * gets the ebook search endpoint depending of config, returns fallback(compile time) if the config
	 * delivers no value
	 * 
	 * @return URL of the ebook search endpoint
	 */
	public String getConfigUrlShopEBookSearchEndpoint() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHOP_EBOOK_SEARCH_ENDPOINT, AppPropertyConstants.APP_SHOP_SEARCH_ENDPOINT);
	}

	/**
	 * Returns the endpoint with the already encoded term inserted by setOrAppendArg, or null when
	 * the endpoint is empty or the term is null.
	 */
	public String getConfigUrlShopEBookSearchEndpoint(String encodedSearchTerm) {
		String searchEndPoint = getConfigUrlShopEBookSearchEndpoint(); 
		 return setOrAppendArg(searchEndPoint, encodedSearchTerm);
	}

	public String getConfigUrlShopAudioSearch() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHOP_AUDIO_SEARCH,AppPropertyConstants.URL_AUDIO_SEARCH);
	}

	public String getConfigUrlHandshake() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_HANDSHAKE, AppPropertyConstants.URL_HANDSHAKE);
	}

	/**
	 * Reads PROV_ID through the singleton rather than this object: with value 123, append true
	 * gives "&ProvID=123" and false gives "?ProvID=123"; an empty id gives "" so callers can
	 * concatenate unconditionally.
	 */
	public String getProvID(boolean append) {
		String provID = getInstance().getProperty(AppPropertyConstants.PROV_ID);
		return !TextUtils.isEmpty(provID) ? (append ? "&" : "?") + "ProvID=" + provID : "";
	}
	
	private static final String RESELLER_PAR_NAME = "reseller";

	/**
	 * Returns null when no handshake base is configured. With ORC in use, a base that already
	 * carries a reseller parameter only gets the locale appended; every other base gets partner,
	 * platform and locale.
	 */
	public String getUrlHandshake() {
		String urlHandShake = null;
		String urlHandshakeBase = getConfigUrlHandshake();
		if(!TextUtils.isEmpty(urlHandshakeBase)) {
			if (OneResellerConfigProvider.isToBeUsed()) {
				// Example: base "auth?reseller=7" becomes "auth?reseller=7&lang=de_DE" when the
				// default locale is de_DE.
				if (TextUtils.isEmpty(getUrlParamValue(urlHandshakeBase, RESELLER_PAR_NAME))) {
					// URL without reseller parameter: append partner, platform and locale
					String urlAuthAuthorizationPar = "partner=${resellerId}&plattform=android&lang=${locale}";
					urlHandShake = constructUrlHandshakeFromPieces(urlAuthAuthorizationPar, urlHandshakeBase);
				} else {
					// URL already containing the reseller parameter: append locale only
					String urlAuthAuthorizationPar = "lang=${locale}";
					urlHandShake = constructUrlHandshakeFromLongUrl(urlAuthAuthorizationPar, urlHandshakeBase);
				}
			} else {
				// partners: append partner, platform and locale
				String urlAuthAuthorizationPar = "partner=${resellerId}&plattform=android&lang=${locale}";
				urlHandShake = constructUrlHandshakeFromPieces(urlAuthAuthorizationPar, urlHandshakeBase);
			}
		}
		return urlHandShake;
	}

	/**
	 * With ORC in use the compile time RESELLER_ID is taken; the m_id property from the loaded
	 * configuration is used when ORC is off or that constant is null.
	 */
	public String getResellerIdValue() {
		String value = null;
		if (OneResellerConfigProvider.isToBeUsed()) {
			value = BuildConfigHolder.RESELLER_ID;
		}
		if (value == null) {
			value = getProperty(AppPropertyConstants.m_id);
		}
		return value;
	}

	/**
	 * Adds the parameters with "?" or "&" depending on whether the base already has a query, then
	 * substitutes the placeholders: base "auth" with reseller id 42 and locale en_US gives
	 * "auth?partner=42&plattform=android&lang=en_US".
	 */
	protected String constructUrlHandshakeFromPieces(String urlAuthAuthorizationPar, String urlAuthAuthorization) {
		String urlAuthAuthorizationWithPars = urlAuthAuthorization + (urlAuthAuthorization.contains("?") ? "&" : "?") + urlAuthAuthorizationPar;
		urlAuthAuthorizationWithPars = urlAuthAuthorizationWithPars.replace("${locale}", Locale.getDefault().toString());
		urlAuthAuthorizationWithPars = urlAuthAuthorizationWithPars.replace("${resellerId}", getResellerIdValue());
		return urlAuthAuthorizationWithPars;
	}
	/**
	 * Same joining as constructUrlHandshakeFromPieces, but only ${locale} is substituted, for
	 * bases that already carry the reseller.
	 */
	protected String constructUrlHandshakeFromLongUrl(String urlAuthAuthorizationPar, String urlAuthAuthorization) {
		String urlAuthAuthorizationWithPars = urlAuthAuthorization + (urlAuthAuthorization.contains("?") ? "&" : "?") + urlAuthAuthorizationPar;
		urlAuthAuthorizationWithPars = urlAuthAuthorizationWithPars.replace("${locale}", Locale.getDefault().toString());
		return urlAuthAuthorizationWithPars;
	}

	public String getConfigUrlShopAudioSearch(String encodedSearchTerm) {
    	String searchEndPoint = getConfigUrlShopAudioSearch();
		 return setOrAppendArg(searchEndPoint, encodedSearchTerm);
	}

	public String getConfigUrlShopAudioSearchEndpoint() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHOP_AUDIO_SEARCH_ENDPOINT, AppPropertyConstants.APP_SHOP_AUDIO_SEARCH_ENDPOINT);
	}

	public String getConfigUrlShopAudioSearchEndpoint(String encodedSearchTerm) {
    	String searchEndPoint = getConfigUrlShopAudioSearchEndpoint();
		 return setOrAppendArg(searchEndPoint, encodedSearchTerm);
	}

    /**
     * Returns null when url is empty or encodedArg is null. "%S1" takes priority over "{0}": every
     * "%S1" is replaced literally, while a "{0}" url goes through MessageFormat, which reads the
     * whole url as a pattern, so quotes and other braces in it follow MessageFormat rules.
     * Otherwise the argument is appended, e.g. "find?q=" and "tea" give "find?q=tea".
     */
    public String setOrAppendArg(String url, String encodedArg) {
        String urlStr = null;
        if(!TextUtils.isEmpty(url) && encodedArg != null) {
			if(url.indexOf("%S1") >= 0) {
				urlStr = url.replace("%S1", encodedArg);
			} else if(url.indexOf("{0}") >= 0) {
				urlStr = MessageFormat.format(url, encodedArg);
			} else {
				// we suppose that there is an xxxx= at the end
				urlStr = url + encodedArg;
			}
		}
		return urlStr;
	}
	
	/**
	 * gets configured brandname
	 * 
	 * @return brandname
	 */
	public String getConfigBrandName() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_STRING_BRAND_NAME, AppPropertyConstants.STRING_BRAND_NAME);
	}


	public String getConfigTokenDemoUser() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_TOKEN_DEMO_USER, AppPropertyConstants.DEMO_USER_TOKEN);
	}
	
	public String getConfigUrlShopAudioStartPage() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHOP_AUDIO_START_PAGE, AppPropertyConstants.SHOP_START_AUDIO_PAGE);
	}


	/**
	 * Uses the language-specific lookup; the "##" to newline conversion depends only on ORC being
	 * in use, so it also applies when the value came from the STRING_SUPPORT_CONTACT_DE fallback.
	 */
	public String getConfigArraySupportContact() {
		String supportString = getOrcLangSpecificConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_STRING_ARRAY_SUPPORT_CONTACT, AppPropertyConstants.STRING_SUPPORT_CONTACT_DE);
		if(supportString != null && OneResellerConfigProvider.isToBeUsed()) {
			supportString = supportString.replace(HASHHASH, TARGETNL);
		}
		return supportString;
	}


	public String getConfigUrlShopStartPage() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHOP_START_PAGE, AppPropertyConstants.SHOP_BASE);
	}

	public String getConfigAppShopSearchApiKeyHeaderfield() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_APP_SHOP_SEARCH_API_KEY_HEADERFIELD, AppPropertyConstants.APP_SHOP_SEARCH_API_KEY_HEADERFIELD);
	}

	public String getConfigAppShopSearchApiKeyValue() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_APP_SHOP_SEARCH_API_KEY_VALUE, AppPropertyConstants.APP_SHOP_SEARCH_API_KEY_VALUE);
	}

	public String getUrlShopRecommendationBase() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHOP_RECOMMENDATION_BASE, AppPropertyConstants.SHOP_RECOMMENDATION_BASE);
	}

	public String getUrlResellerLogo() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_RESELLER_LOGO, AppPropertyConstants.URL_RESELLER_LOGO);
	}

	public String getUrlImprintDocument() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_IMPRINT_DOCUMENT, AppPropertyConstants.URL_SHOP_IMPRINT_DE);
	}

	public String getUrlBookshelf() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_BOOKSHELF, AppPropertyConstants.BOOKSHELF_URL);
	}

	/**
	 * gets generic url of search endpoint - fallback is compile time const
	 */
	public String getConfigUrlShopEBookSearch() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHOP_EBOOK_SEARCH, AppPropertyConstants.URL_SEARCH); 
	}

	public String getConfigUrlShopEBookSearch(String encodedSearchTerm ) {
		return setOrAppendArg(getConfigUrlShopEBookSearch(), encodedSearchTerm);
	}

	public String getConfigUrlShare(String encodedSearchTerm ) {
		return setOrAppendArg(getConfigUrlShare(), encodedSearchTerm);
	}

	public String getConfigIsMultimarket() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_IS_MULTIMARKET,AppPropertyConstants.IS_MULTIMARKET);
	}

	public String getCustomUserAgent() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_USER_AGENT, AppPropertyConstants.USER_AGENT);
	}

	public String getConfigUrlShare() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_SHARE, AppPropertyConstants.URL_SHARE);
	}

	// ************************
	// low level routines to handle fallback from ORCString to TLN-Property
	// ************************

	/**
	 * reads usual config string by name from the orc provider and returns null in failure case
	 * @return null in case of unavailable orc or not-deliverable config-value
	 */
 	protected String getOrcConfig(String orcParName) {
		// Unlike the other lookups there is no property fallback here.
		String parValue = null;
 		if(!TextUtils.isEmpty(orcParName) && OneResellerConfigProvider.isToBeUsed()) {
			parValue = OneResellerConfigProvider.getORCValueViaContentProvider(orcParName);
		}
		return parValue;
	}

	/**
	 * first delivers the language specific orc-value, then compile-time value if orc does not deliver value - returns null if nothing available
	 */
	protected String getOrcLangSpecificConfigOrAppProperty(String orcParName, AppPropertyConstants propertyName) {
		// Key format is "configLanguageSpecific.<LANG>.<name>" with the default locale's language
		// uppercased; an empty result retries with getOrcDefaultAppLanguage. Example: locale fr,
		// default app language de, name supportContact tries
		// configLanguageSpecific.FR.supportContact, then configLanguageSpecific.DE.supportContact.
		// Only null falls back to the property; an empty ORC string is returned as is.
		String parValue = null;
		if(!TextUtils.isEmpty(orcParName) && OneResellerConfigProvider.isToBeUsed()) {
			String langKey = Locale.getDefault().getLanguage();
			parValue = OneResellerConfigProvider.getORCValueViaContentProvider("configLanguageSpecific."+langKey.toUpperCase()+"."+orcParName);
			if (TextUtils.isEmpty(parValue)) {
				langKey = ApplicationProperties.getOrcDefaultAppLanguage();
				if (TextUtils.isEmpty(parValue)) {
					parValue = OneResellerConfigProvider.getORCValueViaContentProvider("configLanguageSpecific."+langKey.toUpperCase()+"."+orcParName);
				} else {
					parValue = OneResellerConfigProvider.getORCValueViaContentProvider("configLanguageSpecific.."+orcParName);
				}
			}
		}
		if(parValue == null && propertyName != null) {
			parValue = getProperty(propertyName);
		}
		return parValue;
	}

	/**
	 * Resolution used by most getters: the ORC content provider value when ORC is in use and the
	 * name is non-empty, otherwise the loaded property. Only null triggers the fallback, so an
	 * empty provider string is returned as is; null comes back when neither source has the key.
	 */
	protected String getOrcConfigOrAppProperty(String orcParName, AppPropertyConstants propertyName) {
		String val = null;
		if(!TextUtils.isEmpty(orcParName) && OneResellerConfigProvider.isToBeUsed()) {
			val = OneResellerConfigProvider.getORCValueViaContentProvider(orcParName);
		}
		if(val == null && propertyName != null) {
			val = getProperty(propertyName);
		}
		return val;
	}

	/**
	 * extract parameter value from URL
	 * @return value of the first matching parameter or null
	 */
	public static String getUrlParamValue(String fullURL, String paramName) {
		// Parses the query of fullURL as UTF-8 pairs and returns the value of the first pair whose
		// name matches paramName exactly, case sensitive; e.g. "auth?x=1&reseller=7" with
		// "reseller" gives "7". An absent name or a URL with invalid URI syntax yields null, the
		// latter logged at debug level.
		String value = null;
		try {
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(fullURL), "UTF-8");
			for (NameValuePair param : params) {
				if(param.getName().contentEquals(paramName)) {
					value = param.getValue();
					break;
				}
			}
		} catch (URISyntaxException e) {
			Logger.d(" getUrlParamValue "+e.getMessage());
		}
		return value;
	}

	public String getConfigContactEmail() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_STRING_CONTACT_EMAIL, AppPropertyConstants.STRING_CONTACT_EMAIL);
	}
}
