package com.meldalio.tolino.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class Utils {

    private static final int BUFFER_SIZE = 2048;

    public static final String ELAPSED_TIME = "elapsed time";
    public static final String TOTAL_DURATION_TIME = "total duration";

    private static final String LOG_TAG = "Utils";

    private Utils() {}

    /**
     * With calculateMinutes and calculateSeconds this splits a duration: 3,725,000 ms gives 1 h, 2
     * min, 5 s. Minutes and seconds wrap at 60, but hours do not wrap at 24, so 90,000,000 ms
     * gives 25.
     */
    public static long calculateHours(long miliseconds) {
        return (int) ((miliseconds / 1000) / 3600);
    }

    public static long calculateMinutes(long miliseconds) {
        return ((miliseconds / 60000) % 60);
    }

    public static long calculateSeconds(long miliseconds) {
        return (miliseconds / 1000) % 60;
    }

    /**
     * Any exception from close is logged, not thrown.
     */
    public static void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ex) {
                Logger.e("cannot close", ex);
            }
        }
    }

    public static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ex) {
                Logger.e("cannot close", ex);
            }
        }
    }

    /**
     * Width × height × bytes per pixel: 100 × 200 at ARGB_8888 is 80,000 bytes. A config not
     * listed below yields 0.
     */
    public static int computeBitmapSize(Bitmap bitmap) {
        int sizeFactor = 0;
        Bitmap.Config config = bitmap.getConfig();

        switch (config) {

        case RGB_565:
            sizeFactor = 2;
            break;
        case ARGB_4444:
            sizeFactor = 2;
            break;
        case ARGB_8888:
            sizeFactor = 4;
            break;
        case ALPHA_8:
            sizeFactor = 1;
            break;
        default:
            break;
        }

        return bitmap.getWidth() * bitmap.getHeight() * sizeFactor;
    }

    public static float convertBytesToMegabytes(long bytes) {
        // Binary megabytes: 1,048,576 bytes give 1.0.
        float mb = bytes / (1024f * 1024f);
        return mb;
    }

    /**
     * Converts dpPixel to real pixel
     */
    public static int convertDpToPixel(float dpPixel, Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so at 240 dpi 10 dp give 15 px. The result is
        // truncated toward zero, so 0.9 px becomes 0.
        return (int) (metrics.densityDpi / 160f * dpPixel);
    }

    /**
     * Reads the inputStream and returns it as string. Note that this method
     * should be used with caution as it is not intended to read or write large
     * amounts of data. To read or write large data please use a file.
     * 
     * @param inputStream
     *            the input stream to read
     * @return the content as String object or empty string if inputStream is
     *         null; newLines will be removed
     * @throws IOException
     *             if the stream throws a {@link IOException}
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        return convertInputStreamToString(inputStream, false);
    }

    /**
     * Reads the inputStream and returns it as string. Note that this method
     * should be used with caution as it is not intended to read or write large
     * amounts of data. To read or write large data please use a file.
     * 
     * @param inputStream
     *            the input stream to read
     * @param retainNewLines
     *            true will add a "\n" after reading a line, false will not.
     * @return the content as String object or empty string if inputStream is
     *         null
     * @throws IOException
     *             if the stream throws a {@link IOException}
     */
    public static String convertInputStreamToString(InputStream inputStream, boolean retainNewLines) throws IOException {
        // Reads with the platform default charset and does not close the stream, which stays owned
        // by the caller. Without retainNewLines the lines are joined with no separator; with it
        // every line, including the last, ends in "\n".
        String nl = "\n";
        if (inputStream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
                if (retainNewLines) {
                    sb.append(nl);
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Reads the inputStream and returns it as string. Note that this method
     * should be used with caution as it is not intended to read or write large
     * amounts of data. To read or write large data please use a file.
     * <p>
     * This method makes use of the <code>StringBuffer</code> object.
     * <p>
     * The content may differ from the original, as the buffered reader
     * converts carriage return and line feed characters (CR/LF) to line feed
     * (LF) characters.
     * 
     * @param inputStream
     *            the input stream to read
     * @param retainNewLines
     *            true will add a "\n" after reading a line, false will not.
     * @return the content as StringBuffer object or an empty buffer if inputStream is
     *         null
     * @throws IOException
     *             if the stream throws a <code>IOException</code>
     * 
     */
    public static StringBuffer convertInputStreamToStringBuffer(InputStream inputStream, boolean retainNewLines)
            throws IOException {
        String nl = "\n";
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        if (inputStream != null) {

            String line = "";
            // ISO-8859-1 maps every byte to exactly one char, so no byte sequence fails to decode.
            br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("ISO-8859-1")));
            while ((line = br.readLine()) != null) {
                sb.append(line);
                if (retainNewLines) {
                    sb.append(nl);
                }
            }
            try {
                // Closing the reader also closes the given stream.
                br.close();
            } catch (IOException e) {
                Logger.e("Could not close the buffered reader...", e);
            }
        }

        return sb;
    }

    /**
     * Converts Megabytes to Gigabytes
     * 
     * @param mb
     *            megabytes
     * @return gigabytes
     */
    public static int convertMegabytesToGigabytes(int mb) {
        // Integer division at 1024 MB per GB, so 1,536 MB gives 1.
        return mb / 1024;
    }

    /**
     * Converts Pixel to dp for use as independent units based on the
     * physical density of the screen.
     */
    public static int convertPixelsToDp(float pixel, Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 240 dpi 15 px give 10 dp, also truncated.
        return (int) (pixel / (metrics.densityDpi / 160f));
    }

    /**
     * Copies a file to a new location.
     * 
     * @return <code>true</code> if copy was successful, <code>false</code> otherwise
     */
    public static boolean copy(File sourceFile, File destFile) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean isSuccess = false;

        // createNewFile runs outside the try, so an IOException here reaches the caller, while
        // later copy errors only return false. An existing destination is overwritten.
        destFile.createNewFile();

        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            isSuccess = true;
        } catch (Exception e) {
            if (Globals.DEBUG_MODE) {
                Logger.e("Error copying " + sourceFile.getAbsolutePath() + " -> " + destFile.getAbsolutePath());
            }
        } finally {
            safeCloseStream(in);
            safeCloseStream(out);
        }

        return isSuccess;
    }

    /**
     * Copies the given input stream to the specified destination file and closes the stream.
     * 
     * @param sourceIn
     *            InputStream to read from which should be written to the destination file
     * @param destFile
     *            the destination file where the input stream should be copied to
     * @return true if copy was successful, false otherwise
     */
    public static boolean copyInputStreamToFile(InputStream sourceIn, File destFile) {
        FileOutputStream out = null;
        boolean isSuccess = false;

        try {
            out = new FileOutputStream(destFile);
            byte[] buf = new byte[1024];
            int len;

            while ((len = sourceIn.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            isSuccess = true;
        } catch (Exception e) {
            if (Globals.DEBUG_MODE) {
                Logger.e("Error copying given input stream to " + destFile.getAbsolutePath());
            }
        } finally {
            // The source stream is closed in every case, so the caller must not read from it
            // afterwards.
            safeCloseStream(sourceIn);
            safeCloseStream(out);
        }

        return isSuccess;
    }

    /**
     * Create file with specified file name if not exists otherwise do
     * nothing
     * 
     * @return true if the file exists or has been created
     */
    public static boolean createFile(String fileName) throws IOException {
        File fileToCreate = new File(fileName);
        boolean isCreated = true;

        // Returns true also when the path already exists, even as a directory.
        if (!fileToCreate.exists()) {
            isCreated = fileToCreate.createNewFile();
        }

        return isCreated;
    }

    public static String createSizeParameterEnhancedUrl(PublishingType type, String url) {

        if (url == null) {
            throw new IllegalArgumentException(
                    "null parameter: bitmapUrl is not allowed to be passed with a null value");
        }

        String createdImageUrl = url;

        // Only URLs starting with "http" and not yet holding "?size=" get the parameter. Other
        // publishing types return the URL unchanged.
        if (url.startsWith("http") && !url.contains("?size=")) {
            if (type == PublishingType.NEWSPAPER) {
                createdImageUrl = url + "?size=WS-P04";
            } else if (type == PublishingType.MAGAZINE) {
                createdImageUrl = url + "?size=WS-M04";
            } else if (type == PublishingType.BOOK) {
                createdImageUrl = url + "?size=WS-B04";
            }
        }

        return createdImageUrl;
    }

    /**
     * Deletes given file
     * 
     * @param fileName
     * @return true if the File has been been successfully deleted, false if the
     *         File does not exist or the deletion failed.
     */
    public static boolean deleteFile(String fileName) {
        File fileToDelete = new File(fileName);
        // A missing file gives false, the same as a failed deletion.
        return fileToDelete.exists() ? fileToDelete.delete() : false;
    }

    /**
     * Delete the file or folder with the given path, regardless its content.
     * 
     * @param directoryPath
     *            The path to the file or folder to delete.
     * 
     * @return <code>True</code> if the given file or folder has been deleted, <code>False</code> otherwise.
     */
    public static boolean deleteFileRecursive(String directoryPath) {
        File fileOrDirectory = new File(directoryPath);

        // Children are deleted first because File.delete fails on a non-empty directory. A child
        // that cannot be deleted is not reported by itself, but the directory delete then fails
        // and the result is false.
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                String childPath = fileOrDirectory + File.separator + child;
                deleteFileRecursive(childPath);
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Deletes all entries of the given directory using {@link #deleteFileRecursive(String)}, but not the directory
     * itself.
     * 
     * @param directoryPath
     *            The path to the folder whose entries should be deleted.
     * @return <code>True</code> if all entries have been deleted, <code>False</code> otherwise, including if the
     *         given path is not a directory.
     */
    public static boolean deleteFolderEntries(String directoryPath) {
        File directory = new File(directoryPath);
        boolean result = true;

        if (directory.isDirectory()) {
            // Keeps going after a failed entry so that as many entries as possible are removed;
            // the result is false if any one failed.
            for (String child : directory.list()) {
                String childPath = directory + File.separator + child;
                if (!deleteFileRecursive(childPath)) {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * iterates against all remaining rows of specified cursor and logs the
     * columnName/columnValue pairs.
     * 
     * @param tag
     *            not used.
     * @param cursor
     *            to read from.
     */
    public static void dumpDatabaseTable(String tag, Cursor cursor) {
        if (cursor == null) {
            return;
        }

        Logger.v("database table dump (" + cursor.getCount() + " entries): ");
        // Starts from the cursor's current position and leaves it after the last row, so the
        // caller must move it back before reading again.
        while (cursor.moveToNext()) {

            Logger.v("# row " + cursor.getPosition());

            int columnCount = cursor.getColumnCount();
            for (int colIdx = 0; colIdx < columnCount; colIdx++) {
                String columnName = cursor.getColumnName(colIdx);

                int columnValue = cursor.getInt(colIdx);
                String columnStr = cursor.getString(colIdx);

                Logger.v(columnName + " = " + (columnStr != null ? columnStr : columnValue));
            }
        }
    }

    /**
     * encodes the given {@link String} using the default charset. Note: Since there might be possible unsupported
     * encodings
     * there might be a {@link UnsupportedEncodingException}. In this case an error will be logged in debug mode and
     * the unmodified {@link String} will be returned.
     * 
     * @param string
     *            The {@link String} to encode.
     * 
     * @return The encoded {@link String} or the unchanged {@link String} if an exception occurred.
     */
    public static String encode(String string) {
        try {
            String charset = Charset.defaultCharset().name();
            // URLEncoder writes spaces as '+', which is form encoding; replacing it with "%20"
            // gives path-style encoding. A literal '+' is already "%2B" at this point and is not
            // affected, so "a b+c" becomes "a%20b%2Bc".
            string = URLEncoder.encode(string, charset).replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            if (Globals.DEBUG_MODE) {
                Logger.e("Failed to encode the uri: '" + string + "'");
            }
        }
        return string;
    }

    /**
     * Escapes special html entities.
     * 
     * @param input
     *            The {@link String} which should be escaped.
     * @return The escaped {@link String}. It can be safely used in html.
     */
    public static String escapeString(String input) {
        // '&' must be replaced first; otherwise the '&' of the entities added below would be
        // escaped again, and "<" would end up as "&amp;lt;".
        input = input.replace("&", "&amp;");
        input = input.replace("<", "&lt;");
        input = input.replace(">", "&gt;");
        input = input.replace("\"", "&quot;");
        return input;
    }

    /**
     * extends the touch area of the given view to the parent by the given resource value. This can be called even if
     * the view hasn't been added to the layout yet.
     * 
     * @param context
     * 
     * @param viewSignalingTheHit
     * 
     * @param resourceDpValueForTouchAreaExpansion
     *            dimension resource id used for all four sides
     */
    public static void extendTouchArea(final Context context, final View viewSignalingTheHit,
            int resourceDpValueForTouchAreaExpansion) {

        int px = context.getResources().getDimensionPixelSize(resourceDpValueForTouchAreaExpansion);
        extendTouchArea(viewSignalingTheHit, px, px, px, px);
    }

    /**
     * extends the touch area of the given view to the parent by the given px values. This can be called even if the
     * view hasn't been added to the layout yet.
     * 
     * @param viewSignalingTheHit
     *            view whose touch area is extended
     */
    public static void extendTouchArea(final View viewSignalingTheHit, final int right, final int bottom,
            final int left, final int top) {

        if (viewSignalingTheHit == null) {
            if (Globals.DEBUG_MODE) {
                Logger.v("touch delegate expects parent view");
            }
            return;
        }

        // The view needs a View parent at call time; otherwise this returns without effect.
        final ViewParent parent = viewSignalingTheHit.getParent();
        if (parent == null || !(parent instanceof View)) {
            if (Globals.DEBUG_MODE) {
                Logger.v("touch delegate expects parent view");
            }
            return;
        }

        final View viewForDispatchingHits = (View) parent;

        // Posted to the parent so the hit rect is read after the pending layout pass; for a view
        // not yet laid out, reading it right away could give an empty rect.
        viewForDispatchingHits.post(

        new Runnable() {
            @Override
            public void run() {

                Rect bounds = new Rect();
                viewSignalingTheHit.getHitRect(bounds);

                bounds.left = bounds.left - left;

                // Left and top are clamped to the parent's origin; right and bottom are left
                // unclamped.
                if (bounds.left < 0) {
                    bounds.left = 0;
                }

                bounds.bottom += bottom;
                bounds.top = bounds.top - top;

                if (bounds.top < 0) {
                    bounds.top = 0;
                }

                bounds.right += right;

                TouchDelegate expandedAreaDelegate = new TouchDelegate(bounds, viewSignalingTheHit);
                // A View holds a single TouchDelegate, so extending a second child of the same
                // parent replaces the first child's delegate.
                viewForDispatchingHits.setTouchDelegate(expandedAreaDelegate);
            }
        });
    }

    /**
     * extracts the get parameters using the java.net.URLDecoder per parameter n=v -> findNumber?a=0&b=1&c=2&d=3
     * Accepts also uris without encoded parameters:
     * findNumber?a=25+%20b=20&c=the+quick+brown+fox+jumps+over+the+lazy+dog
     * 
     * @param url
     *            with get parameter as appendix <b>note:</b> the url can also be only the part after the first '?'
     * 
     * @return bundle with parameters
     * 
     */
    public static Bundle extractGetParametersFromUrl(String url) {
        Bundle parameters = new Bundle();
        String paramGroup = url;

        // Only the text between the first '?' and a possible second one is parsed. A string
        // without '?' is parsed whole, and null gives an empty bundle.
        if (url != null && url.contains("?")) {
            String[] split = url.split("\\?");
            paramGroup = split.length > 1 ? split[1] : "";
        }

        if (paramGroup != null && !"".equalsIgnoreCase(paramGroup)) {

            String[] params = paramGroup.split("&");

            for (String param : params) {

                // Pairs without a value are dropped, since "a=" and "a" both split to one element.
                // A value containing '=' keeps only the part up to its next '='. A repeated key
                // keeps the last value, and URLDecoder.decode also turns '+' into a space.
                String pair[] = param.split("=");
                if (pair != null) {
                    if (pair.length > 1) {
                        parameters.putString(URLDecoder.decode(pair[0]), URLDecoder.decode(pair[1]));
                    }
                }
            }
        }

        return parameters;
    }

    /**
     * returns string containing with proper unit abbreviation (B, KB, MB, GB, TB) based on given byte length (file
     * size).
     * 
     * Examples: 420083521 -> "400.6 MB"
     */
    public static String formatFileSize(long fileSize) {
        double size = fileSize;

        // Negative sizes are shown as "0 B".
        if (size < 0) {
            size = 0;
        }

        int units = 0;
        String unitStr[] = {
                "B", "KB", "MB", "GB", "TB"
        };

        for (String unit : unitStr) {

            // Divides only while the size is strictly above 1024, so 1024 bytes stays "1024 B" and
            // 1025 becomes "1.0 KB". Example: 420083521 / 1024 / 1024 ≈ 400.6, giving "400.6 MB".
            if (!(size > 1024)) {
                break;
            } else {
                size /= 1024;
                units++;
            }
        }

        if (units >= unitStr.length) {
            units = unitStr.length - 1;
        }

        String formatStr = "%1$.1f %2$s";
        if (units == 0) {
            // Bytes are whole numbers, so "B" is shown without a decimal place.
            formatStr = "%1$.0f %2$s";
        }

        return String.format(formatStr, size, unitStr[units]);
    }

    public static int getCurentOrientation(Activity activity) {
        int orientation;

        // Query what the orientation currently really is.
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        // The rotation is relative to the device's natural orientation, so it is combined with the
        // current aspect. At ROTATION_90 a natural-portrait phone is wide and reports LANDSCAPE,
        // while a natural-landscape tablet is tall and reports REVERSE_PORTRAIT. A square display
        // counts as wide.
        boolean isWide = display.getWidth() >= display.getHeight();
        switch (display.getRotation()) {
        case Surface.ROTATION_0:
            orientation = isWide ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case Surface.ROTATION_90:
            orientation = isWide ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        case Surface.ROTATION_180:
            orientation = isWide ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        case Surface.ROTATION_270:
            orientation = isWide ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        default:
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        return orientation;
    }

    /**
     * Returns file extension of file name, or the whole name if it contains no '.'
     */
    public static String getFileExt(String fileName) {
        // Takes everything after the last '.': "a.tar.gz" gives "gz". A name without '.' comes
        // back whole, since lastIndexOf returns -1.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Returns file size, including the content of directories
     */
    public static long getFileSize(String fileName) {
        File fileOrDirectory = new File(fileName);

        if (!fileOrDirectory.exists()) {
            return 0;
        }

        long fileSize = 0;
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                String childPath = fileOrDirectory + File.separator + child;
                fileSize += getFileSize(childPath);
            }
        }

        // A directory's total is the length reported for the directory itself plus all its
        // contents; a missing path counts as 0.
        return fileSize + fileOrDirectory.length();
    }

    /**
     * retrieves the screen height from display metrics
     * 
     * @param context
     * @return screen height in px
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * retrieves the screen width from display metrics
     * 
     * @param context
     * @return screen width in px
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * Get free space of SD card (byte); Returns 0 if there is no SD card
     * available
     * 
     * @return bytes
     */
    @SuppressWarnings("deprecation")
    public static long getSDCardAvailableSpace() {
        StatFs st = getStatFs();
        long availableSpace = 0;

        if (st != null) {
            // Both factors are widened to long before multiplying. For example, 1,000,000 blocks
            // of 4096 bytes is 4,096,000,000, which would overflow int.
            availableSpace = ((long) st.getAvailableBlocks()) * (long) st.getBlockSize();
        }

        return availableSpace;
    }

    /**
     * Enable accessibility to {@link StatFs} information
     * 
     * @return StatFs object
     */
    private static StatFs getStatFs() {
        StatFs stat = null;
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat. This method then
            // returns null, which getSDCardAvailableSpace turns into 0 bytes.
            stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        } catch (IllegalArgumentException e) {} // do nothing

        return stat;
    }

    /**
     * get the substring following the given char of the given string - or the string if sign couldn't be found.
     * 
     * @param string
     * @return the substring／string without ceasure char.
     */
    public static String getStringAfterChar(String string, char sign) {
        if (string == null) {
            return null;
        }
        if (string.indexOf(sign) == -1) {
            return string;
        }

        if (string.length() > string.indexOf(sign)) {
            // Splits at the first occurrence; a sign in the last position gives "".
            return string.substring(string.indexOf(sign) + 1);
        } else {
            return "";
        }
    }

    /**
     * get the substring preceding the given char of the given string - or the string if sign couldn't be found.
     */
    public static String getStringBeforeChar(String string, char sign) {
        if (string == null) {
            return null;
        }
        if (string.indexOf(sign) == -1) {
            return string;
        }
        // Splits at the first occurrence: for "a.b.c" and '.' this gives "a".
        return string.substring(0, string.indexOf(sign));
    }

    /**
     * Moves a file to a new location by copying it and deleting the source.
     * 
     * @return <code>true</code> if move was successful, <code>false</code> otherwise
     */
    public static boolean move(File sourceFile, File destFile) throws IOException {
        // Copy, then delete. A false result can mean the copy was written but the source could not
        // be removed, leaving both files.
        boolean result = Utils.copy(sourceFile, destFile);
        if (result) {
            result = deleteFile(sourceFile.getAbsolutePath());
        }

        return result;
    }

    public static Object readObjectFromFile(String filePath, Context context) throws ClassNotFoundException,
            IOException {
        Object object = null;

        // openFileInput resolves the name in the app's private files directory, where
        // writeObjectToFile writes.
        FileInputStream fis = context.openFileInput(filePath);
        ObjectInputStream ois = null;

        try {
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
        } finally {
            fis.close();
            safeCloseStream(ois);
        }

        return object;
    }

    /**
     * Reads the text of this file.
     */
    public static String readStringFromFile(Context context, String filePath) throws IOException {

        File file = context.getFileStreamPath(filePath);
        if (!file.exists()) {
            return "";
        }

        char[] buf = new char[1024];

        StringBuffer sb = new StringBuffer();
        FileInputStream fis = context.openFileInput(filePath);

        // UTF-8 matches the encoding writeStringToFile uses.
        Reader reader = new InputStreamReader(fis, "UTF-8");

        try {
            int len;
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } finally {
            reader.close();
        }

        return sb.toString();
    }

    /**
     * Removes all strings/parts of the given string which indicates it is a
     * html dom element. Simple implementation which just removes any "<" or ">"
     * crap.
     */
    public static String removeHtmlStrings(String input) {
        // Only the angle brackets are removed and the tag text stays, so "<b>x</b>" becomes
        // "bx/b".
        input = input.replace("<", "");
        input = input.replace(">", "");
        return input;
    }

    /**
     * Renames a file with fileName to newFileName
     * 
     * @param fileName
     * @param newFileName
     * @return true if rename operation was successfully executed, false
     *         otherwise
     */
    public static boolean renameFile(String fileName, String newFileName) {
        File currentFile = new File(fileName);

        if (!currentFile.exists()) {
            return false;
        }

        File newFile = new File(newFileName);
        // renameTo reports failure by returning false, not by throwing.
        return currentFile.renameTo(newFile);
    }

    /**
     * replaces every occurrence of existingProtocol in the given URI with
     * newProtocol.
     */
    public static String replaceUriProtocol(String URI, String existingProtocol, String newProtocol) {
        // Every occurrence anywhere in the string is replaced, not only the leading scheme.
        return URI.replace(existingProtocol, newProtocol);
    }

    public static void safeCloseStream(Closeable resource) {

        // A null resource is ignored. Close failures are logged only in debug mode and never
        // thrown, so this can be called from finally blocks.
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (IOException e) {
            if (Globals.DEBUG_MODE) {
                Logger.i("cannot close " + e.getMessage());
            }
        }
    }

    /**
     * Writes bytes to given File
     * 
     * @param data
     *            - data to write in the specified File
     * @param destFile
     *            - file to write to
     * @return true if writing was successful, false otherwise
     */
    public static boolean saveFile(byte data[], File destFile) {
        FileOutputStream out = null;
        boolean isSuccess = false;

        try {
            out = new FileOutputStream(destFile);
            out.write(data);

            isSuccess = true;
        } catch (Exception e) {
            if (Globals.DEBUG_MODE) {
                Logger.e("Error writing file " + destFile.getAbsolutePath());
            }
        } finally {
            safeCloseStream(out);
        }

        return isSuccess;
    }

    /**
     * Sets animation effect to the specified View
     * 
     * @param view
     *            View for animation attachment
     * @param alphaStart
     *            The alpha offset of the start state ([0..1])
     * @param alphaFinish
     *            The alpha offset of the final state ([0..1])
     * @param duration
     *            Duration specified in millisecond.
     */
    public static void setAlphaToView(final View view, float alphaStart, float alphaFinish, long duration) {
        AlphaAnimation animation = new AlphaAnimation(alphaStart, alphaFinish);
        animation.setDuration(duration);

        // Fading out hides the view with GONE when the animation ends. Fading in keeps the final
        // alpha through fillAfter, since the view otherwise snaps back to its state before the
        // animation. Equal start and end values take the fillAfter branch.
        if (alphaStart > alphaFinish) {
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
        } else {
            animation.setFillAfter(true);
        }

        view.startAnimation(animation);
    }

    /**
     * Strip extension from the specified file name
     */
    public static String stripExtension(String fileName) {
        // The name must contain a '.'; otherwise lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. "a.tar.gz" gives "a.tar".
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    public static void writeObjectToFile(Object object, String filePath, Context context) throws IOException {

        // MODE_PRIVATE replaces any existing file of that name. The object must be Serializable,
        // or writeObject throws NotSerializableException, which is an IOException.
        FileOutputStream fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);

        try {
            oos.writeObject(object);
        } finally {
            // Closing the object stream also closes the file stream beneath it.
            oos.close();
        }
    }

    public static void writeStringToFile(Context context, String filePath, String text) throws IOException,
            ClassNotFoundException {
        FileOutputStream fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

        try {
            osw.write(text);
        } finally {
            osw.close();
        }
    }

    public static boolean equals(double first, double second) {
        return equals(first, second, 0.0001d);
    }

    public static boolean equals(double first, double second, double deltaThreashold) {
        // Absolute tolerance with a strict less-than, so values exactly deltaThreashold apart are
        // not equal. With the default 0.0001, 1.00005 equals 1.0.
        return Math.abs(first - second) < deltaThreashold;
    }

    /**
     * Use this method to get a shared pref
     */
    public static SharedPreferences getPreferences(Context context) {
        // The file name keys the stored values; changing it leaves existing preferences unread.
        return context.getSharedPreferences(Globals.SHAREDPREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferencesTolino(Context context) {
        // A separate preferences file from getPreferences; no values are shared between the two.
        return context.getSharedPreferences(ConstantsMesh.SHAREDPREFSTOLINO, Context.MODE_PRIVATE);
    }

    /**
     * this method returns true if external memory is available.
     */
    public static boolean hasExtMemory() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * log a throwable to LogCat
     *
     * @param throwable
     */
    public static void logError(Throwable throwable) {
        // Logs in every build mode; a null throwable is ignored.
        if (throwable != null) {
            Log.e("LogUtils", "EXCEPTION \n", throwable);
            if (throwable.getCause() != null) {
                Log.e("LogUtils", "CAUSE \n", throwable.getCause());
            }
        }
    }

    public static void logErrorMessage(String locationTag, String message) {
        Log.e(locationTag, message);
    }

    public static void logErrorMessage(String locationTag, String message, Throwable cause) {
        Log.e(locationTag, message, cause);
    }

    /**
     * log a warning (same as logError) to LogCat, but reason for this is just
     * for easy code control we don't want to log any warn in Prod mode
     *
     * @param throwable
     */
    public static void logWarning(Throwable throwable) {
        // Unlike logError, this logs only in debug mode.
        if (throwable != null && Globals.DEBUG_MODE) {
            Log.w("LogUtils", "EXCEPTION \n", throwable);
            if (throwable.getCause() != null) {
                Log.w("LogUtils", "CAUSE \n", throwable.getCause());
            }
        }
    }

    /**
     * Decompresses input archive file
     *
     * @param archivePath
     *         - compressed archive source
     * @param destinationToDecompress
     *         - unzipped files destination
     * @param deleteArchiveAfterDecompression
     *         - true if archive must be deleted after decompression process, false otherwise
     * @return true if decompression was successful, otherwise false
     */
    public static boolean decompressArchiveFile(String archivePath, String destinationToDecompress,
            boolean deleteArchiveAfterDecompression) {
        boolean isDecompressed = false;

        // A null source or destination returns false without touching the file system.
        if (archivePath != null && destinationToDecompress != null) {

            final int BUFFER_SIZE = 2048;
            byte[] buffer = new byte[BUFFER_SIZE];

            ZipInputStream zis = null;
            try {
                File archiveFile = new File(archivePath);
                File destinationDir = new File(destinationToDecompress, "");
                FileInputStream fis = new FileInputStream(archiveFile);
                zis = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry ze = null;

                // Iterates through zip entries
                boolean isDebugMode = Globals.DEBUG_MODE;
                while ((ze = zis.getNextEntry()) != null) {

                    String fileName = ze.getName();
                    if (ze.isDirectory()) {
                        // Directory entries go through the same containment check, and any
                        // IOException from here ends the whole extraction.
                        createDir(resolveEntryFile(destinationDir, fileName));
                        continue;
                    }

                    if (isDebugMode) {
                        Log.d(LOG_TAG, "decompressing archive, add file = " + fileName);
                    }

                    File copiedFile = resolveEntryFile(destinationDir, fileName);

                    // if destination file has no parent -> create it
                    if (!copiedFile.getParentFile().exists()) {
                        createDir(copiedFile.getParentFile());
                    }

                    FileOutputStream fileOutPutStream = new FileOutputStream(copiedFile);

                    BufferedOutputStream fos = new BufferedOutputStream(fileOutPutStream, BUFFER_SIZE);

                    try {
                        int count = 0;
                        // write extracted file from archive to destination file
                        while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            fos.write(buffer, 0, count);
                        }

                        // close output stream for current zip entry
                        fos.flush();
                        fos.close();
                    } finally {
                        safeCloseStream(fileOutPutStream);
                    }
                }

                // Reached only after every entry was written. Any IOException skips this, so a
                // failed extraction never deletes the archive, and files already extracted stay on
                // disk.
                if (deleteArchiveAfterDecompression) {
                    if (archiveFile.delete()) {
                        if (Globals.DEBUG_MODE) {
                            Log.d(LOG_TAG, "Archive " + archivePath + " successfully deleted.");
                        }
                    } else {
                        logErrorMessage(LOG_TAG, "Error while deleting archive " + archivePath);
                    }
                }

                // A failed archive deletion is only logged and still counts as success.
                isDecompressed = true;
            } catch (IOException e) {
                logError(e);
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        logError(e);
                    }
                }
            }
        }

        return isDecompressed;
    }

    /**
     * Creates directories with given dirName. If directories couldn't be
     * created it will throw IOException.
     * 
     * @param dirName
     *            directory to create
     * @throws IOException
     *             unable to create directories chain
     */
    private static void createDir(File dirName) throws IOException {
        // mkdirs returns false also when the directory already exists, so an existing directory is
        // accepted.
        if (!dirName.mkdirs() && !dirName.isDirectory()) {
            throw new IOException("Can't create dir " + dirName);
        }
    }

    /**
     * Resolves a zip entry name against the destination directory and makes sure the result lies within it.
     */
    private static File resolveEntryFile(File baseDir, String entryName) throws IOException {
        // Resolves the entry and compares canonical paths, so entry names such as "../x" that lead
        // outside baseDir make extraction fail with an IOException instead of writing outside it.
        File target = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended before the prefix test so that, for base "/data/out", a target
        // "/data/out2/a" is rejected; a bare startsWith would accept it.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base itself is accepted, which an entry such as "./" resolves to.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return target;
    }
}
