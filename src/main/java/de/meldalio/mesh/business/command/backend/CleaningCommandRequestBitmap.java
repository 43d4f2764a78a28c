/*
 * Fetches an image for a URL through the local BitmapManager cache, downloading it first when it
 * is not cached and the device has a network connection. executeCommand checks that the storage
 * directory is available, derives the cache path from the URL, and lets loadBitmap download to a
 * ".temp" path that is renamed to the final path afterwards. If the first download attempt raises
 * BackendUnauthorizedException, the token manager is notified and the download is tried once more.
 * The cached file is then decoded either at its natural size or at the requested size and config.
 */
package de.meldalio.mesh.business.command.backend;

import android.graphics.Bitmap;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoSDCardException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.persistence.BitmapManager;

import java.io.IOException;

public class CleaningCommandRequestBitmap implements CleaningCommand<Bitmap> {

    private static final String TAG = CleaningCommandRequestBitmap.class.getSimpleName();
    String url = "";
    BitmapManager bitmapManager = BitmapManager.getInstance();
    private Bitmap.Config config;
    /**
     * Together with width, -1 is the "no size requested" marker; the two-argument constructor
     * leaves both at -1, so executeCommand takes the unscaled path.
     */
    private int height = -1;
    private int width = -1;

    private final AuthenticationInterface tokenManager;

    public CleaningCommandRequestBitmap(AuthenticationInterface tokenManager, String url) {
        this.tokenManager = tokenManager;
        this.url = url;
    }

    public CleaningCommandRequestBitmap(AuthenticationInterface tokenManager, String url, int width,
            int height, Bitmap.Config config) {
        this.tokenManager = tokenManager;
        this.url = url;
        this.width = width;
        this.height = height;
        this.config = config;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public Bitmap executeCommand() throws BackendException {
        Bitmap resultBitmap = null;
        // A null URL yields a null bitmap without touching storage or the network.
        if (url == null) {
            return null;
        }
        if (!Globals.checkAndEstablishDirectoryAvailability()) {
            throw new BackendNoSDCardException();
        }
        String uri = BitmapManager.generateUriFromUrl(url);
        // The download targets this temp path and is renamed to uri only after downloadBitmap
        // returns, so a download that throws never reaches the rename.
        String tempPath = uri + ".temp";
        try {
            loadBitmap(url, uri, tempPath);
        } catch (BackendUnauthorizedException e) {
            // The token manager is optional here; the retry below runs even without it, and a
            // second failure propagates to the caller.
            if (tokenManager != null) {
                tokenManager.onAuthenticationFailed(false);
            }
            loadBitmap(url, uri, tempPath);
        }

        try {
            // Only both values at -1 select the unscaled overload; if just one is set, the sized
            // overload receives -1 for the other.
            if (width == -1 && height == -1) {
                resultBitmap = bitmapManager.getBitmap(url);
            } else {
                resultBitmap = bitmapManager.getBitmap(url, width, height, config);
            }
            // Without a network connection nothing is downloaded, so an uncached URL ends up here
            // as a BackendException rather than a null result.
            if (resultBitmap == null) {
                throw new BackendException("Could not load the image, most likely it is no image");
            }
        } catch (IOException e) {
            throw new BackendException(e);
        }
        return resultBitmap;
    }

    private void loadBitmap(String url, String uri, String tempPath) throws BackendException,
            BackendUnauthorizedException {
        // A cached bitmap skips the download entirely, so a stale cache entry is reused as is.
        if (!bitmapManager.hasBitmap(url)) {
            if (NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false)) {
                ProxyConnector.getInstance().downloadBitmap(url, tempPath);
                FileUtils.renameFile(tempPath, uri);
            }
        }
    }
}
