/*
 * Defines the constants shared by the loader that fills the reseller configuration and the content
 * provider that serves it: the provider authority, the URI layout for single-key lookups, and the
 * flat key strings under which values end up in the provider's map. Global config values are
 * stored as "config" plus DOT plus the JSON field name, so each ORC_CONFIG_* constant here is a
 * ready lookup key for the provider. The loader builds its keys from the same prefix constants and
 * DOT, so changing one of them changes both the stored keys and the lookup keys.
 */
package com.meldalio.tolino.util.configuration.application;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldalio.tolino.util.BuildConfigHolder;

/**
 * Contract of the one reseller config content provider:
 * authority, uris and the keys of the orc configuration.
 */
public class OneResellerConfigContract {
    
    /**
     * Separator between a prefix and a field name, e.g. "config" + DOT + "USER_AGENT" gives
     * "config.USER_AGENT"; the loader uses it for every key it builds.
     */
    public static final String DOT = ".";  
    
   /**
    * Evaluated once when the class loads, so each branding value yields its own authority; the
    * provider's URI matcher and CONTENT_URI both use it, and on Android it has to match the
    * authority under which the provider is declared for resolver queries to reach it.
    */
   public static final String AUTHORITY = "de.meldalio."+BuildConfigHolder.BRANDING+".oneresellerconfig.content_provider";
   
   /**
    * URI building and parsing for single-key lookups, plus the column names of the cursor the
    * provider returns.
    */
   public static final class OneResellerConfig implements BaseColumns {
        private OneResellerConfig() {
        }

        public static final String SCHEME = "content://";
        public static final String PATH_CONFIG = "/config";
        public static final String TABLE_NAME = "oneresellerconfig";
        
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + PATH_CONFIG);
        

        public static Uri buildKeyUri(String paramKey) {
            return CONTENT_URI.buildUpon().appendPath(paramKey).build();
        }

        public static String getKey(Uri uri) {
            return uri.getPathSegments().get(
                    OneResellerConfigProvider.PARAM_KEY - 1);
        }

        public static final String ORC_CONFIG_PREFIX         = "config";
        public static final String ORC_LANGUAGE_CONFIG_PREFIX         = "languageConfig";
        public static final String ORC_CONFIG_LANGUAGE_SPECIFIC_PREFIX         = "configLanguageSpecific";
        
