package stubs.installer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the device's installer app, another app that the update code hands a downloaded
 * APK to (provider authority "de.meldalio.tsc.installer", path "install_single"). It does not
 * install anything: it records each request and answers with the installer's result broadcast,
 * 200 when the APK file it is given exists and 500 when it does not. Tests register it with
 * {@code Robolectric.setupContentProvider(InstallerProviderStandIn.class, AUTHORITY)}.
 */
public class InstallerProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "de.meldalio.tsc.installer";
    public static final String ACTION_INSTALLATION_RESULT = "de.meldalio.enabler.intent.ACTION_INSTALLATION_RESULT";

    /** The values of every install request, oldest first. */
    public static final List<ContentValues> REQUESTS = Collections.synchronizedList(new ArrayList<ContentValues>());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"install_single".equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        REQUESTS.add(new ContentValues(values));
        String apk = values.getAsString("resource");
        boolean found = apk != null && new File(apk).isFile();
        Intent result = new Intent(ACTION_INSTALLATION_RESULT);
        result.putExtra("extra_installation_rc", found ? 200 : 500);
        result.putExtra("extra_installation_rs", found ? "success" : "internal error");
        result.putExtra("extra_installation_pkg", values.getAsString("package"));
        getContext().sendBroadcast(result);
        return Uri.withAppendedPath(uri, String.valueOf(REQUESTS.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
