package com.meldalio.tolino.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the device's external storages.
 */
public class ExternalStorage {

    private ExternalStorage() {
    }

    /**
     * The primary external storage's root, ending in "/".
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * The primary external storage followed by the secondary ones (SD cards) the system names in
     * SECONDARY_STORAGE, each once and only if it is a directory.
     */
    public static List<String> getAllExternalStoragePaths() {
        final List<String> paths = new ArrayList<String>();
        paths.add(getExternalStoragePath());
        final String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                if (path.length() > 0 && new File(path).isDirectory() && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }
}
