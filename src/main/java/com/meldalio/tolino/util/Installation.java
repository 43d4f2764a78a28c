package com.meldalio.tolino.util;

import android.content.Context;

import com.meldalio.commons.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made once per installation of the app and kept in a private file, so it changes
 * when the app is reinstalled.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    private Installation() {
    }

    /**
     * @return the installation's id, or null if its file can't be read or written
     */
    public static synchronized String id(Context context) {
        if (sID == null) {
            final File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    final FileOutputStream out = new FileOutputStream(installation);
                    try {
                        out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                }
                final byte[] bytes = new byte[(int) installation.length()];
                final FileInputStream in = new FileInputStream(installation);
                try {
                    int read = 0;
                    while (read < bytes.length) {
                        final int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
                sID = new String(bytes, "UTF-8");
            } catch (IOException e) {
                Logger.e("installation id not available", e);
            }
        }
        return sID;
    }
}
