/*
 * Reacts to local content events. When content is added, it opens the publication, with its key if
 * it is encrypted, to build and store its table of contents. When content is deleted, it removes
 * the derived data (thumbnails, page dimensions and TOC) for one deliverable or for all of them. A
 * full account deletion also removes the reader preferences.
 */
package de.meldalio.tolino.audio.ui.listener;

import android.os.Looper;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Base64Coder;

import de.meldalio.epub.ContentFacade;
import de.meldalio.epub.dom.rmsdk.RMDocument;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.util.DecryptHelper;

import java.io.IOException;

public class LocalContentEventListener implements LocalContentListener
{
    
    @Override
    public void onLocalContentAdded(BeanDeliverable deliverable, BeanDownloadInfo downloadInfo, AuthenticationInterface amm)
    {
        // The TOC is built synchronously on the calling thread.
        prepareTOC(deliverable, downloadInfo, amm);            
    }

    @Override
    public void onLocalContentDeleted(long pkDeliverable)
    {
        // Derived data is keyed by the deliverable's primary key.
        ContentFacade.deleteThumbnails(pkDeliverable);
        ContentFacade.deletePageDimensions(pkDeliverable);
        ContentFacade.deleteToc(pkDeliverable);
    }

    @Override
    public void onAllContentDeleted(boolean deleteContentOnly)
    {
        ContentFacade.deleteThumbCache();
        ContentFacade.deleteAllPageDimensions();
        ContentFacade.deleteTocs();
        // If deleteContentOnly is true, preferences are kept.
        if ( ! deleteContentOnly)
        {
            deletePreferences();
            unregisterC2DM();
        }
    }

    /**
     * When deleting a account, delete c2dm subscription.
     */
    private void unregisterC2DM() {
    }

    /**
     * When deleting account, delete associated preferences.
     */
    private void deletePreferences() {
        ApplicationPreferencesManager preferenceManager = ApplicationPreferencesManager.getInstance();
        preferenceManager.removePrefEPubReaderFontsize();
        preferenceManager.removePrefReaderMode();
        preferenceManager.removePrefScreenRotationLock();
    }

    protected void prepareTOC(BeanDeliverable deliverable, BeanDownloadInfo downloadInfo, AuthenticationInterface amm)
    {
        // Looper.prepare throws a RuntimeException if the thread already has a Looper, so this
        // must run on a thread that has none, and only once per thread.
        Looper.prepare();
        
        RMDocument pubLib = new RMDocument();
        String openString = deliverable.getContentPath();
        if (!openString.startsWith("file://"))
        {
        	openString = "file://" + openString;
        }
        
        try 
        { 
            boolean res = false;
            // The device key decrypts the publication key from cf1. cf2 is decoded from URL-safe
            // Base64 and encoded again as standard Base64 to give the IV string.
            if (deliverable.isContentEncrypted()){
                DecryptHelper dh = new DecryptHelper(TokenManager.getInstance().getDeviceKey());
                String keyHexMD = dh.decryptPublicationKeyB64(downloadInfo.getCf1());
                byte[] data = dh.decodeUrlSafeB64(downloadInfo.getCf2());
                String ivHex = new String(Base64Coder.encode(data));
                
                res = pubLib.open(openString, keyHexMD, ivHex, false, null, false);
            }
            else
            {
                res = pubLib.open(openString, null, false, null, false);
            }
            // The TOC is prepared and the document closed only after a successful open.
            if (res == true) 
            { 
                pubLib.prepareTocFromOutside(deliverable.getPrimaryKey()); 
                pubLib.close();
            } 
        } 
        catch (IOException e) 
        {
            // Open failures are logged and not rethrown, so the add event still completes.
            Logger.e(e);
        } 
    }
 
}
