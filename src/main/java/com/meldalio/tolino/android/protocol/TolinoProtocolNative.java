/*
 * Routes shop actions to a separately installed native shop app, reached through a deep-link
 * intent. Every shop entry point except closeShop and startShop goes through checkAndOpenShop.
 * That method checks whether app properties are loaded, whether a shop app update is pending and
 * whether the shop package is installed. It then shows a progress dialog or an update dialog, or
 * launches the shop. Update dialogs hand the download to UpdateUtils, and
 * UpdateInstallationListener either opens the stored URL once installation finishes or shows an
 * error dialog.
 */
package com.meldalio.tolino.android.protocol;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.utils.business.UpdateUtils;

import de.meldalio.mesh.util.InstallationManager;

import java.net.URLEncoder;

/**
 * Process the tolino:// protocol with the native shop
 *
 */
public class TolinoProtocolNative extends TolinoProtocolAbstract
{

    public TolinoProtocolNative( BaseActivity activity )
    {
        super( activity );
    }

    @Override public void openBookDetailPage( String publicationID )
    {
        // Detail pages reuse the inherited URL builder; with a null error callback, declining an
        // update dialog only closes it.
        String target = getUrlBookShopRecommendation( publicationID );
        checkAndOpenShop( null, target );
    }


    @Override public void openLibrary() {
        Intent i = new Intent( activity, NavigationActivity.class );
        // that key/value pair lets the NavigationActivity open the book library
        i.putExtra( UiUtils.INTENT_EXTRA, MediaType.BOOKS );
        // this flag clears the existing task of the activity before it is started
        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        // The transition is applied right after startActivity, so it animates this launch.
        activity.startActivity( i );
        activity.overridePendingTransition( R.anim.top_slide_in, R.anim.bottom_slide_out );
    }


    @Override public void openSearch( String searchString ) {
        try
        {
            // The term is form-encoded before it goes into the search endpoint, so "harry potter"
            // becomes "harry+potter"; an encoding or lookup failure is only logged and no shop
            // opens.
            String encodedSearchTerm = URLEncoder.encode( searchString, "UTF-8" );
            final String shopURL = ApplicationProperties.getInstance().getConfigUrlShopEBookSearchEndpoint( encodedSearchTerm );
            checkAndOpenShop( null, shopURL );
        }
        catch ( Exception e )
        {
            Logger.e( " openSearch " + e.getMessage() );
        }
    }

    @Override public void openShop( final Runnable errorCallback )
    {
        // Opens the configured start page. The error callback runs only when the user declines a
        // mandatory update or a missing shop install, or when an update fails.
        final String shopURL = ApplicationProperties.getInstance().getProperty( AppPropertyConstants.SHOP_START_PAGE );
        checkAndOpenShop( errorCallback, shopURL );
    }


    @Override public void openShop( final Runnable errorCallback, final String deepLink )
    {
        // The deep link goes through the same install and update checks as the start page.
        checkAndOpenShop( errorCallback, deepLink );
    }


    /**
     * Start the native shop with a given deep link. The native shop must support the deep link.
     */
    @Override public void startShop( String deepLink )
    {
        Logger.i( "Start native shop with: " + deepLink );
        // The intent carries only the URI, so Android picks whichever installed app handles that
        // link.
        final Intent intent = new Intent();
        final Uri uri = Uri.parse( deepLink );
        intent.setData( uri );
        try
        {
            // If no app handles the URI, startActivity throws ActivityNotFoundException, which is
            // caught and logged, and the transition is skipped.
            activity.startActivity( intent );
            activity.overridePendingTransition( R.anim.bottom_slide_in, R.anim.top_slide_out );
        }
        catch ( Exception e )
        {
            Logger.e( "No native shop supporting tolino protocoll installed", e );
        }
    }


    @Override public void closeShop()
    {
        // nothing to do here
    }


