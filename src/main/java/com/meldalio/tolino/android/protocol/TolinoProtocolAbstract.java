package com.meldalio.tolino.android.protocol;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.android.controller.ControllerBookContent;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.reader.activities.OpenExternalFileActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.mesh.types.DocumentType;

import java.util.List;

/**
 * Process the tolino:// protocol 
 * Shop handling is left to the subclasses, see TolinoProtocolNative and TolinoProtocolWebView
 *
 */
public abstract class TolinoProtocolAbstract implements ITolinoProtocolIn, ITolinoProtocolOut
{
    /**
     * Context for every activity started here and for the listener's hop to the UI thread;
     * subclasses also use it for dialogs, fragments and the package manager.
     */
    protected final BaseActivity activity;

    public TolinoProtocolAbstract( BaseActivity activity )
    {
        this.activity = activity;
    }

    @Override public void openBook( final String deliverableID )
    {
        try
        {
            Log.e( TolinoProtocolAbstract.class.getSimpleName(), "Trying to start book with deliverable id: " + deliverableID );
            // A null result means the deliverable is not in the local store yet, so a full
            // metadata sync runs and the listener opens the reader afterwards if the sync brought
            // the deliverable in.
            BeanDeliverable deliverable = DataFacade.getDeliverable( deliverableID );
            if ( deliverable == null )
            {
                DataFacade.synchronizeAllMetaData( new SynchronizeMetadataListener( deliverableID ), TokenManager.getInstance(),
                        new LocalContentEventListener(), false, false, false, 10 );
            }
            else
            {
                // The type may be unset on the bean; in that case it is looked up through the
                // bean's publishing foreign key.
                PublishingType publishingType = deliverable.getPublishingType();
                if ( publishingType == null )
                {
                    long fkeyPublishingType = deliverable.getFKeyPublishing();
                    publishingType = DataFacade.getPublishingById( fkeyPublishingType ).getType();
                }
                // An EXTRACT deliverable is synced again instead of opened, so the reader starts
                // only when the listener finds it after the sync; any other type opens at once.
                if ( publishingType == PublishingType.EXTRACT )
                {
                    DataFacade.synchronizeAllMetaData( new SynchronizeMetadataListener( deliverableID ), TokenManager.getInstance(),
                            new LocalContentEventListener(), false, false, false, 10 );
                }
                else
                {
                    OpenReaderActivity.startOpenReaderActivity( activity, deliverable );
                }
            }
        }
        catch ( Exception e )
        {
            if ( e != null )
            {
                if ( e.getMessage() != null )
                {
                    Log.e( TolinoProtocolAbstract.class.getSimpleName(), e.getMessage() );
                }
                e.printStackTrace();
            }

            //Check already downloaded books and open the first one that is not a TXT
            List<BeanDeliverable> contentList = DataFacade.getDeliverablesBy( ContentCategory.ALL, OrderBy.TITLE );
            // Any exception above lands here. With local books present, the first non-TXT book in
            // title order opens and the method returns; if every book is TXT, nothing opens.
            // Example: titles A (txt) and B (epub) open B.
            if ( contentList.size() > 0 )
            {
                for( int i=0; i < contentList.size(); i++) {
                	if( contentList.get( i ).getType() != DocumentType.txt ) {
                		ControllerBookContent.openBook( activity, contentList.get( i ) );	
                		return;
                	}
                	
                }
                return;
            }
            else
            {
                // Open reader activity
                Intent intent = new Intent( activity, OpenReaderActivity.class );
                // Reached only with an empty library: the reader activity gets a branding-specific
                // action and the raw id as extra, leaving the resolution of the id to that
                // activity.
                intent.setAction( "ACTION_START_READER_FROM_DELIVERABLE_" + BuildConfigHolder.BRANDING );
                intent.putExtra( UIConstants.EXTRA_PK_DELIVERABLE, deliverableID );
                activity.startActivity( intent );
            }

        }

    }

