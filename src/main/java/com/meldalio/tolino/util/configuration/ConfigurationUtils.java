package com.meldalio.tolino.util.configuration;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class ConfigurationUtils {

	public final static String REPLACER_BRAND_NAME = "${BRAND_NAME}";

	/**
	 * Hides the default name and shows the logo view. Does nothing when there is no logo view.
	 */
	private static void showShopLogo(final ImageView resellerLogoView, final TextView defaultResellerNameView) {
        if (null == resellerLogoView) return;
        if (null != defaultResellerNameView) defaultResellerNameView.setVisibility(View.GONE);
        resellerLogoView.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Replaces every "${BRAND_NAME}" with the configured brand name. For example, "Welcome to
	 * ${BRAND_NAME}" with brand "Abc" gives "Welcome to Abc". Returns "" while the properties are
	 * not loaded, whatever the input is.
	 */
	public static String getBrandSpecifiedText(String text) {
		final ApplicationProperties appProps = ApplicationProperties.getInstance();
        if (appProps.isLoaded()) {
            return text.replace(REPLACER_BRAND_NAME, appProps.getConfigBrandName());
        }
        return "";
	}

    /**
     * Loads the reseller logo from the given URL into the image view, or shows the default
     * reseller name if no URL is given. Returns false only if there is no image view.
     */
    public static boolean getResellerLogo(Activity activity, String logoImageUrl, ImageView resellerLogoView, TextView defaultResellerNameView) {
        if (null == resellerLogoView) return false;

        // Trimming makes a URL of only whitespace count as missing.
        if (null != logoImageUrl) logoImageUrl = logoImageUrl.trim();
        
        if (null == logoImageUrl || "".equals(logoImageUrl)) {
            if (null != defaultResellerNameView) defaultResellerNameView.setVisibility(View.VISIBLE);
            resellerLogoView.setVisibility(View.GONE);
        } else {
            if (null != defaultResellerNameView) defaultResellerNameView.setVisibility(View.VISIBLE);
            resellerLogoView.setVisibility(View.GONE);
            final ImageView logoView = resellerLogoView;
            final TextView nameView = defaultResellerNameView;
            Picasso.with(activity)
                .load(logoImageUrl)
                .into(resellerLogoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The logo view shows and the name hides only once the image has arrived.
                        showShopLogo(logoView, nameView);
                    }

                    @Override
                    public void onError() {
                        // The name stays visible when the image cannot be loaded.
                    }
                });
        }
        return true;
    }

    /**
     * Initializes the reseller name and logo from the loaded application properties.
     *
     * @param resellerLogoView (ImageView)
     * @param defaultResellerNameView (TextView)
     */
    public static boolean initResellerLogo(Activity activity, ImageView resellerLogoView, TextView defaultResellerNameView, String alternativeResellerName) {
        final ApplicationProperties appProps = ApplicationProperties.getInstance();
        // Nothing is changed unless the properties are loaded and a logo view exists.
        if (appProps.isLoaded() && null != resellerLogoView) {
            String shopAreaHeadlineText = makeResellerName(appProps, alternativeResellerName);
            if (null != defaultResellerNameView) defaultResellerNameView.setText(shopAreaHeadlineText);
            String logoImageUrl = appProps.getUrlResellerLogo();
            return getResellerLogo(activity, logoImageUrl, resellerLogoView, defaultResellerNameView);
        }
        return false;
    }

    /**
     * The alternative name is kept only when BrandHelper.isBoekhandel() is true. When it is null,
     * or for any other brand, the configured brand name is used instead.
     */
    private static String makeResellerName(ApplicationProperties appProps, String alternativeResellerName) {
        if (null == alternativeResellerName) {
            alternativeResellerName = appProps.getConfigBrandName();
        } else {
            if (!BrandHelper.isBoekhandel()) {
                alternativeResellerName = appProps.getConfigBrandName();
            }
        }
        return alternativeResellerName;
    }
}