    /**
     * Decides how to reach the shop. Branch order matters: unloaded properties on the tolino brand
     * win over everything, then a pending update with integration type APP, then a missing shop;
     * only after these is the shop started.
     */
    private void checkAndOpenShop( final Runnable errorCallback, final String shopURL )
    {

        ApplicationPreferencesManager prefs = ApplicationPreferencesManager.getInstance();

        // check if shop is installed
        boolean isShopInstalled = isShopInstalled();

        if ( !ApplicationProperties.getInstance().isLoaded() && BrandHelper.isTolino() )
        {
            // application properties are not loaded yet
            activity.showProgressDialog( true, false );
        }
        else if ( prefs.getPrefShopAppUpdateAvailable()
            && ApplicationProperties.getInstance().getProperty( AppPropertyConstants.SHOP_INTEGRATION_TYPE )
                .equalsIgnoreCase( "APP" ) )
        {

            // A pending update with integration type APP (case ignored) leads to a two-button
            // dialog; the three branches below fill in its texts and its negative action.
            String updateDialogTitle;
            String updateDialogText;
            String positiveBtnText;
            String negBtnText;
            DialogInterface.OnClickListener negListener;
            boolean canOpenShopAfterwards;

            // Optional update with the shop present: declining still opens the shop at shopURL.
            if ( prefs.getPrefShopAppUpdateIsOptional() && isShopInstalled )
            {
                // update is optional and shop installed
                updateDialogTitle = activity.getString( R.string.shop_update_utils_update_available_title );
                updateDialogText = String.format( activity.getString( R.string.shop_update_utils_optional_update_available_message ),
                    prefs.getPrefShopAppUpdateVersionName() );
                positiveBtnText = activity.getString( R.string.shop_update_utils_update_available_possitiv_button );
                negBtnText = activity.getString( R.string.shop_update_utils_update_available_negativ_button );
                canOpenShopAfterwards = true;
                negListener = new DialogInterface.OnClickListener()
                {

                    @Override public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                        startShop( shopURL );
                    }
                };
            }
            else if ( !isShopInstalled )
            {
                // shop not installed
                updateDialogTitle = activity.getString( R.string.shop_update_utils_no_shop_title );
                // Shop missing: declining runs the error callback if one was given, and false is
                // passed to the update download as its last argument.
                updateDialogText = String.format( activity.getString( R.string.shop_update_utils_no_shop_message ),
                    prefs.getPrefShopAppUpdateVersionName() );
                positiveBtnText = activity.getString( R.string.shop_update_utils_no_shop_possitiv_button );
                negBtnText = activity.getString( R.string.shop_update_utils_update_available_cancle_button );
                canOpenShopAfterwards = false;
                negListener = new DialogInterface.OnClickListener()
                {

                    @Override public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                        if ( errorCallback != null )
                        {
                            errorCallback.run();
                        }
                    }
                };
            }
            else
            {
                // shop is installed and update is mandatory
                updateDialogTitle = activity.getString( R.string.shop_update_utils_update_available_title );
                // Installed shop but mandatory update: declining does not open the shop and only
                // runs the error callback.
                updateDialogText = String.format( activity.getString( R.string.shop_update_utils_mandatory_update_available_message ),
                    prefs.getPrefShopAppUpdateVersionName() );
                positiveBtnText = activity.getString( R.string.shop_update_utils_update_available_possitiv_button );
                negBtnText = activity.getString( R.string.shop_update_utils_update_available_negativ_button );
                canOpenShopAfterwards = true;
                negListener = new DialogInterface.OnClickListener()
                {

                    @Override public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                        if ( errorCallback != null )
                        {
                            errorCallback.run();
                        }
                    }
                };
            }

            final boolean shopCanBeStartedAfterInstallation = canOpenShopAfterwards;

            DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener()
            {

                @Override public void onClick( DialogInterface dialog, int which )
                {
                    dialog.dismiss();
                    // Accepting downloads the update from the stored URL and version name;
                    // UpdateInstallationListener then opens shopURL or reports the failure.
                    UpdateUtils.downloadShopAppUpdate( activity, prefs.getPrefShopAppUpdateUrl(), true,
                        prefs.getPrefShopAppUpdateVersionName(),
                        new UpdateInstallationListener( errorCallback, shopURL ),
                        shopCanBeStartedAfterInstallation );
                }
            };
            DialogFragment dialog = BooksDialogFactory.createTwoButtonDialog( activity, updateDialogTitle, updateDialogText, null, null,
                positiveBtnText, negBtnText, posListener, negListener, true, false, true, negListener );
            dialog.show( activity.getFragmentManager(), null );
        }
        else if ( !isShopInstalled )
        {
            // No update is pending and no shop is installed: only a progress dialog appears and
            // the shop is not started.
            activity.showProgressDialog( true, true );
        }
        else
        {
            startShop( shopURL );
        }

    }


    private boolean isShopInstalled()
    {
        boolean isShopInstalled = false;
        try
        {
            // getPackageInfo throws when the package is absent; the exception is logged and false
            // is returned. Flag 0 asks for no extra package details.
            PackageInfo packageInfo =
                activity.getPackageManager().getPackageInfo( "de.thalia.tolino.shop",
                    0 );
            if ( packageInfo != null )
            {
                isShopInstalled = true;
            }
        }
        catch ( Exception e )
        {
            Utils.logError( e );
        }
        return isShopInstalled;
    }


    /**
     * Hides the progress dialog when a business call ends, then either shows the error or calls
     * openShop again with the same callback.
     */
    private class InitApplicationListener implements BusinessServiceListener
    {
        Runnable errorCallback;


        public InitApplicationListener( Runnable errorCallback )
        {
            this.errorCallback = errorCallback;
        }

        @Override public void onCallFailed( final Throwable fail )
        {
            Logger.e( "", fail );
            activity.runOnUiThread( new Runnable()
            {
                @Override public void run()
                {
                    activity.hideProgressDialog();
                    // No dialog is shown on an activity that is already finishing.
                    if ( !activity.isFinishing() )
                    {
                        activity.showExceptionDialog( fail );
                    }
                }
            } );
        }


        /**
         * Calling openShop again runs the whole checkAndOpenShop decision once more.
         */
        @Override public void onCallFinished()
        {
            activity.runOnUiThread( new Runnable()
            {
                @Override public void run()
                {
                    activity.hideProgressDialog();
                    if ( !activity.isFinishing() )
                        openShop( errorCallback );
                }
            } );
        }
    }


    /**
     * Receives the result of the shop update download started from the update dialog; url is the
     * shop address to open on success.
     */
    private class UpdateInstallationListener implements InstallationManager.InstallationResultListener
    {
        private final String url;
        Runnable errorCallback;


        public UpdateInstallationListener( Runnable errorCallback, String url )
        {
            this.errorCallback = errorCallback;
            this.url = url;
        }

        @Override public void onUpdateFailed( final Throwable fail )
        {

            // The dialog's button runs the error callback before dismissing.
            DialogFragment dialog = BooksDialogFactory.createExceptionDialog( fail, activity, new DialogInterface.OnClickListener()
            {
                @Override public void onClick( DialogInterface dialog, int which )
                {
                    if ( errorCallback != null )
                    {
                        errorCallback.run();
                    }
                    dialog.dismiss();
                }
            } );
            // An exception dialog already shown under the same tag suppresses the new one, so
            // repeated failures do not stack dialogs.
            DialogFragment oldDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag( BooksDialogFactory.EXCEPTION_DIALOG );
            if ( oldDialog == null )
            {
                dialog.show( activity.getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG );
            }
        }


        @Override public void onUpdateFinished()
        {
            // Success opens the URL that was requested when the update dialog appeared.
            startShop( url );
        }
    }

}
