package stubs.storage;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Stands in for the download destinations of a device with legacy (pre-Android 10) shared storage,
 * which the app was written for: a request may name any folder of the shared storage as its
 * public destination (the audiobooks go to "Audiobooks"), where Robolectric's SDK-35 request
 * accepts only the standard folders (and resolves "/Audiobooks" outside the storage root). Everything else is Robolectric's DownloadManager shadow.
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyStorageDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Override
    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        // a device joins the type to the storage root as java.io.File does, a leading '/' included
        File folder = Environment.getExternalStoragePublicDirectory(dirType.replaceFirst("^/+", ""));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
        }
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
