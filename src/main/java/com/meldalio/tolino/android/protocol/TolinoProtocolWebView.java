/*
 * Shows the shop inside this app by loading a deep link into a BookShopFragment, which replaces
 * the activity's container. Each shop entry point here builds a URL and hands it straight to
 * startShop, with no install or update checks.
 */
package com.meldalio.tolino.android.protocol;

import android.app.Fragment;
import android.os.Bundle;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.econtent.fragments.BookShopFragment;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import java.net.URLEncoder;

/**
 * Process the tolino:// protocol with the webview shop
 */
public class TolinoProtocolWebView extends TolinoProtocolAbstract
{

    public TolinoProtocolWebView( BaseActivity activity )
    {
        super( activity );
    }

    /**
     * nothing to do here
     */
	@Override
	public void openLibrary() {
        // nothing to do here
	}

    @Override public void openBookDetailPage( String publicationID )
    {
        // Same detail URL as in the native variant, opened in the embedded shop.
        String target = getUrlBookShopRecommendation( publicationID );
        startShop( target );
    }


    @Override public void openSearch( String searchString ) {
        try
        {
            // The search term is form-encoded; encoding or lookup errors are logged and nothing
            // opens.
            String encodedSearchTerm = URLEncoder.encode( searchString, "UTF-8" );
            final String shopURL = ApplicationProperties.getInstance().getConfigUrlShopEBookSearchEndpoint( encodedSearchTerm );
            startShop( shopURL );
        }
        catch ( Exception e )
        {
            Logger.e( " openSearch " + e.getMessage() );
        }
    }

    @Override public void openShop( final Runnable errorCallback )
    {
        // The error callback is not consulted; the start page opens directly.
        final String shopURL = ApplicationProperties.getInstance().getProperty( AppPropertyConstants.SHOP_START_PAGE );
        startShop( shopURL );
    }


    @Override public void openShop( final Runnable errorCallback, final String deepLink )
    {
        startShop( deepLink );
    }


    @Override public void startShop( String deepLink )
    {

        Bundle args = new Bundle();
        // The deep link travels to the fragment as an argument under EXTRA_SHOP_DEEP_LINK.
        args.putString( UIConstants.EXTRA_SHOP_DEEP_LINK, deepLink );
        Fragment fragment = new BookShopFragment();
        fragment.setArguments( args );
        
        // Without an activity the fragment is built but never shown.
        if ( activity != null )
        {
            FragmentUtils.replaceFragment( activity.getFragmentManager(), R.id.container, fragment, true );
        }
    }


    @Override public void closeShop()
    {
        // nothing to do here
    }

}