    @Override public void openSample( String url )
    {
        // All four extract parameters must be present in the URL's GET query, or the call returns
        // silently and nothing starts. Example: a URL with download, cover and deliverable id but
        // no purchase URL opens nothing.
        Bundle parameters = Utils.extractGetParametersFromUrl( url );
        if ( parameters.isEmpty() || !parameters.containsKey( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_DOWNLOAD_URL )
                || !parameters.containsKey( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_COVER_URL )
                || !parameters.containsKey( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_DELIVERABLE_ID )
                || !parameters.containsKey( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_PURCHASE_URL ) )
        {
            return;
        }
        final String downloadUrl = parameters.getString( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_DOWNLOAD_URL );
        final String coverUrl = parameters.getString( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_COVER_URL );
        final String deliverableId = parameters.getString( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_DELIVERABLE_ID );
        final String purchaseUrl = parameters.getString( ApplicationUrlTypes.URL_GET_PARAM_EXTRACT_PURCHASE_URL );

        // The four values are passed unchanged to OpenExternalFileActivity under the open-extract
        // action.
        Intent intent = new Intent( activity, OpenExternalFileActivity.class );
        intent.setAction( UIConstants.ACTION_OPEN_EXTRACT );
        intent.putExtra( UIConstants.EXTRA_EXTRACT_DOWNLOAD_URL, downloadUrl );
        intent.putExtra( UIConstants.EXTRA_EXTRACT_COVER_URL, coverUrl );
        intent.putExtra( UIConstants.EXTRA_EXTRACT_PURCHASE_URL, purchaseUrl );
        intent.putExtra( UIConstants.EXTRA_EXTRACT_DELIVERABLE_ID, deliverableId );

        activity.startActivity( intent );
    }

    @Override public abstract void openSearch( String query );

    @Override public abstract void openBookDetailPage( String publicationID );

    @Override public abstract void closeShop();

    @Override public abstract void openShop( final Runnable errorCallback );

    /**
     * Builds the shop detail URL from the configured start page plus the publication id; an unset
     * start page yields the empty string instead of a URL.
     */
    protected String getUrlBookShopRecommendation( final String publicationID )
    {
        String result = ApplicationProperties.getInstance().getConfigUrlShopStartPage();
        if ( result == null )
        {
            result = "";
        }
        else
        {
            String shopOpensDirectlyEBooks = ApplicationProperties.getInstance().getProperty( AppPropertyConstants.m_id );
            // When property m_id is "1", a slash separates base and id. Example: base "S" and id
            // "42" give "S/42" with the flag, and "S42" without it.
            if ( "1".equals( shopOpensDirectlyEBooks ) )
            {
                result = result.concat( "/" );
            }
            result = result.concat( publicationID );
        }
        return result;
    }

    /**
     * Waits for the metadata sync started by openBook, then opens the deliverable it was created
     * for.
     */
    private class SynchronizeMetadataListener implements BusinessServiceListener
    {
        /**
         * The deliverable id that openBook received.
         */
        private final String actionIdentifier;

        public SynchronizeMetadataListener( final String actionIdentifier )
        {
            super();
            this.actionIdentifier = actionIdentifier;
        }

        @Override public void onCallFailed( Throwable fail )
        {
            // Failures are only logged; the user sees neither a reader nor a message.
            Logger.e( "", fail );
        }

        @Override public void onCallFinished()
        {
            // Lookup and activity start are posted to the UI thread, because the sync may finish
            // on another thread.
            activity.runOnUiThread( new Runnable()
            {
                @Override public void run()
                {
                    BeanDeliverable deliverable = DataFacade.getDeliverable( actionIdentifier );
                    // If the sync still did not bring the deliverable in, nothing happens.
                    if ( deliverable != null )
                    {
                        OpenReaderActivity.startOpenReaderActivity( activity, deliverable );
                    }
                }
            } );
        }
    };
}