        /**
         * Column names of the provider's cursor: NAME at index 0 holds the key and VALUE at index
         * 1 the value, which getORCValueViaContentProvider reads by index.
         */
        public static final String NAME = "name";
        public static final String VALUE = "value";

        
    }

    // KEYS of data in json properties in the backend
    public static final String ORC_JSON_CONFIG_KEY = "config"; // whole map of
                                                               // key-values for
                                                               // build config
                                                               // wide static
                                                               // config data. ATTENTION: can be
                                                               // overriden with language specific config
    public static final String ORC_JSON_CONFIG_LANGUAGE_SPECIFIC_KEY = "configLanguageSpecific"; // whole array of key-values for
                                                                                                 // build config
                                                                                                 // wide language specific data
    public static final String ORC_JSON_LANGUAGE_CONFIG_KEY = "languageConfig"; // key-values of a single language specific entry

    /**
     * If this field sits at the top level of the document, the loader copies it into the provider
     * map under this bare name, with no prefix.
     */
    public static final String ORC_JSON_LAST_MODIFIED_KEY = "lastModified"; // date of last modification of json orc document
                                                                            // in backend
    
    public static final String ORC_JSON_LANGUAGE_KEY = "language"; // language of a language specific entry

    // key for reseller id
    public static final String ORC_RESELLER_ID              = "reseller_id";
    /**
     * Upper case, like the language segments the loader builds into language-specific keys.
     */
    public static final String ORC_DEFAULT_LANGUAGE_KEY_IF_NOT_BUILD_CONFIG_DEFINED = "DE";
    
    
        // specifies whether there are multibrand layouts to be handled
    public static final String ORC_CONFIG_IS_MULTIMARKET                    = ORC_JSON_CONFIG_KEY+DOT+"IS_MULTIMARKET";
   
    // specifies Oauth skin id keys for country-specific registration pages
    public static final String ORC_CONFIG_OAUTH_SKIN_ID_KEY                = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_SKIN_ID_KEY";
    /**
     * The per-language skin ids are separate global keys under "config.", not entries of the
     * language-specific array, so they are looked up without any language segment.
     */
    public static final String ORC_CONFIG_OAUTH_SKIN_ID_VALUE_DE            = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_SKIN_ID_VALUE_DE";
    public static final String ORC_CONFIG_OAUTH_SKIN_ID_VALUE_EN            = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_SKIN_ID_VALUE_EN";
    public static final String ORC_CONFIG_OAUTH_SKIN_ID_VALUE_IT            = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_SKIN_ID_VALUE_IT";
    public static final String ORC_CONFIG_OAUTH_SKIN_ID_VALUE_NL            = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_SKIN_ID_VALUE_NL";
    public static final String ORC_CONFIG_OAUTH_MANDATOR_ID_KEY               = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_MANDATOR_ID_KEY";
    public static final String ORC_CONFIG_OAUTH_MANDATOR_ID_VALUE             = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_MANDATOR_ID_VALUE";

    /**
     * Every key from here on is "config." plus the JSON field name and is filled only if that
     * field exists in the document's config object.
     */
    public static final String ORC_CONFIG_STS_KEY                    = ORC_JSON_CONFIG_KEY+DOT+"STS_KEY";
    public static final String ORC_CONFIG_USER_AGENT                 = ORC_JSON_CONFIG_KEY+DOT+"USER_AGENT";
    public static final String ORC_CONFIG_STRING_BRAND_NAME          = ORC_JSON_CONFIG_KEY+DOT+"STRING_BRAND_NAME";
    public static final String ORC_CONFIG_STRING_ARRAY_SUPPORT_CONTACT       = ORC_JSON_CONFIG_KEY+DOT+"STRING_ARRAY_SUPPORT_CONTACT";
    public static final String ORC_CONFIG_STRING_CONTACT_EMAIL       = ORC_JSON_CONFIG_KEY+DOT+"STRING_CONTACT_EMAIL";
    public static final String ORC_CONFIG_URL_HANDSHAKE              = ORC_JSON_CONFIG_KEY+DOT+"URL_HANDSHAKE";
    public static final String ORC_CONFIG_URL_IMPRINT_DOCUMENT       = ORC_JSON_CONFIG_KEY+DOT+"URL_IMPRINT_DOCUMENT";
    public static final String ORC_CONFIG_URL_BOOKSHELF              = ORC_JSON_CONFIG_KEY+DOT+"URL_BOOKSHELF";
    public static final String ORC_CONFIG_URL_SHARE                  = ORC_JSON_CONFIG_KEY+DOT+"URL_SHARE";
    public static final String ORC_CONFIG_URL_RESELLER_LOGO          = ORC_JSON_CONFIG_KEY+DOT+"URL_RESELLER_LOGO";
    public static final String ORC_CONFIG_OAUTH_CLIENT_ID            = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_CLIENT_ID";
    public static final String ORC_CONFIG_OAUTH_REDIRECT_URI         = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_REDIRECT_URI";
    public static final String ORC_CONFIG_CLIENT_ID                  = ORC_JSON_CONFIG_KEY+DOT+"CLIENT_ID";
    public static final String ORC_CONFIG_APP_SHOP_SEARCH_API_KEY_VALUE      = ORC_JSON_CONFIG_KEY+DOT+"APP_SHOP_SEARCH_API_KEY_VALUE";
    public static final String ORC_CONFIG_URL_OAUTH_ACCESSTOKEN     = ORC_JSON_CONFIG_KEY+DOT+"URL_OAUTH_ACCESSTOKEN";
    public static final String ORC_CONFIG_URL_OAUTH_AUTHORIZATION    = ORC_JSON_CONFIG_KEY+DOT+"URL_OAUTH_AUTHORIZATION";
    public static final String ORC_CONFIG_URL_OAUTH_REVOKETOKEN      = ORC_JSON_CONFIG_KEY+DOT+"URL_OAUTH_REVOKETOKEN";
    public static final String ORC_CONFIG_APP_SHOP_SEARCH_API_KEY_HEADERFIELD= ORC_JSON_CONFIG_KEY+DOT+"APP_SHOP_SEARCH_API_KEY_HEADERFIELD";
    public static final String ORC_CONFIG_OAUTH_SCOPE                = ORC_JSON_CONFIG_KEY+DOT+"OAUTH_SCOPE";
    public static final String ORC_CONFIG_TOKEN_DEMO_USER            = ORC_JSON_CONFIG_KEY+DOT+"TOKEN_DEMO_USER";
    /**
     * The JSON field read for this key is SHOP_EBOOK_START_PAGE, without the URL_ part of the
     * constant's name, so the backend document must use that spelling.
     */
    public static final String ORC_CONFIG_URL_SHOP_EBOOK_START_PAGE  = ORC_JSON_CONFIG_KEY+DOT+"SHOP_EBOOK_START_PAGE";
    public static final String ORC_CONFIG_URL_SHOP_START_PAGE        = ORC_JSON_CONFIG_KEY+DOT+"URL_SHOP_START_PAGE";
    public static final String ORC_CONFIG_URL_SHOP_EBOOK_SEARCH      = ORC_JSON_CONFIG_KEY+DOT+"URL_SHOP_EBOOK_SEARCH";
    public static final String ORC_CONFIG_URL_SHOP_EBOOK_SEARCH_ENDPOINT      = ORC_JSON_CONFIG_KEY+DOT+"URL_SHOP_EBOOK_SEARCH_ENDPOINT";
    public static final String ORC_CONFIG_URL_SHOP_AUDIO_START_PAGE  = ORC_JSON_CONFIG_KEY+DOT+"URL_SHOP_AUDIO_START_PAGE";
    public static final String ORC_CONFIG_URL_SHOP_AUDIO_SEARCH      = ORC_JSON_CONFIG_KEY+DOT+"URL_SHOP_AUDIO_SEARCH";
    public static final String ORC_CONFIG_URL_SHOP_AUDIO_SEARCH_ENDPOINT      = ORC_JSON_CONFIG_KEY+DOT+"URL_SHOP_AUDIO_SEARCH_ENDPOINT";
    public static final String ORC_CONFIG_URL_SHOP_RECOMMENDATION_BASE      = ORC_JSON_CONFIG_KEY+DOT+"URL_SHOP_RECOMMENDATION_BASE";

}
