/*
 * Supplies OAuth and user-agent settings for the authorisation flow, choosing per value between
 * OneResellerConfigProvider and the bundled ApplicationProperties. Most getters go through
 * getOrcConfigOrAppProperty, which asks OneResellerConfigProvider first when it is enabled and
 * falls back to the application property when that yields null. A few keys read
 * ApplicationProperties directly, and the device-id parameters return null. The login redirect is
 * parsed from the authorization URL before falling back to other sources.
 */
package com.meldalio.tolino.util.configuration.providers;

import android.text.TextUtils;

import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.AuthorisationEnvironment;
import com.meldalio.commons.interfaces.AuthorisationParameter;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.UrlBrandingProtocolConfig;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigContract;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class AuthorisationEnvironmentProvider implements AuthorisationEnvironment, AuthorisationParameter {

	@Override
	public String getCustomUserAgent() {
		// Tolino builds derive the agent from the shop prefix plus the version name and ignore
		// both config sources. Other brands use the combined lookup.
		return BrandHelper.isTolino() ? ApplicationUrlTypes.SHOP_USER_AGENT + BuildConfigHolder.VERSIONNAME : getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_USER_AGENT, AppPropertyConstants.USER_AGENT);
	}

	@Override
	public String getOAuthClientId() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_CLIENT_ID, AppPropertyConstants.CLIENT_ID);
	}

	/**
	 * No device-id parameter is supplied, so both the key and the value are null.
	 */
	@Override
	public String getOAuthDeviceIdKey() {
		return null;
	}

	@Override
	public String getOAuthDeviceIdValue() {
		return null;
	}

	@Override
	public String getOAuthMandatorIdKey() {
		return ApplicationProperties.getInstance().getProperty(AppPropertyConstants.MANDANT_ID_KEY);
	}

	@Override
	public String getOAuthPartnerMandatorIdKey() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_MANDATOR_ID_KEY, AppPropertyConstants.PARTNER_MANDATOR_ID_KEY);
	}

	@Override
	public String getOAuthPartnerMandatorIdValue() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_MANDATOR_ID_VALUE, AppPropertyConstants.PARTNER_MANDATOR_ID_VALUE);
	}

	@Override
	public String getOAuthMandatorIdValue() {

		// The build's RESELLER_ID is used only while the reseller config is active. The m_id
		// property applies when the config is inactive or RESELLER_ID is null. Unlike the other
		// getters, this one does not query the content provider.
		String value = null;
		if(OneResellerConfigProvider.isToBeUsed())
				value = BuildConfigHolder.RESELLER_ID;
		if(value== null)
			value =ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id);

		return value;
	}

	@Override
	public String getOAuthScope() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_SCOPE, AppPropertyConstants.SCOPE);
	}

	@Override
	public String getOAuthSkinKey() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_SKIN_ID_KEY, AppPropertyConstants.SKIN_ID_KEY);
	}

	@Override
	public String getOAuthSkinValueDe() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_SKIN_ID_VALUE_DE, AppPropertyConstants.SKIN_ID_VALUE_DE);

	}

	@Override
	public String getOAuthSkinValueEn() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_SKIN_ID_VALUE_EN, AppPropertyConstants.SKIN_ID_VALUE_EN);

	}

	@Override
	public String getOAuthSkinValueNl() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_SKIN_ID_VALUE_NL, AppPropertyConstants.SKIN_ID_VALUE_NL);
	}

	@Override
	public String getOAuthSkinValueIt() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_OAUTH_SKIN_ID_VALUE_IT, AppPropertyConstants.SKIN_ID_VALUE_IT);
	}

    public static String getUrlParamValue(String url, String paramKey)
    {
        String paramValue = null;

        try {
            List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");

            for (NameValuePair param : params) {
                // The match is exact and case-sensitive. The break keeps the first occurrence when
                // a key repeats.
                if (param.getName().contentEquals(paramKey)) {
                    paramValue = param.getValue();

                    break;
                }
            }
        } catch (URISyntaxException e) {
            Logger.d(" getUrlParamValue "+e.getMessage());
        }

        return paramValue;
    }

	@Override
	public String getOAuthSkinValue(String language) {
		String skinValue = null;
		// language must be non-null and is compared with lowercase ISO codes such as "de". So "DE"
		// or "de_DE" match nothing and fall through to the German default.
		if (language.equals(Locale.GERMAN.getLanguage())) {
			skinValue = getOAuthSkinValueDe();
		} else if (language.equals(Locale.ENGLISH.getLanguage())) {
			skinValue = getOAuthSkinValueEn();
		} else if (language.equals(Locale.ITALIAN.getLanguage())) {
			skinValue = getOAuthSkinValueIt();
		} else if (language.equals("nl")) {
			skinValue = getOAuthSkinValueNl();
		}

		// Also covers unlisted languages and empty configured values. For example, "fr", or "it"
		// with an empty Italian skin, both yield the German skin value.
		if (TextUtils.isEmpty(skinValue)) {
			skinValue = getOAuthSkinValueDe();
		}

		return skinValue;
	}

	@Override
	public String getOAuthUserIdKey() {
		return ApplicationProperties.getInstance().getProperty(AppPropertyConstants.USER_ID_KEY);
	}

	@Override
	public String getOAuthUserIdValue() {
		// Returns an empty string rather than null, unlike the device-id getters. The key still
		// comes from properties.
		return "";
	}

	@Override
	public String getUrlOAuthAuthorizationBase() {
		return  getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_OAUTH_AUTHORIZATION, AppPropertyConstants.URL_AUTHORIZATION);

	}

	@Override
	public String getUrlAuthAccessToken() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_OAUTH_ACCESSTOKEN,AppPropertyConstants.URL_ACCESSTOKEN);

	}

	@Override
	public String getUrlAuthRevokeToken() {
		return getOrcConfigOrAppProperty(OneResellerConfigContract.ORC_CONFIG_URL_OAUTH_REVOKETOKEN,AppPropertyConstants.URL_REVOKETOKEN);

	}

	/**
	 * Tries three sources in order and treats an empty value as missing. The first is the
	 * redirect_uri parameter embedded in the authorization base URL, then the dedicated redirect
	 * entry from OneResellerConfigProvider, then the branded URL from UrlBrandingProtocolConfig.
	 * The first two are consulted only while the reseller config is active.
	 */
	@Override
	public String getUrlOAuthLoginRedirect() {
		String oAuthLoginRedirect = null;
		if(OneResellerConfigProvider.isToBeUsed()){
			oAuthLoginRedirect = getUrlParamValue(getUrlOAuthAuthorizationBase(), "redirect_uri");
			if(TextUtils.isEmpty(oAuthLoginRedirect)){
				oAuthLoginRedirect = OneResellerConfigProvider.getORCValueViaContentProvider(OneResellerConfigContract.ORC_CONFIG_OAUTH_REDIRECT_URI);
			}
		}
		if(TextUtils.isEmpty(oAuthLoginRedirect)){
			oAuthLoginRedirect = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OAUTH_LOGIN_REDIRECT);
		}

		return oAuthLoginRedirect;
	}

	/**
	 * An empty orcParName skips the reseller lookup and forces the property file. Only null from
	 * the reseller lookup triggers the fallback. An empty string from there is therefore returned
	 * as is, unlike the TextUtils.isEmpty checks used elsewhere in this class.
	 */
	protected String getOrcConfigOrAppProperty(String orcParName,
				AppPropertyConstants appPropertyName){
		//if there is value from ORC-> take it
		String parValue = null;
		if(!TextUtils.isEmpty(orcParName) && OneResellerConfigProvider.isToBeUsed())
			parValue = OneResellerConfigProvider.getORCValueViaContentProvider(orcParName);
		//other wise take from property
		if(parValue == null) {
			parValue = ApplicationProperties.getInstance().getProperty(appPropertyName);
		}
		return parValue;
	}

	@Override
	public boolean isDebugEnabled() {
		return ApplicationProperties.isDebug();
	}

}
